/*
 * Drives the control overlay shown over a call-theme preview. It inflates its layout once and
 * shows the set-as-default button, share, favorite, contact, volume and delete controls according
 * to a four-value Status. setThemeItem must supply a theme before clicks, because onClick reads
 * the theme name first. Status changes pass through changeStatus(old, new), which ignores repeats
 * and hands per-state visibilities to changeStatusLayout; updateProgress forces DOWNLOAD. Default
 * and volume changes are written in Rx streams and announced through EventBus and the listeners.
 * Outside the download states, a tap slides the controls off screen or back with two reused
 * animators.
 */
package com.renrafen.callerlive.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renrafen.callerlive.bean.ContactInfo;
import com.renrafen.callerlive.bean.ThemeItem;
import com.renrafen.callerlive.callservice.Utils;
import com.renrafen.callerlive.constant.ThemeOrigin;
import com.renrafen.callerlive.db.util.ThemeHelper;
import com.renrafen.callerlive.download.file.FileStorageManager;
import com.renrafen.callerlive.event.ChangeFavoriteEvent;
import com.renrafen.callerlive.event.ThemeChooseEvent;
import com.renrafen.callerlive.event.UpdateDefaultThemeEvent;
import com.renrafen.callerlive.event.UpdateVideoEditItemEvent;
import com.renrafen.callerlive.lite.R;
import com.renrafen.callerlive.utils.ActivityUtil;
import com.renrafen.callerlive.utils.CallerConstants;
import com.renrafen.callerlive.utils.ClickUtil;
import com.renrafen.callerlive.utils.ConvertUtils;
import com.renrafen.callerlive.utils.DeleteVideoFileRunnable;
import com.renrafen.callerlive.utils.LogUtil;
import com.renrafen.callerlive.utils.ShareUtil;
import com.renrafen.callerlive.utils.ThreadHelper;
import com.renrafen.callerlive.utils.ToastUtil;
import com.renrafen.callerlive.utils.rxhelper.ARxObserver;
import com.renrafen.callerlive.utils.rxhelper.SchedulersCompat;
import com.renrafen.callerlive.utils.transformation.CircleBorderCrop;
import com.renrafen.lib.statistical.StatisticalManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.like.LikeButton;
import com.like.OnLikeListener;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PreViewActionView extends ConstraintLayout implements View.OnClickListener {
    /**
     * Holds the sound state the next toggleSoundView call will apply, which is the opposite of
     * what is on screen. For example, a theme with sound leaves this false after setup.
     */
    private boolean isHasVolume;
    /**
     * Null until the first changeStatus; onTouchEvent treats null like a download state and does
     * not toggle the controls.
     */
    private Status mStatus = null;
    private LinearLayout mSetCallerLl, mSetShareLl, mDownloadProgressLl;
    private SeekBar mProgressBar;
    private TextView mSetDefaultTv;
    private TextView mProgressTv;
    private OnActionListener mOnActionListener;
    private Context mContext;
    private ImageView mShareIv;
    private ImageView iv_refuse;
    private AutoShakeImageView iv_answer;
    private ThemeItem mThemeItem;
    private LikeButton mLikeButton;
    private OnToggleVolumeCallback mOnToggleVolumeCallback;
    private boolean mFromHome; //区分是否来自首页
    private boolean mFromMine; //区分是否来mine
    private boolean mFromNewThemePush; // 区分预览是否来自新主题推送
    private ImageView setContactImg, volumeView;
    private LinearLayout contactInfoView;

    // 该View用于渐隐渐显
    private ConstraintLayout topLogicView;
    // 是否需要显示全预览图
    private boolean isShouldFullPreview = true;

    /**
     * Duration in milliseconds shared by the slide-out and slide-in animators.
     */
    private long ANIMATION_DURATION = 250L;

    /**
     * Created lazily on first use and then reused; outAnimator runs 0 to 1 (controls leave) and
     * inAnimator runs 1 to 0 (controls return).
     */
    private ValueAnimator outAnimator, inAnimator;
    private static final Interpolator FAST_OUT_SLOW_IN_INTERPOLATOR = new FastOutSlowInInterpolator();
    /**
     * Slide offsets in pixels, measured once on the first animation while topLogicViewDistance is
     * still 0.
     */
    private int topLogicViewDistance = 0;
    private int setCallerLlDistance = 0;
    private int setShareDistance = 0;

    /**
     * DOWNLOAD shows only the progress row, DOWNLOAD_FAIL turns the main button into retry, NORMAL
     * offers set-as-default, and IS_DEFAULT shows the button selected.
     */
    public enum Status {
        DOWNLOAD,
        DOWNLOAD_FAIL,
        NORMAL,
        IS_DEFAULT
    }

    /**
     * onRetry fires from the button in DOWNLOAD_FAIL, onSetDefault after the new default is
     * stored, and onBack from the back view.
     */
    public interface OnActionListener {
        void onBack();

        void onRetry();

        void onSetDefault();
    }

    /**
     * Receives the sound state toggleSoundView applies, including the silent call made during
     * setup.
     */
    public interface OnToggleVolumeCallback {
        void onToggleVolumeChanged(boolean isOn);
    }

    /**
     * Every constructor ends in init, so children and listeners exist before any public method
     * runs.
     */
    public PreViewActionView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public PreViewActionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PreViewActionView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflates action_view into this layout and caches its children. volumeView is not looked up
     * here; changeVolumeStatus finds it only for themes that show sound control.
     */
    private void init(Context context) {
        this.mContext = context;
        LayoutInflater.from(context).inflate(R.layout.action_view, this);
        mSetCallerLl = findViewById(R.id.set_default_ll);
        mSetShareLl = findViewById(R.id.set_share_ll);
        mDownloadProgressLl = findViewById(R.id.preview_download_progress);
        mProgressBar = findViewById(R.id.pv_apply_progress);
        mProgressTv = findViewById(R.id.load_progress_tv);
        mShareIv = findViewById(R.id.share);
        mLikeButton = findViewById(R.id.alb_favorite);
        mSetDefaultTv = findViewById(R.id.set_as_default_tv);

        setContactImg = findViewById(R.id.preview_set_contact_img);
        contactInfoView= findViewById(R.id.contactInfoView);
        setContactImg.setOnClickListener(this);

        mShareIv.setOnClickListener(this);
        mSetDefaultTv.setOnClickListener(this);
        // Consumes every touch so the user cannot drag the seek bar; it only displays download
        // progress.
        mProgressBar.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        iv_answer = findViewById(R.id.iv_answer);
        iv_refuse = findViewById(R.id.iv_refuse);

        // The stub is inflated once per instance here, and topLogicView is looked up only
        // afterwards because it comes from the stub's layout.
        ViewStub topViewStub = findViewById(R.id.topViewStub);
        topViewStub.inflate();
        topLogicView = findViewById(R.id.topLogicView);
        findViewById(R.id.backView).setOnClickListener(this);

        // Liking flips the favorite flag and raises the stored downloads count by one before
        // broadcasting. Example: "12" is stored as "13"; text that does not parse counts as 0 and
        // becomes "1".
        mLikeButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                if (mThemeItem != null) {
                    mThemeItem.setFavorited(true);
                    ChangeFavoriteEvent event = new ChangeFavoriteEvent(mThemeItem);
                    int downloadTime = 0;
                    try {
                        downloadTime = Integer.valueOf(mThemeItem.getDownloads());
                    } catch (NumberFormatException e) {
                        LogUtil.i("NumberFormatException");
                    }
                    // A negative stored count is lifted to 0 before the increment, so the stored
                    // result is at least 1.
                    if (downloadTime < 0) {
                        downloadTime = 0;
                    }
                    downloadTime++;
                    ThemeHelper.updateDownloadsFieldById(mThemeItem.getId(), true, downloadTime + "");
                    EventBus.getDefault().post(event);
                }
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                if (mThemeItem != null) {
                    mThemeItem.setFavorited(false);
                    ChangeFavoriteEvent event = new ChangeFavoriteEvent(mThemeItem);
                    int downloadTime = 0;
                    try {
                        downloadTime = Integer.valueOf(mThemeItem.getDownloads());
                    } catch (NumberFormatException e) {
                        LogUtil.i("NumberFormatException");
                    }
                    // The count is clamped after decrementing, so "0" stays "0" rather than
                    // becoming "-1".
                    downloadTime -= 1;
                    if (downloadTime < 0) {
                        downloadTime = 0;
                    }
                    ThemeHelper.updateDownloadsFieldById(mThemeItem.getId(), false, downloadTime + "");
                    EventBus.getDefault().post(event);
                }
            }
        });

        // Plays press and release animations on the share icon; returning false lets the normal
        // click still reach onClick.
        mShareIv.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    v.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.anim_preview_share_down));
                }
                if (MotionEvent.ACTION_UP == event.getAction()) {
                    v.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.anim_preview_share_up));
                }
                return false;
            }
        });
    }

    public OnActionListener getOnActionListener() {
        return mOnActionListener;
    }

    public void setOnActionListener(OnActionListener listener) {
        this.mOnActionListener = listener;
    }

    @Override
    public void onClick(View v) {
        // mThemeItem is dereferenced for every click, including back, so a non-null theme must
        // have been set before any click arrives.
        final HashMap<String, String> map = new HashMap<>();
        map.put("item_name", mThemeItem.getName());
        switch (v.getId()) {
            case R.id.backView:
                // The back statistic is sent only when a listener is attached.
                if (mOnActionListener != null) {
                    mOnActionListener.onBack();
                    //此处传递预览主题item_name
                    StatisticalManager.getInstance().sendAllEvent(this.mContext, "PreviewActivity_top_back_close", map);
                }
                break;
            // Posts the delete event and finishes the host, which requires the context to be an
            // Activity, then queues file deletion on the database thread.
            case R.id.deleteView:
                StatisticalManager.getInstance().sendAllEvent(getContext(),"diy_preview_delete");
                EventBus.getDefault().post(new UpdateVideoEditItemEvent(UpdateVideoEditItemEvent.TYPE_DELETE, null));
                ((Activity) getContext()).finish();
                ThreadHelper.postToDbThread(new DeleteVideoFileRunnable(mThemeItem, true, true));
                break;
            case R.id.preview_set_contact_img: {
                //此处传递预览主题item_name
                ActivityUtil.goSelectContactActivity(mContext, mThemeItem);
                StatisticalManager.getInstance().sendAllEvent(this.mContext,"PreviewActivity_set_contact_click", map);
                break;
            }
            // The action depends on mStatus: retry after a failed download, choose or set default
            // in NORMAL, re-send the choice in IS_DEFAULT. During DOWNLOAD only the statistic is
            // sent.
            case R.id.set_as_default_tv: {
                if (mStatus == Status.DOWNLOAD_FAIL) {
                    if (mOnActionListener != null) {
                        mOnActionListener.onRetry();
                    }
                } else if (mStatus == Status.NORMAL) {
                    // In contact-theme mode the button confirms a choice rather than setting a
                    // default; the theme marked to be replaced is never re-sent.
                    if (CallerConstants.SETTING_THEME_FOR_CONTACT) {
                        if (!TextUtils.equals(mThemeItem.getId(), CallerConstants.THEME_ID_WILL_BE_REPLACED)) {
                            Utils.e("send themeChooseEvent 1 in Preview");
                            EventBus.getDefault().post(new ThemeChooseEvent(mThemeItem));
                        }
                    } else {
                        // The branch is skipped for a theme that is already default. The stream
                        // writes the new default, emits a list holding the previous default (empty
                        // when none), and the observer updates the UI.
                        if (mThemeItem!=null && !mThemeItem.isDefault()) {
                            Observable.create(new ObservableOnSubscribe<List<ThemeItem>>() {
                                @Override
                                public void subscribe(ObservableEmitter<List<ThemeItem>> e) throws Exception {
                                    // setAsDefault returns the prior default so both in-memory
                                    // items can have their flags corrected to match storage.
                                    ThemeItem oldTheme = ThemeHelper.setAsDefault(mThemeItem);
                                    mThemeItem.setDefault(true);
                                    if (oldTheme != null) {
                                        oldTheme.setDefault(false);
                                    }
                                    if (mThemeItem.getRes_type() == ThemeItem.TYPE_VIDEO) { //视频主题
                                        EventBus.getDefault().post(new UpdateVideoEditItemEvent(UpdateVideoEditItemEvent.TYPE_CHANGE_DEFAULT, mThemeItem));
                                    }
                                    // The database change happens even if the subscription is
                                    // disposed; only the emission is skipped.
                                    if (!e.isDisposed()) {
                                        List<ThemeItem> list = new ArrayList<>();
                                        if (oldTheme != null) {
                                            list.add(oldTheme);
                                        }
                                        e.onNext(list);
                                        e.onComplete();
                                    }
                                }
                            }).compose(SchedulersCompat.<List<ThemeItem>>applyIoSchedulers())
                                    .subscribe(new Observer<List<ThemeItem>>() {
                                        @Override
                                        public void onSubscribe(Disposable d) {

                                        }

                                        @Override
                                        public void onNext(List<ThemeItem> value) {
                                            // Passing mStatus (NORMAL here) as the old state makes
                                            // IS_DEFAULT show the set-default-success text instead
                                            // of the plain default text.
                                            changeStatus(mStatus, Status.IS_DEFAULT);
                                            // UpdateDefaultThemeEvent needs the replaced theme, so
                                            // it is posted only when one existed.
                                            if (value != null && value.size() > 0) {
                                                UpdateDefaultThemeEvent event = new UpdateDefaultThemeEvent(mThemeItem, value.get(0));
                                                EventBus.getDefault().post(event);
                                            }
                                            ToastUtil.showToast(mContext, mContext.getResources().getString(R.string.preview_set_default_success));
                                            if (mOnActionListener != null) {
                                                mOnActionListener.onSetDefault();
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable e) {

                                        }

                                        @Override
                                        public void onComplete() {

                                        }
                                    });
                        }
                    }
                } else if (mStatus == Status.IS_DEFAULT) {
                    // 来电主题中, 再次点击OK发送选择事件
                    if (CallerConstants.SETTING_THEME_FOR_CONTACT) {
                        if (!TextUtils.equals(mThemeItem.getId(), CallerConstants.THEME_ID_WILL_BE_REPLACED)) {
                            Utils.e("send themeChooseEvent 2 in Preview");
                            EventBus.getDefault().post(new ThemeChooseEvent(mThemeItem));
                        }
                    }
                }
                StatisticalManager.getInstance().sendAllEvent(mContext, "PreviewActivity_set_as_default_click", map);
                break;
            }
            // Double taps are filtered by ClickUtil; when no theme is set, the stored default
            // theme is shared instead.
            case R.id.share:
                if (!ClickUtil.isFastDoubleClick(R.id.share)) {
                    ThemeItem shareTheme = mThemeItem != null ? mThemeItem : ThemeHelper.getDefault();
                    ShareUtil.initShareUrl(mContext, shareTheme, "fromPreview",
                            R.string.share_preview_message);
                }
                break;
            case R.id.volumeView:
                // Disabled until the stream completes or fails, so repeated taps cannot start
                // overlapping volume writes.
                volumeView.setEnabled(false);
                HashMap<String, String> paramsMap = new HashMap<>();
                // isHasVolume already holds the state about to be applied, so its negation is the
                // mute flag. Example: false means sound is turning off, so "true" is logged.
                paramsMap.put("is_set_mute", String.valueOf(!isHasVolume));
                StatisticalManager.getInstance().sendAllEvent(getContext(), "diy_preview_mute", paramsMap);
                // The icon, callback and toast change immediately; only the stored value waits for
                // the stream.
                toggleSoundView(false);
                Observable.create(new ObservableOnSubscribe<ThemeItem>() {
                    @Override
                    public void subscribe(ObservableEmitter<ThemeItem> e) {
                        if (e != null && !e.isDisposed()) {
                            if (mThemeItem != null) {
                                // mThemeItem is replaced by the item changeVideoVolumeInfo
                                // returns, and the event carries that item only when it is
                                // non-null.
                                mThemeItem = ThemeHelper.changeVideoVolumeInfo(mThemeItem);
                                e.onNext(mThemeItem);
                                if (mThemeItem != null) {
                                    EventBus.getDefault().post(new UpdateVideoEditItemEvent(UpdateVideoEditItemEvent.TYPE_VOLUME, mThemeItem));
                                }
                                e.onComplete();
                            }
                        }else{
                            // The button is re-enabled here when the subscription is already
                            // disposed, because no completion callback will arrive.
                            volumeView.setEnabled(true);
                        }
                    }
                }).compose(SchedulersCompat.<ThemeItem>applyIoSchedulers())
                        .subscribe(new ARxObserver<ThemeItem>((Activity) getContext()) {
                            @Override
                            public void onComplete() {
                                super.onComplete();
                                volumeView.setEnabled(true);
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                volumeView.setEnabled(true);
                            }
                        });
                break;

            default:
                break;
        }
    }

    /**
     * Applies isHasVolume to the icon, the callback and the theme, then inverts it. Example: with
     * true, the volume icon shows, setHasSound(true) is stored and the field becomes false. init
     * suppresses the toast during setup.
     */
    private void toggleSoundView(boolean init) {
        volumeView.setImageResource(isHasVolume ? R.mipmap.icon_video_setting_volume : R.mipmap.icon_video_setting_volume_mute);
        if (mOnToggleVolumeCallback != null) {
            mOnToggleVolumeCallback.onToggleVolumeChanged(isHasVolume);
        }
        mThemeItem.setHasSound(isHasVolume);
        if (!init) {
            ToastUtil.show(getContext(), getResources().getString(isHasVolume ? R.string.volume_on_tip : R.string.volume_off_tip));
        }

        isHasVolume = !isHasVolume;
    }

    public void setOnToggleVolumeCallback(OnToggleVolumeCallback callback) {
        mOnToggleVolumeCallback = callback;
    }

    /**
     * Records the source flags and like state, then sizes the contact button: DIY themes stretch
     * it with weight 2 and a 20dp right margin, others wrap it. The cast requires setContactImg's
     * parent to be a LinearLayout.
     */
    public void setThemeItem(ThemeItem item, boolean fromHome, boolean fromMine, ContactInfo contactInfo, boolean isDiyTheme, boolean fromNewThemePush) {
        mFromHome = fromHome;
        mFromMine = fromMine;
        mFromNewThemePush = fromNewThemePush;
        if (mLikeButton != null) {
            mLikeButton.setLiked(item != null && item.isFavorited());
        }
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) setContactImg.getLayoutParams();
        if (isDiyTheme) {
            layoutParams.rightMargin = ConvertUtils.dip2px(getContext(), 20);
            layoutParams.width = LayoutParams.MATCH_PARENT;
            layoutParams.weight = 2;
        } else {
            layoutParams.rightMargin = 0;
            layoutParams.width = LayoutParams.WRAP_CONTENT;
            layoutParams.weight = 0;
        }
        setContactImg.setLayoutParams(layoutParams);
        // A null item returns after the flags and layout are applied, leaving mThemeItem and
        // mStatus unchanged.
        if (item == null) {
            return;
        }

        mThemeItem = item;
        // A default theme starts in IS_DEFAULT and the built-in theme id in NORMAL without a file
        // check. Any other theme is NORMAL only when FileStorageManager reports its resource
        // complete, and DOWNLOAD otherwise.
        if (item.isDefault()) {
            changeStatus(mStatus, Status.IS_DEFAULT);
        } else if (TextUtils.equals(item.getId(), ThemeItem.DEFAULT_THEME_ID)) {
            changeStatus(mStatus, Status.NORMAL);
        } else {
            String path = item.getResource();
            changeStatus(mStatus, FileStorageManager.getInstance().isComplete(path) ? Status.NORMAL : Status.DOWNLOAD);
        }
        // Video themes keep the layout background; all other types make this overlay transparent.
        if (mThemeItem.getRes_type() != ThemeItem.TYPE_VIDEO) {
            setBackgroundColor(Color.TRANSPARENT);
        }

        // Inflates the contact block into contactInfoView on each call.
        setContactInfoView(item, contactInfo, contactInfoView);

        //来自mine时隐藏设置按钮
        mSetDefaultTv.setVisibility(mFromMine ? View.GONE : View.VISIBLE);
        // These visibility rules run after changeStatus, so they override the contact button
        // visibility it just set.
        if (CallerConstants.SETTING_THEME_FOR_CONTACT) {
            // 来电主题中, 该按钮隐藏
            setContactImg.setVisibility(GONE);
            if (item != null && TextUtils.equals(item.getId(), CallerConstants.THEME_ID_WILL_BE_REPLACED)) {
                // 待替换主题, 初始为选中状态
                mSetDefaultTv.setSelected(true);
            }
        } else {
            setContactImg.setVisibility(mFromMine ? View.GONE : View.VISIBLE);
        }

        // The answer and decline icons are hidden for previews opened from mine, like the set
        // button above.
        iv_refuse.setVisibility(mFromMine ? View.GONE : View.VISIBLE);
        iv_answer.setVisibility(mFromMine ? View.GONE : View.VISIBLE);
        // Runs last because it reads the mThemeItem stored above.
        changeVolumeStatus();
    }

    /**
     * Shows the volume toggle for albums, themes with an audio-track selector and DIY themes not
     * uploaded by invite. It then syncs the icon and callback from the stored sound flag without a
     * toast. Any DIY theme, invite uploads included, gets the delete button.
     */
    public void changeVolumeStatus() {
        if (mThemeItem != null && ((mThemeItem.isDiy() && mThemeItem.getOrigin() != ThemeOrigin.INVITE_UPLOAD)
                || mThemeItem.isAlbum() || mThemeItem.isHasAudioTrackSelector())) {
            isHasVolume = mThemeItem.isHasSound();
            volumeView = findViewById(R.id.volumeView);
            volumeView.setVisibility(VISIBLE);
            volumeView.setOnClickListener(this);

            toggleSoundView(true);
        }

        if (mThemeItem != null && mThemeItem.isDiy()) {
            ImageView deleteView = findViewById(R.id.deleteView);
            deleteView.setVisibility(VISIBLE);
            deleteView.setOnClickListener(this);
        }
    }

    /**
     * Posts the change to the view's queue, so callers need not be on the UI thread; the old state
     * is read when the runnable runs, not when it is posted.
     */
    public void changeStatus(@NonNull final Status status) {
        post(new Runnable() {
            @Override
            public void run() {
                changeStatus(mStatus, status);
            }
        });
    }

    /**
     * @param oldStatus 当前状态, 与新状态相等时不处理
     * @param newStatus 准备要修改的状态
     */
    private void changeStatus(final Status oldStatus, Status newStatus) {
        // Repeated requests for the current state do nothing, so label and selection are not
        // reset.
        if (oldStatus == newStatus) {
            return;
        }
        mStatus = newStatus;
        switch (mStatus) {
            // setCaller is GONE here, so changeStatusLayout leaves the button's text and selection
            // as they were.
            case DOWNLOAD:
                changeStatusLayout(View.VISIBLE, View.GONE, View.GONE, View.GONE, false,
                        R.string.preview_default);
                break;
            // The button is forced visible because setThemeItem may have hidden it for previews
            // from mine, and retry must stay reachable.
            case DOWNLOAD_FAIL:
                changeStatusLayout(View.GONE, View.VISIBLE, View.GONE, View.GONE, false,
                        R.string.preview_download_failed);
                mSetDefaultTv.setVisibility(VISIBLE);
                break;
            case NORMAL:
                // In contact-theme mode only the button shows, labelled OK; otherwise it is hidden
                // from mine, share shows only from home and the contact button is visible.
                if (CallerConstants.SETTING_THEME_FOR_CONTACT) {
                    changeStatusLayout(View.GONE, View.VISIBLE, View.GONE, View.GONE, false,
                            R.string.preview_ok);
                } else {
                    changeStatusLayout(View.GONE, mFromMine ? View.GONE : View.VISIBLE, mFromHome ? View.VISIBLE : View.GONE, View.VISIBLE, false,
                            R.string.preview_set_as_default);
                }
                // Re-applies the mine rule after changeStatusLayout, which forces the contact
                // button visible or gone by state.
                setContactImg.setVisibility(mFromMine ? GONE : VISIBLE);
                break;
            case IS_DEFAULT: {
                if (CallerConstants.SETTING_THEME_FOR_CONTACT) {
                    changeStatusLayout(View.GONE, View.VISIBLE, View.GONE, View.GONE, false,
                            R.string.preview_ok);
                } else {
                    int id = R.string.preview_default;
                    // The success text appears only when the user has just moved from NORMAL.
                    // Example: opening an already-default theme goes null to IS_DEFAULT and shows
                    // preview_default.
                    if (oldStatus == Status.NORMAL) {
                        id = R.string.preview_set_default_success;
                    }
                    changeStatusLayout(View.GONE, View.VISIBLE, mFromHome ? View.VISIBLE : View.GONE, View.VISIBLE, true, id);
                }
                break;
            }
        }
    }

    public Status getStatus() {
        return mStatus;
    }

    /**
     * Applies one state's visibilities. The contact button follows contactImgVisibility only when
     * the caller row exists. Share stays hidden for new-theme-push previews.
     */
    private void changeStatusLayout(final int progressVisibility, int setCallerVisibility,
                                    int shareVisibility, int contactImgVisibility, boolean isSelected,
                                    int id) {

        if (mDownloadProgressLl != null) {
            mDownloadProgressLl.setVisibility(progressVisibility);
        }

        if (mSetCallerLl != null) {
            mSetCallerLl.setVisibility(setCallerVisibility);
            setContactImg.setVisibility(contactImgVisibility);
        }

        if (mSetShareLl != null) {
            if (mFromNewThemePush) {
                mSetShareLl.setVisibility(View.GONE);
            } else {
                mSetShareLl.setVisibility(shareVisibility);
            }
        }
        // Text, selection and enabled state change only when the button row is visible, so a
        // hidden row keeps its last label.
        if (setCallerVisibility == VISIBLE) {
            mSetDefaultTv.setSelected(isSelected);
            mSetDefaultTv.setEnabled(true);
            mSetDefaultTv.setText(getResources().getString(id));
        }

        requestLayout();
    }

    /**
     * If not already downloading, a posted switch to DOWNLOAD is requested. mStatus may still be
     * stale, so quick repeats post extra switches, which are dropped as no-ops when they run.
     * Progress and text update at once.
     */
    public void updateProgress(final int progress, final String progressStr) {
        if (mStatus != Status.DOWNLOAD) {
            changeStatus(Status.DOWNLOAD);
        }

        mProgressBar.setProgress(progress);
        mProgressTv.setText(progressStr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While downloading, after a failure or before any status, taps get default handling and
        // never hide the controls.
        if (mStatus == null || mStatus == Status.DOWNLOAD || mStatus == Status.DOWNLOAD_FAIL) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Consuming ACTION_DOWN is needed to receive the matching ACTION_UP.
                return true;
            }
            case MotionEvent.ACTION_UP: {
                // 如果处于动画执行时间
                if ((outAnimator != null && outAnimator.isRunning()) ||
                        (inAnimator != null && inAnimator.isRunning())) {
                    break;
                }

                if (isShouldFullPreview) {
                    // 淡出执行动画
                    animateViewOut();
                } else {
                    // 淡入执行动画
                    animateViewIn();
                }
                // Starts true, so the first tap hides the controls and the next brings them back.
                isShouldFullPreview = !isShouldFullPreview;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Slides the top bar up by its height plus bottom margin, the caller row down likewise, and
     * the share column right by its width plus right margin. Example: a 120px row with a 40px
     * margin moves 160px at progress 1.
     */
    private void animateViewOut() {
        // Measured on first use, when layout has already given the views sizes, since taps arrive
        // only after the view is drawn.
        if (topLogicViewDistance == 0) {
            MarginLayoutParams mlp = (MarginLayoutParams) topLogicView.getLayoutParams();
            topLogicViewDistance = topLogicView.getHeight() + mlp.bottomMargin;

            mlp = (MarginLayoutParams)mSetCallerLl.getLayoutParams();
            setCallerLlDistance = mSetCallerLl.getHeight() + mlp.bottomMargin;

            mlp = (MarginLayoutParams)mSetShareLl.getLayoutParams();
            setShareDistance = mSetShareLl.getWidth() + mlp.rightMargin;
        }

        if (outAnimator == null) {
            outAnimator = ValueAnimator.ofFloat(0,1);
            outAnimator.setInterpolator(FAST_OUT_SLOW_IN_INTERPOLATOR);
            outAnimator.setDuration(ANIMATION_DURATION);

            // 动画结束屏幕已经显示为全景状态
            outAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mSetCallerLl.setVisibility(GONE);
                    mSetShareLl.setVisibility(GONE);
                    topLogicView.setVisibility(GONE);
                }
            });
            outAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float progress = (float) animation.getAnimatedValue();

                    mSetCallerLl.setTranslationY(setCallerLlDistance * progress);
                    mSetShareLl.setTranslationX(setShareDistance * progress);

                    topLogicView.setTranslationY(-topLogicViewDistance * progress);
                }
            });
        }
        // The start is skipped while running; onTouchEvent already blocks taps during either
        // animation.
        if (!outAnimator.isRunning()) {
            outAnimator.start();
        }
    }

    /**
     * Reverses the slide from full offset back to zero, using the same lazily measured distances
     * as animateViewOut.
     */
    private void animateViewIn() {
        if (topLogicViewDistance == 0) {
            MarginLayoutParams mlp = (MarginLayoutParams) topLogicView.getLayoutParams();
            topLogicViewDistance = topLogicView.getHeight() + mlp.bottomMargin;

            mlp = (MarginLayoutParams)mSetCallerLl.getLayoutParams();
            setCallerLlDistance = mSetCallerLl.getHeight() + mlp.bottomMargin;

            mlp = (MarginLayoutParams)mSetShareLl.getLayoutParams();
            setShareDistance = mSetShareLl.getWidth() + mlp.rightMargin;
        }
        if (inAnimator == null) {
            inAnimator = ValueAnimator.ofFloat(1,0);
            inAnimator.setInterpolator(FAST_OUT_SLOW_IN_INTERPOLATOR);
            inAnimator.setDuration(ANIMATION_DURATION);

            // 动画开始时重新显示控件
            inAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (!mFromMine) {
                        mSetCallerLl.setVisibility(VISIBLE);
                    }

                    if (mFromHome && (!mFromNewThemePush)) {
                        mSetShareLl.setVisibility(VISIBLE);
                    }

                    topLogicView.setVisibility(VISIBLE);
                }
            });
            inAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float progress = (float) animation.getAnimatedValue();

                    mSetCallerLl.setTranslationY(setCallerLlDistance * progress);
                    mSetShareLl.setTranslationX(setShareDistance * progress);

                    topLogicView.setTranslationY(-topLogicViewDistance * progress);
                }
            });
        }
        if (!inAnimator.isRunning()) {
            inAnimator.start();
        }
    }

    /**
     * Stops both animators and clears view animations, including the share press animation, when
     * the view leaves its window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (topLogicView != null) {
            topLogicView.clearAnimation();
        }
        if (mSetCallerLl != null) {
            mSetCallerLl.clearAnimation();
        }
        if (mSetShareLl != null) {
            mSetShareLl.clearAnimation();
        }
        if (outAnimator != null) {
            outAnimator.cancel();
            outAnimator.end();
        }
        if (inAnimator != null) {
            inAnimator.cancel();
            inAnimator.end();
        }
        if (mShareIv != null) {
            mShareIv.clearAnimation();
        }
    }

    /**
     * Runs the same click path as tapping the main button, so the mStatus branches and the
     * statistic apply.
     */
    public void lwpSetDefaultTheme() {
        mSetDefaultTv.performClick();
    }

    /**
     * 设置联系人信息
     *
     * @param container
     */

    private void setContactInfoView(ThemeItem item, ContactInfo contactInfo, LinearLayout container) {
        // Skips everything when there is no context or the host activity is finishing or
        // destroyed, before any Glide load below.
        if (mContext == null) {
            return;
        }
        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
        }
        // Without contact info, the header shows the theme's avatar, or the default avatar when
        // the item is null. The name is the theme's contact name, or the placeholder name when
        // that is empty.
        if (contactInfo == null) {
            // Inflating with the container as root attaches the layout and returns the container,
            // so the lookups search it.
            View rootView = LayoutInflater.from(mContext).inflate(R.layout.preview_action_view_contact_info_header, container);
            ImageView avatarView = rootView.findViewById(R.id.contactAvatarView);
            TextView nameView = rootView.findViewById(R.id.contactNameView);
            if (item == null) {
                Glide.with(mContext).load(R.mipmap.ic_default_caller_avatar).apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .transform(new CircleBorderCrop(ConvertUtils.dip2px(getContext(), 1.5f), Color.WHITE))).into(avatarView);
                nameView.setText("Lily");
            } else {
                Glide.with(mContext).load(item.getAvartarRes(mContext)).apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .transform(new CircleBorderCrop(ConvertUtils.dip2px(getContext(), 1.5f), Color.WHITE))).into(avatarView);
                nameView.setText(TextUtils.isEmpty(item.getContactName()) ? "Lily" : item.getContactName());
            }
        } else if (TextUtils.isEmpty(contactInfo.getPhotoThumbnailUriString())) {
            if (TextUtils.isEmpty(contactInfo.getContactName())) {
                //头像和名字为空，不显示头像，显示电话
                View rootView = LayoutInflater.from(mContext).inflate(R.layout.preview_action_view_contact_info_phone_number, container);
                TextView numberView = rootView.findViewById(R.id.contactNumberView);
                TextView nameView = rootView.findViewById(R.id.contactNameView);
                if (TextUtils.isEmpty(contactInfo.getContactPhoneNum())) {
                    numberView.setText(R.string.call_activity_unknown_user_name);
                } else {
                    numberView.setText(contactInfo.getContactPhoneNum());
                }
                nameView.setText(R.string.call_activity_unknown_user_name);
            } else {
                //名字显示
                View rootView = LayoutInflater.from(mContext).inflate(R.layout.preview_action_view_contact_info_name, container);
                TextView nameView = rootView.findViewById(R.id.contactNameView);
                nameView.setText(contactInfo.getContactName());
            }
        } else {
            // A contact with a photo loads the thumbnail URI, with the default avatar as
            // placeholder. The name falls back to the phone number, then to the unknown label.
            View rootView = LayoutInflater.from(mContext).inflate(R.layout.preview_action_view_contact_info_header, container);
            ImageView avatarView = rootView.findViewById(R.id.contactAvatarView);
            TextView nameView = rootView.findViewById(R.id.contactNameView);
            //头像设置
            Glide.with(mContext).load(contactInfo.getPhotoThumbnailUriString()).apply(new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .placeholder(R.mipmap.ic_default_caller_avatar)
                    .transform(new CircleBorderCrop(ConvertUtils.dip2px(getContext(), 1.5f), Color.WHITE))).into(avatarView);
            if (!TextUtils.isEmpty(contactInfo.getContactName())) {
                nameView.setText(contactInfo.getContactName());
            } else if (!TextUtils.isEmpty(contactInfo.getContactPhoneNum())) {
                nameView.setText(contactInfo.getContactPhoneNum());
            } else {
                nameView.setText(R.string.call_activity_unknown_user_name);
            }
        }
    }
}
