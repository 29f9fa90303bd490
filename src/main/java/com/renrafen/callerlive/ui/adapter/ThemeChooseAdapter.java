/*
 * Binds theme items into list rows and keeps each row's download button in step with that theme's
 * download. Each row shows a caller avatar and name, a title, a like button with a count, a
 * preview image, and a progress button. The row's look depends on the item's downloadState and on
 * the theme currently set for the contact. Download events come in through updateDownloadState,
 * which finds the item by resource URL, animates the visible button and refreshes the row. Taps on
 * the button start or resume a download after a one-second animation, or post a ThemeChooseEvent
 * once the theme is complete.
 */
package com.renrafen.callerlive.ui.adapter;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrafen.callerlive.bean.ThemeItem;
import com.renrafen.callerlive.callservice.Utils;
import com.renrafen.callerlive.db.util.ThemeHelper;
import com.renrafen.callerlive.download.DownloadManager;
import com.renrafen.callerlive.download.DownloadState;
import com.renrafen.callerlive.download.DownloadTask;
import com.renrafen.callerlive.event.ThemeChooseEvent;
import com.renrafen.callerlive.lite.R;
import com.renrafen.callerlive.player.VideoManager;
import com.renrafen.callerlive.ui.view.AutoShakeImageView;
import com.renrafen.callerlive.ui.view.DownloadProgressBar;
import com.renrafen.callerlive.ui.view.InterceptableViewGroup;
import com.renrafen.callerlive.utils.CallerConstants;
import com.renrafen.callerlive.utils.ConvertUtils;
import com.renrafen.callerlive.utils.LogUtil;
import com.renrafen.callerlive.utils.NameAndIconRandomUtil;
import com.renrafen.callerlive.utils.ThreadHelper;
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

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Rows are rebuilt from ThemeItem fields on every bind, so any state change must be written to the
 * item and followed by notifyItemChanged, or the next bind will undo it.
 */
public class ThemeChooseAdapter extends BaseQuickAdapter<ThemeItem, BaseViewHolder> implements View.OnClickListener {
    private static final String TAG = "ThemeChooseAdapter";
    private Context context;
    private VideoManager videoManager;
    /**
     * new Handler() binds to the Looper of the constructing thread, so the adapter must be created
     * on a thread that has one, such as the UI thread.
     */
    private Handler mHandler;
    /**
     * Matched by id in isCurThemeForThisContact; a matching row shows as checked with its default
     * background visible.
     */
    private ThemeItem curThemeItemForThisContact;

    public ThemeChooseAdapter(int layoutResId, @Nullable List<ThemeItem> data, Context context, VideoManager videoManager) {
        super(layoutResId, data);
        this.context = context;
        this.videoManager = videoManager;
        this.mHandler = new Handler();
    }

