/*
 * Null-aware checks used before touching a collection or showing UI: an emptiness test, plus
 * validity tests for an activity, a context and a support Fragment. The context and fragment tests
 * both end in the activity test.
 */
package com.renrafen.callerlive.utils;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import java.util.Collection;

public class CommonUtil {

    private CommonUtil() {
    }

    /**
     * Null counts as empty, so both null and an empty list give true.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * True while the activity can still show UI: not null, not finishing and not destroyed.
     */
    public static boolean isValidateActivity(Activity activity) {
        // Activity.isDestroyed exists from API 17, so this method needs that level.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * An activity context must pass isValidateActivity; any other non-null context is valid.
     */
    public static boolean isValidateContext(Context context) {
        // instanceof is false for null, so a null context reaches the last line and gives false.
        if (context instanceof Activity) {
            return isValidateActivity((Activity) context);
        }
        return context != null;
    }

    /**
     * True while the fragment is added, neither detached nor being removed, and its activity is
     * valid.
     */
    public static boolean isValidateFragment(Fragment fragment) {
        // The order matters: getActivity is read only once the fragment passes the earlier checks,
        // and a null activity still fails in isValidateActivity.
        return fragment != null && fragment.isAdded() && !fragment.isDetached() && !fragment.isRemoving()
                && isValidateActivity(fragment.getActivity());
    }
}
