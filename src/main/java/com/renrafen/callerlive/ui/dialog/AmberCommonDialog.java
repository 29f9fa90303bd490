/*
 * Wraps an AlertDialog.Builder behind its own fluent Builder. Callers set the context, texts,
 * cancelability and a button delegate, then build() copies them into a platform builder once, and
 * onShow displays it. An empty title or message becomes an empty string. A button is added only
 * when its label is non-empty, with the left label on the negative button and the right label on
 * the positive one.
 */
package com.renrafen.callerlive.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

public class AmberCommonDialog {
    private AlertDialog.Builder builder;
    /**
     * Kept after construction because both button handlers read mBtnDelegate through it at click
     * time. So setBtnDelegate still takes effect after build(), while text changes made after
     * build() do not.
     */
    private Builder mBuilder;

    private AmberCommonDialog(Builder builder) {
        mBuilder = builder;
        initDialog();
    }

    private void initDialog() {
        // The context must be set on the Builder before build(), because the platform builder is
        // created here inside the constructor.
        builder = new AlertDialog.Builder(mBuilder.mContext);
        String title = TextUtils.isEmpty(mBuilder.mTitle) ? "" : mBuilder.mTitle;
        builder.setTitle(title);
        String content = TextUtils.isEmpty(mBuilder.mContent) ? "" : mBuilder.mContent;
        builder.setMessage(content);
        if (!TextUtils.isEmpty(mBuilder.mLeftBtnTitle)) {
            String leftBtn = TextUtils.isEmpty(mBuilder.mLeftBtnTitle) ? "" : mBuilder.mLeftBtnTitle;
            builder.setNegativeButton(leftBtn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (mBuilder.mBtnDelegate != null) {
                        mBuilder.mBtnDelegate.onLeftBtnClick();
                    }
                }
            });
        }
        if (!TextUtils.isEmpty(mBuilder.mRightBtnTitle)) {
            String rightBtn = TextUtils.isEmpty(mBuilder.mRightBtnTitle) ? "" : mBuilder.mRightBtnTitle;
            builder.setPositiveButton(rightBtn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (mBuilder.mBtnDelegate != null) {
                        mBuilder.mBtnDelegate.onRightBtnClick();
                    }
                }
            });
        }
        builder.setCancelable(mBuilder.isCancelable);
    }

    public void onShow() {
        // AlertDialog.Builder.show creates a new dialog on every call, so calling onShow twice
        // shows two dialogs.
        builder.show();
    }

    public static class Builder {
        private Context mContext;
        private String mTitle;
        private String mContent;
        private BtnDelegate mBtnDelegate;
        private String mLeftBtnTitle;
        private String mRightBtnTitle;
        /**
         * Unless setCancelable(true) is called, the back key does not cancel the dialog.
         */
        private boolean isCancelable = false;

        public Builder setContext(Context context) {
            mContext = context;
            return this;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setContent(String content) {
            mContent = content;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            isCancelable = cancelable;
            return this;
        }

        public Builder setLeftBtnTitle(String leftBtnTitle) {
            mLeftBtnTitle = leftBtnTitle;
            return this;
        }

        public Builder setRightBtnTitle(String rightBtnTitle) {
            mRightBtnTitle = rightBtnTitle;
            return this;
        }

        public Builder setBtnDelegate(BtnDelegate delegate) {
            mBtnDelegate = delegate;
            return this;
        }

        public AmberCommonDialog build() {
            return new AmberCommonDialog(this);
        }
    }

    public interface BtnDelegate {
        void onLeftBtnClick();

        void onRightBtnClick();
    }
}
