/*
 * Holds a loaded native ad with its ad position and creation time, ordered so that a sorted
 * collection yields the newest entry first.
 */
package com.renrafen.callerlive.bean;

import android.support.annotation.NonNull;

import com.amberweather.sdk.amberadsdk.natived.base.AmberNativeAd;

/**
 * Orders by createTime, newest first: the larger createTime always compares as smaller, so it
 * sorts to the front.
 */
public class AmberNativeAdRequest implements Comparable<AmberNativeAdRequest> {

    private AmberNativeAd amberNativeAd;
    /**
     * Takes no part in the ordering, so entries for different positions sort together, by time
     * alone.
     */
    private int adPositionId;
    private long createTime;


    public AmberNativeAd getAmberNativeAd() {
        return amberNativeAd;
    }

    public void setAmberNativeAd(AmberNativeAd amberNativeAd) {
        this.amberNativeAd = amberNativeAd;
    }

    public int getAdPositionId() {
        return adPositionId;
    }

    public void setAdPositionId(int adPositionId) {
        this.adPositionId = adPositionId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    @Override
    public int compareTo(@NonNull AmberNativeAdRequest o) {
        // Long.compare avoids the overflow that subtracting two longs and casting to int could
        // give; with 100 in o and 300 here the result is negative, so this entry sorts first.
        return Long.compare(o.createTime, this.createTime);
    }
}
