/*
 * Binds theme store entries to list cards and drives the download-and-apply flow for each card.
 * While binding, convert fills in the avatar, name and cover image, the like button with its
 * counter, the download progress bar and the default-theme badge. A progress-bar tap asks for
 * storage permission and then starts or retries a download through DownloadManager, or applies a
 * finished theme as the default. Outside download callbacks come in through updateDownloadState,
 * which finds the item by resource URL, changes its downloadState and progress, runs the bar
 * animation and rebinds the row. Applying a default runs a database call on a computation thread,
 * animates the visible rows on the main thread, and posts an EventBus event 240 ms later, with
 * isChangingDefault blocking overlapping applies.
 */
package com.renrafen.callerlive.ui.adapter;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrafen.callerlive.bean.ThemeItem;
import com.renrafen.callerlive.callservice.Utils;
import com.renrafen.callerlive.constant.ThemeOrigin;
import com.renrafen.callerlive.db.util.ThemeHelper;
import com.renrafen.callerlive.download.DownloadManager;
import com.renrafen.callerlive.download.DownloadState;
import com.renrafen.callerlive.download.DownloadTask;
import com.renrafen.callerlive.download.file.FileStorageManager;
import com.renrafen.callerlive.event.UpdateDefaultThemeEvent;
import com.renrafen.callerlive.lite.R;
import com.renrafen.callerlive.player.VideoManager;
import com.renrafen.callerlive.target26.GPermission;
import com.renrafen.callerlive.target26.SimplePermissionCallbacks;
import com.renrafen.callerlive.target26.SimpleRationaleCallbacks;
import com.renrafen.callerlive.ui.view.AutoShakeImageView;
import com.renrafen.callerlive.ui.view.DownloadProgressBar;
import com.renrafen.callerlive.ui.view.InterceptableViewGroup;
import com.renrafen.callerlive.utils.ConvertUtils;
import com.renrafen.callerlive.utils.LogUtil;
import com.renrafen.callerlive.utils.NameAndIconRandomUtil;
import com.renrafen.callerlive.utils.permission_guide.EvaluationOnlyShowStrategy;
import com.renrafen.callerlive.utils.permission_guide.PreviewPermissionGuideManager;
import com.renrafen.lib.statistical.StatisticalManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.like.LikeButton;
import com.like.OnLikeListener;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The adapter is also the click listener for every progress bar, so one instance serves all rows
 * and onClick ignores any view that is not the download bar.
 */
public class ThemeAdapter extends BaseQuickAdapter<ThemeItem, BaseViewHolder> implements View.OnClickListener {
    private static final String TAG = ThemeAdapter.class.getSimpleName();
    private Context context;
    private VideoManager videoManager;
    /**
     * Set in changeDefault before the async work starts. It is cleared on error, on an empty
     * result, on a disposed emitter, or after the delayed event post. While it is true, further
     * apply taps do nothing.
     */
    boolean isChangingDefault;
    /**
     * Created with no Looper argument, so it posts to the Looper of the thread that builds the
     * adapter. It is used only for the delayed step after a default change.
     */
    private Handler mHandler;

    public ThemeAdapter(int layoutResId, @Nullable List<ThemeItem> data, Context ctx, VideoManager videoManager) {
        super(layoutResId, data);
        this.context = ctx;
        this.videoManager = videoManager;
        mHandler = new Handler();
    }

