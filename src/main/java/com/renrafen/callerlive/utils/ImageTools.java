/*
 * Crops the largest centered square from a bitmap and scales it into a new square bitmap of the
 * requested size.
 */
package com.renrafen.callerlive.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * 图片处理工具
 */

public class ImageTools {
    /**
     * 以中心缩放图片
     */
    public static Bitmap centerCropAndScale(Bitmap source, int targetSize) {

        if (source == null) {
            return null;
        }

        int width = source.getWidth();
        int height = source.getHeight();

        // The crop side is the shorter edge; for 400x300, currentSize is 300 and the source rect
        // is (50,0,350,300), drawn into targetSize by targetSize.
        int currentSize = width > height ? height : width;

        Canvas canvas = new Canvas();
        // targetSize must be positive, since createBitmap rejects zero or negative dimensions.
        Bitmap target = Bitmap.createBitmap(targetSize, targetSize, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(target);

        canvas.drawBitmap(source,
                new Rect(
                        (width - currentSize) / 2,
                        (height - currentSize) / 2,
                        (width - currentSize) / 2 + currentSize,
                        (currentSize) + (height - currentSize) / 2),
                new Rect(0, 0, targetSize, targetSize),
                new Paint());

        return target;
    }
}
