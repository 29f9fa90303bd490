/*
 * Robolectric tests of the store tab in MainActivity against the theme server, which setUp starts
 * and tearDown stops around each test. The first test walks the whole flow: page 1, paging to the
 * end, a like, a download, then setting the theme as default. The second checks that paging still
 * reaches the end after a default-change event that names no theme. The helper item finds a theme
 * by id in the adapter's data, and row turns that data index into the row's view, adding the
 * header count.
 */
package com.renrafen.callerlive.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renrafen.callerlive.StoreTestSupport;
import com.renrafen.callerlive.bean.ThemeItem;
import com.renrafen.callerlive.db.util.ThemeHelper;
import com.renrafen.callerlive.event.UpdateDefaultThemeEvent;
import com.renrafen.callerlive.lite.R;
import com.renrafen.callerlive.ui.MainActivity;
import com.renrafen.callerlive.ui.adapter.ThemeAdapter;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import themeserver.ThemeServer;

import static com.renrafen.callerlive.StoreTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J4: the store tab lists, pages, likes, downloads and applies themes from the theme server. */
@RunWith(RobolectricTestRunner.class)
public class ThemeFragmentTest {

    private RecyclerView list;
    private ThemeAdapter adapter;

    @Before
    public void setUp() throws Exception {
        StoreTestSupport.startStore();
    }

    @After
    public void tearDown() {
        ThemeServer.stop();
    }

    @Test
    public void storeListsLikesDownloadsAndApplies() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = main.findViewById(R.id.rv_theme_fragment);
        adapter = (ThemeAdapter) list.getAdapter();
        // page 1: the built-in theme and 11 of 12 (the particle theme 1007 is dropped)
        waitUntil("page 1", () -> adapter.getData().size() == 12);
        // Index 0 is always the built-in theme, with id "0".
        assertEquals("0", adapter.getData().get(0).getId());

        // scrolling to the footer loads pages 2 and 3 (6 themes, the last) and then ends
        loadAllPages();
        // 29 is the 12 rows of page 1 plus 17 from pages 2 and 3. The last of those, 1030, sits at
        // index 28.
        assertEquals(29, adapter.getData().size());
        assertEquals("1030", adapter.getData().get(28).getId());

        // row() needs a bound view holder, so the list is scrolled back to the top, where 1001 is.
        list.scrollToPosition(0);
        StoreTestSupport.step();
        // like: the counter goes up by one and is stored
        row("1001").findViewById(R.id.alb_favorite_area).performClick();
        // The displayed count goes from the served 3000 to 3001 as soon as the like is tapped.
        assertEquals("3001", ((TextView) row("1001").findViewById(R.id.downloads)).getText().toString());
        // The table is written later than the text, so this step waits rather than asserting at
        // once.
        waitUntil("like stored", () -> "3001".equals(ThemeHelper.getItemFromDb("1001").getDownloads()));

        // download bar: the file comes from the server, the row becomes downloaded
        row("1001").findViewById(R.id.img_store_theme_item_download).performClick();
        waitUntil("downloaded", () -> item("1001").downloadState == 2);
        ThemeItem stored = ThemeHelper.getItemFromDb("1001");
        assertEquals(2, (int) stored.downloadState);
        // The download must have written a non-empty file at the path stored for the theme.
        assertTrue(new File(stored.getFilePath()).length() > 0);

        // second tap on the bar sets it as the default; the floating player moves onto it
        row("1001").findViewById(R.id.img_store_theme_item_download).performClick();
        waitUntil("default", () -> ThemeHelper.isDefault("1001") && item("1001").isDefault());
        // Only one theme is default: the built-in theme "0" loses the flag when 1001 takes it.
        assertEquals(false, ThemeHelper.isDefault("0"));
        waitUntil("floating preview", () -> main.findViewById(R.id.playerView).getVisibility() == View.VISIBLE);
    }

    @Test
    public void pagesAfterADefaultChangeWithoutItemsAreListed() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = main.findViewById(R.id.rv_theme_fragment);
        adapter = (ThemeAdapter) list.getAdapter();
        waitUntil("page 1", () -> adapter.getData().size() == 12);
        // a default change that names no theme: the list is reread from the table
        EventBus.getDefault().post(new UpdateDefaultThemeEvent(null, null));
        loadAllPages();
        // The same 29 rows as in the full walk show that rereading the table neither drops nor
        // repeats pages.
        assertEquals(29, adapter.getData().size());
    }

    private void loadAllPages() {
        // The scroll is inside the polled condition because each loaded page lengthens the list,
        // so the footer has to be brought into view again on every try.
        waitUntil("last page", () -> {
            list.scrollToPosition(adapter.getItemCount() - 1);
            View end = list.findViewById(R.id.load_more_load_end_view);
            return end != null && end.getVisibility() == View.VISIBLE;
        });
    }

    private ThemeItem item(String id) {
        for (ThemeItem t : adapter.getData()) {
            if (t.getId().equals(id)) {
                return t;
            }
        }
        // A missing id fails the test with that id, rather than returning null.
        throw new AssertionError("no item " + id);
    }

    private View row(String id) {
        int position = adapter.getData().indexOf(item(id)) + adapter.getHeaderLayoutCount();
        // findViewHolderForAdapterPosition gives null for a position that is not bound, so callers
        // keep the row on screen first.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
