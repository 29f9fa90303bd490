/*
 * Shows a cached interstitial for an ad id from Constant.amberInterstitialAdMap, the same map
 * AmberInterstitialAdLoader fills. It drains the queue from the head, discarding ads older than
 * CallerPreference.getInvalidTime_Min, shows the first one still within that time, and can then
 * ask the loader for a replacement.
 */
package com.renrafen.callerlive.utils;

import android.content.Context;
import android.text.TextUtils;

import com.renrafen.callerlive.bean.AmberInterstitialAdRequest;
import com.renrafen.callerlive.callservice.Utils;
import com.renrafen.callerlive.constant.Constant;
import com.amberweather.sdk.amberadsdk.interstitial.base.AmberInterstitialAd;

import java.util.Map;
import java.util.Queue;

/**
 * 获取广告的消费者
 */
public class AmberInterstitialAdConsumer {


    /**
     * 消费广告, 不重新加载广告
     */
    public static void consume(Context context, String adId) {
        consume(context, adId, false);
    }



    /**
     * @param reload 当条件满足后，是否需要加载广告
     */
    public static void consume(Context context, String adId, boolean reload) {
        if(context == null || TextUtils.isEmpty(adId)){
            return;
        }

        Map<String, Queue<AmberInterstitialAdRequest>> amberInterstitialAdMap = Constant.amberInterstitialAdMap;

        Queue<AmberInterstitialAdRequest> amberInterstitialAdRequests = amberInterstitialAdMap.get(adId);

        try {
            // Every polled request leaves the queue whether it is shown or stale. Example with an
            // invalid time of 30: a head 50 minutes old is dropped, the next one at 10 minutes is
            // shown, and the loop stops. If all are stale, the queue ends empty and nothing is
            // shown.
            if (amberInterstitialAdRequests != null && !amberInterstitialAdRequests.isEmpty()) {
                while (true) {
                    if (amberInterstitialAdRequests.isEmpty()) {
                        break;
                    }
                    AmberInterstitialAdRequest request = amberInterstitialAdRequests.poll();
                    if (request != null) {
                        long createTime = request.getCreateTime();

                        //计算缓存的过期时间 (分钟)
                        float minutes = TimeUtil.milliseconds2Minutes(System.currentTimeMillis() - createTime);

                        long invalidTime_min = CallerPreference.getInvalidTime_Min(context);

                        if(minutes <= invalidTime_min){
                            //有缓存(而且缓存在有效时间内)展示广告
                            AmberInterstitialAd interstitialAd = request.getAmberInterstitialAd();
                            interstitialAd.showAd();

                            if(reload){
                                // The reload runs only after a show, and the shown ad has already
                                // been polled, so the loader sees the queue without it.
                                AmberInterstitialAdLoader.load(context, adId);
                            } else {
                                Utils.e(   "no need reload 。。。。。。");
                            }

                            break;
                        }
                    }

                }
            }
        }catch (Throwable e){
            // Any Throwable, such as showAd failing, is printed and swallowed; requests already
            // polled stay removed.
            e.printStackTrace();
        }
    }
}
