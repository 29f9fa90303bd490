/*
 * Holds native ad queues per ad id in a static map, creating an empty PriorityBlockingQueue on
 * first lookup.
 */
package com.renrafen.callerlive.utils;

import android.text.TextUtils;

import com.renrafen.callerlive.bean.AmberNativeAdRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.PriorityBlockingQueue;

public class AmberNativeAdCache {


    private static Map<String,Queue<AmberNativeAdRequest>> nativeAdCache = new HashMap<>();

    //根据广告Id 获取 该广告下的请求队列
    public static Queue<AmberNativeAdRequest> getCacheQueueByAdId(String adId){
        // An empty id gets null and leaves the map unchanged; every other id gets a non-null
        // queue.
        if(TextUtils.isEmpty(adId)){
            return  null;
        }

        Queue<AmberNativeAdRequest> amberNativeAdRequests = nativeAdCache.get(adId);
        if(amberNativeAdRequests == null){
            amberNativeAdRequests = new PriorityBlockingQueue<>();
            nativeAdCache.put(adId, amberNativeAdRequests);
        }

        return amberNativeAdRequests;
    }

}
