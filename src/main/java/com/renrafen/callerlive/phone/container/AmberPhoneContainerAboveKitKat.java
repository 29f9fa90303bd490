/*
 * Supplies the overlay LayoutParams for the call screen. The window is transparent, portrait and
 * full-width at the top-left. It shows over the lock screen, dismisses the keyguard, and turns the
 * screen on and keeps it on. The status and navigation bars are hidden in immersive sticky mode.
 * On API 26 and later the window type is TYPE_APPLICATION_OVERLAY, earlier TYPE_SYSTEM_ERROR, and
 * the height that is returned is MATCH_PARENT.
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

public class AmberPhoneContainerAboveKitKat extends AmberPhoneContainer {


    public AmberPhoneContainerAboveKitKat(Context context, IAmberPhoneViewDatasource iAmberPhoneViewDataSource, Map<String, IAmberActionCommand> commands) {
        super(context, iAmberPhoneViewDataSource, commands);
    }

    @Override
    protected LayoutParams createLayoutParams() {
        LayoutParams layoutParams = new LayoutParams();
        // Transparent format lets areas the views do not paint show whatever lies beneath the
        // window.
        layoutParams.format = PixelFormat.TRANSPARENT;
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;

        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        // These flags let the call screen appear and stay lit on a locked, sleeping device without
        // the user unlocking first.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        // From API 26 apps must use TYPE_APPLICATION_OVERLAY for such windows; the older system
        // window types are not allowed there.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }

        // Sticky immersive mode lets a swipe reveal the bars briefly without clearing these hide
        // flags.
        layoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        if (DeviceUtil.hasVirtualButtons(mContext)){
            layoutParams.height = PhoneUtil.getDisplayHeight(mContext);
        }


        // This assignment is the one that takes effect, whatever the virtual-button branch above
        // set.
        layoutParams.height = LayoutParams.MATCH_PARENT;
        return layoutParams;
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }
}