    @Override
    protected void convert(BaseViewHolder helper, ThemeItem item) {
        // This is an index into getData(), not an adapter position, because header rows are
        // subtracted. The same index is stored as the progress bar's tag and read back in onClick.
        int position = helper.getAdapterPosition() - getHeaderLayoutCount();
        LogUtil.i(TAG, "convert(), " + " name=" + item.getName()
                + ", position=" + position + ", downloadState=" + item.downloadState);
        helper.itemView.setTag(item.getId());

        final ImageView iv_caller_avatar = helper.getView(R.id.iv_caller_avatar);
        final TextView tv_caller_name = helper.getView(R.id.tv_caller_name);
        iv_caller_avatar.setBackgroundResource(item.getAvartarRes(context));
        tv_caller_name.setText(item.getContactName());

        TextView themeTitle = helper.getView(R.id.text_store_theme_item_title);
        final TextView downloadCount = helper.getView(R.id.downloads);
        ImageView iv_default_bg = helper.getView(R.id.iv_default_bg);
        final LikeButton likeButton = helper.getView(R.id.alb_favorite);
        // The button's own click listener is cleared and its surrounding area is set to intercept.
        // The area's click forwards to likeButton.onClick, so a tap anywhere in the area toggles
        // the button and fires liked or unLiked.
        likeButton.setOnClickListener(null);
        InterceptableViewGroup likeButtonArea = helper.getView(R.id.alb_favorite_area);
        likeButtonArea.setIntercept(true);
        likeButtonArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                likeButton.onClick(likeButton);
            }
        });
        likeButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                // The favorite flag is set first because handleLikeButton reads isFavorited() to
                // decide whether to add or subtract the step.
                item.setFavorited(true);
                // Step 1 changes the counter by one and saves it. For example, "12" becomes "13"
                // and is written to the database.
                handleLikeButton(item, downloadCount, 1);
                HashMap<String, String> map = new HashMap<>();
                map.put("item_name", item.getName());
                StatisticalManager.getInstance().sendAllEvent(context, "store_theme_lick_click", map);
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                item.setFavorited(false);
                // With the flag now false, the same step 1 subtracts. For example, "13" goes back
                // to "12", and a counter never drops below 0.
                handleLikeButton(item, downloadCount, 1);
                HashMap<String, String> map = new HashMap<>();
                map.put("item_name", item.getName());
                StatisticalManager.getInstance().sendAllEvent(context, "store_theme_unLick_click", map);
            }
        });
        likeButton.setLiked(item.isFavorited());
        // Step 0 only redraws the stored counter. It does not change the count or write to the
        // database.
        handleLikeButton(item, downloadCount, 0);

        themeTitle.setText(item.getName());
        AutoShakeImageView themeImage = helper.getView(R.id.iv_answer);
        ImageView viewBg = helper.getView(R.id.iv_store_item_bg);
        final View itemPreviewContent = helper.getView(R.id.item_preview_content);

        // The default theme uses a bundled particle image both as its source and as its
        // placeholder. Every other theme loads its promotion image URL, with a random cover as the
        // placeholder.
        boolean isParticle = item.getId().equals(ThemeItem.DEFAULT_THEME_ID);
        int defaultCover = isParticle ? R.mipmap.default_particle_bg : NameAndIconRandomUtil.getRandomCover();

        if (mContext != null) {
            ImageView bgImg = new WeakReference<>(viewBg).get();
            if (bgImg != null) {
                // Glide caches the transformed bitmap on disk (RESOURCE) and rounds its corners by
                // 8 dp converted to pixels. Both listener methods return false, so Glide still
                // handles the target itself: it sets the bitmap on success and shows the error or
                // placeholder on failure.
                RequestBuilder<Bitmap> request = Glide.with(mContext).asBitmap();
                (isParticle ?
                        request.load(R.mipmap.default_particle_bg)
                        :request.load(item.getPromotion_image()))
                        .apply(new RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                .placeholder(defaultCover)
                                .transform(new RoundedCorners(ConvertUtils.dip2px(context, 8)))
                        )
                        .listener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                // The preview overlay is made visible only once a cover bitmap has
                                // actually loaded.
                                itemPreviewContent.setVisibility(View.VISIBLE);
                                return false;
                            }

                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                return false;
                            }
                        })
                        .into(bgImg);

            }
        }

        // Auto shake runs only on the current default theme, and only when that theme is not a
        // video.
        if (item.isDefault()) {
            themeImage.setAutoShake(item.getRes_type() != ThemeItem.TYPE_VIDEO);
        } else {
            themeImage.setAutoShake(false);
        }

        DownloadProgressBar downloadProgressBar = helper.getView(R.id.img_store_theme_item_download);
        // updateCheck receives the default flag before any state is set, so the bar knows whether
        // it is showing the applied theme.
        downloadProgressBar.updateCheck(item.isDefault());

        if (item.isDefault()) {
            downloadProgressBar.setCheckedWithoutAnim(true);
            // Gives the video manager the card view, the adapter position (headers included), the
            // caller name and avatar, the local file path for the theme's id and type, and the
            // cover URL for the playing preview.
            videoManager.updateClickVideoView(helper.getView(R.id.card_item_pre)
                    , helper.getAdapterPosition()
                    , item.getContactName()
                    , item.getAvartarRes(context)
                    , FileStorageManager.getInstance().getFilePathById(item.getId(), item.getRes_type())
                    , item.getPromotion_image());
        } else {
           // For a non-default theme the bar mirrors downloadState. COMPLETE shows the unchecked
           // ready state, DOWNLOAD_ERROR shows pause, DOWNLOADING shows the stored progress, and
           // NOT_STARTED resets to the initial look.
           if (item.downloadState == DownloadState.COMPLETE) {
                downloadProgressBar.setCheckedWithoutAnim(false);
            } else if (item.downloadState == DownloadState.DOWNLOAD_ERROR) {
                downloadProgressBar.showPause();
            } else if (item.downloadState == DownloadState.DOWNLOADING) {
                downloadProgressBar.setProgress(item.getProgress());
            } else if (item.downloadState == DownloadState.NOT_STARTED) {
                downloadProgressBar.playToInit();
            }
            LogUtil.i(TAG, "convert---- name=" + item.getName()
                    + ", downloadState=" + item.downloadState + ", progress=" + item.getProgress() + ", mState=" + downloadProgressBar.getState());
        }

        // The bar is tagged with the data index from the start of convert, not the adapter
        // position. onClick adds the header count back.
        downloadProgressBar.setTag(position);
        downloadProgressBar.setOnClickListener(this);

        // The badge is set without animation to fully shown or fully hidden. A recycled row
        // therefore never keeps a half-finished scale or alpha left by showOrHideIcon.
        iv_default_bg.setVisibility(item.isDefault() ? View.VISIBLE : View.GONE);
        iv_default_bg.setScaleX(item.isDefault() ? 1 : 0);
        iv_default_bg.setScaleY(item.isDefault() ? 1 : 0);
        iv_default_bg.setAlpha(item.isDefault() ? 1f : 0f);
    }

    /**
     * Updates the item whose resource URL matches {@code url} with the given download state.
     */
    public void updateDownloadState(String url, int state, int progress, boolean hasAudioTrackSelector, boolean hasSound) {

        // A URL that matches no item's resource is ignored. States other than the three handled
        // below are ignored too.
        ThemeItem item = getThemeItemByUrl(url);
        if (item != null) {
            LogUtil.i(TAG, "updateDownloadState name=" + item.getName() + ", state=" + state + ", progress=" + progress);
            // The item came from getData(), so getPosition finds it. Adding the header count turns
            // the data index into the adapter position that notifyItemChanged and
            // getViewByPosition expect.
            final int position = getPosition(getData(), item) + getHeaderLayoutCount();

            switch (state) {
                case DownloadState.DOWNLOADING:
                    // For an item already downloading, progress only moves forward. With 40
                    // stored, a report of 35 keeps 40 and a report of 55 stores 55.
                    if (item.downloadState != DownloadState.NOT_STARTED
                            && item.downloadState != DownloadState.DOWNLOAD_ERROR) {
                        if (progress >= item.getProgress()) {
                            item.setProgress(progress);
                        }
                        item.setPaused(false);
                        item.downloadState = DownloadState.DOWNLOADING;
                        notifyItemChanged(position);
                    } else {
                        // For an item coming from NOT_STARTED or DOWNLOAD_ERROR, this branch does
                        // not store the reported progress. If the row's bar is on screen, it
                        // starts the manual progress animation before the row is rebound as
                        // downloading.
                        DownloadProgressBar tmpBar = (DownloadProgressBar) getViewByPosition(position, R.id.img_store_theme_item_download);
                        if (tmpBar != null) {
                            tmpBar.playManualProgressAnimation();
                        }
                        item.setPaused(false);
                        item.downloadState = DownloadState.DOWNLOADING;
                        notifyItemChanged(position);
                    }
                    break;
                case DownloadState.COMPLETE:
                    Utils.e("ThemeAdapter updateDownloadState COMPLETE name=" + item.getName());
                    StatisticalManager.getInstance().sendAllEvent(mContext, "theme_download_success");
                    // getViewByPosition returns a bar only for a row that is currently laid out.
                    // Otherwise the state is set right away in the else branch.
                    final DownloadProgressBar bar = (DownloadProgressBar) getViewByPosition(position, R.id.img_store_theme_item_download);
                    if (bar != null) {
                        // The state is committed only when the end animation finishes, so the
                        // rebind cannot cut the animation short. The callback clears itself first
                        // so it runs once.
                        bar.setOnAnimStateChangeListener(new DownloadProgressBar.SimpleAnimCallback() {
                            @Override
                            public void onAnimationEnded() {
                                bar.setOnAnimStateChangeListener(null);
                                item.setPaused(false);
                                item.setComplete(true);
                                item.downloadState = DownloadState.COMPLETE;
                                item.setProgress(100);
                                Utils.e("ThemeAdapter updateDownloadState set complete anim end, " + "Name=" + item.getName());
                                notifyItemChanged(position);
                            }
                        });
                        bar.playToEndAnim(true);
                    } else {
                        item.setPaused(false);
                        item.setComplete(true);
                        item.downloadState = DownloadState.COMPLETE;
                        notifyItemChanged(position);
                    }
                    // The audio flags are stored at once, whether or not the animation path is
                    // taken. They are read later when the apply dialog is built.
                    item.setHasAudioTrackSelector(hasAudioTrackSelector);
                    item.setHasSound(hasSound);
                    break;
                case DownloadState.DOWNLOAD_ERROR:
                    StatisticalManager.getInstance().sendAllEvent(mContext, "store_page_theme_download_failed");
                    final DownloadProgressBar downloadProgressBar = (DownloadProgressBar) getViewByPosition(position, R.id.img_store_theme_item_download);
                    if (downloadProgressBar != null) {
                        // Same deferral as COMPLETE: the item is marked paused with
                        // DOWNLOAD_ERROR, and the row rebound, only after the pause animation
                        // ends.
                        downloadProgressBar.setOnAnimStateChangeListener(new DownloadProgressBar.SimpleAnimCallback() {
                            @Override
                            public void onPauseAnimEnd() {
                                downloadProgressBar.setOnAnimStateChangeListener(null);
                                item.setPaused(true);
                                item.downloadState = DownloadState.DOWNLOAD_ERROR;
                                notifyItemChanged(position);
                            }
                        });
                        downloadProgressBar.playToPause();
                    } else {
                        item.setPaused(true);
                        item.downloadState = DownloadState.DOWNLOAD_ERROR;
                        notifyItemChanged(position);
                    }
                    break;
            }
        }

    }

    /**
     * 用动画显示/隐藏默认主题的图标。
     *
     * @param iv   需要显示/隐藏的view
     * @param show true为显示，false为隐藏
     */
    private void showOrHideIcon(final ImageView iv, final boolean show) {
        // Showing animates from 0 to 1 and hiding from 1 to 0. The same value drives alpha and
        // both scales over 250 ms.
        float beginValue = show ? 0f : 1f;
        float endValue = show ? 1f : 0f;

        ValueAnimator va = ValueAnimator.ofFloat(beginValue, endValue);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (float) animation.getAnimatedValue();
                iv.setAlpha(animatedValue);
                iv.setScaleX(animatedValue);
                iv.setScaleY(animatedValue);

                if (show) {
                    // animatedValue is always at least 0 here, so a hidden icon becomes visible on
                    // the first frame of a show.
                    if (iv.getVisibility() != View.VISIBLE && animatedValue >= 0) {
                        iv.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A hide sets the icon to GONE once the value reaches 0.2 or below, so the
                    // last part of the fade is not drawn.
                    if (iv.getVisibility() != View.GONE && animatedValue <= 0.2f) {
                        iv.setVisibility(View.GONE);
                    }
                }
            }
        });
        va.setDuration(250);
        va.setInterpolator(new AccelerateDecelerateInterpolator());
        va.start();
    }

    /**
     * The count comes from item.getDownloads(). Empty text counts as 0, and text that cannot be
     * parsed leaves the value null, which is then treated as 0. The step is added when the item is
     * favorited and subtracted when it is not.
     */
    private void handleLikeButton(final ThemeItem item, final TextView downloadCount, int step) {
        final boolean isFavorite = item.isFavorited();
        if (item != null && downloadCount != null) {
            String downloads = item.getDownloads();
            Integer downloadCountTemp = null;
            if (TextUtils.isEmpty(downloads)) {
                downloadCountTemp = 0;
            } else {
                try {
                    downloadCountTemp = Integer.valueOf(downloads);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            downloadCountTemp = (downloadCountTemp == null ? Integer.valueOf(0) : downloadCountTemp);
            if (isFavorite) {
                downloadCountTemp += step;
            } else {
                downloadCountTemp -= step;
            }
            // The value is clamped at 0. For example, unliking with a stored "0" gives -1, which
            // becomes 0.
            downloadCountTemp = (downloadCountTemp < 0 ? 0 : downloadCountTemp);

            // A favorited item never shows 0. A stored "0" redrawn with step 0 displays "1" and
            // writes "1" back into the item.
            final String downloadData = String.valueOf(isFavorite && downloadCountTemp == 0 ? 1 : downloadCountTemp);
            downloadCount.setText(downloadData);
            item.setDownloads(downloadData);

            // Redraws during binding stop here, so the database is written only from the like and
            // unlike callbacks.
            if (step == 0) {
                return;
            }
            //update data to db
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    ThemeHelper.updateDownloadsFieldById(item.getId(), isFavorite, downloadData);
                }
            }.start();

        }
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() != R.id.img_store_theme_item_download) {
            return;
        }
        // Both storage permissions are requested. The rationale message lists the storage
        // permission on its own line. The work below runs only from the granted callback.
        GPermission.getInstance().requestPermissions(context,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new SimpleRationaleCallbacks(),
                new SimplePermissionCallbacks() {
                    @Override
                    public void onPermissionGranted(int requestCode, @NonNull List<String> perms, boolean isAllGranted) {
                        // The tag holds the data index set in convert. getItem uses that index,
                        // while pos adds the headers for notifyItemChanged.
                        int position = (int) v.getTag();
                        final int pos = position + getHeaderLayoutCount();
                        final ThemeItem item = getItem(position);
                        DownloadProgressBar downloadProgressBar = (DownloadProgressBar) v;
                        HashMap<String, String> map = new HashMap<>();
                        map.put("item_name", item.getName());
                        // A fresh download starts the manual animation right away. After 1000 ms
                        // it marks the item DOWNLOADING, rebinds the row and queues a DownloadTask
                        // that carries the item's stored progress.
                        if (item.downloadState == DownloadState.NOT_STARTED) {
                            downloadProgressBar.playManualProgressAnimation();
                            v.postDelayed(() -> {
                                item.setPaused(false);
                                item.setComplete(false);
                                item.downloadState = DownloadState.DOWNLOADING;
                                LogUtil.i(TAG, "onclick start download, " + "name:" + item.getName() + ", position:" + pos);
                                notifyItemChanged(pos);
                                DownloadTask task = new DownloadTask(item.getResource(), item.getRes_type(),
                                        item.getId(), item.getName(), item.getProgress());
                                DownloadManager.getInstance().download(task);
                                StatisticalManager.getInstance().sendAllEvent(context, "store_theme_download_click", map);
                            }, 1000);
                        } else if (item.downloadState == DownloadState.COMPLETE&&!item.isDefault()) {
                            changeDefault(item);
                            StatisticalManager.getInstance().sendAllEvent(context, "store_theme_apply_click", map);
                        }else if(item.downloadState == DownloadState.COMPLETE&&item.isDefault()){
                            StatisticalManager.getInstance().sendAllEvent(context, "store_theme_cancel_click", map);
                        }else if (item.downloadState == DownloadState.DOWNLOAD_ERROR) {
                            downloadProgressBar.playManualProgressAnimation();
                            v.postDelayed(() -> {
                                item.setPaused(false);
                                item.setComplete(false);
                                item.downloadState = DownloadState.DOWNLOADING;
                                notifyItemChanged(pos);
                                DownloadTask task = new DownloadTask(item.getResource(), item.getRes_type(),
                                        item.getId(), item.getName(), item.getProgress());
                                DownloadManager.getInstance().download(task);
                            }, 1000);
                        }
                    }
                }, context.getString(R.string.permission_grant_tip, String.format("\n%s\n", context.getString(R.string.permission_storage))));
    }

    private void changeDefault(final ThemeItem item) {
        // The apply is refused when the item is no longer in the list, or when its visible bar is
        // still animating.
        int index = getPosition(getData(), item);
        if (index != -1) {
            DownloadProgressBar tmpBar = (DownloadProgressBar) getViewByPosition(index + getHeaderLayoutCount(), R.id.img_store_theme_item_download);
            if (tmpBar != null
                    && tmpBar.isAnimating) {
                return;
            }
        } else {
            LogUtil.e(TAG, "changeDefault, get position == -1");
            return;
        }

        if (isChangingDefault) {
            return;
        }
        isChangingDefault = true;

        Observable.create(new ObservableOnSubscribe<List<ThemeItem>>() {
            @Override
            public void subscribe(ObservableEmitter<List<ThemeItem>> emitter) throws Exception {
                // Runs on the computation scheduler. The list always holds two entries: the new
                // default first, then the item ThemeHelper.setAsDefault returned as the previous
                // default.
                final ThemeItem beforeItem = ThemeHelper.setAsDefault(item);
                List<ThemeItem> data = new ArrayList<>();
                data.add(item);
                data.add(beforeItem);

                // If the subscriber is already disposed, nothing is emitted and the guard flag is
                // released here instead.
                if (!emitter.isDisposed()) {
                    emitter.onNext(data);
                    emitter.onComplete();
                } else {
                    isChangingDefault = false;
                }

            }
        }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<ThemeItem>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(final List<ThemeItem> datas) {
                        if (datas == null || datas.size() == 0) {
                            isChangingDefault = false;
                            return;
                        }
                        List<ThemeItem> allData = getData();
                        if (allData == null || allData.size() == 0) {
                            isChangingDefault = false;
                            return;
                        }

                        // Index 0 (the new default) gets a checked bar and its badge shown. Index
                        // 1 (the old default) is unchecked and its badge hidden. Rows that are not
                        // on screen, or items that cannot be found, are skipped.
                        for (int i = 0; i < datas.size(); i++) {
                            int index = getPosition(allData, datas.get(i));
                            if (index != -1) {
                                DownloadProgressBar pb = (DownloadProgressBar) getViewByPosition(index + getHeaderLayoutCount(), R.id.img_store_theme_item_download);
                                if (pb != null) {
                                    pb.setChecked(i == 0);
                                }
                                ImageView iconView = (ImageView) getViewByPosition(index + getHeaderLayoutCount(), R.id.iv_default_bg);
                                if (iconView != null) {
                                    showOrHideIcon(iconView, i == 0);
                                }
                            }
                        }

                        // The follow-up waits 240 ms, close to the 250 ms badge animation. It then
                        // posts the new and old defaults on EventBus, releases the guard and opens
                        // the confirmation dialog.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (datas.size() >= 2) {
                                    UpdateDefaultThemeEvent event = new UpdateDefaultThemeEvent(item, datas.get(1));
                                    EventBus.getDefault().post(event);
                                }
                                isChangingDefault = false;
                                showSetThemeSuccessDialog(item);
                            }
                        }, 240);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Releasing the guard on error keeps later apply taps working.
                        isChangingDefault = false;
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }


    /**
     * Nothing is shown unless the context is an Activity. A null theme gives an empty id, not from
     * a wallpaper import, and no audio track selector. The evaluation-only strategy controls how
     * the guide dialog is shown.
     */
    public void showSetThemeSuccessDialog(ThemeItem themeItem) {
        if (context instanceof Activity) {
            PreviewPermissionGuideManager permissionGuideManager = new PreviewPermissionGuideManager((Activity) context);
            permissionGuideManager.setData(new PreviewPermissionGuideManager.Data()
                    .setThemeId(themeItem == null ? "" : themeItem.getId())
                    .setFromLwp((themeItem != null) && themeItem.getOrigin() == ThemeOrigin.WALLPAPER_IMPORT)
                    .setHasAudioTrackSelector(themeItem != null ? themeItem.isHasAudioTrackSelector() : false));
            permissionGuideManager.setEvaluationShowStrategy(new EvaluationOnlyShowStrategy());
            permissionGuideManager.showPermissionGuideDialog();
        }
    }

    /**
     * Linear search by id with TextUtils.equals. It returns -1 for a null or empty list, a null
     * item, or no match, and the first index when ids repeat.
     */
    private int getPosition(List<ThemeItem> datas, ThemeItem item) {
        if (datas == null || datas.size() == 0) {
            return -1;
        }
        if (item == null) {
            return -1;
        }
        for (int i = 0; i < datas.size(); i++) {
            if (TextUtils.equals(item.getId(), datas.get(i).getId())) {
                return i;
            }
        }
        return -1;
    }


    /**
     * Returns the first item whose resource string equals the URL exactly. It returns null for an
     * empty list, a null URL or no match.
     */
    private ThemeItem getThemeItemByUrl(String url) {
        List<ThemeItem> datas = getData();
        if (datas == null || datas.size() == 0 || url == null) {
            return null;
        }

        int size = datas.size();
        for (int i = 0; i < size; i++) {
            ThemeItem item = datas.get(i);
            if (TextUtils.equals(url, item.getResource())) {
                return item;
            }
        }
        return null;

    }


}
