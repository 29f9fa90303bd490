package com.renrafen.callerlive.bean;

import android.support.annotation.NonNull;

import com.amberweather.sdk.amberadsdk.natived.base.AmberNativeAd;

/**
 * Orders by createTime, newest first: the larger createTime always compares as smaller, so it
 * sorts to the front.
 */
public class AmberNativeAdRequest implements Comparable<AmberNativeAdRequest> {

    private AmberNativeAd amberNativeAd;
    private int adPostionId;
    private long createTime;


    public AmberNativeAd getAmberNativeAd() {
        return amberNativeAd;
    }

    public void setAmberNativeAd(AmberNativeAd amberNativeAd) {
        this.amberNativeAd = amberNativeAd;
    }

    public int getAdPostionId() {
        return adPostionId;
    }

    public void setAdPostionId(int adPostionId) {
        this.adPostionId = adPostionId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    @Override
    public int compareTo(@NonNull AmberNativeAdRequest o) {
        return Long.compare(o.createTime, this.createTime);
    }
}
