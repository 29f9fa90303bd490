// Stand-in for the Amber ad SDK (com.amberweather.sdk.amberadsdk), not served by any registry: only the members this app calls.
package com.amberweather.sdk.amberadsdk.natived.base;

public interface AmberNativeEventListener {
    void onNativeAdRequest(AmberNativeAd ad);

    void onNativeAdLoaded(AmberNativeAd ad);

    void onNativeAdFailed(String errorCode);

    void onNativeAdImpression(AmberNativeAd ad);

    void onNativeAdClick(AmberNativeAd ad);
}
