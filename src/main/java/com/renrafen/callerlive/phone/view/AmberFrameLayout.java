/*
 * FrameLayout subclass whose key-dispatch override passes every event to the default FrameLayout
 * handling.
 */
package com.renrafen.callerlive.phone.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

public class AmberFrameLayout extends FrameLayout {
    private String TAG = AmberFrameLayout.class.getSimpleName();

    public AmberFrameLayout(@NonNull Context context) {
        super(context);
    }

    public AmberFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AmberFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }



    /**
     * Returns true when the default dispatch reports that this view or a child consumed the event,
     * and false otherwise.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }


}
