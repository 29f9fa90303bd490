/*
 * A RelativeLayout that can be switched to take touch events away from its children: while the
 * flag is set, every gesture is claimed here and goes to this group's own onTouchEvent.
 */
package com.renrafen.callerlive.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class InterceptableViewGroup extends RelativeLayout {

    public InterceptableViewGroup(Context context) {
        super(context);
    }

    public InterceptableViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptableViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private boolean intercept = false;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true on ACTION_DOWN keeps children from seeing the gesture at all; setting the
        // flag mid-gesture sends the touched child ACTION_CANCEL.
        if (intercept) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setIntercept(boolean intercept) {
        this.intercept = intercept;
    }

}
