/*
 * Turns call-window events into calls on a container, chosen once at construction by SDK level:
 * one implementation for KitKat and later, another for earlier versions. Show passes the theme and
 * contact through, each call-state event maps to its matching container method, and low-memory and
 * state queries are answered by the container. Reset requests have no effect.
 */
package com.renrafen.callerlive.phone;

import android.content.Context;
import android.os.Build;

import com.renrafen.callerlive.bean.ContactInfo;
import com.renrafen.callerlive.bean.ThemeItem;
import com.renrafen.callerlive.phone.container.AmberPhoneContainer;
import com.renrafen.callerlive.phone.container.AmberPhoneContainerAboveKitKat;
import com.renrafen.callerlive.phone.container.AmberPhoneContainerBelowKitKat;
import com.renrafen.callerlive.phone.interfaces.IAmberActionCommand;
import com.renrafen.callerlive.phone.interfaces.IAmberFloatViewManager;
import com.renrafen.callerlive.phone.interfaces.IAmberPhoneViewDatasource;

import java.util.Map;

/**
 * Description: call 插屏
 */

public class AmberPhoneMonitor implements IAmberFloatViewManager{

    private Context mContext;
    private AmberPhoneContainer mAmberPhoneContainer;



    public AmberPhoneMonitor(Context context, IAmberPhoneViewDatasource viewDatasource, Map<String, IAmberActionCommand> commands){
        // KitKat itself takes the AboveKitKat branch, since the check is greater than or equal.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mAmberPhoneContainer = new AmberPhoneContainerAboveKitKat(context,viewDatasource,commands);
        } else {
            mAmberPhoneContainer = new AmberPhoneContainerBelowKitKat(context,viewDatasource,commands);
        }
    }

    @Override
    public void onLowMemory() {
        mAmberPhoneContainer.onLowMemory();
    }

    @Override
    public void onShowPhoneWindow(ThemeItem themeItem, ContactInfo contact) {
        // The theme and contact are handed to the container unchanged.
        mAmberPhoneContainer.onShow(themeItem, contact);
    }

    @Override
    public void onReset() {

    }


    @Override
    public void onShowPhoneWindowDialing() {
        mAmberPhoneContainer.onDialing();
    }

    @Override
    public void onShowPhoneWindowReject() {
        mAmberPhoneContainer.onReject();
    }

    @Override
    public void onShowPhoneWindowChatting() {
        mAmberPhoneContainer.onChatting();
    }

    @Override
    public void onShowPhoneWindowHungUp() {
        mAmberPhoneContainer.onHungUp();
    }

    @Override
    public void onHiddenPhoneWindow() {
        mAmberPhoneContainer.onHidden();
    }

    @Override
    public boolean isShow() {
        return mAmberPhoneContainer.isShow();
    }

    @Override
    public boolean isSimInCall() {
        return mAmberPhoneContainer.isSimInCall();
    }

}
