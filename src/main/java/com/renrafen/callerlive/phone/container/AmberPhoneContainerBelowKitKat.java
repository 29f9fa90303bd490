/*
 * Builds overlay LayoutParams with the same position, format, orientation, flags and window type
 * as the above-KitKat variant. Only the layout-fullscreen and fullscreen UI flags are set, so the
 * status bar is hidden while the navigation bar stays visible. The size depends on the device: on
 * MIUI, or where there are no virtual buttons, the window gets an explicit size of display width
 * by display height minus status bar. Otherwise it matches the parent.
 */
package com.renrafen.callerlive.phone.container;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.renrafen.callerlive.phone.interfaces.IAmberActionCommand;
import com.renrafen.callerlive.phone.interfaces.IAmberPhoneViewDatasource;
import com.renrafen.callerlive.phone.utils.DeviceUtil;
import com.renrafen.callerlive.phone.utils.PhoneUtil;

import java.util.Map;

public class AmberPhoneContainerBelowKitKat extends AmberPhoneContainer {


    public AmberPhoneContainerBelowKitKat(Context context,IAmberPhoneViewDatasource iAmberPhoneViewDataSource, Map<String, IAmberActionCommand> commands) {
        super(context, iAmberPhoneViewDataSource, commands);
    }

    @Override
    protected LayoutParams createLayoutParams() {
        LayoutParams layoutParams = new LayoutParams();
        layoutParams.format = PixelFormat.TRANSPARENT;
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;

        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        layoutParams.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        // API 26 and later require TYPE_APPLICATION_OVERLAY for app overlays; older releases use
        // TYPE_SYSTEM_ERROR.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }

        // Only status-bar flags are set, so content lays out under the status bar while the
        // navigation bar remains.
        layoutParams.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

        layoutParams.systemUiVisibility |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        // Explicit size example: a 1920-pixel display with a 72-pixel status bar gives a height of
        // 1848, and the width is the full display width.
        if(DeviceUtil.isMiui(mContext) || !DeviceUtil.hasVirtualButtons(mContext)){
            layoutParams.height = PhoneUtil.getDisplayHeight(mContext) - PhoneUtil.getStatusBarHeight(mContext);
            layoutParams.width = PhoneUtil.getDisplayWidth(mContext);
        }else {
            layoutParams.height = LayoutParams.MATCH_PARENT;

        }

        return layoutParams;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }
}
