/*
 * Renders one text section with a paint that is reconfigured on every draw from the current bounds
 * and the selected flag.
 */
package com.renrafen.callerlive.rightnavi;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Draws a section letter centred in its bounds, sized to the cell; bold and orange when selected.
 */
public class TextSectionDrawable extends SectionDrawable {

    private static final int COLOR_NORMAL = 0xFF888888;
    private static final int COLOR_SELECTED = 0xFFFF8F00;

    private final String text;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TextSectionDrawable(String text) {
        this.text = text;
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The text is three quarters of the cell's smaller side, for example 40.5px in a 54px
        // cell.
        paint.setTextSize(Math.min(bounds.width(), bounds.height()) * 0.75f);
        paint.setColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
        paint.setFakeBoldText(selected);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // ascent is negative, so with ascent -38 and descent 10 the baseline sits 14px below the
        // centre, which centres the glyphs vertically.
        float baseline = bounds.exactCenterY() - (fm.ascent + fm.descent) / 2;
        canvas.drawText(text, bounds.exactCenterX(), baseline, paint);
    }
}
