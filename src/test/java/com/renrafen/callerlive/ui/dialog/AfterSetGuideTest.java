/*
 * Sets a theme from PreviewActivity through set_as_default_tv, then works with the guide dialog
 * that appears: its test-call button, its close button, and the rating fallback when
 * PreviewPermissionGuideManager has no guide data. Dialogs are found with
 * ShadowDialog.getLatestDialog. updateThemeSetTimes(app, 2) puts the count where the next set is
 * the third, which the close and fallback tests need for the rating to appear.
 */
package com.renrafen.callerlive.ui.dialog;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.WindowManager;

import com.renrafen.callerlive.StoreTestSupport;
import com.renrafen.callerlive.lite.R;
import com.renrafen.callerlive.ui.activity.PreviewActivity;
import com.renrafen.callerlive.utils.CallerPreference;
import com.renrafen.callerlive.utils.permission_guide.EvaluationOnlyShowStrategy;
import com.renrafen.callerlive.utils.permission_guide.PreviewPermissionGuideManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import static com.renrafen.callerlive.StoreTestSupport.waitUntil;
import static org.junit.Assert.assertTrue;

/** J19: after a theme is set, the guide's test call rings the simulated call; its close leads to the rating prompt. */
@RunWith(RobolectricTestRunner.class)
public class AfterSetGuideTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        StoreTestSupport.grantStorageAndCamera();
        StoreTestSupport.pauseFrames();
        StoreTestSupport.hostMedia();
        // Overlay drawing is allowed so the window count checked in the test-call test can grow.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @Test
    public void testCallShowsSimulatedCall() {
        SimInCallAndShareGuideDialog guide = setThemeFromPreview();
        // The window manager's shadow lists the views that were added. Comparing its size before
        // and after the click detects the call window.
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        int before = windows.getViews().size();
        guide.findViewById(R.id.test_call).performClick();
        waitUntil("call window", () -> windows.getViews().size() > before);
        // The test call also leaves the caller function switched on.
        assertTrue(CallerPreference.getCallerFunctionIsOpen(app));
    }

    @Test
    public void closeOnThirdSetShowsRating() {
        CallerPreference.updateThemeSetTimes(app, 2); // two themes were set before
        SimInCallAndShareGuideDialog guide = setThemeFromPreview();
        guide.findViewById(R.id.dialog_close).performClick();
        // Close hides the guide and makes the rating dialog the latest one. This is checked right
        // away, with no idling.
        assertTrue(!guide.isShowing() && ShadowDialog.getLatestDialog() instanceof EvaluationGuideDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withoutGuideDataTheRatingStillShows() {
        CallerPreference.updateThemeSetTimes(app, 2);
        // The manager is built on a new preview where nothing was set, so it holds no guide data.
        PreviewPermissionGuideManager manager = new PreviewPermissionGuideManager(openPreview());
        // This strategy is given so the manager can show the rating on its own.
        manager.setEvaluationShowStrategy(new EvaluationOnlyShowStrategy());
        manager.showPermissionGuideDialog();               // no data was set: no guide, only the rating
        assertTrue(ShadowDialog.getLatestDialog() instanceof EvaluationGuideDialog);
    }

    /**
     * Each call builds a new PreviewActivity from an ACTION_VIEW intent on a file clip.
     */
    private PreviewActivity openPreview() {
        Intent view = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(StoreTestSupport.deviceClip("mine.mp4")), "video/mp4");
        return Robolectric.buildActivity(PreviewActivity.class, view).setup().get();
    }

    private SimInCallAndShareGuideDialog setThemeFromPreview() {
        PreviewActivity preview = openPreview();
        preview.findViewById(R.id.set_as_default_tv).performClick();
        // The guide appears only after the set has been processed, so it is polled for.
        waitUntil("guide", () -> ShadowDialog.getLatestDialog() instanceof SimInCallAndShareGuideDialog);
        return (SimInCallAndShareGuideDialog) ShadowDialog.getLatestDialog();
    }
}
