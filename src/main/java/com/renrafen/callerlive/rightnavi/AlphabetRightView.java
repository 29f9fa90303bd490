/*
 * Draws a column of section drawables and maps finger positions back to section indices. cellSize,
 * columnTop and stripWidth are recomputed from the current size and padding for both drawing and
 * touch, so a touch always lands on the cell drawn there. Touch handling writes selectedIndex and
 * drawing reads it.
 */
package com.renrafen.callerlive.rightnavi;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical index bar: draws the sections one under the other in the right strip of the view,
 * centred vertically, and reports the section under the finger while it is touched.
 */
public class AlphabetRightView extends View {

    public interface OnSectionChangeListener {
        void onSectionChanged(int index);
    }

    private final List<SectionDrawable> sections = new ArrayList<>();
    private final float maxCellSize;
    private int rightTouchWidth;
    private int selectedIndex = -1;
    private OnSectionChangeListener listener;

    public AlphabetRightView(Context context) {
        this(context, null);
    }

    public AlphabetRightView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlphabetRightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maxCellSize = 18 * getResources().getDisplayMetrics().density;
    }

    public void setSections(List<SectionDrawable> list) {
        sections.clear();
        sections.addAll(list);
        selectedIndex = -1;
        invalidate();
    }

    /** Width in px, from the right edge, of the strip that draws and takes touches (0: whole view). */
    public void setRightTouchWidth(int width) {
        rightTouchWidth = width;
        invalidate();
    }

    public void setOnSelectionChangedListener(OnSectionChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for two maximum cells (18dp each) plus horizontal padding, for example 108px at
        // density 3; resolveSize then keeps within the parent's limits.
        int width = resolveSize((int) maxCellSize * 2 + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        setMeasuredDimension(width, getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    private int stripWidth() {
        int width = getWidth() - getPaddingRight();
        // Left padding is not subtracted. Example: width 300, right padding 10 and touch width 60
        // give 60, so the strip runs from x=230 to 290.
        return rightTouchWidth > 0 ? Math.min(width, rightTouchWidth) : width;
    }

    private float cellSize() {
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Cells share the padded height equally but are capped: 1000px over 27 sections gives
        // about 37px, while 2000px would give 74 and is capped at 54 at density 3.
        return Math.min(maxCellSize, sections.isEmpty() ? 0 : (float) height / sections.size());
    }

    private float columnTop() {
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Centres the column in the padded height; 27 cells of 54px in 2000px start 271px below
        // the top padding.
        return getPaddingTop() + (height - cellSize() * sections.size()) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = cellSize();
        float top = columnTop();
        float centerX = getWidth() - getPaddingRight() - stripWidth() / 2f;
        for (int i = 0; i < sections.size(); i++) {
            SectionDrawable section = sections.get(i);
            float cellTop = top + i * cell;
            section.setBounds((int) (centerX - cell / 2), (int) cellTop, (int) (centerX + cell / 2), (int) (cellTop + cell));
            section.setSelected(i == selectedIndex);
            section.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (sections.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A down touch left of the strip is refused, so the view gets no further events of
                // that gesture. A down inside the strip falls through and selects at once.
                if (event.getX() < getWidth() - getPaddingRight() - stripWidth()) {
                    return false;
                }
                // fall through
            case MotionEvent.ACTION_MOVE:
                int index = (int) ((event.getY() - columnTop()) / cellSize());
                // Touches above or below the column clamp to the first or last section. Example:
                // column top 271, cell 54 and y=400 give 129/54, which is index 2.
                index = Math.max(0, Math.min(sections.size() - 1, index));
                if (index != selectedIndex) {
                    selectedIndex = index;
                    invalidate();
                    if (listener != null) {
                        // The listener hears only changes, so dragging within one cell reports
                        // once.
                        listener.onSectionChanged(index);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting or cancelling clears the highlight without calling the listener.
                selectedIndex = -1;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }
}
