/*
 * Rounds the crop through RoundedCornersTransformation.drawRounded with no inset and the full
 * radius, then strokes the ring onto the same bitmap along that outline. The stroke's rectangle is
 * inset by half the border and its corner radius cut by the same half, so the ring's outer edge
 * follows the image's rounded edge. radius, border and color all enter equals, hashCode and the
 * disk cache key, so each combination is cached apart.
 */
package com.renrafen.callerlive.utils.transformation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.util.Util;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * Center-crops the image, rounds its corners with radius and draws a border px ring in color along
 * the edge. A radius of at least half the side gives a circle.
 */
public class RoundedBorderTransformation extends BitmapTransformation {
    private static final String ID = "com.renrafen.callerlive.utils.transformation.RoundedBorderTransformation";
    private static final byte[] ID_BYTES = ID.getBytes(CHARSET);

    private final float radius;
    private final float border;
    private final int color;

    public RoundedBorderTransformation(float radius, float border, int color) {
        this.radius = radius;
        this.border = border;
        this.color = color;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Inset 0: the image fills the bitmap to its edge and the ring is drawn over its outer
        // pixels, unlike RoundedCornersTransformation, which leaves that margin empty.
        Bitmap result = RoundedCornersTransformation.drawRounded(pool, toTransform, outWidth, outHeight, 0, radius);
        // A border of zero or less returns the rounded image without a ring.
        if (border > 0) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(border);
            paint.setColor(color);
            // The stroke is centred on its path: inset by half the width so the ring stays inside
            // the bitmap and follows the rounded edge.
            float half = border / 2f;
            // Example: a 100 x 100 bitmap, border 4, radius 20 gives the rect (2, 2)-(98, 98) with
            // corner radius 18. The stroke then reaches 0..100 with an outer corner radius of 20,
            // matching the image's corners.
            RectF rect = new RectF(half, half, result.getWidth() - half, result.getHeight() - half);
            Canvas canvas = new Canvas(result);
            canvas.drawRoundRect(rect, radius - half, radius - half, paint);
            // Detaches the canvas before result is handed back to Glide.
            canvas.setBitmap(null);
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof RoundedBorderTransformation) {
            RoundedBorderTransformation other = (RoundedBorderTransformation) o;
            return radius == other.radius && border == other.border && color == other.color;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Util.hashCode(ID.hashCode(), Util.hashCode(radius, Util.hashCode(border, Util.hashCode(color))));
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // 12 bytes: radius and border as floats, then color as an int.
        messageDigest.update(ByteBuffer.allocate(12).putFloat(radius).putFloat(border).putInt(color).array());
    }
}
