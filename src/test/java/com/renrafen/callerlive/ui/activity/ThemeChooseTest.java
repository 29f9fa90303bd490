/*
 * Walks chains of activities by hand: next() reads the intent the current activity started, pauses
 * that activity and builds the next one from that intent. The store list comes from ThemeServer,
 * started in setUp and stopped in tearDown. DataManager's cached list is cleared so each test
 * fetches the list itself. The third test parks the database thread on a latch while the main
 * thread runs, then releases it and drains it. This checks that rows reach the adapter's list only
 * during main-thread steps. Background results are awaited with waitUntil.
 */
package com.renrafen.callerlive.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.renrafen.callerlive.StoreTestSupport;
import com.renrafen.callerlive.bean.ThemeItem;
import com.renrafen.callerlive.bean.ContactInfo;
import com.renrafen.callerlive.db.util.ContactHelper;
import com.renrafen.callerlive.db.util.ThemeHelper;
import com.renrafen.callerlive.lite.R;
import com.renrafen.callerlive.ui.MainActivity;
import com.renrafen.callerlive.ui.fragment.VideoFragment;
import com.renrafen.callerlive.utils.ActivityUtil;
import com.renrafen.callerlive.utils.CallerConstants;
import com.renrafen.callerlive.utils.DataManager;
import com.renrafen.callerlive.utils.ThreadHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import themeserver.ThemeServer;

import static com.renrafen.callerlive.StoreTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J8: from a contact's (or the default's) preview, "choose" picks a store theme for it. */
@RunWith(RobolectricTestRunner.class)
public class ThemeChooseTest {

    @Before
    public void setUp() throws Exception {
        StoreTestSupport.startStore();
        DataManager.getInstance().setThemeList(null); // a fresh process has no cached store list
    }

    @After
    public void tearDown() {
        ThemeServer.stop();
    }

    @Test
    public void contactGetsChosenTheme() {
        ContactInfo anna = new ContactInfo();
        anna.setContactID(7);
        anna.setContactName("Anna");
        anna.setContactPhoneNum("5550101");
        anna.setNumList(Collections.singletonList("5550101"));
        // A plain Activity is enough to start the flow, since only the intent it starts next is
        // read.
        ActivityController<Activity> mine = Robolectric.buildActivity(Activity.class).setup();
        // The contact's ID, 7, is the key ContactHelper uses at the end to find the assigned
        // theme.
        ActivityUtil.goPreviewActivity(mine.get(), null, anna, true);
        ActivityController<PreviewActivity> contactPreview = next(mine, PreviewActivity.class);

        contactPreview.get().findViewById(R.id.btn_choose).performClick();
        ActivityController<ThemeChooseActivity> choose = next(contactPreview, ThemeChooseActivity.class);
        RecyclerView list = choose.get().findViewById(R.id.rv_theme_fragment);
        BaseQuickAdapter<ThemeItem, ?> adapter = (BaseQuickAdapter<ThemeItem, ?>) list.getAdapter();
        // The test waits for at least 11 items and for a bound first row with its title view, so
        // the click below lands on a row that is laid out.
        waitUntil("store list", () -> adapter.getData().size() >= 11 && list.findViewHolderForAdapterPosition(0) != null
                && list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.text_store_theme_item_title) != null);
        // The first row is theme "1001", the one later checked against the contact.
        assertEquals("1001", adapter.getData().get(0).getId());

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ActivityController<PreviewActivity> themePreview = next(choose, PreviewActivity.class);
        TextView ok = themePreview.get().findViewById(R.id.set_as_default_tv);
        // Both conditions are awaited: the button text must change to the OK string and the stored
        // downloadState must reach 2. Only then is the click made, so it applies a downloaded
        // theme.
        waitUntil("downloaded", () -> ok.getText().toString().equals(ok.getContext().getString(R.string.preview_ok))
                && ThemeHelper.getItemFromDb("1001").downloadState == 2);
        ok.performClick();

