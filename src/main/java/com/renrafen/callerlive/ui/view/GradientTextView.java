/*
 * TextView whose paint gets a horizontal LinearGradient shader while selected, and no shader
 * otherwise. The shader is rebuilt on every selection change and every size change, because the
 * gradient spans exactly the current width.
 */
package com.renrafen.callerlive.ui.view;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * Tab label: while selected its text is painted with a horizontal orange gradient, otherwise in
 * its normal text colour.
 */
public class GradientTextView extends AppCompatTextView {

    private static final int COLOR_START = 0xFFFFB300;
    private static final int COLOR_END = 0xFFFF6D00;

    public GradientTextView(Context context) {
        this(context, null);
    }

    public GradientTextView(Context context, AttributeSet attrs) {
        // Passes the platform text view style, so the default TextView look applies.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public GradientTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        updateShader();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateShader();
    }

    private void updateShader() {
        Shader shader = null;
        // At zero width, before layout, no gradient is built; onSizeChanged builds it once the
        // width is known.
        if (isSelected() && getWidth() > 0) {
            shader = new LinearGradient(0, 0, getWidth(), 0, COLOR_START, COLOR_END, Shader.TileMode.CLAMP);
        }
        // A null shader makes the paint fall back to the normal text colour.
        getPaint().setShader(shader);
        // Changing the paint alone does not redraw the view, hence the invalidate.
        invalidate();
    }
}
