/*
 * Text view whose background is built in a chain of calls. Each setter creates one
 * GradientDrawable on first use, changes it and returns this, and nothing appears until
 * applyBackground installs the drawable. clearGradientDrawable drops the pending drawable so the
 * next setter starts from a fresh one, while a background already applied stays in place.
 */
package com.renrafen.callerlive.ui.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorInt;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class GTextView extends AppCompatTextView {

    private GradientDrawable gd;

    public GTextView(Context context) {
        this(context, null);
    }

    public GTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public GTextView clearGradientDrawable(){
        gd = null;
        return this;
    }

    public GTextView setStroke(int width, int color){
        checkGradientDrawable();
        gd.setStroke(width, color);
        return this;
    }

    public GTextView setCornerRadius(float cornerRadius){
        checkGradientDrawable();
        gd.setCornerRadius(cornerRadius);
        return this;
    }

    /**
     * GradientDrawable reads these radii as x and y pairs per corner, starting top-left and going
     * clockwise, so eight values are needed.
     */
    public GTextView setCornerRadius(float[] cornerRadius){
        checkGradientDrawable();
        gd.setCornerRadii(cornerRadius);
        return this;
    }

    public GTextView setBgColor(@ColorInt int color){
        checkGradientDrawable();
        gd.setColor(color);
        return this;
    }

    public void applyBackground()
    {
        // With no pending drawable the current background is left unchanged.
        if(gd == null) return;
        setBackgroundDrawable(gd);
    }

    private void checkGradientDrawable(){
        if(gd == null){
            gd = new GradientDrawable();
        }
    }
}
