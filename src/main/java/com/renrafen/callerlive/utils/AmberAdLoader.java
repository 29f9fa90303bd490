/*
 * Loads native ads through the Amber ad SDK and keeps them in the per-id queues of
 * AmberNativeAdCache so a later call can reuse one. load either hands a fresh cached ad to the
 * caller's ICallback or, when the queue is empty or its head has aged past
 * CallerPreference.getInvalidTime_Min, calls loadNativeAd. loadNativeAd builds an
 * AmberNativeManager whose listener adds each loaded ad to the same queue with its load time,
 * forwards the ad or the error to the callback, and logs a Facebook purchase on clicks.
 * hasValidAdCache applies the same age test without requesting anything.
 */
package com.renrafen.callerlive.utils;

import android.content.Context;
import android.text.TextUtils;

import com.renrafen.callerlive.bean.AmberNativeAdRequest;
import com.renrafen.callerlive.callservice.Utils;
import com.renrafen.callerlive.lite.R;
import com.renrafen.lib.statistical.StatisticalManager;
import com.amberweather.sdk.amberadsdk.manager.AmberNativeManager;
import com.amberweather.sdk.amberadsdk.natived.base.AmberNativeAd;
import com.amberweather.sdk.amberadsdk.natived.base.AmberNativeEventListener;
import com.amberweather.sdk.amberadsdk.natived.helper.AmberViewBinder;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Queue;

public class AmberAdLoader {
    private static final String TAG_LY = "+++" + AmberAdLoader.class.getSimpleName();

    //缓存的大小  只缓存一个广告
    private static final int cacheSize = 1;

    /**
     * With no callback, a fresh cached ad is left in place and not delivered to anyone; only a new
     * request is started when needed, and the ad it loads only lands in the cache.
     */
    public static void load(final Context context, final String adId, final AbsViewBinderGenerator binderGenerator) {
        load(context, adId, binderGenerator, null);
    }
    /**
     * An empty ad id does nothing. With no cached ad a new request starts. Otherwise the newest
     * cached ad decides: a fresh one goes to the callback and a stale one is dropped and reloaded.
     * Loads that overlap can leave more than cacheSize ads cached.
     */
    public static void load(final Context context, final String adId, final AbsViewBinderGenerator binderGenerator, final ICallback callback) {
        Utils.e("load 原生广告  id = " + adId);
        if (TextUtils.isEmpty(adId)) {
            return;
        }

        final String VALUE_FACEBOOKGROUP = "facebookgroup";
        final String VALUE_NETWORK = "NETWORK";

        AmberAdLoader.loadAdSuccess = false;
        final HashMap<String, String> values = new HashMap<>();
        values.put(VALUE_NETWORK, Network.getConnectedTypeINT(context) + "");
        values.put(VALUE_FACEBOOKGROUP, CallerPreference.getFaceBookUserGroup(context)+"");

        //将viewBinderGenerator 注册到manager里面
        ViewBinderManager.registerViewBinder(adId, binderGenerator);

        // The binder generator was registered above before this check, so it stays registered even
        // when a cached ad is returned and no request is made.
        Queue<AmberNativeAdRequest> requests = AmberNativeAdCache.getCacheQueueByAdId(adId);
        if (requests == null) {
            return;
        }

        //获取广告缓存队列中广告的数量
        int size = requests.size();
        // With cacheSize 1, only an empty queue triggers a request here; with one entry or more,
        // only the head's age is checked.
        if (size < cacheSize) {
            loadNativeAd(context, adId, binderGenerator, callback);
        } else {
            // The head is the newest cached ad (the queue sorts newest first). Example: created 45
            // minutes ago with an invalid time of 30 gives 45 > 30, so it is polled and a new
            // request starts.
            long lastRequestLong = requests.peek().getCreateTime();
            long delt = System.currentTimeMillis() - lastRequestLong;
            float minutes = TimeUtil.milliseconds2Minutes(delt);

            if (minutes > CallerPreference.getInvalidTime_Min(context)) {

                // The stale ad is removed before the request, so the ad offered in
                // onNativeAdLoaded takes its place.
                requests.poll();
                loadNativeAd(context, adId, binderGenerator, callback);

            } else {
                // peek leaves the ad in the queue, so repeated calls within the valid time hand
                // the same ad to every callback.
                if (callback != null) {
                    callback.onAdLoad(requests.peek().getAmberNativeAd());
                }
                Utils.e("获取到有效的广告缓存");
            }
        }
    }

