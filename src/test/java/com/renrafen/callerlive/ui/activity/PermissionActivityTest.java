/*
 * Robolectric tests for PermissionActivity's list of permission rows and its two ways out. In the
 * grant test, goToGrant starts the permission framework's PermissionRequestActivity. The test
 * grants whatever that screen asked for and reports the result. A second request screen then opens
 * the overlay settings; once overlays are allowed and that result comes back, MainActivity starts,
 * the activity finishes and every row is marked granted. Back skips all of this and goes straight
 * to MainActivity.
 */
package com.renrafen.callerlive.ui.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.renrafen.callerlive.bean.AmberPermissionItem;
import com.renrafen.callerlive.lite.R;
import com.renrafen.callerlive.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J2: the permission rows, grant through the permission framework and the overlay, skip. */
@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @SuppressWarnings("unchecked")
    private static List<AmberPermissionItem> rows(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.rv_permissions);
        return ((BaseQuickAdapter<AmberPermissionItem, ?>) list.getAdapter()).getData();
    }

    @Test
    public void grantAllowsRuntimePermissionsAndOverlayThenOpensMain() {
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        for (AmberPermissionItem row : rows(activity)) {
            assertFalse(row.getName(), row.isHasGranted());
        }

        // A null view is passed, the same as a click with no view to report.
        activity.goToGrant(null);
        Intent request = shadowOf(app).getNextStartedActivity();
        Activity requester = Robolectric.buildActivity(
                arch.talent.permissions.PermissionRequestActivity.class, request).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(requester).getLastRequestedPermission();
        // The shadow application grants exactly the permissions that were asked for, so the
        // framework's own check agrees with the result passed below.
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        requester.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[asked.requestedPermissions.length]);
        // Runs the main-looper work from the result, which is where the overlay request is
        // started.
        shadowOf(Looper.getMainLooper()).idle();

        // the overlay is asked next, on its own settings screen, from a second request screen
        Intent overlayRequest = shadowOf(app).getNextStartedActivity();
        Activity overlayRequester = Robolectric.buildActivity(
                arch.talent.permissions.PermissionRequestActivity.class, overlayRequest).setup().get();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        // Overlays are allowed before the settings result is delivered, so the check that follows
        // that result sees them allowed.
        ShadowSettings.setCanDrawOverlays(true);
        // Delivers RESULT_OK for the settings intent to the second request screen, the same as the
        // user coming back from settings.
        shadowOf(overlayRequester).receiveResult(settings, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(MainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The same row objects are read again; they must now all be marked granted.
        for (AmberPermissionItem row : rows(activity)) {
            assertTrue(row.getName(), row.isHasGranted());
        }
    }

    @Test
    public void skipOpensMainWithoutPermissions() {
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        activity.onBackPressed();
        assertEquals(MainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
