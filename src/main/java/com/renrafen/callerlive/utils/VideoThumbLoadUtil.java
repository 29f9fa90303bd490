/*
 * Loads a local image file into an ImageView with Glide, caching all decoded and source data on
 * disk. Both methods do nothing when the context, view or path is missing or empty; the second
 * also turns off Glide's fade and shows a random cover from NameAndIconRandomUtil while loading.
 */
package com.renrafen.callerlive.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * @description 加载视频封面的工具
 */
public class VideoThumbLoadUtil {

    /**
     * Private so the class is used only through its static methods.
     */
    private VideoThumbLoadUtil() {
    }

    /**
     * @param bitmapUrl - String path
     * @param iv        - ImageView
     */
    public static void loadVideoThumbToImageView(final Context context, final ImageView iv, final String bitmapUrl) {

        if (context != null && iv != null && !TextUtils.isEmpty(bitmapUrl)) {
            RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);

            // The path is wrapped as a file Uri, so it must be a local filesystem path, not a web
            // URL.
            Glide.with(context).load(Uri.fromFile(new File(bitmapUrl)))
                    .apply(options)
                    .into(iv);
        }
    }

    /**
     * Loads the thumbnail with a random cover as placeholder.
     * @param context
     * @param iv
     * @param bitmapUrl
     */
    public static void loadVideoThumbToImageViewWithHolder(final Context context, final ImageView iv, final String bitmapUrl) {
        if (context != null && iv != null && !TextUtils.isEmpty(bitmapUrl)) {
            RequestOptions options = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate()
                    .placeholder(NameAndIconRandomUtil.getRandomCover());

            Glide.with(context).load(Uri.fromFile(new File(bitmapUrl)))
                    .apply(options)
                    .into(iv);
        }
    }

}