        // This is read without polling, so the contact's theme is written by the time the click
        // returns.
        assertEquals("1001", ContactHelper.getItemByContactId("7").getTheme_id());
        // Both the theme preview and the choose list finish. The contact flag is cleared. The
        // contact's own preview, which next() only paused, now shows a VideoFragment.
        assertTrue(themePreview.get().isFinishing());
        assertTrue(choose.get().isFinishing());
        assertFalse(CallerConstants.SETTING_THEME_FOR_CONTACT);
        assertTrue(contactPreview.get().getFragment() instanceof VideoFragment);
    }

    @Test
    public void defaultReplacedFromTheChooseList() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Going through MainActivity first puts the store list into DataManager's cache before the
        // choose screen opens.
        waitUntil("store", () -> DataManager.getInstance().getThemeList() != null);
        // The current default, theme "0" at this point as the later assertion implies, is
        // previewed with no contact.
        ActivityUtil.goPreviewActivity(main.get(), ThemeHelper.getDefault(), null, true, true);
        ActivityController<PreviewActivity> defaultPreview = next(main, PreviewActivity.class);
        defaultPreview.get().findViewById(R.id.btn_choose).performClick();
        ActivityController<ThemeChooseActivity> choose = next(defaultPreview, ThemeChooseActivity.class);
        RecyclerView list = choose.get().findViewById(R.id.rv_theme_fragment);
        // Position 1 is theme 1001. The test waits for its holder so it does not click an unbound
        // row.
        waitUntil("row", () -> list.findViewHolderForAdapterPosition(1) != null);

        // the list's bar downloads 1001, a second tap picks it
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img_store_theme_item_download).performClick();
        // The state is read from the adapter's item, not the database, so the row's own data must
        // be updated before the second tap.
        waitUntil("downloaded", () -> ((ThemeItem) ((BaseQuickAdapter) list.getAdapter()).getItem(1)).downloadState == 2);
        // After the download, the same bar applies the theme instead of downloading it again.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img_store_theme_item_download).performClick();

        waitUntil("default", () -> ThemeHelper.isDefault("1001"));
        assertFalse(ThemeHelper.isDefault("0"));
        assertTrue(choose.get().isFinishing());
    }

    @Test
    public void fetchedAndStoredPagesChangeTheListOnTheMainThreadOnly() throws Exception {
        // the first open lists (and stores) the server's page 1, the second lists the stored page
        for (int open = 1; open <= 2; open++) {
            // The database thread is parked before the activity starts, so any database work the
            // activity posts stays queued until the loop releases it.
            CountDownLatch held = holdDbThread();
            RecyclerView grid = Robolectric.buildActivity(ThemeChooseActivity.class).setup().get().findViewById(R.id.rv_theme_fragment);
            List<ThemeItem> shown = ((BaseQuickAdapter<ThemeItem, ?>) grid.getAdapter()).getData();
            // A thirty-second overall deadline covers all steps of one open.
            long end = System.currentTimeMillis() + 30000;
            while (true) {
                // The size is taken while the main thread is idle. Any row that database-thread
                // work adds during the release would show up as a difference.
                int before = shown.size();
                releaseAndDrain(held);
                assertEquals(before, shown.size()); // the database thread leaves the grid's list alone
                if (shown.size() >= 11) { // page 1 less the theme of a type the app leaves out
                    break;
                }
                assertTrue("timed out", System.currentTimeMillis() < end);
                Thread.sleep(20);
                // The thread is parked again before stepping, so work posted during the step waits
                // for the next check.
                held = holdDbThread();
                // Rows may be added during this step. The next pass of the loop checks that none
                // were added while only the database thread ran.
                StoreTestSupport.step();
            }
        }
    }

    /** Keeps the database thread waiting until the latch is counted down. */
    private static CountDownLatch holdDbThread() {
        // The task waits at most 10 seconds, so a release that never comes stalls the thread only
        // that long. An interrupt fails the test from the database thread.
        CountDownLatch release = new CountDownLatch(1);
        ThreadHelper.postToDbThread(() -> {
            try {
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        return release;
    }

    /** Lets the database thread run all it was given; the main thread runs nothing meanwhile. */
    private static void releaseAndDrain(CountDownLatch held) throws InterruptedException {
        held.countDown();
        CountDownLatch drained = new CountDownLatch(1);
        // This marker runs after everything posted to the database thread before it, as long as
        // that thread runs its tasks in order.
        ThreadHelper.postToDbThread(drained::countDown);
        // Waiting here blocks the main thread, so no main-thread work runs while the database
        // thread drains. The 10-second limit fails the test instead of hanging.
        assertTrue(drained.await(10, TimeUnit.SECONDS));
    }

    /** Starts the activity the given one asked for, pausing the one below as the system would. */
    private <T extends Activity> ActivityController<T> next(ActivityController<?> from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each started activity can be
        // followed only once.
        Intent intent = shadowOf(from.get()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The caller is only paused, not finished, so a test can still inspect it afterwards, as
        // contactGetsChosenTheme does with the contact preview.
        from.pause();
        return Robolectric.buildActivity(type, intent).setup();
    }
}
