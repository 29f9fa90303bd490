/*
 * Wraps an AmberPhoneMonitor behind IAmberFloatViewManager and forwards every call and return
 * value to it unchanged. Callers configure a Builder with a context, a view datasource and a map
 * of named action commands, then call build. build passes those three values to the monitor's
 * constructor. Reassigning builder fields after build does not change an already built instance.
 */
package com.renrafen.callerlive.phone;

import android.content.Context;
import android.support.annotation.NonNull;

import com.renrafen.callerlive.bean.ContactInfo;
import com.renrafen.callerlive.bean.ThemeItem;
import com.renrafen.callerlive.phone.interfaces.IAmberActionCommand;
import com.renrafen.callerlive.phone.interfaces.IAmberFloatViewManager;
import com.renrafen.callerlive.phone.interfaces.IAmberPhoneViewDatasource;

import java.util.Map;

public class AmberPhoneManagerProxy implements IAmberFloatViewManager {

    /**
     * Sole delegate, assigned once in the constructor.
     */
    private IAmberFloatViewManager mAmberPhoneMonitor;

    /**
     * Private, so instances come only from Builder.build.
     */
    private AmberPhoneManagerProxy(Builder builder) {
        // The monitor picks its container by SDK level at this point, using the builder's current
        // values.
        mAmberPhoneMonitor = new AmberPhoneMonitor(builder.mContext, builder.mViewDatasource, builder.mCommands);
    }

    @Override
    public void onLowMemory() {
        mAmberPhoneMonitor.onLowMemory();
    }

    @Override
    public void onShowPhoneWindow(ThemeItem themeItem, ContactInfo contact) {
        mAmberPhoneMonitor.onShowPhoneWindow(themeItem,contact);
    }


    @Override
    public void onShowPhoneWindowDialing() {
        mAmberPhoneMonitor.onShowPhoneWindowDialing();
    }

    @Override
    public void onShowPhoneWindowReject() {
        mAmberPhoneMonitor.onShowPhoneWindowReject();
    }


    @Override
    public void onShowPhoneWindowChatting() {
        mAmberPhoneMonitor.onShowPhoneWindowChatting();
    }

    @Override
    public void onShowPhoneWindowHungUp() {
        mAmberPhoneMonitor.onShowPhoneWindowHungUp();
    }

    @Override
    public void onHiddenPhoneWindow() {
        mAmberPhoneMonitor.onHiddenPhoneWindow();
    }

    @Override
    public void onReset() {
        mAmberPhoneMonitor.onReset();
    }

    @Override
    public boolean isShow() {
        return mAmberPhoneMonitor.isShow();
    }

    @Override
    public boolean isSimInCall() {
        return mAmberPhoneMonitor.isSimInCall();
    }


    public static class Builder {

        private Context mContext;
        /**
         * The datasource and commands stay null if their setters are never called, and are passed
         * on as null.
         */
        private IAmberPhoneViewDatasource mViewDatasource = null;
        private Map<String, IAmberActionCommand> mCommands;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setContext(@NonNull Context context) {
            mContext = context;
            return this;
        }

        public Builder setPhoneViewDatasource(IAmberPhoneViewDatasource callViewDatasource) {
            mViewDatasource = callViewDatasource;
            return this;
        }
        public Builder setCommands(Map<String, IAmberActionCommand> commands){
            mCommands = commands;
            return this;
        }

        /**
         * Each call creates a new proxy and a new monitor, and with it a new container.
         */
        public IAmberFloatViewManager build() {
            return new AmberPhoneManagerProxy(this);
        }
    }


}
