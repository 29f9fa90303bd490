/*
 * Requests interstitial ads from the Amber SDK and caches them per ad id in the shared
 * Constant.amberInterstitialAdMap, where AmberInterstitialAdConsumer later takes and shows them.
 * load creates the id's queue if needed and requests an ad when the queue is empty or when its
 * single entry has aged past CallerPreference.getInvalidTime_Min. The listener stamps each loaded
 * ad with the current time and offers it to that queue. hasValidCache checks the same age rule
 * without requesting.
 */
package com.renrafen.callerlive.utils;

import android.content.Context;
import android.text.TextUtils;

import com.renrafen.callerlive.bean.AmberInterstitialAdRequest;
import com.renrafen.callerlive.constant.Constant;
import com.renrafen.callerlive.event.AdCloseEvent;
import com.renrafen.callerlive.event.AdLoadedEvent;
import com.amberweather.sdk.amberadsdk.interstitial.base.AmberInterstitialAd;
import com.amberweather.sdk.amberadsdk.interstitial.base.AmberInterstitialAdListener;
import com.amberweather.sdk.amberadsdk.manager.AmberInterstitialManager;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.PriorityBlockingQueue;

import org.greenrobot.eventbus.EventBus;

/**
 * Keeps at most one loaded interstitial per ad id in Constant.amberInterstitialAdMap. Loading posts
 * AdLoadedEvent and closing posts AdCloseEvent on the default EventBus.
 */
public class AmberInterstitialAdLoader {

    //缓存广告的大小
    private static final int cacheSize = 1;

    /**
     * An empty id does nothing. Unlike the native loader, a fresh cached ad makes this return with
     * no event or callback, so callers check hasValidCache to know an ad is ready.
     */
    public static void load(final Context context, final String adId) {
        if (TextUtils.isEmpty(adId)) {
            return;
        }
        loadAdSuccess = false;
        Map<String,Queue<AmberInterstitialAdRequest>> amberInterstitialAdMap = Constant.amberInterstitialAdMap;
        Queue<AmberInterstitialAdRequest> amberInterstitialAdCache = amberInterstitialAdMap.get(adId);
        // The empty queue is stored before requesting, so onAdLoaded and hasValidCache find this
        // same instance.
        if (amberInterstitialAdCache == null){
            amberInterstitialAdCache = new PriorityBlockingQueue<>();
            amberInterstitialAdMap.put(adId,amberInterstitialAdCache);
        }

        if (amberInterstitialAdCache == null){
            return;
        }

        int size = amberInterstitialAdCache.size();
        // Sizes above cacheSize fall through both branches, so such a queue is neither age-checked
        // nor refilled.
        if(size < cacheSize){
            loadInterstitialAd(context, adId);
        }else if(size == cacheSize){

            // Example: a head loaded 20 minutes ago with an invalid time of 30 gives 20 <= 30, so
            // it is kept and no request is made; at 31 minutes it is polled and a new request
            // starts.
            long lastRequestLong = amberInterstitialAdCache.peek().getCreateTime();
            long delt = System.currentTimeMillis()-lastRequestLong;
            float minutes = TimeUtil.milliseconds2Minutes(delt);

            //如果缓存过期了, 就重新获取广告
            boolean useful = minutes <=  CallerPreference.getInvalidTime_Min(context);
            if(!useful){
                //重新获取广告
                amberInterstitialAdCache.poll();
                loadInterstitialAd(context, adId);
            }
        }

    }

    /**
     * 判断有没有可用的缓存
     */
    public static boolean hasValidCache(Context mContext,String adId) {
        // Returns false for an empty id, an unknown id or an empty queue; otherwise only the head
        // is judged, and an age exactly equal to the invalid time still counts as valid.
        if(TextUtils.isEmpty(adId)){
            return  false;
        }

        Map<String, Queue<AmberInterstitialAdRequest>> amberInterstitialAdCache = Constant.amberInterstitialAdMap;
        Queue<AmberInterstitialAdRequest> amberInterstitialAdRequests = amberInterstitialAdCache.get(adId);
        if(amberInterstitialAdRequests == null)
            return false;

        int size = amberInterstitialAdRequests.size();
        if(size < cacheSize){
            return  false;
        }

        //看是否有效
        AmberInterstitialAdRequest amberInterstitialAdRequest = amberInterstitialAdRequests.peek();
        long lastRequestLong = amberInterstitialAdRequest.getCreateTime();
        long delt = System.currentTimeMillis()-lastRequestLong;
        float minutes = TimeUtil.milliseconds2Minutes(delt);

        //缓存是否在有效时间内
        return minutes <=  CallerPreference.getInvalidTime_Min(mContext);
    }

    private static boolean loadAdSuccess ;



    private static void loadInterstitialAd(final Context context, final String adId) {

        // A new manager and listener are created per request, and the listener captures adId, so
        // every ad it loads goes back to that id's queue.
        AmberInterstitialManager amberInterstitialManager = new AmberInterstitialManager(context, "60058", adId, new AmberInterstitialAdListener() {
            @Override
            public void onAdClicked(AmberInterstitialAd amberInterstitialAd) {

            }

            @Override
            public void onAdClose(AmberInterstitialAd amberInterstitialAd) {
                EventBus.getDefault().post(new AdCloseEvent());
            }

            @Override
            public void onLoggingImpression(AmberInterstitialAd amberInterstitialAd) {


            }

            @Override
            public void onError(String s) {
                // A failed request adds nothing, so the queue stays empty and the next load
                // requests again.
                loadAdSuccess = false;
            }

            @Override
            public void onAdLoaded(AmberInterstitialAd amberInterstitialAd) {
                loadAdSuccess = true;

                AmberInterstitialAdRequest request = new AmberInterstitialAdRequest();
                request.setCreateTime(System.currentTimeMillis());
                request.setAmberInterstitialAd(amberInterstitialAd);

                // If the id's entry was removed after the request started, a new queue is made and
                // put back, so the loaded ad always has a queue to go into.
                Queue<AmberInterstitialAdRequest> amberInterstitialAdRequests = Constant.amberInterstitialAdMap.get(adId);
                if (amberInterstitialAdRequests == null){
                    amberInterstitialAdRequests = new PriorityBlockingQueue<>();
                }
                amberInterstitialAdRequests.offer(request);
                // The ad is in the map before AdLoadedEvent is posted, so a subscriber that calls
                // hasValidCache or consume at that moment finds it.
                Constant.amberInterstitialAdMap.put(adId, amberInterstitialAdRequests);

                /**
                 * 加载广告成功事件
                 */
                EventBus.getDefault().post(new AdLoadedEvent());
            }

            @Override
            public void onAdRequest(AmberInterstitialAd amberInterstitialAd) {

            }

        });

        amberInterstitialManager.requestAd();
    }

}
