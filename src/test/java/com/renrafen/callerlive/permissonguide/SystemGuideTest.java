/*
 * Opens the permission guide dialog over a plain activity and taps its enable button. It checks
 * that the dialog closes and that the notification-listener settings screen is requested. The
 * SystemGuideService start that the tap queued is then run by hand. The test polls until that
 * service starts SystemGuideActivity, and finally checks that the activity's two texts carry the
 * app name.
 */
package com.renrafen.callerlive.permissonguide;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.renrafen.callerlive.lite.R;
import com.renrafen.callerlive.ui.dialog.PermissionGuideDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static com.renrafen.callerlive.PushAdsTestSupport.nextService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** J28: the notification-access guide opens the settings, and the system guide follows over them. */
@RunWith(RobolectricTestRunner.class)
public class SystemGuideTest {

    @Test
    public void enableOpensSettingsThenTheGuideWithTheAppName() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionGuideDialog dialog = new PermissionGuideDialog(host);
        dialog.show();
        dialog.findViewById(R.id.dialog_enable_tv).performClick();
        assertFalse(dialog.isShowing());
        // The settings screen is the first activity started, so it is read off the queue before
        // the guide's activity.
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                shadowOf(app).getNextStartedActivity().getAction());

        // Robolectric only records service starts, so the recorded intent is used to build and run
        // SystemGuideService by hand.
        Intent start = nextService(SystemGuideService.class);
        assertNotNull(start);
        Robolectric.buildService(SystemGuideService.class, start).create().startCommand(0, 1);
        Intent guide = null;
        // At most 100 rounds of 50 ms, about 5 s. Each round idles the main looper so that a start
        // posted from the service's thread can run before the queue is checked.
        for (int i = 0; i < 100 && guide == null; i++) {   // the service waits 800 ms on its own thread
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            guide = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(guide);
        assertEquals(SystemGuideActivity.class.getName(), guide.getComponent().getClassName());

        SystemGuideActivity activity = Robolectric.buildActivity(SystemGuideActivity.class, guide).setup().get();
        assertEquals("Find Caller Live in the list and turn it on",
                ((TextView) activity.findViewById(R.id.id_dialog_msg)).getText().toString());
        // The app name appears both inside the instruction text and on its own in
        // text_turn_locker.
        assertEquals("Caller Live", ((TextView) activity.findViewById(R.id.text_turn_locker)).getText().toString());
    }
}
