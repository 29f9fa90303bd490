/*
 * Subclasses NativeAdViewParent with default layout params that fill the parent's width and wrap
 * the content's height.
 */
package com.renrafen.callerlive.utils;

import android.view.View;
import android.view.ViewGroup;

public class EndcallNativeParent extends NativeAdViewParent {

    public EndcallNativeParent(View mOriginalParent) {
        super(mOriginalParent);
    }

    @Override
    public ViewGroup.LayoutParams getDefaultLayoutParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
