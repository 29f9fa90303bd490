// Stand-in for the Amber ad SDK (com.amberweather.sdk.amberadsdk), not served by any registry: only the members this app calls.
package com.amberweather.sdk.amberadsdk.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amberweather.sdk.amberadsdk.interstitial.base.AmberInterstitialAd;
import com.amberweather.sdk.amberadsdk.interstitial.base.AmberInterstitialAdListener;

/**
 * No network: every request is answered on the main looper with a plain ad of its own.
 */
public class AmberInterstitialManager {
    private final Context context;
    private final AmberInterstitialAdListener listener;

    public AmberInterstitialManager(Context context, String appId, String placementId, AmberInterstitialAdListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void requestAd() {
        AmberInterstitialAd ad = new AmberInterstitialAd(context, listener);
        listener.onAdRequest(ad);
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdLoaded(ad));
    }
}
