package com.renrafen.callerlive.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.renrafen.callerlive.StoreTestSupport;
import com.renrafen.callerlive.bean.ThemeItem;
import com.renrafen.callerlive.db.util.ThemeHelper;
import com.renrafen.callerlive.lite.R;
import com.renrafen.callerlive.ui.MainActivity;
import com.renrafen.callerlive.utils.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import static com.renrafen.callerlive.StoreTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11: the DIY camera keeps a clip of 3 s or more as a DIY theme and previews it; a shorter one is discarded. */
@RunWith(RobolectricTestRunner.class)
public class CameraVideoTest {

    private CameraVideoActivity camera;

    @Before
    public void setUp() {
        StoreTestSupport.grantStorageAndCamera();
        StoreTestSupport.pauseFrames();
        StoreTestSupport.hostMedia();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ib_diy).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        camera = Robolectric.buildActivity(CameraVideoActivity.class, intent).setup().get();
    }

    /** Records for the given time on the duration ticker; taps are over 500 ms apart, as the screen asks. */
    private File record(long millis) {
        camera.findViewById(R.id.recordVideoButton).performClick();
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        File[] clips = FileUtil.getCameraVideoFile().getParentFile().listFiles();
        assertEquals(1, clips.length);
        camera.findViewById(R.id.recordVideoButton).performClick();
        return clips[0];
    }

    @Test
    public void clipKeptAsDiyThemeAndPreviewed() {
        File clip = record(4000);
        waitUntil("preview", () -> shadowOf(camera).peekNextStartedActivity() != null);
        Bundle bundle = shadowOf(camera).getNextStartedActivity().getBundleExtra("bundle");
        bundle.setClassLoader(ThemeItem.class.getClassLoader());
        ThemeItem diy = bundle.getParcelable("themeItem");
        assertEquals(ThemeHelper.getDiyItemByPath(clip.getPath()).getId(), diy.getId());
        assertTrue(diy.getId().startsWith("diy_id") && diy.isDiy() && diy.getOrigin() == 1);
        assertEquals(4000, diy.getDuration());
        assertTrue(clip.length() > 0);
        assertEquals(camera.getString(R.string.video_save_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clipUnderThreeSecondsDiscardedWithTip() {
        File clip = record(2000);
        assertEquals(camera.getString(R.string.record_tip_below_3_seconds), ShadowToast.getTextOfLatestToast());
        waitUntil("clip deleted", () -> !clip.exists());
        assertNull(ThemeHelper.getDiyItemByPath(clip.getPath()));
        assertNull(shadowOf(camera).getNextStartedActivity());
        assertFalse(camera.isFinishing());
    }
}
