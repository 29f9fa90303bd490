/*
 * Base for classes that turn a stored layout resource into an AmberViewBinder; subclasses may
 * override getClickableIds, which defaults to null, and allCanClick, which defaults to true.
 */
package com.renrafen.callerlive.utils;

import com.amberweather.sdk.amberadsdk.natived.helper.AmberViewBinder;

public abstract class AbsViewBinderGenerator {
    protected int layoutRes;

    public AbsViewBinderGenerator(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    public abstract AmberViewBinder generateViewBinder();

    protected int[] getClickableIds() {
        return null;
    }

    protected boolean allCanClick() {
        return true;
    }
}
