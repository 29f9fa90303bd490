/*
 * Builds press-feedback drawables. On Lollipop and later it returns a RippleDrawable whose ripple
 * color comes from a state color list. On older releases it returns a StateListDrawable that swaps
 * in the pressed drawable. Pressed, focused and activated states all get the pressed look, and
 * every other state gets the normal one.
 */
package com.renrafen.callerlive.utils;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;

public class DrawableSuperCompat {

    private DrawableSuperCompat() {}

    public static Drawable getAdaptiveRippleDrawable(@ColorInt int normalColor, @ColorInt int pressedColor,
                                                     @Nullable Drawable normal, @Nullable Drawable pressed) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The pressed drawable is not used on this path: the ripple color gives the feedback,
            // and with no mask the ripple is not clipped to a shape.
            return new RippleDrawable(getPressedColorSelector(normalColor, pressedColor), normal, null);
        } else {
            return getStateListDrawable(normal, pressed);
        }
    }

    public static Drawable getAdaptiveRippleDrawable(@ColorInt int normalColor, @ColorInt int pressedColor,
                                                     @Nullable Drawable normal, @Nullable Drawable pressed,
                                                     @Nullable Drawable bg) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // bg becomes the ripple mask, which bounds where the ripple is drawn.
            return new RippleDrawable(getPressedColorSelector(normalColor, pressedColor), normal, bg);
        } else {
            // bg is ignored before Lollipop.
            return getStateListDrawable(normal, pressed);
        }
    }

    public static StateListDrawable getStateListDrawable(Drawable normal, Drawable pressed){
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        stateListDrawable.addState(new int[]{android.R.attr.state_focused}, pressed);
        stateListDrawable.addState(new int[]{android.R.attr.state_activated}, pressed);
        // The empty state set matches any state, so it must be added last; StateListDrawable uses
        // the first entry that matches, in the order added.
        stateListDrawable.addState(new int[]{}, normal);
        return stateListDrawable;
    }

    public static ColorStateList getPressedColorSelector(@ColorInt int normalColor, @ColorInt int pressedColor) {
        // The same first-match rule applies: a pressed view gets pressedColor from the first row,
        // while an idle view reaches only the empty row and gets normalColor.
        return new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_pressed},
                        new int[]{android.R.attr.state_focused},
                        new int[]{android.R.attr.state_activated},
                        new int[]{}
                },
                new int[]{
                        pressedColor,
                        pressedColor,
                        pressedColor,
                        normalColor
                }
        );
    }
}
