/*
 * Robolectric tests for handing a video to SplashActivity from outside: by a VIEW intent whose URI
 * uses the app's own splash scheme followed by the file path, by a percent-encoded path, or by a
 * JSON config file on external storage. Each accepted video must send the splash to
 * PreviewActivity and finish it, be imported as a theme item and become the default, and back from
 * the preview must open MainActivity on tab 1. A path to a file that does not exist must show a
 * toast and go on to MainActivity. setUp prepares permissions, frame playback and media through
 * StoreTestSupport.
 */
package com.renrafen.callerlive.ui.activity;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.renrafen.callerlive.StoreTestSupport;
import com.renrafen.callerlive.bean.ThemeItem;
import com.renrafen.callerlive.db.util.ThemeHelper;
import com.renrafen.callerlive.lite.R;
import com.renrafen.callerlive.ui.MainActivity;
import com.renrafen.lib.statistical.StatisticalLibPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import static com.renrafen.callerlive.StoreTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J13: a live-wallpaper app hands a video to the splash screen; it becomes the default theme. */
@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperTest {

    @Before
    public void setUp() {
        StoreTestSupport.grantStorageAndCamera();
        StoreTestSupport.pauseFrames();
        StoreTestSupport.hostMedia();
        // not the first start: the privacy dialog was answered before
        StatisticalLibPreference.setHasShowedPrivacyDialog(RuntimeEnvironment.getApplication(), true);
    }

    @Test
    public void dataUriVideoBecomesDefault() {
        // StoreTestSupport supplies a clip file with the given name on the device.
        File clip = StoreTestSupport.deviceClip("wallpaper.mp4");
        String scheme = RuntimeEnvironment.getApplication().getString(R.string.data_scheme_splash_activity);
        // The path is appended after "://", so its leading slash follows the scheme directly.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + "://" + clip.getPath()));
        assertWallpaperApplied(Robolectric.buildActivity(SplashActivity.class, intent), clip);
    }

    @Test
    public void upperCaseVideoNameWithASpaceBecomesDefault() {
        File clip = StoreTestSupport.deviceClip("Beach Day.MP4");
        String scheme = RuntimeEnvironment.getApplication().getString(R.string.data_scheme_splash_activity);
        // Uri.encode with "/" allowed turns "Beach Day.MP4" into "Beach%20Day.MP4" and keeps the
        // slashes, so the splash has to decode the path and accept an uppercase extension.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + "://" + Uri.encode(clip.getPath(), "/")));
        assertWallpaperApplied(Robolectric.buildActivity(SplashActivity.class, intent), clip);
    }

    @Test
    public void configFileVideoBecomesDefault() throws IOException {
        File clip = StoreTestSupport.deviceClip("config.mp4");
        // No intent data is given here, so the splash is expected to find the video through this
        // config file on external storage.
        File config = new File(Environment.getExternalStorageDirectory(), "amber caller/lwp_video_config");
        config.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(config)) {
            // A one-key JSON object; the path goes in unescaped, which is enough for the plain
            // clip path used here.
            writer.write("{\"lwp_video_path\": \"" + clip.getPath() + "\"}");
        }
        assertWallpaperApplied(Robolectric.buildActivity(SplashActivity.class), clip);
        // The config file is consumed: it must be gone after the import, so it is not used a
        // second time.
        assertFalse(config.exists());
    }

    @Test
    public void badDataUriVideoGoesOnToMain() {
        Application app = RuntimeEnvironment.getApplication();
        // The phone permissions are granted before the splash starts, and the test expects
        // MainActivity as the next screen.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE, Manifest.permission.ANSWER_PHONE_CALLS);
        String scheme = app.getString(R.string.data_scheme_splash_activity);
        // The file is never created in the cache folder, so the video is invalid.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + "://" + new File(app.getCacheDir(), "gone.mp4")));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // peek leaves the intent in the queue, so getNextStartedActivity can still take it below.
        waitUntil("leaves the splash", () -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(app.getString(R.string.lwp_invalid_video_tip), ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    private void assertWallpaperApplied(ActivityController<SplashActivity> controller, File clip) {
        SplashActivity splash = controller.setup().get();
        waitUntil("preview", () -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, next).setup().get();
        // Looks up the imported item by the clip's path, so it has to be stored under the same
        // path the splash received; its origin must be 3.
        ThemeItem imported = ThemeHelper.getDiyItemByPath(clip.getPath());
        assertEquals(3, imported.getOrigin());
        waitUntil("default", () -> ThemeHelper.isDefault(imported.getId()));
        // back goes to the Mine tab
        preview.onBackPressed();
        Intent main = shadowOf(preview).getNextStartedActivity();
        // The tab extra defaults to -1 when it is missing, so a missing extra fails the check.
        assertEquals(1, main.getIntExtra(MainActivity.EXTRA_TAB_POSITION, -1));
    }
}
