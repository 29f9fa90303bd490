/*
 * Checks where SplashActivity routes in three starting states, each set up through preference
 * helpers: a first open with no privacy record, a later open with all permissions granted, and a
 * back press. Time is moved forward by idling the main Looper for fixed durations, so delayed
 * posts fire in order. Started activities are read from the application's shadow. Robolectric
 * gives each test fresh preferences and permissions, so whatever one test sets does not leak into
 * the next.
 */
package com.renrafen.callerlive.ui.activity;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.renrafen.callerlive.lite.R;
import com.renrafen.callerlive.ui.MainActivity;
import com.renrafen.callerlive.utils.CallerPreference;
import com.renrafen.callerlive.utils.ConvertUtils;
import com.renrafen.lib.statistical.StatisticalLibPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1: splash, first-run privacy dialog, the interstitial of later opens, routing. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Used for preference reads and writes and for reading started activities from its shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void firstOpenAsksPrivacyWithoutAdThenGoesToPermissions() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Two seconds of idle time let the entrance animation finish and the dialog appear before
        // anything is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // the entrance animation leaves the bottom-right picture at (211dp, 415dp)
        View bottomRight = splash.findViewById(R.id.iv_ic_bottom_right);
        // Layout position plus translation gives the drawn position. The 0.5 tolerance absorbs
        // rounding in the dp-to-px conversion.
        assertEquals(ConvertUtils.dip2px(splash, 211), bottomRight.getLeft() + bottomRight.getTranslationX(), 0.5f);
        assertEquals(ConvertUtils.dip2px(splash, 415), bottomRight.getTop() + bottomRight.getTranslationY(), 0.5f);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing()); // the privacy dialog, no ad
        // Nothing may start while the dialog is up; routing waits for the positive button.
        assertNull(shadowOf(app).getNextStartedActivity());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs what the click posted, so the start of PermissionActivity becomes visible to
        // the shadow.
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), next.getComponent().getClassName());
        // Accepting stores the privacy record, which the later tests set directly so they skip the
        // dialog.
        assertTrue(StatisticalLibPreference.hasShowedPrivacyDialog(app));
    }

    @Test
    public void laterOpenShowsInterstitialThenMainWhenPermissionsHeld() {
        StatisticalLibPreference.setHasShowedPrivacyDialog(app, true);
        // Set together with the privacy record so the activity takes the later-open path checked
        // here.
        CallerPreference.setFirstOpenSplash(app, true);
        // All six permissions are granted so routing ends at MainActivity rather than
        // PermissionActivity.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
                Manifest.permission.ANSWER_PHONE_CALLS);

        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog ad = ShadowDialog.getLatestDialog();
        // The ad is told apart from the privacy dialog as a showing dialog that is not an
        // AlertDialog.
        assertTrue(ad != null && ad.isShowing() && !(ad instanceof AlertDialog));
        // neither the one-off wallpaper config read (no file) nor the timeout leaves under the ad
        assertNull(shadowOf(app).getNextStartedActivity());

        // Ten more seconds pass with the ad still up and nothing starts, so only closing the ad
        // moves on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(shadowOf(app).getNextStartedActivity());
        // Dismissing and then idling runs the dismiss handling, which starts MainActivity.
        ad.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backOnTheSplashLeavesNothingToOpenLater() {
        StatisticalLibPreference.setHasShowedPrivacyDialog(app, true); // no dialog, and no ad on a first open
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        splash.get().onBackPressed();
        // The activity is torn down after back and the looper is idled past any delay, which shows
        // that no pending post starts an activity after destruction.
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
