/*
 * Robolectric tests drive AboutActivity under a chosen default locale and debuggable flag, then
 * check the version label, the two legal links, the GDPR row and the test-tools row. The static
 * default locale and the Environment data directory are shared process state: both are captured
 * when the test instance is made and put back in tearDown, so a test may change them without the
 * next test seeing it. The debug test goes on into TestToolsActivity, redirects the Environment
 * data directory to a folder that links to the app's real data, and checks that the exported
 * database copy has the same length as the original.
 */
package com.renrafen.callerlive.ui.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.renrafen.callerlive.lite.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J25: About shows the version, opens the legal pages, the GDPR dialog (EEA) and, in debug, the test tools. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    /**
     * Captured before any test changes it, so tearDown can restore the process-wide default.
     */
    private final Locale locale = Locale.getDefault();
    /**
     * Environment keeps this directory in a static field, which the debug test overwrites; the
     * original value is kept here for tearDown.
     */
    private final File hostData = Environment.getDataDirectory();
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        // Writes the static field directly, because the debug test changed it by reflection and
        // Environment has no public setter.
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", hostData);
    }

    /**
     * Collects every view in the window whose text matches the string resource and clicks the
     * first one; if no view matches, get(0) throws and the test fails there.
     */
    private static void click(Activity a, int textRes) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, a.getString(textRes), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /**
     * Takes the next started activity off the application's queue, so each call consumes one
     * intent, and checks that it is a VIEW intent before returning its data.
     */
    private String nextViewUrl() {
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        return i.getDataString();
    }

    @Test
    public void aboutInDebugBuildForEeaUser() throws Exception {
        // A German default locale stands in for a user inside the EEA, so the GDPR row is expected
        // to be visible.
        Locale.setDefault(Locale.GERMANY);
        // The flag is set on the shared ApplicationInfo before the activity is built, so the
        // debug-only row is decided with the flag already in place.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();

        assertEquals("Version 1.6.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        click(about, R.string.lbl_terms_of_service);
        assertEquals("http://app-site.example/tos.html", nextViewUrl());
        click(about, R.string.lbl_privacy_policy);
        assertEquals("http://app-site.example/policy.html", nextViewUrl());

        View gdpr = about.findViewById(R.id.tv_gdpr);
        assertEquals(View.VISIBLE, gdpr.getVisibility());
        gdpr.performClick();
        // Clicking the GDPR row must leave a dialog on screen; ShadowDialog returns the most
        // recently shown one.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        View tools = about.findViewById(R.id.tv_test_tools);
        assertEquals(View.VISIBLE, tools.getVisibility());
        tools.performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        // The test-tools row must start TestToolsActivity, and that same intent is used to build
        // the screen below.
        assertEquals(TestToolsActivity.class.getName(), next.getComponent().getClassName());

        TestToolsActivity testTools = Robolectric.buildActivity(TestToolsActivity.class, next).setup().get();
        // as on a device, <data>/data/<package> is the app's own data folder
        File data = new File(app.getCacheDir(), "host");
        // Makes the "data" level inside the redirected folder, which has to exist before the link
        // can be created in it.
        new File(data, "data").mkdirs();
        Files.createSymbolicLink(new File(data, "data/" + app.getPackageName()).toPath(),
                new File(app.getApplicationInfo().dataDir).toPath());
        // From here on, Environment.getDataDirectory() returns the redirected folder, so the
        // export looks for <data>/data/<package> and the link leads it to the real database.
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", data);
        File db = app.getDatabasePath("download.db");
        click(testTools, R.string.lbl_export_database);
        // Runs the main-looper work that the export click posted, so the copy is written before it
        // is checked.
        ShadowLooper.idleMainLooper();
        File copy = new File(Environment.getExternalStorageDirectory(), "caller_download.db");
        assertTrue(copy.isFile());
        // A copy of the same byte length counts as a full export.
        assertEquals(db.length(), copy.length());
    }

    @Test
    public void outsideEeaAndInReleaseBothRowsAreHidden() {
        Locale.setDefault(Locale.US);
        app.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The GDPR row stays INVISIBLE, so it still takes up its space, while the tools row is
        // GONE and takes up none.
        assertEquals(View.INVISIBLE, about.findViewById(R.id.tv_gdpr).getVisibility());
        assertEquals(View.GONE, about.findViewById(R.id.tv_test_tools).getVisibility());
    }
}