    @Override
    protected void convert(final BaseViewHolder helper, final ThemeItem item) {
        int position = getPosition(getData(), item);
        LogUtil.i(TAG, "convert(),  name=" + item.getName() + ", position=" + position + ", downloadState=" + item.downloadState);

        // The row is tagged with the theme id.
        helper.itemView.setTag(item.getId());
        final ImageView ivCallerAvatar = helper.getView(R.id.iv_caller_avatar);
        TextView tvCallerName = helper.getView(R.id.tv_caller_name);
        ivCallerAvatar.setBackgroundResource(item.getAvartarRes(context));
        tvCallerName.setText(item.getContactName());

        final TextView titleView = helper.getView(R.id.text_store_theme_item_title);
        final TextView downloadCount = helper.getView(R.id.downloads);
        final ImageView defaultBg = helper.getView(R.id.iv_default_bg);

        final LikeButton favorite = helper.getView(R.id.alb_favorite);
        // The button's own click listener is cleared so taps reach it only through the surrounding
        // area below.
        favorite.setOnClickListener(null);

        final InterceptableViewGroup viewGroup = helper.getView(R.id.alb_favorite_area);
        // The area intercepts touches meant for its children and forwards its click to the
        // button's own onClick, so the whole area acts as the like toggle.
        viewGroup.setIntercept(true);
        viewGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                favorite.onClick(favorite);
            }
        });
        favorite.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                item.setFavorited(true);
                // A range of 1 moves the shown count by one and also stores the new value.
                handleLikeButton(item, downloadCount, 1);

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("item_name", item.getName());
                StatisticalManager.getInstance().sendAllEvent(context, "store_theme_lick_click", map);
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                item.setFavorited(false);
                handleLikeButton(item, downloadCount, 1);

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("item_name", item.getName());
                StatisticalManager.getInstance().sendAllEvent(context, "store_theme_unLick_click", map);
            }
        });

        favorite.setLiked(item.isFavorited());
        // A range of 0 only redisplays the stored count and writes nothing to the database.
        handleLikeButton(item, downloadCount, 0);

        titleView.setText(item.getName());
        final AutoShakeImageView image = helper.getView(R.id.iv_answer);
        final ImageView storeItemBgView = helper.getView(R.id.iv_store_item_bg);

        final View itemPreviewContent = helper.getView(R.id.item_preview_content);
        // Hidden on each bind, as in the layout, until this row's image loads.
        itemPreviewContent.setVisibility(View.INVISIBLE);

        // The item with id "0" always uses the default particle background.
        final int placeHolderResId = item.getId().equals(ThemeItem.DEFAULT_THEME_ID) ? R.mipmap.default_particle_bg : NameAndIconRandomUtil.getRandomCover();
        // mContext is the context inherited from BaseQuickAdapter; if it is null, no image is
        // requested and the preview stays hidden.
        if (mContext != null) {
            ImageView bgImage = new WeakReference<>(storeItemBgView).get();
            if (bgImage != null) {
                // The default theme loads its bundled resource and every other theme loads its
                // promotion image. RESOURCE caching stores the transformed bitmap on disk, and
                // corners are rounded by 8dp converted to pixels for this display.
                RequestBuilder<Bitmap> bitmapRequestBuilder = Glide.with(mContext).asBitmap();
                (item.getId().equals(ThemeItem.DEFAULT_THEME_ID) ? bitmapRequestBuilder.load(R.mipmap.default_particle_bg) :
                        bitmapRequestBuilder.load(item.getPromotion_image()))
                        .apply(new RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                .placeholder(placeHolderResId)
                                .transform(new RoundedCorners(ConvertUtils.dip2px(context, 8))))
                        .listener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                // Returning false lets Glide handle the failure as usual; the
                                // preview content stays invisible.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                // The preview is revealed only once a bitmap is ready. Returning
                                // false still lets Glide put the bitmap into the target view.
                                itemPreviewContent.setVisibility(View.VISIBLE);
                                return false;
                            }
                        })
                        .into(bgImage);
            }
        }
        image.setAutoShake(false);

        final DownloadProgressBar progressBar = helper.getView(R.id.img_store_theme_item_download);
        // The button is told whether the item is the default theme before its state is chosen.
        progressBar.updateCheck(item.isDefault());
        // The contact's current theme is drawn as checked whatever its download state, and the
        // state-based branches are skipped for it.
        if (isCurThemeForThisContact(item)) {
            progressBar.setCheckedWithoutAnim(true);
        } else {
            // 2: complete, 4: paused, 1: downloading, 0: init
            if (item.downloadState == DownloadState.COMPLETE) {
                progressBar.setCheckedWithoutAnim(false);
            } else if (item.downloadState == DownloadState.DOWNLOAD_ERROR) {
                progressBar.showPause();
            } else if (item.downloadState == DownloadState.DOWNLOADING) {
                progressBar.setProgress(item.getProgress());
            } else if (item.downloadState == DownloadState.NOT_STARTED) {
                progressBar.playToInit();
            }
            LogUtil.i(TAG, "convert---- name=" + item.getName() + ", downloadState=" + item.downloadState + ", progress=" + item.getProgress() + ", mState=" + progressBar.getState());
        }
        // The id tag is how onClick finds the item again, since the click gives only the view.
        progressBar.setTag(item.getId());
        progressBar.setOnClickListener(this);

        // These four properties are set without animation to the same end states that
        // showOrHideIcon produces: fully shown (scale and alpha 1) or gone (0).
        defaultBg.setVisibility(isCurThemeForThisContact(item) ? View.VISIBLE : View.GONE);
        defaultBg.setScaleX(isCurThemeForThisContact(item) ? 1 : 0);
        defaultBg.setScaleY(isCurThemeForThisContact(item) ? 1 : 0);
        defaultBg.setAlpha(isCurThemeForThisContact(item) ? 1 : 0);
    }

    /**
     * Only the first item whose resource equals resUrl is updated; an unknown URL is ignored. Any
     * newState other than downloading, complete or error falls through the switch and changes
     * nothing.
     */
    public void updateDownloadState(final String resUrl, final int newState, final int progress, final boolean hasAudioTrackSelector, final boolean hasSound) {
        final ThemeItem item = getThemeItemByUrl(resUrl);
        if (item != null) {
            LogUtil.i(TAG, "updateDownloadState name=" + item.getName() + ", state=" + newState + ", progress=" + progress);
        }
        if (item == null) {
            return;
        }
        // Adapter positions count header views, so the data index is offset by them. For example,
        // with one header the item at index 3 is row 4 for getViewByPosition and
        // notifyItemChanged.
        final int position = getPosition(getData(), item) + getHeaderLayoutCount();
        switch (newState) {
            case DownloadState.DOWNLOADING:
                // The first progress report after not-started or error only starts the button's
                // manual animation and switches state; the reported progress value is not stored
                // here.
                if (item.downloadState == DownloadState.NOT_STARTED || item.downloadState == DownloadState.DOWNLOAD_ERROR) {
                    final DownloadProgressBar progressBar = (DownloadProgressBar) getViewByPosition(position, R.id.img_store_theme_item_download);
                    if (progressBar != null) {
                        progressBar.playManualProgressAnimation();
                    }
                    item.setPaused(false);
                    item.downloadState = DownloadState.DOWNLOADING;
                    notifyItemChanged(position);
                } else {
                    // Progress only moves forward. With 40 stored, a report of 35 leaves 40, while
                    // a report of 55 stores 55.
                    if (progress >= item.getProgress()) {
                        item.setProgress(progress);
                    }
                    item.setPaused(false);
                    item.downloadState = DownloadState.DOWNLOADING;
                    notifyItemChanged(position);
                }
                break;
            case DownloadState.COMPLETE:
                Utils.e("ThemeAdapter updateDownloadState COMPLETE name=" + item.getName());
                StatisticalManager.getInstance().sendAllEvent(mContext, "theme_download_success");
                // If the row is on screen, the item is marked complete only when the end animation
                // finishes, so the rebind does not cut the animation short. The listener removes
                // itself so it fires once. An off-screen row is marked complete at once.
                final DownloadProgressBar downloadProgressBar = (DownloadProgressBar) getViewByPosition(position, R.id.img_store_theme_item_download);
                if (downloadProgressBar != null) {
                    downloadProgressBar.setOnAnimStateChangeListener(new DownloadProgressBar.SimpleAnimCallback() {
                        @Override
                        public void onAnimationEnded() {
                            downloadProgressBar.setOnAnimStateChangeListener(null);
                            item.setPaused(false);
                            item.setComplete(true);
                            item.downloadState = DownloadState.COMPLETE;
                            item.setProgress(100);
                            Utils.e("ThemeAdapter updateDownloadState set complete anim end, Name=" + item.getName());
                            notifyItemChanged(position);
                        }
                    });
                    downloadProgressBar.playToEndAnim(true);
                } else {
                    item.setPaused(false);
                    item.setComplete(true);
                    item.downloadState = DownloadState.COMPLETE;
                    notifyItemChanged(position);
                }
                // The audio-track and sound flags are set right away, even while the complete
                // state waits for the animation.
                item.setHasAudioTrackSelector(hasAudioTrackSelector);
                item.setHasSound(hasSound);
                break;
            case DownloadState.DOWNLOAD_ERROR: // paused / failed
                StatisticalManager.getInstance().sendAllEvent(mContext, "store_page_theme_download_failed");
                // Same pattern as completion: a visible row is marked paused when the pause
                // animation ends, and an off-screen row is marked paused immediately.
                final DownloadProgressBar pauseProgressBar = (DownloadProgressBar) getViewByPosition(position, R.id.img_store_theme_item_download);
                if (pauseProgressBar != null) {
                    pauseProgressBar.setOnAnimStateChangeListener(new DownloadProgressBar.SimpleAnimCallback() {
                        @Override
                        public void onPauseAnimEnd() {
                            pauseProgressBar.setOnAnimStateChangeListener(null);
                            item.setPaused(true);
                            item.downloadState = DownloadState.DOWNLOAD_ERROR;
                            notifyItemChanged(position);
                        }
                    });
                    pauseProgressBar.playToPause();
                } else {
                    item.setPaused(true);
                    item.downloadState = DownloadState.DOWNLOAD_ERROR;
                    notifyItemChanged(position);
                }
                break;
        }
    }

    /**
     * Looks up a task in DownloadManager by the item's resource and id.
     */
    private DownloadTask getDownloadTask(ThemeItem item) {
        return DownloadManager.getInstance().getDownloadTask(item.getResource(), item.getId());
    }


    /**
     * Runs alpha and both scales together from 0 to 1 when showing, or from 1 to 0 when hiding,
     * over 250 ms.
     */
    private void showOrHideIcon(final ImageView imv, final boolean isShow) {

        final float start = isShow ? 0f : 1f;
        final float end = isShow ? 1f : 0f;
        ValueAnimator animator = ValueAnimator.ofFloat(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float percent = (float) animation.getAnimatedValue();
                imv.setAlpha(percent);
                imv.setScaleX(percent);
                imv.setScaleY(percent);
                if (isShow) {
                    // percent is never below 0 here, so the view becomes visible on the first
                    // frame of a show.
                    if (imv.getVisibility() != View.VISIBLE && percent >= 0f) {
                        imv.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A hide ends visibility early: once the value falls to 0.2 or below the view
                    // is GONE, so the last fifth of the shrink is not drawn.
                    if (imv.getVisibility() != View.GONE && percent <= 0.2f) {
                        imv.setVisibility(View.GONE);
                    }
                }
            }
        });
        animator.setDuration(250);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();
    }

    /**
     * Treats the item's downloads string as a count and adds range when liked or subtracts it when
     * unliked, clamping at zero. An empty or unparsable string counts as 0. For example, "5" liked
     * with range 1 gives 6, and "0" unliked with range 1 gives -1, clamped to 0.
     */
    private void handleLikeButton(ThemeItem item, final TextView textView, int range) {
        boolean isLike = item.isFavorited();
        if (item == null || textView == null) {
            return;
        }

        String downloads = item.getDownloads();
        Integer value = null;
        if (TextUtils.isEmpty(downloads)) {
            value = 0;
        } else {
            try {
                value = Integer.valueOf(downloads);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        if (value == null) {
            value = 0;
        }

        Integer newValue = isLike ? value + range : value - range;
        if (newValue < 0) {
            newValue = 0;
        }

        // A liked item never shows zero: "0" liked with range 0 or 1 that still comes out 0 is
        // shown and stored as "1".
        final String text = String.valueOf(isLike && newValue == 0 ? 1 : newValue);

        textView.setText(text);
        // The adjusted text is written back to the item, so the next call starts from the value on
        // screen.
        item.setDownloads(text);

        // The database write runs on the DB thread so the UI thread does not block, in the order
        // of the taps. It stores the same text the view shows.
        if (range != 0) {
            // Persist only when the count was changed by a like/unlike.
            ThreadHelper.postToDbThread(new Runnable() {
                @Override
                public void run() {
                    ThemeHelper.updateDownloadsFieldById(item.getId(), isLike, text);
                }
            });
        }
    }

    /**
     * Only the download button is handled, and its id tag selects the item.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_store_theme_item_download) {
            //下载
            final String id = (String) v.getTag();
            if (id == null) {
                return;
            }

            ThemeItem item = getThemeItemById(id);
            final DownloadProgressBar downloadProgressBar = (DownloadProgressBar) v;
            final HashMap map = new HashMap();
            map.put("item_name", item.getName());
            // From not-started, the progress animation plays first. After 1000 ms the item is
            // marked downloading, the row is refreshed, and the task is submitted.
            if (item.downloadState == DownloadState.NOT_STARTED) { // init  开始播放进度条动画，先执行动画，动画结束后再startDownload
                downloadProgressBar.playManualProgressAnimation();
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        item.setPaused(false);
                        item.setComplete(false);
                        item.downloadState = DownloadState.DOWNLOADING;
                        final int position = getPosition(getData(), item) + getHeaderLayoutCount();
                        LogUtil.i(TAG, "onclick start download, name:" + item.getName() + ", position:" + position);
                        notifyItemChanged(position);
                        // The task carries the item's current progress along with its resource,
                        // parsed resource type, id and name.
                        DownloadTask task = new DownloadTask(item.getResource(), Integer.valueOf(item.getRes_type()), item.getId(), item.getName(), item.getProgress());
                        DownloadManager.getInstance().download(task);
                        StatisticalManager.getInstance().sendAllEvent(context, "store_theme_download_click", map);

                    }
                }, 1000);

            } else if (item.downloadState == DownloadState.COMPLETE) {
                // A completed theme posts a selection event only when the contact-theme setting is
                // on and the theme is not already the contact's. The adapter does not change
                // curThemeItemForThisContact itself.
                if (CallerConstants.SETTING_THEME_FOR_CONTACT && !isCurThemeForThisContact(item)) {
                    //Should notify theme selected.
                    Utils.e("************************   sendThemeChooseEvent");
                    EventBus.getDefault().post(new ThemeChooseEvent(item));
                }
            } else if (item.downloadState == DownloadState.DOWNLOAD_ERROR) {
                //暂停
                downloadProgressBar.playManualProgressAnimation();
                // Retrying after an error follows the same delayed path as a first start, and the
                // saved progress goes into the new task.
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        item.setPaused(false);
                        item.setComplete(false);
                        item.downloadState = DownloadState.DOWNLOADING;
                        final int position = getPosition(getData(), item) + getHeaderLayoutCount();
                        notifyItemChanged(position);
                        DownloadTask task = new DownloadTask(item.getResource(), Integer.valueOf(item.getRes_type()), item.getId(), item.getName(), item.getProgress());
                        DownloadManager.getInstance().download(task);
                    }
                }, 1000);

            }
        }
    }


    /**
     * Linear search by id. It returns the data index without the header offset, or -1 for a null
     * item, empty data or no match.
     */
    private int getPosition(List<ThemeItem> data, ThemeItem item) {
        int index = -1;
        if (data == null || data.size() == 0 || item == null) {
            return index;
        }

        for (int i = 0; i < data.size(); i++) {
            if (TextUtils.equals(item.getId(), data.get(i).getId())) {
                return i;
            }
        }
        return index;
    }


    /**
     * Returns the first item with the given id, or null when there is none.
     */
    private ThemeItem getThemeItemById(String id) {
        List<ThemeItem> data = getData();
        if (data == null || data.size() == 0) {
            return null;
        }

        int len = data.size();
        for (int i = 0; i < len; i++) {
            ThemeItem item = data.get(i);
            if (TextUtils.equals(id, item.getId())) {
                return item;
            }
        }
        return null;
    }

    /**
     * Matches on the item's resource URL, the same key that download callbacks give to
     * updateDownloadState.
     */
    private ThemeItem getThemeItemByUrl(String resourceUrl) {
        List<ThemeItem> data = getData();
        if (data == null || data.size() == 0 || resourceUrl == null) {
            return null;
        }

        int len = data.size();
        for (int i = 0; i < len; i++) {
            ThemeItem item = data.get(i);
            if (TextUtils.equals(resourceUrl, item.getResource())) {
                return item;
            }
        }
        return null;
    }

    /**
     * Only stores the item; rows read it when they next bind, so the caller must refresh the list
     * for the change to show.
     */
    public void setCurThemeItemForThisContact(ThemeItem curThemeItemForThisContact) {
        this.curThemeItemForThisContact = curThemeItemForThisContact;
    }

    private boolean isCurThemeForThisContact(ThemeItem item) {
        // Matching is by id, so a different ThemeItem instance with the same id also counts as
        // current.
        return curThemeItemForThisContact != null && TextUtils.equals(item.getId(), curThemeItemForThisContact.getId());
    }

}
