/*
 * Builds MainActivity before each test with frame callbacks paused, and keeps the drawer's header
 * view for the switches and rows. One test checks that the activity queues a PhoneListenerService
 * start, shows ThemeFragment first, and shows ContactThemeFragment after the second tab is tapped.
 * Another checks that turning the caller switch off also turns the SMS switch and its preference
 * off, and that turning it back on restores them. The last checks that the About, Block and
 * feedback rows each start the expected activity or intent.
 */
package com.renrafen.callerlive.ui;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import com.renrafen.callerlive.PushAdsTestSupport;
import com.renrafen.callerlive.callservice.PhoneListenerService;
import com.renrafen.callerlive.lite.R;
import com.renrafen.callerlive.ui.activity.AboutActivity;
import com.renrafen.callerlive.ui.activity.BlockActivity;
import com.renrafen.callerlive.ui.fragment.ContactThemeFragment;
import com.renrafen.callerlive.ui.fragment.ThemeFragment;
import com.renrafen.callerlive.ui.view.MainBottomTabView;
import com.renrafen.callerlive.utils.CallerPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J3: the main screen's service start, drawer switches and rows, bottom tabs. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    private View header;

    @Before
    public void setUp() {
        ShadowChoreographer.setPaused(true); // the store's answer icons shake forever
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Header view 0 holds every drawer switch and row that the tests look up.
        header = ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0);
    }

    @Test
    public void startsCallServiceAndSwitchesTabs() {
        // Robolectric only records service starts, so a non-null intent shows that MainActivity
        // asked for PhoneListenerService.
        assertNotNull(PushAdsTestSupport.nextService(PhoneListenerService.class));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ThemeFragment);

        MainBottomTabView tabs = activity.findViewById(R.id.mainBottomTabView);
        ((ViewGroup) tabs.getTabLayout().getChildAt(0)).getChildAt(1).performClick(); // "Mine"
        // Advancing the main looper by 100 ms lets the tab's click handling and fragment
        // transaction finish before the fragments are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        boolean mineShown = false;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // At least one ContactThemeFragment has to be added and visible, while the loop also
            // checks that no ThemeFragment is visible.
            mineShown |= fragment instanceof ContactThemeFragment && fragment.isAdded() && !fragment.isHidden();
            assertFalse(fragment instanceof ThemeFragment && !fragment.isHidden());
        }
        assertTrue(mineShown);
    }

    @Test
    public void callerSwitchTurnsSubSwitchesOffAndRestoresThem() {
        Switch caller = header.findViewById(R.id.nav_item_open_switch);
        Switch flash = header.findViewById(R.id.nav_item_flash_switch);
        Switch sms = header.findViewById(R.id.nav_item_sms_switch);
        // SMS is switched on first, so turning the caller switch off can be seen to clear it.
        sms.setChecked(true);
        assertTrue(CallerPreference.getSmsFunctionIsOpen(app));

        caller.setChecked(false);
        assertFalse(CallerPreference.getCallerFunctionIsOpen(app));
        assertFalse(sms.isChecked());
        assertFalse(CallerPreference.getSmsFunctionIsOpen(app));

        // Turning the caller switch back on restores SMS to on. The flash switch is compared with
        // the stored flash preference rather than a fixed value.
        caller.setChecked(true);
        assertTrue(CallerPreference.getCallerFunctionIsOpen(app));
        assertTrue(CallerPreference.getSmsFunctionIsOpen(app));
        assertEquals(CallerPreference.getCallFlashIsOpen(app), flash.isChecked());
    }

    @Test
    public void drawerRowsOpenAboutAndBlockList() {
        // Empties the queue of activities started during setup, so each read below returns only
        // the start made by the click before it.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        header.findViewById(R.id.nav_item_about_layout).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        header.findViewById(R.id.nav_item_block_layout).performClick();
        Intent block = shadowOf(app).getNextStartedActivity();
        assertEquals(BlockActivity.class.getName(), block.getComponent().getClassName());
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "mail.app";
        mailApp.activityInfo.name = "mail.app.Compose";
        // Registers an app for a mailto SENDTO intent, so the feedback row's intent resolves to
        // mail.app.Compose.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mailApp);
        header.findViewById(R.id.nav_item_feedback_layout).performClick();
        // The feedback row has to start a SENDTO intent.
        assertEquals(Intent.ACTION_SENDTO, shadowOf(app).getNextStartedActivity().getAction());
    }
}
