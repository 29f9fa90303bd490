/*
 * Gives the contacts tests one shared set-up path. setUp grants contact and phone-state
 * permissions and registers ContactsProvider under its authority, and it must run before any
 * contact is added. storeTheme writes a theme row and reads it back by id. waitFor and row let a
 * test wait for background loading and then reach laid-out list rows.
 */
package com.renrafen.callerlive.contacts;

import com.renrafen.callerlive.StoreTestSupport;
import android.Manifest;
import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renrafen.callerlive.bean.ThemeItem;
import com.renrafen.callerlive.db.util.ThemeHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import hosts.ContactsProvider;

import static org.robolectric.Shadows.shadowOf;

/** Shared set-up for the contacts tests: the provider stand-in, permissions, a stored theme, waiting for Rx work. */
final class ContactsTestKit {
    private ContactsTestKit() {
    }

    static Application setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE);
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsProvider.AUTHORITY);
        return app;
    }

    static ThemeItem storeTheme(String id, String name) {
        ThemeItem item = new ThemeItem();
        item.setId(id);
        item.setName(name);
        // The method returns what getItemFromDb reads back for the id, not the object it built, so
        // callers see the row as the database holds it.
        ThemeHelper.insert(item.toEntity());
        return ThemeHelper.getItemFromDb(id);
    }

    /** Runs the main looper until the condition holds (the app's Rx work runs on real threads), at most 60 s. */
    static void waitFor(BooleanSupplier condition) {
        StoreTestSupport.waitUntil("the condition", 60_000, condition);
        StoreTestSupport.step();
    }

    /** Lays the list out so its rows exist, and returns the row view at an adapter position. */
    static View row(RecyclerView rv, int position) {
        // The list gets an exact 1080 by 20000 size so every row of a short list is laid out.
        // findViewHolderForAdapterPosition finds only laid-out rows, and for any other position
        // reading itemView would throw.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }
}
