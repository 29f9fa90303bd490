/*
 * Strategy told which activity the evaluation guide should appear over.
 */
package com.renrafen.callerlive.utils.permission_guide;

import android.app.Activity;

public interface EvaluationShowStrategy {
    void onShow(Activity mActivity);
}
