/*
 * Lays an activity's content under the status bar and pushes a given view down by the status bar
 * height. On Lollipop and later it sets fullscreen layout and a white status bar color. On KitKat
 * it sets the translucent-status flag. On Marshmallow and later it also asks for dark status-bar
 * icons.
 */
package com.renrafen.callerlive.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public class StatusBarUtil {
    private static boolean useThemestatusBarColor = true;
    private static boolean useStatusBarColor = false;

    public static void setStatusBar(Activity mActivity, View parentView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            // Both static switches are fixed in this class; useThemestatusBarColor is true, so the
            // white color is the branch taken.
            if (useThemestatusBarColor) {
                mActivity.getWindow().setStatusBarColor(android.graphics.Color.WHITE);//设置状态栏颜色
            } else {
                mActivity.getWindow().setStatusBarColor(android.graphics.Color.TRANSPARENT);//设置透明
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams localLayoutParams = mActivity.getWindow().getAttributes();
            localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
        }
        // setSystemUiVisibility replaces the whole flag value, so on M and later this overrides
        // the flags set above. It drops LAYOUT_STABLE and adds LIGHT_STATUS_BAR, which draws the
        // status bar icons dark.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !useStatusBarColor) {
            mActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        if (parentView != null) {
            int statusHeight = 0;
            // If the platform has no such dimension, resourceId is 0 and the top margin is set to
            // 0.
            int resourceId = mActivity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusHeight = mActivity.getResources().getDimensionPixelSize(resourceId);
            }
            // The parent view's layout params must be MarginLayoutParams, or this cast throws
            // ClassCastException.
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) parentView.getLayoutParams();
            mlp.topMargin = statusHeight;
            parentView.setLayoutParams(mlp);
        }
    }
}
