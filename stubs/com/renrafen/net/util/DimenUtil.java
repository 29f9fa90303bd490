// Stand-in for the maker's net library (com.renrafen.net), not served by any registry: only the members this app calls.
package com.renrafen.net.util;

import android.content.res.Resources;

public final class DimenUtil {

    public static int pxFromDp(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
