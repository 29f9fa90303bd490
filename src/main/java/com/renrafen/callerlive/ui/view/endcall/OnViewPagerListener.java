package com.renrafen.callerlive.ui.view.endcall;

/**
 * Callbacks from ViewPagerLayoutManager as pages first appear, leave the screen and settle.
 */
public interface OnViewPagerListener {

    /**
     * 初始化完成
     */
    void onInitComplete();

    /**
     * 释放布局
     *
     * @param isNext   是否下翻
     */
    void onPageRelease(boolean isNext, int position);

    /**
     * 选中布局
     *
     * @param isBottom 是否底部
     */
    void onPageSelected(int position, boolean isBottom);

}
