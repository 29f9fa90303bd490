// Stand-in for the Amber ad SDK (com.amberweather.sdk.amberadsdk), not served by any registry: only the members this app calls.
package com.amberweather.sdk.amberadsdk.interstitial.base;

public interface AmberInterstitialAdListener {
    void onAdRequest(AmberInterstitialAd ad);

    void onAdLoaded(AmberInterstitialAd ad);

    void onError(String error);

    void onLoggingImpression(AmberInterstitialAd ad);

    void onAdClicked(AmberInterstitialAd ad);

    void onAdClose(AmberInterstitialAd ad);
}
