/*
 * Image span that centres its drawable on the middle of the text glyphs instead of sitting it on
 * the baseline.
 */
package com.renrafen.callerlive.ui.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.style.ImageSpan;

public class CenterAlignImageSpan extends ImageSpan
{

    public CenterAlignImageSpan(Drawable drawable)
    {
        super(drawable);
    }

    public CenterAlignImageSpan(Bitmap bitmap)
    {
        super(bitmap);
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x,
                     int top, int y, int bottom, @NonNull Paint paint)
    {
        Drawable drawable = getDrawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // y is the baseline, so y+ascent and y+descent bound the glyphs and their mean is the text
        // centre; subtracting half the drawable height aligns the centres. Example: y 100, ascent
        // -30, descent 10 gives centre 90, and a drawable bottom of 40 gives transY 70.
        int transY = (y + fm.descent + y + fm.ascent) / 2 - drawable.getBounds().bottom / 2;

        // save and restore keep the translation from affecting later drawing on the same canvas.
        canvas.save();
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
