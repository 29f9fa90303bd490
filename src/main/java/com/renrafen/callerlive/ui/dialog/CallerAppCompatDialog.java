/*
 * Base AppCompatDialog that keeps the constructing Context and shows only when
 * CommonUtil.isValidateContext accepts it; otherwise show() silently does nothing. Subclasses such
 * as BlockInputNumberDialog use mContext for toasts and resources.
 */
package com.renrafen.callerlive.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatDialog;

import com.renrafen.callerlive.ui.IAlive;
import com.renrafen.callerlive.utils.CommonUtil;

public class CallerAppCompatDialog extends AppCompatDialog implements IAlive {
    protected Context mContext;

    public CallerAppCompatDialog(Context context) {
        super(context);
        mContext = context;
    }

    public CallerAppCompatDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    protected CallerAppCompatDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
    }

    @Override
    public void show() {
        // A skipped show raises no error and calls nothing back; callers can check isAlive first.
        if (isAlive()) {
            super.show();
        }
    }

    @Override
    public boolean isAlive() {
        return CommonUtil.isValidateContext(mContext);
    }
}
