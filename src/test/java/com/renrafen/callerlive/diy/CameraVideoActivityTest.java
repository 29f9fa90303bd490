/*
 * Tests the recording screen. Each test pauses the choreographer and grants camera, audio and
 * storage permissions, then opens CameraVideoActivity either from MainActivity's DIY button or
 * directly. The record helper advances the main looper's clock while letting real time pass, so
 * the ticker and the length rules see a clip of a chosen length. The tests cover a saved
 * four-second clip, the under-three-seconds rule and recording by long press.
 */
package com.renrafen.callerlive.diy;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.renrafen.callerlive.bean.ThemeItem;
import com.renrafen.callerlive.db.util.ThemeHelper;
import com.renrafen.callerlive.lite.R;
import com.renrafen.callerlive.ui.MainActivity;
import com.renrafen.callerlive.ui.activity.CameraVideoActivity;
import com.renrafen.callerlive.ui.activity.PreviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11: recording a DIY clip with CameraVideoActivity (the camera is the CameraView stand-in). */
@RunWith(RobolectricTestRunner.class)
public class CameraVideoActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ShadowChoreographer.setPaused(true); // the store's answer icons shake forever
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void clipOfFourSecondsFromTheDiyTabIsSavedAndPreviewed() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This drops whatever MainActivity's own set-up started, so the next started activity is
        // the one the DIY button opens.
        shadowOf(app).clearNextStartedActivities();
        main.findViewById(R.id.ib_diy).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(CameraVideoActivity.class.getName(), intent.getComponent().getClassName());
        CameraVideoActivity camera = Robolectric.buildActivity(CameraVideoActivity.class, intent).setup().get();

        View record = camera.findViewById(R.id.recordVideoButton);
        record.performClick();
        assertEquals(View.VISIBLE, camera.findViewById(R.id.durationContainerView).getVisibility());
        // 4500 ms is 45 looper steps of 100 ms, and the ticker shows whole seconds, so it reads
        // "0:04".
        record(4500); // the ticker shows the time before its last step
        assertEquals("0:04", DiyTestKit.text(camera, R.id.durationView));
        // The second tap stops the recording. The recording time has already put it well past the
        // 500 ms that taps must be apart.
        record.performClick();
        Intent preview = DiyTestKit.waitForStartedActivity(app);
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        Bundle bundle = preview.getBundleExtra("bundle");
        // The Bundle needs the app's class loader before it can unparcel the ThemeItem it carries.
        bundle.setClassLoader(ThemeItem.class.getClassLoader());
        ThemeItem shown = bundle.getParcelable("themeItem");
        List<ThemeItem> diy = ThemeHelper.getDiyItems();
        assertEquals(1, diy.size());
        assertEquals(shown.getId(), diy.get(0).getId());
        assertTrue(diy.get(0).getId().startsWith("diy_id_"));
        // The length check proves the saved DIY theme points at a file that actually holds
        // recorded bytes.
        assertTrue(new File(diy.get(0).getFilePath()).length() > 0);
        assertEquals(app.getString(R.string.video_save_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void facingTogglesAndAClipUnderThreeSecondsIsDiscardedWithTheTip() throws Exception {
        CameraVideoActivity camera = Robolectric.buildActivity(CameraVideoActivity.class).setup().get();
        camera.findViewById(R.id.toggleFacingButton).performClick();
        assertEquals(app.getString(R.string.switch_front_camera), ShadowToast.getTextOfLatestToast());
        View record = camera.findViewById(R.id.recordVideoButton);
        record.performClick();
        // 2000 ms is 20 steps of 100 ms, under the three-second minimum, so stopping here discards
        // the clip.
        record(2000);
        record.performClick();
        assertEquals(app.getString(R.string.record_tip_below_3_seconds), ShadowToast.getTextOfLatestToast());

        // The short clip is deleted off the main thread, so the test polls until the video folder
        // is empty.
        DiyTestKit.waitFor(() -> DiyTestKit.clips().length == 0); // deleted on the DB thread
        assertTrue(ThemeHelper.getDiyItems().isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(camera.isFinishing());
    }

    @Test
    public void liftingTheFingerSoonAfterALongPressStopsTheRecording() {
        CameraVideoActivity camera = Robolectric.buildActivity(CameraVideoActivity.class).setup().get();
        View record = camera.findViewById(R.id.recordVideoButton);
        // A long press starts recording without a click. An ACTION_UP right after it stops the
        // recording with almost no time recorded, so the under-three-seconds tip shows.
        record.performLongClick();
        assertEquals(View.VISIBLE, camera.findViewById(R.id.durationContainerView).getVisibility());
        record.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(View.GONE, camera.findViewById(R.id.durationContainerView).getVisibility());
        assertEquals(app.getString(R.string.record_tip_below_3_seconds), ShadowToast.getTextOfLatestToast());
    }

    /** Lets the camera record for about this long: the ticker counts main-looper time; a few real ms pass per step (taps closer than 500 ms are ignored). */
    private static void record(long millis) throws InterruptedException {
        // Each step moves the paused main looper 100 ms and runs what falls due, then sleeps 30 ms
        // of real time for background threads. For example, 2000 ms is 20 steps and about 600 ms
        // of real time.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
    }
}
