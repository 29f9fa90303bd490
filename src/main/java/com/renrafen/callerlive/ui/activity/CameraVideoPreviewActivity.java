/*
 * Shows a full-screen preview of a DIY video theme item passed in the intent, and lets the user
 * toggle its sound, discard it or save it. The item arrives as a parcelable under the key
 * "themeItem", together with a local-file flag; if there is no item, the screen closes at once.
 * Saving writes the item through ThemeHelper on an Rx chain, posts an UpdateVideoEditItemEvent
 * carrying the saved copy and opens the preview screen, while deleting posts a delete event
 * instead. When the flag is false and nothing was saved, onDestroy deletes the item's video file
 * on a background thread, so such a file outlives this screen only once it is saved.
 */
package com.renrafen.callerlive.ui.activity;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.renrafen.callerlive.bean.ThemeItem;
import com.renrafen.callerlive.db.util.ThemeHelper;
import com.renrafen.callerlive.event.UpdateVideoEditItemEvent;
import com.renrafen.callerlive.lite.R;
import com.renrafen.callerlive.utils.ActivityUtil;
import com.renrafen.callerlive.utils.FileUtil;
import com.renrafen.callerlive.utils.rxhelper.ARxObserver;
import com.renrafen.callerlive.utils.rxhelper.SchedulersCompat;
import com.renrafen.lib.statistical.StatisticalManager;

