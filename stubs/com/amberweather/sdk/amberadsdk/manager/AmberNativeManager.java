// Stand-in for the Amber ad SDK (com.amberweather.sdk.amberadsdk), not served by any registry: only the members this app calls.
package com.amberweather.sdk.amberadsdk.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amberweather.sdk.amberadsdk.natived.base.AmberNativeAd;
import com.amberweather.sdk.amberadsdk.natived.base.AmberNativeEventListener;
import com.amberweather.sdk.amberadsdk.natived.helper.AmberViewBinder;

/**
 * No network: every request is answered on the main looper with a plain ad of its own.
 */
public class AmberNativeManager {
    private final AmberViewBinder binder;
    private final AmberNativeEventListener listener;

    public AmberNativeManager(Context context, String appId, String placementId, AmberViewBinder binder, AmberNativeEventListener listener) {
        this.binder = binder;
        this.listener = listener;
    }

    /**
     * The stand-in's own platform is never one the app disables.
     */
    public void setDisablePlatform(int[] platforms) {
    }

    public void requestAd() {
        AmberNativeAd ad = new AmberNativeAd(binder, listener);
        listener.onNativeAdRequest(ad);
        new Handler(Looper.getMainLooper()).post(() -> listener.onNativeAdLoaded(ad));
    }
}
