/*
 * Shows the evaluation guide dialog over the activity and does nothing more: no dismiss handling,
 * no finishing, no navigation.
 */
package com.renrafen.callerlive.utils.permission_guide;

import android.app.Activity;

import com.renrafen.callerlive.ui.dialog.EvaluationGuideDialog;

public class EvaluationOnlyShowStrategy implements EvaluationShowStrategy {
    @Override
    public void onShow(Activity activity) {
        new EvaluationGuideDialog(activity).show();
    }
}
