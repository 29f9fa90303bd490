/*
 * Guides the user to try a simulated incoming call or to share, drawn over a full-screen window.
 * Button clicks go to a CallBack set with setConfirmCallBack. Every click sends a statistics
 * event, and so does each show(). The back key is consumed, so the dialog does not dismiss itself
 * on back or on button clicks; only an outside tap or the callback's own handling closes it.
 */
package com.renrafen.callerlive.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.renrafen.callerlive.lite.R;
import com.renrafen.callerlive.utils.ClickUtil;
import com.renrafen.lib.statistical.StatisticalManager;

import java.util.HashMap;
import java.util.Map;

public class SimInCallAndShareGuideDialog extends AppCompatDialog implements View.OnClickListener {

    private CallBack callBack;

    public SimInCallAndShareGuideDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_simulate_in_call_guide);
        // Failures while changing the system UI flags are caught and reported as an event, so the
        // dialog still builds.
        try {
            int uiFlags = getWindow().getDecorView().getSystemUiVisibility();
            // XOR toggles each flag. When neither flag was set both become set, but a flag already
            // set is cleared.
            int newUI = uiFlags ^ View.SYSTEM_UI_FLAG_LAYOUT_STABLE ^ View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            getWindow().getDecorView().setSystemUiVisibility(newUI);
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS exists only from Lollipop, hence the version
            // check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
        } catch (Exception e) {
            e.printStackTrace();
            StatisticalManager.getInstance().sendAllEvent(getContext(), "SimInCallDialog_title_bar_error");
        }
        findViewById(R.id.dialog_close).setOnClickListener(this);
        findViewById(R.id.test_call).setOnClickListener(this);
        findViewById(R.id.to_share).setOnClickListener(this);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        setCanceledOnTouchOutside(true);
        GradientDrawable colorDrawable = new GradientDrawable();
        colorDrawable.setColor(Color.TRANSPARENT);
        int padding = (int) (getContext().getResources().getDimension(R.dimen.dialog_horizontal_margin) + 0.5f);
        InsetDrawable insetDrawable = new InsetDrawable(colorDrawable, padding, padding, padding,padding);
        getWindow().setBackgroundDrawable(insetDrawable);
        setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
    }

    @Override
    public void onClick(View v) {
        // The map stays empty for an unmatched id and for a fast repeat tap on share, yet the
        // event is still sent.
        Map<String, String> eventValue = new HashMap<>();
        switch (v.getId()) {
            case R.id.test_call:
                if (callBack != null) {
                    callBack.onTestCallClick();
                }
                eventValue.put("button", "test call");
                break;
            // Close does not dismiss here; closing is left to the callback.
            case R.id.dialog_close:
                if (callBack != null) {
                    callBack.onClose();
                }
                eventValue.put("button", "close");
                break;
            case R.id.to_share:
                // A repeat tap that ClickUtil reports as fast skips both the callback and the
                // button label.
                if (!ClickUtil.isFastDoubleClick(R.id.to_share)) {
                    if (callBack != null) {
                        callBack.onShareClick();
                    }
                    eventValue.put("button", "share");
                }
                break;
            default:
                break;
        }
        // Sent after any callback, once per click on each wired view.
        StatisticalManager.getInstance().sendAllEvent(getContext(), "test_call_click", eventValue);
    }

    /**
     * The event follows super.show() on every call, not only the first.
     */
    @Override
    public void show() {
        super.show();
        StatisticalManager.getInstance().sendAllEvent(getContext(), "test_call_show");
    }

    /**
     * Returns this for chaining. With no callback set, clicks only send events.
     */
    public SimInCallAndShareGuideDialog setConfirmCallBack(CallBack callBack) {
        this.callBack = callBack;
        return this;
    }


    public interface CallBack {
        void onTestCallClick();

        void onClose();

        void onShareClick();
    }
}
