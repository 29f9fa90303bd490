/*
 * Robolectric tests that start the theme server through StoreTestSupport, open MainActivity and
 * drive the store's RecyclerView and its ThemeAdapter. They wait on conditions with waitUntil
 * rather than asserting at once, because pages, downloads and database writes finish later. Each
 * test starts the server itself, and some stop it part way to make a request fail. The list and
 * adapter fields are shared state: openStore reassigns them each time the store is opened. The
 * waitUntil lambdas read the fields, so after a second openStore they check the new screen's
 * adapter.
 */
package com.renrafen.callerlive.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renrafen.callerlive.StoreTestSupport;
import com.renrafen.callerlive.bean.ThemeItem;
import com.renrafen.callerlive.db.util.ThemeHelper;
import com.renrafen.callerlive.lite.R;
import com.renrafen.callerlive.ui.MainActivity;
import com.renrafen.callerlive.ui.adapter.ThemeAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;

import themeserver.ThemeServer;

import static com.renrafen.callerlive.StoreTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Rules of the store list (J4): refresh keeps local state, a failed page can be retried, a failed download resumes. */
@RunWith(RobolectricTestRunner.class)
public class StoreRulesTest {

    private RecyclerView list;
    private ThemeAdapter adapter;

    @After
    public void tearDown() {
        // Runs after every test, including those that stopped and restarted the server part way,
        // so no test leaves a server running for the next.
        ThemeServer.stop();
    }

    private void openStore() {
        // setup() takes the activity through create, start and resume, which is what makes the
        // store fragment ask for page 1.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = main.findViewById(R.id.rv_theme_fragment);
        adapter = (ThemeAdapter) list.getAdapter();
    }

    @Test
    public void refreshKeepsLocalDefaultAndFavourite() throws Exception {
        StoreTestSupport.startStore();
        openStore();
        // The 12 rows of page 1 are the built-in theme followed by the first page's themes.
        waitUntil("page 1", () -> adapter.getData().size() == 12);
        // This is the local state the refresh must keep: 1003 becomes the default, and its like
        // flag and a count of 2835 are written to the table.
        ThemeHelper.setAsDefault(ThemeHelper.getItemFromDb("1003"));
        ThemeHelper.updateDownloadsFieldById("1003", true, "2835");

        openStore(); // the store opened again fetches page 1 again
        waitUntil("page 1 again", () -> adapter.getData().size() == 12);
        // Index 3 is 1003 because index 0 is the built-in theme "0" and 1001 to 1003 follow it.
        ThemeItem item = adapter.getData().get(3);
        assertEquals("1003", item.getId());
        // The fresh server row must take its default and favourite flags from the table, not
        // overwrite them with the server's.
        assertTrue(item.isDefault() && item.isFavorited() && ThemeHelper.isDefault("1003"));
        assertEquals("2835", ThemeHelper.getItemFromDb("1003").getDownloads());
    }

    @Test
    public void failedPageIsRetriedFromTheFooter() throws Exception {
        StoreTestSupport.startStore();
        // Stopping right after the start makes the first page request fail.
        ThemeServer.stop();
        openStore();
        waitUntil("load failed", () -> footer(R.id.load_more_load_fail_view));
        assertEquals(1, adapter.getData().size()); // the built-in theme only

        // The server is back before the tap, so the retried request can succeed.
        StoreTestSupport.startStore();
        ((View) list.findViewById(R.id.load_more_load_fail_view).getParent()).performClick();
        // the built-in theme alone does not count as a shown page: the retry asks for page 1
        waitUntil("retried", () -> adapter.getData().size() > 1);
        assertEquals("1001", adapter.getData().get(1).getId());
    }

    @Test
    public void failedDownloadResumes() throws Exception {
        StoreTestSupport.startStore();
        // Keeps the port named by the app's API address, so the server can come back on the
        // address the running app already holds.
        int port = URI.create(System.getProperty("callerlive.api")).getPort();
        openStore();
        waitUntil("page 1", () -> adapter.getData().size() == 12);
        ThemeServer.stop();
        // Adapter positions count header views and data indexes do not, so data index 1 (theme
        // 1001) is shifted by the header count.
        int position = 1 + adapter.getHeaderLayoutCount(); // 1001
        bar(position).performClick();
        // In this test 4 is the state after a failed download and 2 the state after a finished
        // one, both on the row and in the table.
        waitUntil("failed", () -> adapter.getData().get(1).downloadState == 4);
        assertEquals(4, (int) ThemeHelper.getItemFromDb("1001").downloadState);

        ThemeServer.start(port); // the same address the app already uses
        bar(position).performClick();
        waitUntil("resumed", () -> adapter.getData().get(1).downloadState == 2);
        assertEquals(2, (int) ThemeHelper.getItemFromDb("1001").downloadState);
    }

    private View bar(int position) {
        return StoreTestSupport.row(list, position).findViewById(R.id.img_store_theme_item_download);
    }

    private boolean footer(int id) {
        // findViewById only finds views that are bound, so the list is first scrolled to the last
        // position, where the footer sits.
        list.scrollToPosition(adapter.getItemCount() - 1);
        View view = list.findViewById(id);
        return view != null && view.getVisibility() == View.VISIBLE;
    }
}