    /**
     * Same age test as load but with no request, though a new id still gets an empty queue
     * created. A head exactly at the limit counts as valid: 30 minutes old with an invalid time of
     * 30 returns true. An empty id gives a null queue and false.
     */
    public static boolean hasValidAdCache(Context context,String adId) {
        Queue<AmberNativeAdRequest> requests = AmberNativeAdCache.getCacheQueueByAdId(adId);
        if (requests == null || requests.size() < cacheSize) {
            return false;
        }

        long lastRequestLong = requests.peek().getCreateTime();
        long delt = System.currentTimeMillis() - lastRequestLong;
        float minutes = TimeUtil.milliseconds2Minutes(delt);
        if (minutes <= CallerPreference.getInvalidTime_Min(context)) {
            return true;
        }
        return false;
    }

    private static boolean loadAdSuccess ;
    /**
     * Any Throwable while building or starting the request, such as a null binderGenerator, is
     * caught, printed and sent as a ringing_requestAD_error event with its message; the callback
     * then gets neither onAdLoad nor onAdErr.
     */
    private static void loadNativeAd(final Context context, final String adId, AbsViewBinderGenerator binderGenerator, final ICallback callback) {
        final HashMap<String, String> values = new HashMap<>();
        try{
            values.put("NETWORK", Network.getNetworkType(context).name());
            values.put("facebookgroup", CallerPreference.getFaceBookUserGroup(context)+"");

            //记录原生广告请求的事件
            StatisticalManager.getInstance().sendAllEvent(context, context.getResources().getString(R.string.ring_load_ad_request), values);

            //调用 ViewBinderGenerator
            AmberViewBinder amberViewBinder = binderGenerator.generateViewBinder();
            // A new manager and listener are built per request, and the listener captures adId and
            // callback, so each loaded ad goes to that id's queue and to that caller.
            AmberNativeManager mAmberAdsManager = new AmberNativeManager(
                    context,
                    "60058",
                    adId,
                    amberViewBinder,
                    new AmberNativeEventListener() {
                        @Override
                        public void onNativeAdLoaded(AmberNativeAd ad) {
                            loadAdSuccess = true;
                            Utils.e( "加载广告成功");

                            // The load time stamped here is what load and hasValidAdCache later
                            // compare against the invalid time.
                            AmberNativeAdRequest request = new AmberNativeAdRequest();
                            request.setCreateTime(System.currentTimeMillis());
                            request.setAmberNativeAd(ad);

                            // The queue is looked up again by id rather than captured, and created
                            // if missing, so the ad always has a queue to go into.
                            Queue<AmberNativeAdRequest> cacheQueueByAdId = AmberNativeAdCache.getCacheQueueByAdId(adId);
                            cacheQueueByAdId.offer(request);

                            if(callback != null){
                                callback.onAdLoad(ad);
                            }
                        }

                        @Override
                        public void onNativeAdFailed(String s) {
                            // Nothing is added to the cache on failure, so the next load finds the
                            // queue unchanged and requests again if it is still empty.
                            loadAdSuccess = false;
                            Utils.e("加载广告失败");
                            if(callback != null){
                                callback.onAdErr(s);
                            }
                            if (context == null) {
                                return;
                            }
                        }

                        @Override
                        public void onNativeAdClick(AmberNativeAd ad) {
                            Utils.e( "原生广告点击    amberAdLoader");

                            AppEventsLogger logger = AppEventsLogger.newLogger(context);
                            FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
                            String key_facebook_ad_click_value = mFirebaseRemoteConfig.getString("key_facebook_ad_click_value");
                            // The remote config string key_facebook_ad_click_value is parsed as a
                            // BigDecimal in US dollars. An unset key reads as "", and then no
                            // purchase is logged.
                            if (!TextUtils.isEmpty(key_facebook_ad_click_value)) {
                                // Example: a remote value of "0.5" logs a purchase of 0.5 USD for
                                // each click.
                                logger.logPurchase(new BigDecimal(key_facebook_ad_click_value), Currency.getInstance(Locale.US));
                            }
                        }

                        @Override
                        public void onNativeAdImpression(AmberNativeAd ad) {
                            Utils.e( "原生广告展示   amberAdLoader");
                        }

                        @Override
                        public void onNativeAdRequest(AmberNativeAd ad) {
                            Utils.e( "原生广告请求   amberAdLoader");
                        }
               });
            //禁止50003广告平台
            mAmberAdsManager.setDisablePlatform(new int[]{50003});
            //请求广告
            mAmberAdsManager.requestAd();

        } catch (Throwable error) {
            error.printStackTrace();
            StatisticalManager.getInstance().sendAllEvent(context, "ringing_requestAD_error:" + error.getMessage());
        }
    }

}
