/*
 * Shows Android toasts, with showToast reusing one shared Toast whose text and duration are
 * replaced on each call, so rapid messages update a single toast instead of stacking. A delayed
 * runnable on a shared Handler cancels and releases that toast one second after the most recent
 * call. The other methods either route through showToast or create independent toasts, including a
 * centred Toasty toast with a red heart icon.
 */
package com.renrafen.callerlive.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.widget.Toast;

import com.renrafen.callerlive.lite.R;
import com.renrafen.net.config.Latte;

import es.dmoral.toasty.Toasty;

public class ToastUtil {

    private static Handler mHandler = new Handler();
    /**
     * Cancels the shared toast and nulls it so the next showToast builds a new one; only showToast
     * schedules this, so mToast is non-null whenever it runs.
     */
    private static Runnable runnable = new Runnable() {
        public void run() {
            mToast.cancel();
            mToast = null;
        }
    };
    private static Toast mToast;

    public static void showToast(Context context, String text) {
        // Dropping the pending cancel first means each new message gets a full second before it is
        // cleared.
        mHandler.removeCallbacks(runnable);
        if (mToast == null) {
            mToast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        } else {
            mToast.setText(text);
            mToast.setDuration(Toast.LENGTH_LONG);
        }
        mToast.show();
        // Hides the toast after 1000 ms, well before LENGTH_LONG would end on its own.
        mHandler.postDelayed(runnable, 1000);
    }

    public static void show(Context context, String content) {
        showToast(context, content);
    }

    public static void show(Context context, int stringId) {
        show(context, context.getResources().getString(stringId));
    }

    /**
     * Builds a separate toast each time, so these neither replace nor are cancelled by the shared
     * one.
     */
    public static void longToast(Context context, String content) {
        Toast.makeText(context, content, Toast.LENGTH_LONG).show();
    }

    public static void shortToast(Context context, CharSequence msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }


    public static void showDiyTip(@StringRes int stringId) {
        // Uses the application context from Latte, so no caller context is needed.
        Toast toast = Toasty.custom(Latte.getApplicationContext(),
                Latte.getApplicationContext().getResources().getString(stringId),
                R.mipmap.icon_toast_heart,
                Color.RED,
                Toast.LENGTH_SHORT,
                true, false);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }


}
