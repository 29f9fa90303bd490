/*
 * Robolectric tests of PhoneListenerService's call-state rules, driven by CallTestSupport.ring
 * with a state name and a number. The first test checks which theme the call window shows. A
 * contact's own theme comes first, then the default theme while its file exists, then the built-in
 * "0". The second checks that a theme with sound silences the ringer and lifts the music stream
 * while ringing, and restores both on answer or idle, even when ringing is reported twice. The
 * last two check that an outgoing call stores no duration, and that refusing closes the window and
 * opens EndCallActivity.
 */
package com.renrafen.callerlive.callservice;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.view.ViewGroup;

import com.renrafen.callerlive.db.util.ContactHelper;
import com.renrafen.callerlive.lite.R;
import com.renrafen.callerlive.phone.view.AmberFrameLayout;
import com.renrafen.callerlive.phone.view.PreviewBgView;
import com.renrafen.callerlive.ui.activity.EndCallActivity;
import com.renrafen.callerlive.utils.CallerPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static com.renrafen.callerlive.CallTestSupport.addContact;
import static com.renrafen.callerlive.CallTestSupport.callWindow;
import static com.renrafen.callerlive.CallTestSupport.freshCallState;
import static com.renrafen.callerlive.CallTestSupport.putTheme;
import static com.renrafen.callerlive.CallTestSupport.ring;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J14 rules: which theme a caller gets, the ringer while a theme with sound rings, reject. */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallRulesTest {

    private Application app;

    @Before
    public void setUp() {
        app = freshCallState();
    }

    @Test
    public void aContactGetsItsOwnThemeOthersTheDefaultWhileItsFileIsThereElseTheBuiltInOne() {
        putTheme("0", false, false);
        // 1001 is the only theme stored with true as its second flag; its file path is kept so the
        // test can delete that file later.
        File file = new File(putTheme("1001", true, false).getFilePath());
        putTheme("1002", false, false);
        // Links the contact at 5550101 to theme 1002.
        ContactHelper.setThemeToContactById(addContact("Ben Cole", "5550101"), "1002", app);
        Robolectric.buildService(PhoneListenerService.class).create();

        ring("RINGING", "5550101");
        assertEquals("1002", shownThemeId());
        ring("IDLE", null);
        // IDLE must remove the window before the next ring, or a stale window would be read.
        assertNull(callWindow());

        ring("RINGING", "5550123");
        // A number with no contact falls back to 1001, not to 1002 or "0".
        assertEquals("1001", shownThemeId());
        ring("IDLE", null);

        // With 1001's file gone, the next ring must fall back to the built-in "0".
        file.delete();
        ring("RINGING", "5550123");
        assertEquals("0", shownThemeId());
    }

    @Test
    public void aThemeWithSoundSilencesTheRingerWhileRingingAndTheAnswerRestoresIt() {
        AudioManager audio = app.getSystemService(AudioManager.class);
        // Ring 5 and music 2: while ringing, music reads 5 (the ring level); after OFFHOOK it is
        // back to 2.
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
        // Policy access is granted so that the ringer mode can be changed.
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(true);
        putTheme("0", true, true);
        Robolectric.buildService(PhoneListenerService.class).create();

        ring("RINGING", "5550123");
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        ring("OFFHOOK", null);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        ring("IDLE", null);

        // the next call's ringing is reported twice
        ring("RINGING", "5550123");
        // The duplicate RINGING must not save SILENT as the mode to restore; IDLE then still
        // brings back NORMAL.
        ring("RINGING", "5550123");
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        ring("IDLE", null);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    @Test
    public void anOutgoingCallStoresNoDurationSinceARing() {
        putTheme("0", true, false);
        Robolectric.buildService(PhoneListenerService.class).create();

        ring("OFFHOOK", null);
        ring("IDLE", null);
        // OFFHOOK then IDLE with no RINGING before them leaves the stored last-call duration at 0.
        assertEquals(0, CallerPreference.getLastCallDuration(app));
    }

    @Test
    public void rejectHidesTheWindowAndOpensTheAfterCallScreen() {
        putTheme("0", true, false);
        Robolectric.buildService(PhoneListenerService.class).create();
        ring("RINGING", "5550123");

        // Taps the refuse button in the shown call window.
        callWindow().findViewById(R.id.iv_refuse).performClick();

        assertNull(callWindow());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(EndCallActivity.class.getName(), next.getComponent().getClassName());
    }

    private static String shownThemeId() {
        AmberFrameLayout window = callWindow();
        // Assumes the window's first child is a ViewGroup whose first child is the PreviewBgView.
        // A different layout throws ClassCastException here rather than failing an assert.
        PreviewBgView bg = (PreviewBgView) ((ViewGroup) window.getChildAt(0)).getChildAt(0);
        return bg.mThemeItem.getId();
    }
}
