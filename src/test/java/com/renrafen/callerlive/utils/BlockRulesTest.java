/*
 * Robolectric tests of call blocking. freshCallState gives each test a clean app, and one contact
 * is added. BlockDetector.getBlockType is checked for a listed, a hidden, an unknown and a contact
 * number while CallerPreference turns the block, hidden and stranger switches on one at a time.
 * One test blocks a further number through BlockNumberOperator and checks that the number listed
 * before stays blocked. The last test drives BlockActivity's add dialog with text that is not a
 * number.
 */
package com.renrafen.callerlive.utils;

import android.app.Application;
import android.app.Dialog;
import android.widget.EditText;

import com.renrafen.callerlive.db.util.BlockNumDbUtil;
import com.renrafen.callerlive.db.util.BlockNumberOperator;
import com.renrafen.callerlive.lite.R;
import com.renrafen.callerlive.ui.activity.BlockActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import static com.renrafen.callerlive.CallTestSupport.addContact;
import static com.renrafen.callerlive.CallTestSupport.freshCallState;
import static com.renrafen.callerlive.CallTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J17 rules: what BlockDetector makes of a caller under each switch; the block list's number check. */
@RunWith(RobolectricTestRunner.class)
public class BlockRulesTest {

    private static final String LISTED = "5550199";
    private static final String HIDDEN = "";
    private static final String UNKNOWN = "5550100";
    private static final String CONTACT = "5550177";

    private Application app;

    @Before
    public void setUp() {
        app = freshCallState();
        addContact("Cara Dunn", CONTACT);
    }

    @Test
    public void typeOfAListedAHiddenAndAnUnknownCallerUnderEachSwitch() {
        // listed in an earlier run: this process has not cached the list yet
        BlockNumDbUtil.addNumToBlockList(LISTED);
        // With every switch off, no caller is blocked, listed or not.
        assertTypes(0, 0, 0);

        CallerPreference.updateBlockSwitch(app, true);
        // With the block switch on, only the listed number gets type 1. Its entry comes from the
        // table even though this process never cached it.
        assertTypes(1, 0, 0);
        CallerPreference.updateBlockSwitch(app, false);

        CallerPreference.updateHiddenSwitch(app, true);
        // With the hidden switch on, only the hidden caller gets type 3.
        assertTypes(0, 3, 0);
        CallerPreference.updateHiddenSwitch(app, false);

        CallerPreference.updateStrangerSwitch(app, true);
        // The block switch is off again, so the listed number is treated as a stranger too. All
        // three non-contacts get 2, while the contact stays 0.
        assertTypes(2, 2, 2);
        assertEquals(0, BlockDetector.getBlockType(CONTACT, app));
    }

    @Test
    public void aNumberBlockedInThisRunLeavesTheEarlierOnesBlocked() {
        BlockNumDbUtil.addNumToBlockList(LISTED);
        CallerPreference.updateBlockSwitch(app, true);
        // A thread-safe list is used because the callback and the polling in waitUntil may run on
        // different threads.
        List<Integer> done = new CopyOnWriteArrayList<>();
        BlockNumberOperator.getInstance().addNumToBlockList(UNKNOWN, new BlockNumberOperator.Callback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(int operation, String phoneNumber) {
                done.add(operation);
            }
        });
        waitUntil("blocked", () -> done.size() == 1);

        // Both numbers give 1: adding a number in this run must not replace the earlier list with
        // only the new number.
        assertEquals(1, BlockDetector.getBlockType(UNKNOWN, app));
        assertEquals(1, BlockDetector.getBlockType(LISTED, app));
    }

    @Test
    public void theBlockListRefusesABadNumber() {
        BlockActivity screen = Robolectric.buildActivity(BlockActivity.class).setup().get();
        // The idle lets the screen's posted work run before the first click.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        screen.findViewById(R.id.tv_add_num_in_empty).performClick();
        // The first dialog offers ways to add a number, and input_numbers opens a second dialog,
        // the latest one, for typing it.
        ShadowDialog.getLatestDialog().findViewById(R.id.input_numbers).performClick();
        Dialog input = ShadowDialog.getLatestDialog();

        ((EditText) input.findViewById(R.id.input_edit)).setText("call me");
        input.findViewById(R.id.block).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        assertEquals(app.getString(R.string.tip_error_input_block_number), ShadowToast.getTextOfLatestToast());
        // A refused input keeps the dialog open with a toast, and nothing is stored.
        assertTrue(input.isShowing());
        assertFalse(BlockNumDbUtil.isBlockNum("call me"));
    }

    /** Unknown first: a caller who is not listed must not hide the listed ones. */
    private void assertTypes(int listed, int hidden, int unknown) {
        assertEquals(unknown, BlockDetector.getBlockType(UNKNOWN, app));
        assertEquals(listed, BlockDetector.getBlockType(LISTED, app));
        assertEquals(hidden, BlockDetector.getBlockType(HIDDEN, app));
    }
}
