/*
 * Lays out a RecyclerView one page at a time by pairing LinearLayoutManager with a
 * PagerSnapHelper, and turns RecyclerView events into OnViewPagerListener calls. The scroll
 * overrides store the latest scroll delta in mDrift, and the child-detach callback reads its sign
 * to report whether a released page left while moving forward. When scrolling goes idle, the
 * snapped view is reported as selected, together with whether it is the last item. The snap helper
 * and the attach listener are hooked up only in onAttachedToWindow. The listener must be set
 * before the first child attaches, or onInitComplete is never delivered.
 */
package com.renrafen.callerlive.ui.view.endcall;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ViewPagerLayoutManager extends LinearLayoutManager {

    private static final String TAG = "ViewPagerLayoutManager";

    private OnViewPagerListener mOnViewPagerListener;
    private RecyclerView mRecyclerView;//对应的RecyclerView
    /**
     * Last delta passed to scrollVerticallyBy or scrollHorizontallyBy. Only its sign is read: zero
     * or positive counts as isNext true, and that includes the initial 0 before any scroll.
     */
    private int mDrift;// 位移，用来判断移动方向
    private RecyclerView.OnChildAttachStateChangeListener mChildAttachStateChangeListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {
            // The child count already includes the view just attached, so this fires when that
            // view is the only child, as for the first page laid into an empty list.
            if (mOnViewPagerListener != null && getChildCount() == 1) {

                mOnViewPagerListener.onInitComplete();

            }
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {
            // Detaches caused by layout rather than scrolling still use the sign left by the most
            // recent scroll.
            if (mDrift >= 0) {

                if (mOnViewPagerListener != null) {
                    mOnViewPagerListener.onPageRelease(true, getPosition(view));
                }

            } else {

                if (mOnViewPagerListener != null) {
                    mOnViewPagerListener.onPageRelease(false, getPosition(view));

                }
            }
        }

    };
    private PagerSnapHelper mPagerSnapHelper;

    public ViewPagerLayoutManager(Context context, int orientation) {
        this(context, orientation, false);
    }

    public ViewPagerLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        mPagerSnapHelper = new PagerSnapHelper();
    }

    @Override
    public void onAttachedToWindow(RecyclerView recyclerView) {
        super.onAttachedToWindow(recyclerView);
        mPagerSnapHelper.attachToRecyclerView(recyclerView);

        mRecyclerView = recyclerView;
        // Removed first, so attaching again does not add the listener twice.
        mRecyclerView.removeOnChildAttachStateChangeListener(mChildAttachStateChangeListener);
        mRecyclerView.addOnChildAttachStateChangeListener(mChildAttachStateChangeListener);

    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);


    }

    @Override
    public void onScrollStateChanged(int state) {
        switch (state) {
            case RecyclerView.SCROLL_STATE_IDLE:
                View view = getCurrentItemView();
                if (view != null) {
                    int position = getPosition(view);
                    // Selection is reported only when exactly one child is laid out, so pages
                    // smaller than the viewport, which leave a neighbour partly visible, never
                    // trigger it. With 5 items, position 4 gives isBottom true.
                    if (mOnViewPagerListener != null && getChildCount() == 1) {
                        mOnViewPagerListener.onPageSelected(position,
                                position == getItemCount() - 1);
                    }
                }
                break;
        }
    }


    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        mDrift = dy;
        return super.scrollVerticallyBy(dy, recycler, state);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        mDrift = dx;
        return super.scrollHorizontallyBy(dx, recycler, state);
    }

    public void setOnViewPagerListener(OnViewPagerListener listener) {
        this.mOnViewPagerListener = listener;
    }

    public View getCurrentItemView() {
        return mPagerSnapHelper.findSnapView(this);
    }
}
