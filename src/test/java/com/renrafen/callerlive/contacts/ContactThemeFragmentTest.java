/*
 * Robolectric test of the Mine tab in MainActivity, using native graphics so the PNG photo decodes
 * to real pixels. The setup stores two themes and adds Bob, linked to theme 1001, and Alice, who
 * has a red photo, then builds the contacts cache. After the tab opens, the test compares the
 * list's titles and names and checks that the centre pixel of Alice's avatar is red. Taps on Bob's
 * card and on the all-contacts button are checked through the intents they start. Two reloads
 * through UpdateMineEvent then follow a new link and a deleted contact. texts reads the visible
 * text of every row in adapter order.
 */
package com.renrafen.callerlive.contacts;

import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrafen.callerlive.bean.ContactInfo;
import com.renrafen.callerlive.bean.ThemeItem;
import com.renrafen.callerlive.callservice.ContactUtils;
import com.renrafen.callerlive.db.util.ContactHelper;
import com.renrafen.callerlive.event.UpdateMineEvent;
import com.renrafen.callerlive.lite.R;
import com.renrafen.callerlive.ui.MainActivity;
import com.renrafen.callerlive.ui.activity.PreviewActivity;
import com.renrafen.callerlive.ui.activity.SelectContactActivity;
import com.renrafen.callerlive.ui.view.MainBottomTabView;
import com.renrafen.callerlive.utils.BlockDetector;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import hosts.ContactsProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J7: the Mine tab (ContactThemeFragment) lists the default theme, the contacts using a theme and contacts with photos. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactThemeFragmentTest {

    /**
     * Lays out each adapter position through row, then takes tv_theme_name, else tv_title_in_mine.
     * Rows with neither are skipped, which is why seven rows yield four texts.
     */
    private static List<String> texts(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View row = ContactsTestKit.row(rv, i);
            TextView t = row.findViewById(R.id.tv_theme_name);
            if (t == null) t = row.findViewById(R.id.tv_title_in_mine);
            if (t != null) out.add(t.getText().toString());
        }
        return out;
    }

    @Test
    public void mineTabShowsThemedAndPhotoContactsAndOpensTheirPreview() throws Exception {
        Application app = ContactsTestKit.setUp();
        ContactsTestKit.storeTheme(ThemeItem.DEFAULT_THEME_ID, ThemeItem.DEFAULT_THEME_NAME);
        ContactsTestKit.storeTheme("1001", "Stars");
        // The returned contact ids are what the preview intents are compared against later.
        long bob = ContactsProvider.add(app, "Bob", null, "555-0102");
        Bitmap red = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        // PNG at quality 100 is lossless, so the decoded centre pixel must equal Color.RED
        // exactly.
        red.compress(Bitmap.CompressFormat.PNG, 100, photo);
        long alice = ContactsProvider.add(app, "Alice", photo.toByteArray(), "555-0101");
        ContactHelper.setThemeToContact(ContactUtils.getContactInfoById(app, (int) bob), "1001");
        BlockDetector.createContactsCache(ContactUtils.getAllContacts(app), app); // as DBUpdateService does on a contacts change

        ShadowChoreographer.setPaused(true); // the home tab's shake animation repeats forever: frames only on demand
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) ((MainBottomTabView) main.findViewById(R.id.mainBottomTabView)).getTabLayout().getChildAt(0))
                .getChildAt(1).performClick(); // the Mine tab
        // The wait is for all seven rows, not just the view, because the adapter fills after the
        // tab is shown.
        ContactsTestKit.waitFor(() -> main.findViewById(R.id.rv_contact_themes) != null
                && ((RecyclerView) main.findViewById(R.id.rv_contact_themes)).getAdapter().getItemCount() == 7);
        RecyclerView rv = main.findViewById(R.id.rv_contact_themes);
        String using = app.getString(R.string.title_using_themes), forContacts = app.getString(R.string.title_theme_for_contacts);
        // Expected order: the in-use title, Bob, the for-contacts title, then Alice's card.
        assertEquals(Arrays.asList(using, "Bob", forContacts, "Alice"), texts(rv));
        // Alice's photo is drawn in her card's avatar
        ContactsTestKit.waitFor(() -> {
            // Row 5 is Alice's card. The image loads asynchronously, so the check is polled until
            // the bitmap appears.
            Drawable d = ((ImageView) ContactsTestKit.row(rv, 5).findViewById(R.id.iv_caller_avatar)).getDrawable();
            Bitmap shown = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
            return shown != null && shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2) == Color.RED;
        });

        ShadowApplication shadowApp = shadowOf(app);
        // Cleared so the next started activity is the one the tap causes.
        shadowApp.clearNextStartedActivities();
        ContactsTestKit.row(rv, 3).performClick(); // Bob's card
        Intent preview = shadowApp.getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        Bundle b = preview.getBundleExtra("bundle");
        // The class loader must be set before getParcelable so ContactInfo and ThemeItem can be
        // rebuilt from the bundle.
        b.setClassLoader(ContactInfo.class.getClassLoader());
        assertEquals(bob, ((ContactInfo) b.getParcelable("contactInfo")).getContactID());
        assertEquals("1001", ((ThemeItem) b.getParcelable("themeItem")).getId());
        assertTrue(b.getBoolean("from_mine"));

        ContactsTestKit.row(rv, 6).findViewById(R.id.tv_all_contacts).performClick();
        Intent pick = shadowApp.getNextStartedActivity();
        assertEquals(SelectContactActivity.class.getName(), pick.getComponent().getClassName());
        // A default of true means a missing key fails the assert too.
        assertFalse(pick.getBundleExtra("bundle").getBoolean("isContactMultiChoice", true));
        SelectContactActivity picker = Robolectric.buildActivity(SelectContactActivity.class, pick).setup().get();
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        // Both phone contacts, Alice and Bob, are listed in the picker.
        ContactsTestKit.waitFor(() -> list.getAdapter().getItemCount() == 2);
        ContactsTestKit.row(list, 0).performClick(); // Alice
        b = shadowApp.getNextStartedActivity().getBundleExtra("bundle");
        b.setClassLoader(ContactInfo.class.getClassLoader());
        assertEquals(alice, ((ContactInfo) b.getParcelable("contactInfo")).getContactID());

        // a link written elsewhere (e.g. J6) reaches the tab through UpdateMineEvent
        ContactHelper.setThemeToContact(ContactUtils.getContactInfoById(app, (int) alice), "1001");
        // A null-payload event triggers a reload. Eight rows now come back, with Alice added after
        // Bob in the in-use section.
        EventBus.getDefault().post(new UpdateMineEvent(null));
        ContactsTestKit.waitFor(() -> rv.getAdapter().getItemCount() == 8);
        assertEquals(Arrays.asList(using, "Bob", "Alice", forContacts, "Alice"), texts(rv));

        // Alice deleted from the phone's contacts drops out of the reloaded tab
        app.getContentResolver().delete(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, alice), null, null);
        // The cache is rebuilt as it was before the tab opened, so the reload no longer sees
        // Alice.
        BlockDetector.createContactsCache(ContactUtils.getAllContacts(app), app);
        EventBus.getDefault().post(new UpdateMineEvent(null));
        ContactsTestKit.waitFor(() -> rv.getAdapter().getItemCount() == 7);
        // Back to seven rows; the card after the for-contacts title now shows Bob, since Alice is
        // gone.
        assertEquals(Arrays.asList(using, "Bob", forContacts, "Bob"), texts(rv));
    }
}
