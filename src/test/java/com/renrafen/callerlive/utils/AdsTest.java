/*
 * Robolectric tests of native and interstitial ads, both as EndCallActivity uses them and through
 * the loaders directly. FirebaseRemoteConfig values choose the ad groups and how long a cached ad
 * stays valid. AmberNativeAdCache and Constant.amberInterstitialAdMap hold the loaded ads, keyed
 * by ad id. setUp empties both caches and tearDown resets the served values, so each test starts
 * clean. Loads answer through the main looper, so the tests advance it by hand with ShadowLooper
 * before they look at the caches or the screens.
 */
package com.renrafen.callerlive.utils;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.amberweather.sdk.amberadsdk.natived.base.AmberNativeAd;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.renrafen.callerlive.bean.AmberInterstitialAdRequest;
import com.renrafen.callerlive.bean.AmberNativeAdRequest;
import com.renrafen.callerlive.constant.Constant;
import com.renrafen.callerlive.lite.R;
import com.renrafen.callerlive.ui.activity.EndCallActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J26: native and interstitial ads on the Amber stand-in, as the after-call screen uses them. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * These are the ad ids whose caches the tests read and age.
     */
    private static final String NATIVE_A = "21140";
    private static final String INTERSTITIAL_D = "21120";
    /**
     * One minute in milliseconds, used to age cached ads through setCreateTime.
     */
    private static final long MINUTE = 60_000L;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The contacts, phone-state and call permissions and overlay drawing are granted up front,
        // so the screens' checks for them pass.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE);
        ShadowSettings.setCanDrawOverlays(true);
        // With the Choreographer paused, frames run only when the looper's clock advances.
        // openEndCall does this with its 100 ms idle.
        ShadowChoreographer.setPaused(true);
        AmberNativeAdCache.getCacheQueueByAdId(NATIVE_A).clear();
        Constant.amberInterstitialAdMap.clear();
    }

    @After
    public void tearDown() {
        // Resets the served values, so one test's groups and validity period do not carry into the
        // next test.
        FirebaseRemoteConfig.getInstance().setValues(null);
    }

    /** The server's values (native group A, interstitial group D) with another ad validity group. */
    private void remoteConfig(String invalidTimeGroup) {
        Map<String, String> values = new HashMap<>();
        values.put("end_call_native_ad_group", "A");
        values.put("end_call_ad_group", "D");
        values.put("ad_invalid_time_group", invalidTimeGroup);
        FirebaseRemoteConfig.getInstance().setValues(values);
    }

    private EndCallActivity openEndCall() {
        // the screen loads ads at most every 3 s of uptime, and the host's clock starts near 0
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent intent = new Intent(app, EndCallActivity.class).putExtra("phoneNumber", "5550100");
        EndCallActivity a = Robolectric.buildActivity(EndCallActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);   // lets the first frame lift the layout barrier
        return a;
    }

    private static Queue<AmberInterstitialAdRequest> interstitials() {
        return Constant.amberInterstitialAdMap.get(INTERSTITIAL_D);
    }

    @Test
    public void endCallShowsNativeAdAndAlternatesInterstitialLoadAndShow() {
        EndCallActivity first = openEndCall();
        TextView title = first.findViewById(R.id.adRootView).findViewById(R.id.tv_ad_facebook_title);
        assertEquals("Sample ad", title.getText().toString());
        title.performClick();                              // logs the click's value from the remote config
        remoteConfig("a");                                 // the same groups, with no click value served
        title.performClick();                              // logs nothing, and the screen goes on
        assertNull(interstitials());                       // 1st screen (count 0, even): no load
        first.findViewById(R.id.endcall_close).performClick();
        // No interstitial was loaded on the first screen, so closing it shows no dialog.
        assertNull(ShadowDialog.getLatestDialog());

        EndCallActivity second = openEndCall();           // count 1, odd: the interstitial loads
        assertEquals(1, interstitials().size());
        assertNotNull(second.findViewById(R.id.adRootView).findViewById(R.id.tv_ad_facebook_title));
        second.findViewById(R.id.endcall_close).performClick();   // count 2, even: it is shown
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown != null && shown.isShowing());
        // Showing the interstitial takes it out of the queue, so the next screen has to load it
        // again.
        assertTrue(interstitials().isEmpty());
        // After the close, the screen finishes once the ad is shown.
        assertTrue(second.isFinishing());
    }

    /**
     * got is an array so the anonymous callback can write into it. Errors are ignored, so a failed
     * or unanswered load returns null.
     */
    private AmberNativeAd loadNative(AmberNativeAd[] got) {
        AmberAdLoader.load(app, NATIVE_A, new AdViewBinder4EndCall(R.layout.ad_layout_4_end_call), new ICallback() {
            @Override
            public void onAdLoad(AmberNativeAd ad) {
                got[0] = ad;
            }

            @Override
            public void onAdErr(String errMsg) {
            }
        });
        // Idling runs the posted load callbacks, so got[0] is set before it is read.
        ShadowLooper.idleMainLooper();
        return got[0];
    }

    @Test
    public void nativeAdOlderThanItsGroupValidityIsReloaded() {
        AmberNativeAd first = loadNative(new AmberNativeAd[1]);
        Queue<AmberNativeAdRequest> cache = AmberNativeAdCache.getCacheQueueByAdId(NATIVE_A);
        // The cached ad is aged 21 minutes. That is past group "a"'s 20 minutes and within group
        // "b"'s 60, as the next two checks show.
        cache.peek().setCreateTime(System.currentTimeMillis() - 21 * MINUTE);

        remoteConfig("b");                                  // 60 minutes: still valid, the same ad
        assertTrue(AmberAdLoader.hasValidAdCache(app, NATIVE_A));
        // assertSame proves the cached instance is handed back and no new load replaced it.
        assertSame(first, loadNative(new AmberNativeAd[1]));

        remoteConfig("a");                                  // 20 minutes: stale, a new ad replaces it
        assertFalse(AmberAdLoader.hasValidAdCache(app, NATIVE_A));
        AmberNativeAd second = loadNative(new AmberNativeAd[1]);
        assertNotSame(first, second);
        // The stale entry is replaced, not kept beside the new one, so the cache holds one ad.
        assertEquals(1, cache.size());
        assertSame(second, cache.peek().getAmberNativeAd());
        assertTrue(AmberAdLoader.hasValidAdCache(app, NATIVE_A));
    }

    @Test
    public void overlappingNativeLoadsStillAnswerTheNextLoad() {
        // This load has no callback, and its answer is still pending when the next load with a
        // callback starts.
        AmberAdLoader.load(app, NATIVE_A, new AdViewBinder4EndCall(R.layout.ad_layout_4_end_call));   // a preload on its way
        assertNotNull(loadNative(new AmberNativeAd[1]));
        // Both overlapping loads end up cached, so there are 2 entries.
        assertEquals(2, AmberNativeAdCache.getCacheQueueByAdId(NATIVE_A).size());
        // The third load is answered from the cache.
        assertNotNull(loadNative(new AmberNativeAd[1]));    // a fresh cached ad
    }

    @Test
    public void interstitialIsShownOnlyWithinItsAge() {
        AmberInterstitialAdLoader.load(app, INTERSTITIAL_D);
        ShadowLooper.idleMainLooper();
        // No group is served in this test, so the default validity applies. 19 minutes passes and
        // 21 fails, which puts the limit between them.
        interstitials().peek().setCreateTime(System.currentTimeMillis() - 19 * MINUTE);
        assertTrue(AmberInterstitialAdLoader.hasValidCache(app, INTERSTITIAL_D));

        interstitials().peek().setCreateTime(System.currentTimeMillis() - 21 * MINUTE);
        assertFalse(AmberInterstitialAdLoader.hasValidCache(app, INTERSTITIAL_D));
        // Consuming a stale interstitial removes it from the queue without showing it.
        AmberInterstitialAdConsumer.consume(app, INTERSTITIAL_D);
        assertNull(ShadowDialog.getLatestDialog());         // too old: dropped, not shown
        assertTrue(interstitials().isEmpty());

        // A fresh load right after the drop is young enough, so consume shows it.
        AmberInterstitialAdLoader.load(app, INTERSTITIAL_D);
        ShadowLooper.idleMainLooper();
        AmberInterstitialAdConsumer.consume(app, INTERSTITIAL_D);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
