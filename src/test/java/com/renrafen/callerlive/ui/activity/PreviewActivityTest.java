/*
 * Robolectric test of the theme preview reached from the store list. setUp starts a local theme
 * server through StoreTestSupport and keeps its base address; tearDown stops it again. The test
 * waits for the first page of 12 themes in MainActivity, then opens theme 1002, which has not been
 * downloaded yet. It waits for the download and playback, sets the theme as default, toggles the
 * like, checks the share link and the full-screen tap, and then compares what back shows after a
 * first and a second preview. openFromStore finds a theme's adapter position, scrolls to it,
 * clicks it, and builds PreviewActivity from the intent MainActivity starts.
 */
package com.renrafen.callerlive.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.renrafen.callerlive.StoreTestSupport;
import com.renrafen.callerlive.bean.ThemeItem;
import com.renrafen.callerlive.db.util.ThemeHelper;
import com.renrafen.callerlive.lite.R;
import com.renrafen.callerlive.ui.MainActivity;
import com.renrafen.callerlive.ui.adapter.ThemeAdapter;
import com.renrafen.callerlive.ui.dialog.SimInCallAndShareGuideDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import themeserver.ThemeServer;

import static com.renrafen.callerlive.StoreTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J5: a store theme's preview downloads and plays it, sets it as default, likes, shares, goes full screen. */
@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {

    /**
     * The server's base address; the share link is checked against it.
     */
    private String base;

    @Before
    public void setUp() throws Exception {
        base = StoreTestSupport.startStore();
        StoreTestSupport.resetClickCounter();
    }

    @After
    public void tearDown() {
        ThemeServer.stop();
    }

    @Test
    public void storeThemePreviewDownloadsPlaysAndSetsDefault() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.rv_theme_fragment);
        ThemeAdapter adapter = (ThemeAdapter) list.getAdapter();
        // The first page is loaded from the server later, so the test waits until the adapter
        // holds 12 items.
        waitUntil("page 1", () -> adapter.getData().size() == 12);

        PreviewActivity preview = openFromStore(main, list, "1002"); // not downloaded yet
        // Download state 2 together with a GONE mask view is taken as downloaded and playing.
        waitUntil("downloaded and playing", () -> ThemeHelper.getItemFromDb("1002").downloadState == 2
                && preview.findViewById(R.id.maskView).getVisibility() == View.GONE);

        preview.findViewById(R.id.set_as_default_tv).performClick();
        TextView setDefault = preview.findViewById(R.id.set_as_default_tv);
        waitUntil("set as default", () -> setDefault.getText().toString()
                .equals(preview.getString(R.string.preview_set_default_success)));
        assertTrue(ThemeHelper.isDefault("1002"));

        View like = preview.findViewById(R.id.alb_favorite);
        like.performClick();
        assertTrue(ThemeHelper.getItemFromDb("1002").isFavorited());
        // After the like, the stored download count must read "2918".
        assertEquals("2918", ThemeHelper.getItemFromDb("1002").getDownloads());
        like.performClick();
        assertFalse(ThemeHelper.getItemFromDb("1002").isFavorited());

        preview.findViewById(R.id.share).performClick();
        waitUntil("share sheet", () -> shadowOf(preview).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(preview).getNextStartedActivity();
        String text = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        // Only the text after the last '/' in the shared text is left open, so the link must end
        // in base + "s/" plus that segment, whatever the theme id is.
        assertTrue(text, text.endsWith(" " + base + "s/" + text.substring(text.lastIndexOf('/') + 1)));

        // a tap on the picture slides the controls away
        View actions = preview.findViewById(R.id.preview_action);
        long now = SystemClock.uptimeMillis();
        // The tap lands in the middle of the controls' width and a third of the way down their
        // height.
        float x = actions.getWidth() / 2f;
        float y = actions.getHeight() / 3f;
        actions.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        actions.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        waitUntil("full screen", () -> preview.findViewById(R.id.topLogicView).getVisibility() == View.GONE);

        // back from the first theme: no ad; from the second: the cached interstitial
        int dialogs = ShadowDialog.getShownDialogs().size();
        preview.onBackPressed();
        assertTrue(preview.isFinishing());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        PreviewActivity second = openFromStore(main, list, "1003");
        second.onBackPressed();
        // Back from the second preview adds exactly one dialog, and it must be the ad, not the
        // share guide.
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing() && !(ad instanceof SimInCallAndShareGuideDialog));
    }

    private PreviewActivity openFromStore(MainActivity main, RecyclerView list, String id) {
        ThemeAdapter adapter = (ThemeAdapter) list.getAdapter();
        int index = 0;
        // Searches the adapter data for the id; an id that is not there runs past the end and
        // throws.
        while (!adapter.getData().get(index).getId().equals(id)) {
            index++;
        }
        // Header rows come before the data, so the header count is added: data index 1 with one
        // header gives position 2.
        int position = index + adapter.getHeaderLayoutCount();
        list.scrollToPosition(position);
        // The view holder exists only after the scroll has laid the row out, so the test waits for
        // it before clicking.
        waitUntil("row " + id, () -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
    }
}
