/*
 * Robolectric test of ContactTopicActivity, reached from the Mine tab, where Bob and Alice share
 * theme 1001. The title's more action starts the activity, and the activity is then built from
 * that captured intent. It lists both contacts with the theme name. Edit mode shows checkboxes,
 * and checking Bob and tapping delete removes only his link, both in ContactHelper and in the
 * list. The Mine tab, still alive in the same test, then reloads to eight rows with Alice at row
 * 3.
 */
package com.renrafen.callerlive.contacts;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.renrafen.callerlive.callservice.ContactUtils;
import com.renrafen.callerlive.db.util.ContactHelper;
import com.renrafen.callerlive.lite.R;
import com.renrafen.callerlive.ui.MainActivity;
import com.renrafen.callerlive.ui.activity.ContactTopicActivity;
import com.renrafen.callerlive.ui.view.MainBottomTabView;
import com.renrafen.callerlive.utils.BlockDetector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import hosts.ContactsProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J27: the contact-theme list (ContactTopicActivity), opened from the Mine tab's "themes in use" title: list, edit, bulk delete. */
@RunWith(RobolectricTestRunner.class)
public class ContactTopicActivityTest {

    @Test
    public void themesInUseListDeletesTheCheckedContactsLinks() throws Exception {
        Application app = ContactsTestKit.setUp();
        ContactsTestKit.storeTheme("1001", "Stars");
        long bob = ContactsProvider.add(app, "Bob", null, "555-0102");
        long alice = ContactsProvider.add(app, "Alice", null, "555-0101");
        ContactHelper.setThemeToContact(ContactUtils.getContactInfoById(app, (int) bob), "1001");
        ContactHelper.setThemeToContact(ContactUtils.getContactInfoById(app, (int) alice), "1001");
        // The contacts cache is built as a contacts change would build it, before MainActivity
        // starts.
        BlockDetector.createContactsCache(ContactUtils.getAllContacts(app), app);

        ShadowChoreographer.setPaused(true); // the home tab's shake animation repeats forever: frames only on demand
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) ((MainBottomTabView) main.findViewById(R.id.mainBottomTabView)).getTabLayout().getChildAt(0))
                .getChildAt(1).performClick(); // the Mine tab
        ContactsTestKit.waitFor(() -> main.findViewById(R.id.rv_contact_themes) != null
                && ((RecyclerView) main.findViewById(R.id.rv_contact_themes)).getAdapter().getItemCount() > 3);
        // Cleared so the next started activity comes from the title's tap.
        shadowOf(app).clearNextStartedActivities();
        // row 2: the "themes in use" title
        ContactsTestKit.row(main.findViewById(R.id.rv_contact_themes), 2).findViewById(R.id.tv_action_more).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ContactTopicActivity.class.getName(), intent.getComponent().getClassName());

        // Robolectric only records startActivity, so the activity is built here from the captured
        // intent.
        ContactTopicActivity a = Robolectric.buildActivity(ContactTopicActivity.class, intent).setup().get();
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        ContactsTestKit.waitFor(() -> rv.getAdapter().getItemCount() == 2);
        View bobRow = ContactsTestKit.row(rv, 0);
        assertEquals("Bob", ((TextView) bobRow.findViewById(R.id.contact_list_item_name)).getText().toString());
        assertEquals("Stars", ((TextView) bobRow.findViewById(R.id.contact_list_item_using_theme)).getText().toString());

        TextView status = a.findViewById(R.id.statusView);
        status.performClick(); // edit: checkboxes show
        // In edit mode the status view's text switches to the delete label.
        assertEquals(a.getString(R.string.delete), status.getText().toString());
        CheckBox check = ContactsTestKit.row(rv, 0).findViewById(R.id.contact_list_item_checkbox);
        assertEquals(View.VISIBLE, check.getVisibility());
        // Checks Bob's row, which is the only one deleted.
        check.performClick();
        status.performClick(); // delete
        // Links are looked up by the contact id as a string; Bob's is gone and Alice's remains.
        assertNull(ContactHelper.getItemByContactId(String.valueOf(bob)));
        assertNotNull(ContactHelper.getItemByContactId(String.valueOf(alice)));
        // The list shrinks straight after the delete, with no wait needed.
        assertEquals(1, rv.getAdapter().getItemCount());

        // the Mine tab reloads after the delete: only Alice is still in use
        RecyclerView mine = main.findViewById(R.id.rv_contact_themes);
        // The Mine tab reloads asynchronously, so the test waits for eight rows before reading
        // Alice at row 3.
        ContactsTestKit.waitFor(() -> mine.getAdapter().getItemCount() == 8);
        assertEquals("Alice", ((TextView) ContactsTestKit.row(mine, 3).findViewById(R.id.tv_theme_name)).getText().toString());
    }
}
