/*
 * Base for index entries: keeps a selected flag that subclasses read in draw, and requests a
 * redraw only when the flag actually changes.
 */
package com.renrafen.callerlive.rightnavi;

import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * One entry of the alphabet bar. AlphabetRightView sets its bounds (one cell) and marks the
 * touched one as selected.
 */
public abstract class SectionDrawable extends Drawable {

    protected boolean selected;

    public void setSelected(boolean selected) {
        if (this.selected != selected) {
            this.selected = selected;
            invalidateSelf();
        }
    }

    /**
     * Alpha and colour filters are not applied, and the drawing is reported as translucent.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
