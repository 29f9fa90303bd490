/*
 * Robolectric tests for BlockActivity, for the add-number bottom sheet, and for
 * PhoneListenerService turning away a call from a blocked number. Each test starts from
 * freshCallState, which returns the application. Results are read back through the greenDAO switch
 * table, BlockNumDbUtil, CallerPreference and the first row of the block list. Work that finishes
 * later is polled with waitUntil. Its conditions call rowText, which idles the main looper by 20
 * ms on every call, so a poll moves time forward until posted UI updates show up.
 */
package com.renrafen.callerlive.ui.activity;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.renrafen.callerlive.CallerLiveApplication;
import com.renrafen.callerlive.callservice.PhoneListenerService;
import com.renrafen.callerlive.db.bean.SwitchEntity;
import com.renrafen.callerlive.db.util.BlockLogDbUtil;
import com.renrafen.callerlive.db.util.BlockNumDbUtil;
import com.renrafen.callerlive.event.UpdateBlockListEvent;
import com.renrafen.callerlive.lite.R;
import com.renrafen.callerlive.ui.view.BottomDialogSheetWrapper;
import com.renrafen.callerlive.ui.view.IBottomViewAction;
import com.renrafen.callerlive.utils.CallerPreference;
import com.renrafen.lib.statistical.StatisticalManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.renrafen.callerlive.CallTestSupport.addContact;
import static com.renrafen.callerlive.CallTestSupport.callWindow;
import static com.renrafen.callerlive.CallTestSupport.freshCallState;
import static com.renrafen.callerlive.CallTestSupport.putTheme;
import static com.renrafen.callerlive.CallTestSupport.ring;
import static com.renrafen.callerlive.CallTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J17: the block list screen, and a ringing call from a listed number. */
@RunWith(RobolectricTestRunner.class)
public class BlockingTest {

    /**
     * Set fresh in setUp for every test; CallerPreference reads and writes go through it.
     */
    private Application app;

    @Before
    public void setUp() {
        app = freshCallState();
    }

