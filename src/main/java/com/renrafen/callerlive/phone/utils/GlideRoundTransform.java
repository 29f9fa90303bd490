/*
 * Glide transformation that paints the source into a bitmap of the same size with rounded corners.
 * The target bitmap comes from Glide's pool when one is available. The radius is written into the
 * disk cache key so that different radii are cached apart.
 */
package com.renrafen.callerlive.phone.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class GlideRoundTransform extends BitmapTransformation {
    private static final String ID = "com.renrafen.callerlive.phone.utils.GlideRoundTransform";

    private float radius =0f;


    public GlideRoundTransform(Context context) {
        this(context,3);
    }
    public GlideRoundTransform(Context context, int dp) {
        // The radius is in pixels and uses the system display density, not the passed context;
        // density 2.0 with the default 3 dp gives 6 px.
        radius = Resources.getSystem().getDisplayMetrics().density * dp;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return roundCrop(pool, toTransform);
    }

    private Bitmap roundCrop(BitmapPool pool, Bitmap source) {
        if (source == null) return null;

        // outWidth and outHeight are ignored, so the output always keeps the source's size.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // A clamped shader maps the source pixels one-to-one, so drawing the rounded rectangle
        // copies the image and clips its corners.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return result;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // A 6.0 px radius appends "6" to the ID; radii that round to the same integer share one
        // key.
        messageDigest.update((ID + Math.round(radius)).getBytes(CHARSET));
    }
}
