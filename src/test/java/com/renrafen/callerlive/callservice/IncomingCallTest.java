/*
 * Robolectric tests of the incoming-call window shown while PhoneListenerService runs; setUp
 * creates the service after storing theme "0". The first test checks that ringing shows the
 * contact's name and avatar, that answering removes the window, and that OFFHOOK followed by IDLE
 * starts EndCallActivity with blockType 0. The second checks that a PurePlayerView detached and
 * attached again still releases its player when the phone rings.
 */
package com.renrafen.callerlive.callservice;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renrafen.callerlive.lite.R;
import com.renrafen.callerlive.phone.view.AmberFrameLayout;
import com.renrafen.callerlive.player.PurePlayerView;
import com.renrafen.callerlive.ui.activity.EndCallActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import static com.renrafen.callerlive.CallTestSupport.addContact;
import static com.renrafen.callerlive.CallTestSupport.callWindow;
import static com.renrafen.callerlive.CallTestSupport.freshCallState;
import static com.renrafen.callerlive.CallTestSupport.putTheme;
import static com.renrafen.callerlive.CallTestSupport.ring;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J14: the phone rings while PhoneListenerService runs. */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {

    private Application app;

    @Before
    public void setUp() {
        app = freshCallState();
        putTheme("0", true, false);
        Robolectric.buildService(PhoneListenerService.class).create();
    }

    @Test
    public void ringingShowsTheCallWindowAnsweringHidesItAndTheEndOfTheCallOpensTheAfterCallScreen() {
        addContact("Anna Berg", "555-0123");
        // The number is rung in the same dashed form it was stored with.
        ring("RINGING", "555-0123");

        AmberFrameLayout window = callWindow();
        assertNotNull(window);
        assertEquals("Anna Berg", ((TextView) window.findViewById(R.id.contactNameView)).getText().toString());
        assertNotNull(window.findViewById(R.id.contactAvatarView));
        // the window's views follow the call's states
        CallHandler.getPhoneManagerProxy(app).onShowPhoneWindowChatting();
        CallHandler.getPhoneManagerProxy(app).onShowPhoneWindowHungUp();

        window.findViewById(R.id.iv_answer).performClick();
        // Answering closes the window before any OFFHOOK is reported.
        assertNull(callWindow());

        ring("OFFHOOK", null);
        ring("IDLE", null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(EndCallActivity.class.getName(), next.getComponent().getClassName());
        // A default of -1 tells a missing extra apart from the expected 0.
        assertEquals(0, next.getIntExtra("blockType", -1));
    }

    @Test
    public void aPlayerAttachedAgainStillStopsWhenThePhoneRings() {
        FrameLayout page = new FrameLayout(app);
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(page);
        // Lets the new activity's queued work run before the player is added.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        PurePlayerView player = new PurePlayerView(app);
        page.addView(player);
        player.initializePlayer();
        // Removing and re-adding runs the view's detach and attach handling a second time on the
        // same player.
        page.removeView(player);
        page.addView(player);

        ring("RINGING", "5550123");
        // After the ring, the private player field is null, read by reflection.
        assertNull(ReflectionHelpers.getField(player, "player"));
    }
}
