/*
 * Wraps one loaded interstitial ad with its creation time, so that a sorted collection of these
 * puts the newest ad first.
 */
package com.renrafen.callerlive.bean;

import android.support.annotation.NonNull;

import com.amberweather.sdk.amberadsdk.interstitial.base.AmberInterstitialAd;

/**
 * A loaded interstitial ad in the cache queue. Orders like AmberNativeAdRequest: newest first,
 * the larger createTime compares as smaller.
 */
public class AmberInterstitialAdRequest implements Comparable<AmberInterstitialAdRequest> {

    private AmberInterstitialAd amberInterstitialAd;
    /**
     * compareTo reads only this field, so two requests with equal times compare as equal.
     */
    private long createTime;

    public AmberInterstitialAd getAmberInterstitialAd() {
        return amberInterstitialAd;
    }

    public void setAmberInterstitialAd(AmberInterstitialAd amberInterstitialAd) {
        this.amberInterstitialAd = amberInterstitialAd;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    @Override
    public int compareTo(@NonNull AmberInterstitialAdRequest o) {
        // The arguments are swapped: with createTime 200 here and 100 in o, Long.compare(100, 200)
        // is negative, so the 200 entry comes first.
        return Long.compare(o.createTime, this.createTime);
    }
}
