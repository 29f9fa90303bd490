/*
 * Center-crops to the target size, then paints the crop through a BitmapShader into a rounded
 * rectangle inset by border on each side, with corner radius radius minus border. The margin stays
 * transparent. drawRounded is package-visible so RoundedBorderTransformation can reuse it with no
 * inset. radius and border both enter equals, hashCode and the disk cache key.
 */
package com.renrafen.callerlive.utils.transformation;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.util.Util;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * Center-crops the image and rounds its corners, leaving a transparent margin of border px where
 * RoundedBorderTransformation draws its ring, so bordered and plain images line up.
 */
public class RoundedCornersTransformation extends BitmapTransformation {
    private static final String ID = "com.renrafen.callerlive.utils.transformation.RoundedCornersTransformation";
    private static final byte[] ID_BYTES = ID.getBytes(CHARSET);

    private final float radius;
    private final float border;

    public RoundedCornersTransformation(float radius, float border) {
        this.radius = radius;
        this.border = border;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Example: radius 20, border 4 gives inset 4 and corner radius 16. This is the inner edge
        // of the 4 px ring RoundedBorderTransformation draws for the same radius.
        return drawRounded(pool, toTransform, outWidth, outHeight, border, radius - border);
    }

    /**
     * Center-crops src to width x height and draws it into a rounded rectangle inset by inset px
     * on every side, with corner radius cornerRadius.
     */
    static Bitmap drawRounded(BitmapPool pool, Bitmap src, int width, int height, float inset, float cornerRadius) {
        // centerCrop can return src itself when it already has the size, hence the identity check
        // before pooling below.
        Bitmap cropped = TransformationUtils.centerCrop(pool, src, width, height);
        // ARGB_8888 with setHasAlpha keeps the corners and margin transparent rather than opaque.
        Bitmap result = pool.get(cropped.getWidth(), cropped.getHeight(), Bitmap.Config.ARGB_8888);
        result.setHasAlpha(true);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // CLAMP with no matrix maps the crop one to one from the origin, so the inset rect shows
        // the crop's own pixels at those places instead of a shrunken copy.
        paint.setShader(new BitmapShader(cropped, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        RectF rect = new RectF(inset, inset, cropped.getWidth() - inset, cropped.getHeight() - inset);
        Canvas canvas = new Canvas(result);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        // Detaches the canvas before result is returned.
        canvas.setBitmap(null);

        // Glide recycles toTransform itself; an intermediate crop goes back to the pool here.
        if (cropped != src) {
            pool.put(cropped);
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof RoundedCornersTransformation) {
            RoundedCornersTransformation other = (RoundedCornersTransformation) o;
            return radius == other.radius && border == other.border;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Util.hashCode(ID.hashCode(), Util.hashCode(radius, Util.hashCode(border)));
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // 8 bytes: radius then border, as floats.
        messageDigest.update(ByteBuffer.allocate(8).putFloat(radius).putFloat(border).array());
    }
}