    @Test
    public void switchesKeepTheirHistoryAndNumbersAreAddedTaggedAndDeleted() {
        // A contact for the number that gets blocked below, so the new row is expected to show the
        // contact's name rather than the digits.
        addContact("Dan Fox", "5550199");
        BlockActivity screen = Robolectric.buildActivity(BlockActivity.class).setup().get();
        // Gives the screen 100 ms of main-looper time to finish its first load before any switch
        // is touched.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        // the spam switch starts on: turning it off leaves all four off, one on again starts a guard
        ((Switch) screen.findViewById(R.id.switch_fake_in_block_list)).setChecked(false);
        ((Switch) screen.findViewById(R.id.switch_num_in_block_list)).setChecked(true);
        // Turning the spam switch off and then one switch on must leave exactly two rows in the
        // switch table, written in that order.
        waitUntil("off and on rows", () -> switchRows().size() == 2);
        assertEquals("off", switchRows().get(0).getStatus());
        assertEquals("on", switchRows().get(1).getStatus());
        // The spam preference follows its own switch being turned off, while the general block
        // switch is on because the number switch was checked.
        assertFalse(CallerPreference.isBlockSpamCall());
        assertTrue(CallerPreference.getBlockSwitch(app));

        // Tapping the empty-state add button opens a sheet, and the sheet's input item opens a
        // second dialog, so the latest dialog is fetched again after each tap.
        screen.findViewById(R.id.tv_add_num_in_empty).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.input_numbers).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.input_edit)).setText("5550199");
        input.findViewById(R.id.block).performClick();
        // The row appears only after the number is saved, so the wait checks both the database and
        // the list.
        waitUntil("listed", () -> BlockNumDbUtil.isBlockNum("5550199") && rowText(screen, R.id.tv_name_or_num) != null);
        assertEquals("Dan Fox", rowText(screen, R.id.tv_name_or_num));

        // the tag dialog follows the new number
        Dialog tags = ShadowDialog.getLatestDialog();
        // The tag dialog opened after the number was added is now the latest dialog; its grid item
        // at adapter position 5, the sixth item, is expected to tag the row "Taxi".
        RecyclerView grid = tags.findViewById(R.id.recyclerView);
        grid.findViewHolderForAdapterPosition(5).itemView.performClick();
        tags.findViewById(R.id.confirmView).performClick();
        waitUntil("tag shown", () -> "Taxi".equals(rowText(screen, R.id.tv_tag_show)));

        // The delete icon of the only row; the list must empty and the number must leave the block
        // table.
        screen.findViewById(R.id.iv_action_delete_block).performClick();
        waitUntil("deleted", () -> rowText(screen, R.id.tv_name_or_num) == null);
        assertFalse(BlockNumDbUtil.isBlockNum("5550199"));
    }

    @Test
    public void aRebuiltListViewKeepsFollowingTheBlockList() {
        BlockActivity screen = Robolectric.buildActivity(BlockActivity.class).setup().get();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // The block list is the first fragment the activity's support FragmentManager holds.
        FragmentManager fragments = screen.getSupportFragmentManager();
        Fragment list = fragments.getFragments().get(0);
        // the view is destroyed and built again while the fragment stays, as on a back-stack return
        fragments.beginTransaction().detach(list).commitNow();
        fragments.beginTransaction().attach(list).commitNow();

        // The add event goes straight onto the default bus, and the rebuilt view still has to show
        // the row. No contact is added in this test, so the row shows the bare number.
        EventBus.getDefault().post(new UpdateBlockListEvent(UpdateBlockListEvent.ADD, "5550142"));
        assertEquals("5550142", rowText(screen, R.id.tv_name_or_num));
    }

    @Test
    public void aDisabledSheetItemIgnoresTaps() {
        BlockActivity screen = Robolectric.buildActivity(BlockActivity.class).setup().get();
        List<Integer> clicked = new ArrayList<>();
        // The sheet records every item click in the list; the action object hides no items
        // (goneItems returns null) and disables only the input item.
        BottomDialogSheetWrapper.getInstance().show(screen, R.layout.dialog_choose_add_block, (id, view) -> clicked.add(id),
                new IBottomViewAction() {
                    @Override
                    public int[] goneItems() {
                        return null;
                    }

                    @Override
                    public int[] disableItems() {
                        return new int[]{R.id.input_numbers};
                    }
                });
        Dialog sheet = ShadowDialog.getLatestDialog();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        View item = sheet.findViewById(R.id.input_numbers);
        // A real DOWN and UP pair at (5, 5), 50 ms apart, sends the tap through the view's touch
        // handling instead of calling performClick directly.
        long now = SystemClock.uptimeMillis();
        item.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        item.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // The disabled item must give no click callback, and the sheet must stay open.
        assertTrue(clicked.isEmpty());
        assertTrue(sheet.isShowing());
    }

    @Test
    public void aRingingCallFromAListedNumberIsRejectedLoggedAndShownAsBlocked() {
        // Theme setup comes from CallTestSupport; the block switch is turned on and the number is
        // listed before the service is created.
        putTheme("0", true, false);
        CallerPreference.updateBlockSwitch(app, true);
        BlockNumDbUtil.addNumToBlockList("5550199");
        Robolectric.buildService(PhoneListenerService.class).create();

        // A ringing state for a listed number must open no call window. Instead it writes the
        // block log, records the block_call statistics event and starts the end-call screen with
        // block type 1.
        ring("RINGING", "5550199");
        assertNull(callWindow());
        assertEquals("5550199", BlockLogDbUtil.blockLogEntity.getPhone_number());
        assertEquals(1, BlockLogDbUtil.blockLogEntity.getBlock_type());
        assertTrue(StatisticalManager.getInstance().getEvents().contains("block_call"));
        Intent endCall = shadowOf(app).getNextStartedActivity();
        assertEquals(1, endCall.getIntExtra("blockType", 0));
        // Going idle after a blocked call starts no second activity, so only the intent taken
        // above exists.
        ring("IDLE", null);
        assertNull(shadowOf(app).getNextStartedActivity());

        // The end-call screen is built from the intent the service started, and is given 600 ms of
        // main-looper time before its labels are read.
        EndCallActivity shown = Robolectric.buildActivity(EndCallActivity.class, endCall).setup().get();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(app.getString(R.string.blocked), ((TextView) shown.findViewById(R.id.endcall_duration_text)).getText().toString());
        assertEquals(app.getString(R.string.unblock), ((TextView) shown.findViewById(R.id.text_block)).getText().toString());
    }

    /**
     * Rows come back in the order loadAll returns them; the assertions above expect the off row
     * first.
     */
    private static List<SwitchEntity> switchRows() {
        return CallerLiveApplication.get().getDaoSession().getSwitchEntityDao().loadAll();
    }

    /** The text of the first block-list row's view, or null while the list is empty. */
    private static String rowText(BlockActivity screen, int id) {
        // Idling on each call is what lets a waitUntil condition built on this helper move
        // forward.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        // findViewById returns the first matching view in the tree, which is the first row's view;
        // the id is absent while the list is empty.
        TextView view = screen.findViewById(id);
        return view == null ? null : view.getText().toString();
    }
}
