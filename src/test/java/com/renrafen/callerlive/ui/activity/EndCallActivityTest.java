/*
 * Robolectric tests of the end-of-call screen. Each test plays a call through PhoneListenerService
 * with ring("RINGING", number) and then ring("IDLE", null), takes the EndCallActivity intent the
 * service started, and builds the screen from it. The tests check how the number is shown, the
 * intents behind each action, blocking, disabling the caller feature, hidden numbers, and a
 * refused CALL_PHONE permission. The next helper pops started activities off one queue in order,
 * so each click's intent has to be taken before the next click adds another.
 */
package com.renrafen.callerlive.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.ContactsContract;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrafen.callerlive.callservice.PhoneListenerService;
import com.renrafen.callerlive.db.util.BlockNumDbUtil;
import com.renrafen.callerlive.event.DisableCallerEvent;
import com.renrafen.callerlive.lite.R;
import com.renrafen.callerlive.utils.CallerPreference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import arch.talent.permissions.PermissionRequestActivity;

import static com.renrafen.callerlive.CallTestSupport.freshCallState;
import static com.renrafen.callerlive.CallTestSupport.putTheme;
import static com.renrafen.callerlive.CallTestSupport.ring;
import static com.renrafen.callerlive.CallTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J16: the after-call screen that the end of a call opens. */
@RunWith(RobolectricTestRunner.class)
public class EndCallActivityTest {

    @Test
    public void showsTheCallAndItsActionsCallBackSmsAddContactBlockAndDisableTheCaller() {
        Application app = freshCallState();
        // a phone up for more than the 3 s the screen waits between ad loads
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        putTheme("0", true, false);
        // Creating the service registers its listener so the ring calls below reach it.
        Robolectric.buildService(PhoneListenerService.class).create();
        ring("RINGING", "555-0123");
        ring("IDLE", null);
        Intent endCall = shadowOf(app).getNextStartedActivity();

        EndCallActivity screen = Robolectric.buildActivity(EndCallActivity.class, endCall).setup().get();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // The dialled "555-0123" is shown with its dashes removed, and the digits-only form is
        // used again for SMS and blocking.
        assertEquals("5550123", text(screen, R.id.endcall_num_text));
        assertEquals(app.getString(R.string.last_call), text(screen, R.id.endcall_type_text));
        assertFalse(text(screen, R.id.endcall_time_text).isEmpty());
        assertEquals(app.getString(R.string.block), text(screen, R.id.text_block));
        // The ad is filled into its slot later, so the test polls for a child view instead of
        // checking once.
        waitUntil("native ad in its slot", () -> ((ViewGroup) screen.findViewById(R.id.adRootView)).getChildCount() > 0);

        screen.findViewById(R.id.endcall_call).performClick();
        assertEquals(Intent.ACTION_CALL, next(app).getAction());
        screen.findViewById(R.id.endcall_message).performClick();
        assertEquals("smsto:5550123", next(app).getDataString());
        screen.findViewById(R.id.endcall_contact_img).performClick();
        assertEquals(ContactsContract.Intents.Insert.ACTION, next(app).getAction());

        // Blocking saves the number, turns the label to "unblock" and also starts BlockActivity,
        // whose intent is checked after the wait.
        screen.findViewById(R.id.endcall_block).performClick();
        waitUntil("blocked", () -> app.getString(R.string.unblock).equals(text(screen, R.id.text_block)));
        assertTrue(BlockNumDbUtil.isBlockNum("5550123"));
        assertEquals(BlockActivity.class.getName(), next(app).getComponent().getClassName());

        // The subscriber is registered only around the two clicks and unregistered straight after,
        // so it does not stay on the default bus.
        Events events = new Events();
        EventBus.getDefault().register(events);
        // The "more" button reveals the disable action, which turns the caller function off and
        // posts DisableCallerEvent.
        screen.findViewById(R.id.endcall_more).performClick();
        screen.findViewById(R.id.endcall_disable).performClick();
        EventBus.getDefault().unregister(events);
        assertFalse(CallerPreference.getCallerFunctionIsOpen(app));
        assertTrue(events.disabled);
        // The screen finishes only after a delay, so 300 ms of main-looper time pass before the
        // check.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void hiddenCallersBlockSwitchesHiddenNumberBlockingOnAndListsNoNumber() {
        Application app = freshCallState();
        putTheme("0", true, false);
        Robolectric.buildService(PhoneListenerService.class).create();
        // An empty number is how a hidden caller reaches the service.
        ring("RINGING", "");
        ring("IDLE", null);
        EndCallActivity screen = Robolectric.buildActivity(EndCallActivity.class, next(app)).setup().get();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(app.getString(R.string.item_call_log_hidden_number), text(screen, R.id.endcall_num_text));

        // For a hidden number, blocking turns on the hidden-number switch and adds nothing to the
        // block list.
        screen.findViewById(R.id.endcall_block).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertTrue(CallerPreference.getHiddenSwitch(app));
        assertTrue(BlockNumDbUtil.getAll().isEmpty());
    }

    @Test
    public void withCallingRefusedTheCallIsStillShownAndItsActionsWork() {
        Application app = freshCallState();
        // Refusing CALL_PHONE makes the screen send a request through the permission framework's
        // PermissionRequestActivity, which the test builds from the queued intent and answers with
        // a denial.
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        putTheme("0", true, false);
        Robolectric.buildService(PhoneListenerService.class).create();
        ring("RINGING", "555-0123");
        ring("IDLE", null);
        EndCallActivity screen = Robolectric.buildActivity(EndCallActivity.class, next(app)).setup().get();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        Activity requester = Robolectric.buildActivity(PermissionRequestActivity.class, next(app)).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(requester).getLastRequestedPermission();
        requester.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});

        // Even after the denial, the number is still shown and SMS still works.
        assertEquals("5550123", text(screen, R.id.endcall_num_text));
        screen.findViewById(R.id.endcall_message).performClick();
        assertEquals("smsto:5550123", next(app).getDataString());
    }

    private static String text(EndCallActivity screen, int id) {
        // The cast fails if the id does not belong to a TextView.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static Intent next(Application app) {
        return shadowOf(app).getNextStartedActivity();
    }

    public static class Events {
        boolean disabled;

        @Subscribe
        public void on(DisableCallerEvent e) {
            disabled = true;
        }
    }
}
