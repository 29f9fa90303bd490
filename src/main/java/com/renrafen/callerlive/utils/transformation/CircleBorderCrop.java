/*
 * Crops to a circle with Glide's TransformationUtils.circleCrop, then strokes the border onto that
 * same bitmap in place rather than taking a new one from the pool. equals, hashCode and
 * updateDiskCacheKey all cover borderPx and color, so Glide's memory and disk caches keep a
 * separate entry for each width and color. A new field has to be added to all three, or
 * differently bordered images share one cached result.
 */
package com.renrafen.callerlive.utils.transformation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.util.Util;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * Center-crops the image to a circle (like Glide's CircleCrop) and draws a ring of borderPx in
 * color along its edge.
 */
public class CircleBorderCrop extends BitmapTransformation {
    private static final String ID = "com.renrafen.callerlive.utils.transformation.CircleBorderCrop";
    /**
     * Fed first into the disk cache key, so this transformation's keys differ from another one's
     * with the same numbers.
     */
    private static final byte[] ID_BYTES = ID.getBytes(CHARSET);

    private final int borderPx;
    private final int color;

    public CircleBorderCrop(int borderPx, int color) {
        this.borderPx = borderPx;
        this.color = color;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap result = TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight);
        // A width of zero or less skips drawing and returns the plain circle crop.
        if (borderPx > 0) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(borderPx);
            paint.setColor(color);
            // The stroke is centred on its path, so the circle is pulled in by half the width to
            // keep the whole ring inside the bitmap.
            float half = result.getWidth() / 2f;
            // Drawing onto result changes the returned bitmap itself.
            Canvas canvas = new Canvas(result);
            // The centre uses the width for both axes because circleCrop's result is square.
            // Example: 100 px wide, borderPx 4 gives centre (50, 50) and radius 48; the stroke
            // spans radii 46 to 50 and reaches the edge exactly.
            canvas.drawCircle(half, half, half - borderPx / 2f, paint);
            // Detaches the canvas from result before the bitmap goes back to Glide.
            canvas.setBitmap(null);
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof CircleBorderCrop) {
            CircleBorderCrop other = (CircleBorderCrop) o;
            // The instanceof check already ties equality to the class, so only the two fields are
            // compared.
            return borderPx == other.borderPx && color == other.color;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Util.hashCode(ID.hashCode(), Util.hashCode(borderPx, Util.hashCode(color)));
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // 8 bytes: borderPx then color, 4 bytes each.
        messageDigest.update(ByteBuffer.allocate(8).putInt(borderPx).putInt(color).array());
    }
}
