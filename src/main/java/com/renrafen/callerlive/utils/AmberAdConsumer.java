/*
 * Takes the cached native-ad queue for an ad id and swaps its first non-null entry into the parent
 * of the given NativeAdViewParent. The parent is cleared, the ad view is built and rendered, its
 * clicks are registered as the ViewBinderManager generator for that id says, and the view is added
 * with the default layout params. Any Throwable along the way is printed and sent as a
 * StatisticalManager event.
 */
package com.renrafen.callerlive.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.renrafen.callerlive.bean.AmberNativeAdRequest;
import com.renrafen.callerlive.lite.R;
import com.renrafen.lib.statistical.StatisticalManager;
import com.amberweather.sdk.amberadsdk.natived.base.AmberNativeAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * Renders a cached native ad into the given parent and reports failures as statistics events.
 */
public class AmberAdConsumer {
    private static final String VALUE_AD_STEP = "AD_STEP";
    private static final String VALUE_AD = "AD";
    private static final String VALUE_MSG = "MSG";
    private static final String VALUE_NETWORK = "NETWORK";
    private static final String VALUE_FACEBOOKGROUP = "facebookgroup";

    /**
     * Delegates with a null IAmberAdHandle.
     */
    public static void consume(Context context, NativeAdViewParent nativeAdViewParent, String adId) {
        consume(context, nativeAdViewParent, adId, null);
    }

    public static void consume(Context context, NativeAdViewParent nativeAdViewParent, String adId,
                               IAmberAdHandle iAmberAdHandle) {
        // With no context, parent or ad id, nothing is rendered or reported.
        if (context == null || nativeAdViewParent == null || TextUtils.isEmpty(adId)) {
            return;
        }
        // Everything from reading the cache to showing the ad runs inside this try.
        try {
            Map<String, String> params = new HashMap<>();
            int adNetworkType = Network.getConnectedTypeINT(context);
            params.put(VALUE_NETWORK, "" + adNetworkType);
            String faceBookGroup = CallerPreference.getFaceBookUserGroup(context);
            params.put(VALUE_FACEBOOKGROUP, "" + faceBookGroup);
            Queue<AmberNativeAdRequest> queue = AmberNativeAdCache
                    .getCacheQueueByAdId(adId);
            // show the first non-null cached ad, if any
            while (queue != null && !queue.isEmpty()) {
                // Polling removes the entry from the cache, so a rendered ad cannot be shown
                // twice.
                AmberNativeAdRequest amberNativeAdRequest = queue.poll();
                if (amberNativeAdRequest == null) {
                    // A null entry is already gone from the queue, so the loop moves on to the
                    // next one.
                    continue;
                }
                AmberNativeAd amberNativeAd = amberNativeAdRequest.getAmberNativeAd();

                // A parent that is not a ViewGroup throws ClassCastException, which the catch
                // reports as an event.
                ViewGroup parent = (ViewGroup) nativeAdViewParent.getParent();
                // Old content is cleared only once an ad is actually available. If the queue is
                // null or empty, the parent is left untouched.
                parent.removeAllViews();
                // The view is created and rendered before prepare registers its clicks.
                View adView = amberNativeAd.createAdView(parent);
                amberNativeAd.renderAdView(adView);
                // A null generator for this id throws on the next line and is reported through the
                // catch.
                AbsViewBinderGenerator absViewBinderGenerator = ViewBinderManager.getGeneratorByAdId(adId);
                // When true the whole ad view is clickable; otherwise only the generator's ids
                // are.
                if (absViewBinderGenerator.allCanClick()) {
                    amberNativeAd.prepare(adView);
                } else {
                    // getClickableViews gives null for an empty id list, and that null is passed
                    // on to prepare.
                    amberNativeAd.prepare(adView, getClickableViews(adView, absViewBinderGenerator.getClickableIds()));
                }
                // Added only after prepare, so the view is attached with its clicks already
                // registered.
                parent.addView(adView, nativeAdViewParent.getDefaultLayoutParams());
                // Platform 50002 hides the ad-choice container; every other platform shows it.
                parent.findViewById(R.id.iv_ad_facebook_adchoice_container).setVisibility(amberNativeAd.getPlatform
                        () == 50002 ? View.GONE :
                        View.VISIBLE);

                // Stops after the first ad is shown, leaving any later entries queued.
                return;
            }

        } catch (Throwable e) {
            // Because Throwable is caught, no error from the ad code leaves consume; the caller
            // gets no result either way.
            e.printStackTrace();
            // The event name is the error string with the exception message appended.
            StatisticalManager.getInstance().sendAllEvent(context, context
                            .getResources().getString(R.string.endCall_requestAD_error) + e
                            .getMessage());
        }


    }

    /**
     * Returns null for a null view or an empty id list. An id missing from the layout adds a null
     * entry, as findViewById returns null.
     */
    private static List<View> getClickableViews(View adView, int[] ids) {
        if (adView != null && ids != null && ids.length != 0) {
            List<View> clickableViews = new ArrayList<>();
            for (int id : ids) {
                // The list keeps the order of the id array.
                clickableViews.add(adView.findViewById(id));
            }

            return clickableViews;
        }
        return null;
    }
}
