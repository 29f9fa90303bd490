package com.renrafen.callerlive.utils;

import android.view.View;
import android.view.ViewGroup;

/**
 * Pairs a parent view with the layout params that subclasses supply for views added to it.
 */
public abstract class NativeAdViewParent {
    private View parent;
    /**
     * constructor with params
     * @param parent the parent view
     */
    public NativeAdViewParent(View parent) {
        this.parent = parent;
    }

    /**
     * the parent view
     * @return view
     */
    public View getParent() {
        return parent;
    }
    /**
     * default layout params for a view added to the parent
     */
    public abstract ViewGroup.LayoutParams getDefaultLayoutParams();
}
