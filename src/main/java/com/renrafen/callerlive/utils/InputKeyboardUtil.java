/*
 * Hides the soft keyboard for an activity, either from its focused text field or for its whole
 * window.
 */
package com.renrafen.callerlive.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 输入键盘工具
 */

public class InputKeyboardUtil {
    private InputKeyboardUtil() {
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusView = activity.getCurrentFocus();
        // Hiding directly needs a focused EditText, or subclass, attached to a window; otherwise
        // the window is set to keep soft input hidden whenever it receives focus.
        if (focusView != null && focusView.getWindowToken() != null && EditText.class.isAssignableFrom(focusView.getClass())) {
            imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        } else
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

}
