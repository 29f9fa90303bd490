package com.renrafen.callerlive.ui.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Image view that also notifies a listener when the finger lifts after a long press.
 */
public class RecordImageView extends AppCompatImageView {
    public RecordImageView(Context context) {
        super(context);
    }

    public RecordImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecordImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private boolean isLongClick = false;

    public interface OnLongClickUpListener {
        void onLongClickUp(View v);
    }

    private OnLongClickUpListener mOnLongClickUpListener;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The superclass handles the event first, so a long press it detects has already set
        // isLongClick before the UP check runs.
        boolean handled = super.onTouchEvent(event);
        // The flag is cleared on UP even with no listener, so each long press reports at most
        // once. A cancelled press clears it too, so the next tap is not taken for its release.
        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            isLongClick = false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP && isLongClick) {
            isLongClick = false;
            if (mOnLongClickUpListener != null) {
                mOnLongClickUpListener.onLongClickUp(this);
            }
        }
        return handled;
    }

    @Override
    public boolean performLongClick() {
        isLongClick = true;
        return super.performLongClick();
    }

    @Override
    public boolean performClick() {
        // A normal click clears the long-press flag.
        isLongClick = false;
        return super.performClick();
    }

    public void setOnLongClickUpListener(OnLongClickUpListener mOnLongClickUpListener) {
        this.mOnLongClickUpListener = mOnLongClickUpListener;
    }
}
