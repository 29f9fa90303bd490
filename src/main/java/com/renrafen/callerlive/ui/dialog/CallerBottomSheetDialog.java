/*
 * BottomSheetDialog counterpart of CallerAppCompatDialog. It stores the constructing Context in
 * mContext for subclasses and lets show() through only when CommonUtil.isValidateContext accepts
 * that context; otherwise show() does nothing.
 */
package com.renrafen.callerlive.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;

import com.renrafen.callerlive.ui.IAlive;
import com.renrafen.callerlive.utils.CommonUtil;

public class CallerBottomSheetDialog extends BottomSheetDialog implements IAlive {
    protected Context mContext;

    public CallerBottomSheetDialog(@NonNull Context context) {
        super(context);
        mContext = context;
    }

    public CallerBottomSheetDialog(@NonNull Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    protected CallerBottomSheetDialog(@NonNull Context context, boolean cancelable,
                                      DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
    }

    @Override
    public void show() {
        // Every constructor sets mContext, so isAlive always checks the context the sheet was
        // built with; a rejected context skips showing without any error.
        if (isAlive()) {
            super.show();
        }
    }

    @Override
    public boolean isAlive() {
        return CommonUtil.isValidateContext(mContext);
    }
}
