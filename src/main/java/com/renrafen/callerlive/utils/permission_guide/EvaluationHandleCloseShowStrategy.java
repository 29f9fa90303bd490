/*
 * Shows the evaluation guide dialog and then, once it is dismissed or when isShow() reports it as
 * not shown, finishes the activity and may open the main screen on its mine tab. The two
 * constructor flags choose the route, and the same three-way choice runs from both the dismiss
 * listener and the not-shown check.
 */
package com.renrafen.callerlive.utils.permission_guide;

import android.app.Activity;
import android.content.DialogInterface;

import com.renrafen.callerlive.ui.MainActivity;
import com.renrafen.callerlive.ui.dialog.EvaluationGuideDialog;
import com.renrafen.callerlive.utils.ActivityUtil;

public class EvaluationHandleCloseShowStrategy implements EvaluationShowStrategy{

    private boolean isDiyOrAlbum;
    private boolean isSent;

    public EvaluationHandleCloseShowStrategy(boolean isDiyOrAlbum, boolean isSent) {
        this.isDiyOrAlbum = isDiyOrAlbum;
        this.isSent = isSent;
    }

    @Override
    public void onShow(final Activity mActivity) {
        final EvaluationGuideDialog dialog = new EvaluationGuideDialog(mActivity);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // isSent is tested on its own in the second branch, so it outranks isDiyOrAlbum:
                // with both true, the activity finishes and the main screen opens with a cleared
                // task.
                if (isDiyOrAlbum && !isSent) {
                    mActivity.finish();
                    ActivityUtil.goMainActivity(mActivity, MainActivity.TAB_POSITION_MINE);
                } else if (isSent) {
                    mActivity.finish();
                    ActivityUtil.goMainActivityWithClearTask(mActivity, MainActivity.TAB_POSITION_MINE);
                } else {
                    mActivity.finish();
                }
            }
        });
        dialog.show();
        // When isShow() reports the dialog as not shown, the same routing runs here at once, so
        // the activity still finishes.
        if (!dialog.isShow()) {
            if (isDiyOrAlbum && !isSent) {
                mActivity.finish();
                ActivityUtil.goMainActivity(mActivity, MainActivity.TAB_POSITION_MINE);
            } else if (isSent) {
                mActivity.finish();
                ActivityUtil.goMainActivityWithClearTask(mActivity, MainActivity.TAB_POSITION_MINE);
            } else {
                mActivity.finish();
            }
        }
    }
}
