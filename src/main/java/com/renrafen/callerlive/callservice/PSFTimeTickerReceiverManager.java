/*
 * Registers a single TimeTickerReceiver for the system time-tick broadcast on whichever Service
 * was last passed to attachService, and later unregisters it from that same service. attachService
 * must be called before register or unregister, because both act through the attached service. On
 * API 22 devices whose system build.prop has any of three vendor keys, register does nothing;
 * otherwise it registers the receiver and logs any runtime failure.
 */
package com.renrafen.callerlive.callservice;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Environment;

import com.renrafen.callerlive.callservice.daemon.TimeTickerReceiver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class PSFTimeTickerReceiverManager {

    /**
     * Holder idiom: the JVM creates the instance on the first getInstance call, and class
     * initialization makes this thread-safe without locking.
     */
    private static final class Holder {
        private static final PSFTimeTickerReceiverManager sINSTANCE = new PSFTimeTickerReceiverManager();
    }

    private Service attachedService;
    private TimeTickerReceiver timeTickerReceiver = new TimeTickerReceiver();

    private PSFTimeTickerReceiverManager() {

    }

    public static PSFTimeTickerReceiverManager getInstance() {
        return Holder.sINSTANCE;
    }

    /**
     * Returns this so the call chains into register; a later attach replaces the service that
     * unregister will use.
     */
    public PSFTimeTickerReceiverManager attachService(Service service) {
        this.attachedService = service;
        return this;
    }

    public void register() {
        if (!registerInOnCreate()) {
            registerTimerTickReceiver();
        }
    }

    /**
     * Android throws IllegalArgumentException if the receiver was never registered on this
     * service, for example after the build.prop skip; PhoneListenerService.onDestroy catches it.
     */
    public void unregister() {
        if (timeTickerReceiver != null) {
            attachedService.unregisterReceiver(timeTickerReceiver);
        }
    }

    private boolean registerInOnCreate() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1 && isHuawei();
    }

    /**
     * Returns true as soon as one of the three keys is present, even with an empty value; an
     * unreadable file logs the IOException and yields false, and finally closes the stream on
     * every path, including the early returns.
     */
    private static boolean isHuawei() {
        FileInputStream is = null;
        try {
            File file = new File(Environment.getRootDirectory(), "build.prop");
            is = new FileInputStream(file);
            Properties properties = new Properties();
            properties.load(is);
            String hwEmuiApiLevel = properties.getProperty("ro.build.hw_emui_api_level", null);
            if (hwEmuiApiLevel != null) {
                return true;
            }
            String buildVersionEmui = properties.getProperty("ro.build.version.emui", null);
            if (buildVersionEmui != null) {
                return true;
            }
            String hwSystemVersion = properties.getProperty("ro.confg.hw_systemversion", null);
            if (hwSystemVersion != null) {
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * ACTION_TIME_TICK reaches only receivers registered at runtime, which is why this is done in
     * code; a RuntimeException is logged and leaves the service running without the receiver.
     */
    private void registerTimerTickReceiver() {
        try {
            if (timeTickerReceiver != null) {
                IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
                attachedService.registerReceiver(timeTickerReceiver, filter);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

}
