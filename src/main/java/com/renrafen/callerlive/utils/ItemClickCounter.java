/*
 * Counts item clicks in shared static state; checkAndReset reports true and zeroes the count only
 * when it is exactly 2, and needLoad is true only while the count is zero.
 */
package com.renrafen.callerlive.utils;

import com.renrafen.callerlive.callservice.Utils;

public class ItemClickCounter {

    private static final int INTERVAL = 2;
    private static int count = 0;

    public static void add() {
        count++;
    }

    public static boolean needLoad() {
        return count == 0;
    }

    public static boolean checkAndReset() {
        Utils.e("checkAndReset count = " + count);
        boolean result;
        if (count == INTERVAL) {
            result = true;
            count = 0;
        } else {
            result = false;
        }
        return result;
    }
}