import es.dmoral.toasty.Toasty;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class CameraVideoPreviewActivity extends BaseAppCompatActivity implements View.OnClickListener {
    /**
     * Intent extra key for a boolean that defaults to false when absent; when true, the delete
     * button is shown and onDestroy leaves the video file in place.
     */
    public static final String EXTRA_THEME_ITEM_IS_LOCAL_VIDEO_FILE = "IS_LOCAL_VIDEO_FILE";

    private ImageView volumeImageView;
    private ImageView deleteImageView;
    private ImageView saveImageView;
    private ThemeItem themeItem;
    private float volume;
    /**
     * Holds the sound setting that the next toggleSoundView call will apply, so once onCreate has
     * run it is the opposite of the item's current setting.
     */
    private boolean isHasVolume;
    private boolean isLocalVideoFile;
    // 是否保存
    private boolean isSaveToDb = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_camera_video_preview);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The class loader is set so the bundle can unparcel the ThemeItem stored in it.
            bundle.setClassLoader(ThemeItem.class.getClassLoader());
            this.themeItem = bundle.getParcelable("themeItem");
            this.isLocalVideoFile = bundle.getBoolean(EXTRA_THEME_ITEM_IS_LOCAL_VIDEO_FILE, false);
        }
        // A missing bundle or item ends the screen here, before any view is wired, because every
        // later step reads themeItem.
        if (themeItem == null) {
            finish();
            return;
        }
        findViewById(R.id.backView).setOnClickListener(this);
        deleteImageView = findViewById(R.id.deleteImageView);
        deleteImageView.setVisibility(isLocalVideoFile ? View.VISIBLE : View.GONE);
        deleteImageView.setOnClickListener(this);
        volumeImageView = findViewById(R.id.volumeImageView);
        saveImageView = findViewById(R.id.saveImageView);
        volumeImageView.setOnClickListener(this);
        saveImageView.setOnClickListener(this);
        volume = ((AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
        isHasVolume = themeItem.isHasSound();
        // Seeds the toggle with the item's own setting: for an item with sound, this call shows
        // the volume icon, keeps hasSound true and leaves isHasVolume false, so the first tap
        // mutes.
        toggleSoundView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backView:
                finish();
                break;
            case R.id.deleteImageView:
                StatisticalManager.getInstance().sendAllEvent(this, "diy_preview_delete");
                // Posted with a null item; the button that triggers it is only visible for local
                // video files.
                EventBus.getDefault().post(new UpdateVideoEditItemEvent(UpdateVideoEditItemEvent.TYPE_DELETE, null));
                finish();
                break;
            case R.id.volumeImageView:
                HashMap<String, String> map = new HashMap<>();
                // Logged before toggling, so !isHasVolume is the mute state about to be applied:
                // with sound currently on, isHasVolume is false and the event logs "true".
                map.put("is_set_mute", String.valueOf(!isHasVolume));
                StatisticalManager.getInstance().sendAllEvent(this, "diy_preview_mute", map);
                toggleSoundView();
                break;
            case R.id.saveImageView:
                StatisticalManager.getInstance().sendAllEvent(this, "diy_preview_done");
                // The button stays disabled while saving so a second tap cannot start a second
                // save; errorHandle enables it again.
                saveImageView.setEnabled(false);
                // Set before the save starts so an onDestroy that runs meanwhile does not delete
                // the video being saved; it is cleared again only when the save reports false.
                this.isSaveToDb = true;
                Observable.create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(ObservableEmitter<Boolean> e) {
                        // A missing or already disposed emitter reports failure instead of saving.
                        if (e == null || e.isDisposed()) {
                            errorHandle();
                            return;
                        }
                        if (themeItem != null) {
                            // saveDiyItem returns null on failure; on success the returned item
                            // replaces themeItem, so the event below and the preview screen both
                            // get the saved copy.
                            ThemeItem savedItem = ThemeHelper.saveDiyItem(themeItem);
                            if (savedItem == null) {
                                e.onNext(false);
                            } else {
                                themeItem = savedItem;
                                e.onNext(true);
                                EventBus.getDefault().post(new UpdateVideoEditItemEvent(UpdateVideoEditItemEvent.TYPE_VOLUME, CameraVideoPreviewActivity.this.themeItem));
                            }
                            e.onComplete();
                            return;
                        }
                        errorHandle();
                    }
                })
                        .compose(SchedulersCompat.<Boolean>applyIoSchedulers())
                        .subscribe(new ARxObserver<Boolean>(this) {
                            @Override
                            public void onNext(Boolean saved) {
                                // A null result counts as failure, the same as false.
                                if (saved != null && saved) {
                                    // On success the screen finishes, hands the saved item to the
                                    // preview screen and then shows a centered success toast.
                                    CameraVideoPreviewActivity.this.finish();
                                    ActivityUtil.goPreviewActivity(CameraVideoPreviewActivity.this, themeItem);
                                    Toast toast = Toasty.custom(getApplicationContext(), getResources().getString(R.string.video_save_success), R.mipmap.icon_toast_heart,
                                            Color.RED, Toast.LENGTH_SHORT, true, false);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                } else {
                                    // Nothing was saved, so onDestroy may delete the video again.
                                    isSaveToDb = false;
                                    errorHandle();
                                }
                            }

                            @Override
                            public void onComplete() {
                                super.onComplete();
                                // After a success isSaveToDb is still true, so the screen finishes
                                // here as well; after a false result onNext has already cleared
                                // it, so the screen stays open for another try.
                                if (isSaveToDb) {
                                    CameraVideoPreviewActivity.this.finish();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                // A thrown error re-enables the save button and shows the failure
                                // toast.
                                errorHandle();
                            }
                        });
                break;
            default:
                break;
        }
    }

    private void toggleSoundView() {
        // Shows the icon for the value being applied, writes that value into themeItem, then flips
        // the flag so it names the setting the next call will apply.
        volumeImageView.setImageResource(isHasVolume ? R.mipmap.video_setting_volume : R.mipmap.video_setting_volume_mute);
        themeItem.setHasSound(isHasVolume);
        isHasVolume = !isHasVolume;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The file is deleted only when the local-file flag is false, no save was started or the
        // save reported false, and the item has a non-empty path; the deletion runs on a new
        // thread.
        if (!isLocalVideoFile && !isSaveToDb && themeItem != null && !TextUtils.isEmpty(themeItem.getFilePath())) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    FileUtil.deleteFile(themeItem.getFilePath());
                }
            }).start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void errorHandle() {
        // Re-enables saving and shows a centered failure toast; it is called from the failure
        // paths of the save chain and from the subscribe body when there is no emitter or no item.
        saveImageView.setEnabled(true);
        Toast toast = Toasty.custom(getApplicationContext(), getResources().getString(R.string.video_save_fail), R.mipmap.icon_toast_heart,
                Color.RED, Toast.LENGTH_SHORT, true, false);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
