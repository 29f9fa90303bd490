/*
 * Converts dp to px with the display density from the context's resources.
 */
package com.renrafen.callerlive.utils;

import android.content.Context;

public class ConvertUtils {

    private ConvertUtils() {
    }

    /**
     * dp to px, rounded to the nearest pixel, e.g. 1.5 dp at density 2.0 gives 3 px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // The cast truncates toward zero, so negative input rounds up, e.g. -1.5 dp at density 2.0
        // gives -2.
        return (int) (dpValue * scale + 0.5f);
    }
}
