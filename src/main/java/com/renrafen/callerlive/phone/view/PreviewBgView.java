/*
 * Renders a theme's call-screen background. For a video theme, construction adds a PurePlayerView
 * that plays the downloaded file when one exists, else the item's own file path. Detaching from
 * the window releases that player. Measuring passes the parent's specs straight to every child.
 */
package com.renrafen.callerlive.phone.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renrafen.callerlive.bean.ThemeItem;
import com.renrafen.callerlive.constant.Constant;
import com.renrafen.callerlive.db.util.ThemeHelper;
import com.renrafen.callerlive.download.file.FileStorageManager;
import com.renrafen.callerlive.lite.R;
import com.renrafen.callerlive.player.PurePlayerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class PreviewBgView extends FrameLayout{

    public PreviewBgView(Context context, ThemeItem item) {
        super(context);
        // Assigned before init, so the item is kept even when init returns early.
        mThemeItem = item;
        init(context,item);
    }

    public PreviewBgView(@NonNull Context context) {
        super(context);
    }

    public PreviewBgView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PreviewBgView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int childCount = getChildCount();
        for(int i = 0;i < childCount;i++){
            // Each child gets the parent's specs directly, ignoring its own layout params, so a
            // child is sized as if it fills the parent.
            getChildAt(i).measure(widthMeasureSpec,heightMeasureSpec);
        }
    }

    public ThemeItem mThemeItem;

    private void init(Context context,ThemeItem item) {
        // A null item triggers a database lookup for id "0" whose result is not kept, and no child
        // is added.
        if (item == null) {
            ThemeHelper.getItemFromDb("0");
            return;
        }
        // Resource types other than video add no child here.
        if(item.getRes_type() == ThemeItem.TYPE_VIDEO){//设置视频主题
            PurePlayerView playerView = new PurePlayerView(context);
            playerView.initializePlayer();
            // The mask image is the item's file path for DIY or album themes, and the promotion
            // image otherwise.
            playerView.setMaskViewImg(context,item.isDiy()||item.isAlbum()?item.getFilePath():item.getPromotion_image());
            String path = FileStorageManager.getInstance().getFilePathById(item.getId(),item.getRes_type());
            playerView.setVideoPath(TextUtils.isEmpty(path)?item.getFilePath():path);
            // Playback is muted when the global ring-volume flag is 0.
            playerView.setSilent(Constant.sVideoShouldVolumeWhenRing == 0);
            addView(playerView);
        }

    }

    private void addBgImage(Context context, ThemeItem item) {
        // Theme id "0" shows the particle placeholder while loading; any other id shows the store
        // placeholder.
        int defaultRes = item.getId().equals("0") ? R.mipmap.default_particle_bg : R.mipmap.store_item_bg;

        ImageView bgView = new ImageView(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        bgView.setLayoutParams(params);

        try {
            if (context != null) {
                // The request uses the application context, so it is tied to the app's lifecycle;
                // on failure the exception is printed and the ImageView is still added.
                Glide.with(context.getApplicationContext()).load(item.getPromotion_image())
                        .apply(new RequestOptions().placeholder(defaultRes)
                                .diskCacheStrategy(DiskCacheStrategy.ALL))
                        .into(bgView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        addView(bgView);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only a PurePlayerView at index 0 is released; for video themes init adds it as the only
        // child, and it is released before the superclass detach runs.
        if(getChildCount() > 0 && getChildAt(0) instanceof PurePlayerView){
            PurePlayerView view = (PurePlayerView) getChildAt(0);
            view.releasePlayer();
        }
        super.onDetachedFromWindow();
    }
}
