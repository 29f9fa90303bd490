/*
 * Tests the multi-choice screen that applies one theme to many contacts. setUp stores theme 1001
 * and adds three contacts. open passes the theme and waits until the list holds all three, so
 * every test starts from a loaded list. Tests either click rows and the set button and then check
 * links through ContactHelper, or drive the filter popup and the search box and count the
 * adapter's data.
 */
package com.renrafen.callerlive.contacts;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renrafen.callerlive.bean.ContactInfo;
import com.renrafen.callerlive.bean.ThemeItem;
import com.renrafen.callerlive.callservice.ContactUtils;
import com.renrafen.callerlive.db.util.ContactHelper;
import com.renrafen.callerlive.lite.R;
import com.renrafen.callerlive.ui.activity.SelectContactActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import hosts.ContactsProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J6: one theme to many contacts (SelectContactActivity, multi-choice), and its rules. */
@RunWith(RobolectricTestRunner.class)
public class SelectContactActivityTest {
    private Application app;
    private ThemeItem theme;
    /**
     * These are the ids ContactsProvider.add returns. They are used as ints to build ContactInfo
     * and as strings to look up stored links.
     */
    private long alice, bob, zhang;

    @Before
    public void setUp() {
        app = ContactsTestKit.setUp();
        theme = ContactsTestKit.storeTheme("1001", "Stars");
        // The contacts are added out of display order, so the order asserted later comes from the
        // screen's own sorting.
        bob = ContactsProvider.add(app, "Bob", null, "555-0102");
        alice = ContactsProvider.add(app, "alice", null, "555-0101");
        zhang = ContactsProvider.add(app, "张三", null, "555-0103");
    }

    private SelectContactActivity open() throws InterruptedException {
        Bundle bundle = new Bundle();
        // The activity reads the theme from a Bundle nested under the "bundle" extra, not from a
        // top-level extra.
        bundle.putParcelable("themeItem", theme);
        SelectContactActivity a = Robolectric.buildActivity(SelectContactActivity.class,
                new Intent(app, SelectContactActivity.class).putExtra("bundle", bundle)).setup().get();
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        // Rows load off the main thread, and waiting for a count of 3 keeps tests from touching a
        // row that does not exist yet.
        ContactsTestKit.waitFor(() -> rv.getAdapter().getItemCount() == 3);
        return a;
    }

    @Test
    public void checkedContactsGetTheThemeAndUncheckedOnesLoseIt() throws Exception {
        // Bob is linked before the screen opens, so his checked box must come from the stored
        // link.
        ContactHelper.setThemeToContact(ContactUtils.getContactInfoById(app, (int) bob), "1001");
        SelectContactActivity a = open();
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        // sorted by name: alice, Bob, 张三; Bob's stored link shows checked
        assertEquals("alice", ((TextView) ContactsTestKit.row(rv, 0).findViewById(R.id.contactName)).getText().toString());
        assertTrue(((CheckBox) ContactsTestKit.row(rv, 1).findViewById(R.id.contactCheckbox)).isChecked());
        // Row 0 checks alice and row 1 unchecks Bob. The set button then gives alice 1001, removes
        // Bob's link and leaves zhang without one.
        ContactsTestKit.row(rv, 0).performClick();
        ContactsTestKit.row(rv, 1).performClick();
        a.findViewById(R.id.setButton).performClick();
        assertEquals("1001", ContactHelper.getItemByContactId(String.valueOf(alice)).getTheme_id());
        assertNull(ContactHelper.getItemByContactId(String.valueOf(bob)));
        assertNull(ContactHelper.getItemByContactId(String.valueOf(zhang)));
        // alice, just given the theme, is unchecked and set again
        ContactsTestKit.row(rv, 0).performClick();
        a.findViewById(R.id.setButton).performClick();
        assertNull(ContactHelper.getItemByContactId(String.valueOf(alice)));
    }

    @Test
    public void backFromASearchAfterPickingTheSameFilterShowsAllContactsAgain() throws Exception {
        SelectContactActivity a = open();
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        // The popup is shown by the filter view and read back as the application's latest popup
        // window.
        a.findViewById(R.id.filterView).performClick();
        PopupWindow filters = shadowOf(app).getLatestPopupWindow();
        filters.getContentView().findViewById(R.id.filterAllView).performClick();
        ((TextView) a.findViewById(R.id.searchView)).setText("ALI");
        assertEquals(1, ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) rv.getAdapter()).getData().size());
        // Back while a search is showing restores all three contacts instead of leaving the
        // screen.
        a.onBackPressed();
        assertEquals(3, ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) rv.getAdapter()).getData().size());
    }

    @Test
    public void rowsCarryLetterSectionsAndSearchFindsNameNumberAndPinyin() throws Exception {
        SelectContactActivity a = open();
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        // Each section letter is the name's first letter in upper case. For "张三" at row 2 it is
        // "Z", taken from its pinyin.
        assertEquals("A", ((TextView) ContactsTestKit.row(rv, 0).findViewById(R.id.contactPhotoText)).getText().toString());
        assertEquals("Z", ((TextView) ContactsTestKit.row(rv, 2).findViewById(R.id.contactPhotoText)).getText().toString());
        TextView search = a.findViewById(R.id.searchView);
        // Each pair is a query and the name it must find: one by name in another case, one by part
        // of a number and one by pinyin.
        String[][] cases = {{"ALI", "alice"}, {"0102", "Bob"}, {"zhang", "张三"}};
        for (String[] c : cases) {
            search.setText(c[0]);
            // The data holds one contact while the match sits at position 1, because the header
            // row is not part of the data.
            assertEquals(1, ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) rv.getAdapter()).getData().size());
            // position 0 is the result count header
            assertEquals(c[1], ((TextView) ContactsTestKit.row(rv, 1).findViewById(R.id.contactName)).getText().toString());
        }
        search.setText("nobody");
        // A query with no match hides the list altogether.
        assertFalse(rv.isShown());
    }
}
