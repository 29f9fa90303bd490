/*
 * Prompts the user to grant notification listener access. The enable button opens the system
 * settings page through NotifSettingGuideUtils, the close button dismisses, and each path sends
 * its own statistics event. The isClickOutCancel flag limits the cancel listener's event to
 * cancels not preceded by a button or a back press.
 */
package com.renrafen.callerlive.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrafen.callerlive.lite.R;
import com.renrafen.callerlive.permissonguide.NotifSettingGuideUtils;
import com.renrafen.lib.statistical.StatisticalManager;

public class PermissionGuideDialog extends AppCompatDialog implements View.OnClickListener {

    private ImageView mCloseView;
    private TextView mEnableTv;
    private Context mContext;
    /**
     * Starts true and is cleared by either button or by onBackPressed; the cancel listener reads
     * it.
     */
    private boolean isClickOutCancel = true;

    public PermissionGuideDialog(@NonNull Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_permission_guide);
        initView();
    }

    private void initView() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        setCanceledOnTouchOutside(true);
        GradientDrawable colorDrawable = new GradientDrawable();
        colorDrawable.setColor(Color.TRANSPARENT);
        // Rounded to the nearest pixel and applied as an equal inset on all four sides of a
        // transparent background.
        int padding = (int) (mContext.getResources().getDimension(R.dimen.dialog_horizontal_margin) + 0.5f);
        InsetDrawable insetDrawable = new InsetDrawable(colorDrawable, padding, padding, padding,padding);
        getWindow().setBackgroundDrawable(insetDrawable);

        mCloseView = findViewById(R.id.dialog_close);
        mEnableTv = findViewById(R.id.dialog_enable_tv);
        mCloseView.setOnClickListener(this);
        mEnableTv.setOnClickListener(this);

        // Cancel fires on an outside tap, because setCanceledOnTouchOutside is true. dismiss()
        // from the buttons does not trigger this listener.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (isClickOutCancel) {
                    StatisticalManager.getInstance().sendAllEvent(mContext, "permission_notify_guide_out");
                }
            }
        });
        // Returning true for the back key consumes it, so back never closes this dialog.
        setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_close://x
                StatisticalManager.getInstance().sendAllEvent(mContext, "permission_notify_guide_cancel");
                isClickOutCancel = false;
                dismiss();
                break;
            case R.id.dialog_enable_tv://ok,到设置页面
                NotifSettingGuideUtils.openNotificationListenerSettings(mContext);
                StatisticalManager.getInstance().sendAllEvent(mContext, "permission_notify_guide_enable");
                isClickOutCancel = false;
                dismiss();
                break;
        }
    }

    /**
     * Does not call super, so a back press that reaches here leaves the dialog open and only
     * clears the flag.
     */
    @Override
    public void onBackPressed() {
        isClickOutCancel = false;
    }

}
