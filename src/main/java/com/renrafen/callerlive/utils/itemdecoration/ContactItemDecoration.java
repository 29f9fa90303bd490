/*
 * Reserves space above each row that has a header and paints the header into that space.
 * getItemOffsets pushes such rows down by the header height; onDraw, which runs before the rows
 * are drawn, fills the gap above each visible row and writes its letter. Both read the same
 * SparseArray, replaced through setHeaderMap, so its keys must match the adapter's positions.
 */
package com.renrafen.callerlive.utils.itemdecoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;

import com.renrafen.callerlive.utils.ConvertUtils;

/**
 * Draws a section letter header above each row whose adapter position is a key of the header map,
 * e.g. {0: "A", 2: "B"} puts "A" above row 0 and "B" above row 2.
 */
public class ContactItemDecoration extends RecyclerView.ItemDecoration {
    private SparseArray<String> mHeaderMap;
    /**
     * The header is 28 dp high, with its text 18 dp in from the list's left padding.
     */
    private final int mHeaderHeight;
    private final int mTextLeft;
    private final Paint mBackgroundPaint = new Paint();
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ContactItemDecoration(Context context, SparseArray<String> headerMap) {
        mHeaderMap = headerMap;
        // At density 3.0 the header is 84 px high and the text starts 54 px in.
        mHeaderHeight = ConvertUtils.dip2px(context, 28);
        mTextLeft = ConvertUtils.dip2px(context, 18);
        mBackgroundPaint.setColor(0xFFF5F5F5);
        mTextPaint.setColor(Color.GRAY);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * Only swaps the reference; the caller has to trigger relayout and redraw.
     */
    public void setHeaderMap(SparseArray<String> headerMap) {
        mHeaderMap = headerMap;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (hasHeader(parent.getChildAdapterPosition(view))) {
            // Only top is set, so the other offsets keep their zero default.
            outRect.top = mHeaderHeight;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Headers span the list's width inside its horizontal padding.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // A row being removed reports NO_POSITION and gets no header.
            int position = parent.getChildAdapterPosition(child);
            if (!hasHeader(position)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The gap is measured from above the row's top margin, matching the space
            // getItemOffsets added.
            int bottom = child.getTop() - params.topMargin;
            int top = bottom - mHeaderHeight;
            c.drawRect(left, top, right, bottom, mBackgroundPaint);
            // Vertically centred: the baseline sits half the font's ascent+descent below the
            // middle.
            float baseline = (top + bottom) / 2f - (fm.ascent + fm.descent) / 2f;
            c.drawText(mHeaderMap.get(position), left + mTextLeft, baseline, mTextPaint);
        }
    }

    private boolean hasHeader(int position) {
        // A position that maps to null in the map has no header.
        return position != RecyclerView.NO_POSITION && mHeaderMap.get(position) != null;
    }
}
