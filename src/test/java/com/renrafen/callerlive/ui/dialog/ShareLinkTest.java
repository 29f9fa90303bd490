/*
 * Shares a theme in two ways and reads the text from the intent wrapped inside the chooser. The
 * store case runs MainActivity against the theme server from setUp. It downloads and applies the
 * second item, then shares from the guide dialog that opens. The link must start with the success
 * message, the server base and "s/", and must have more after it. The own-video case opens a file
 * clip in PreviewActivity and shares it from its share button.
 */
package com.renrafen.callerlive.ui.dialog;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renrafen.callerlive.StoreTestSupport;
import com.renrafen.callerlive.lite.R;
import com.renrafen.callerlive.ui.MainActivity;
import com.renrafen.callerlive.ui.activity.PreviewActivity;
import com.renrafen.callerlive.ui.adapter.ThemeAdapter;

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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J20: sharing a store theme sends the theme server's link; a theme of the user's own, the plain message. */
@RunWith(RobolectricTestRunner.class)
public class ShareLinkTest {

    /**
     * The server base URL returned by startStore, used to build the expected link prefix.
     */
    private String base;

    @Before
    public void setUp() throws Exception {
        base = StoreTestSupport.startStore();
    }

    @After
    public void tearDown() {
        ThemeServer.stop();
    }

    @Test
    public void storeThemeSharedWithServerLink() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.rv_theme_fragment);
        ThemeAdapter adapter = (ThemeAdapter) list.getAdapter();
        // Page 1 is awaited at twelve items; data index 1 is theme 1001.
        waitUntil("page 1", () -> adapter.getData().size() == 12);
        // Header views shift adapter positions, so data index 1 is offset by the header count to
        // reach its row.
        int position = 1 + adapter.getHeaderLayoutCount(); // 1001
        // download, then apply: the guide opens
        bar(list, position).performClick();
        // getData() leaves out headers, so here the item is read at index 1, not at the adapter
        // position.
        waitUntil("downloaded", () -> adapter.getData().get(1).downloadState == 2);
        bar(list, position).performClick();
        waitUntil("guide", () -> ShadowDialog.getLatestDialog() instanceof SimInCallAndShareGuideDialog);

        ShadowDialog.getLatestDialog().findViewById(R.id.to_share).performClick();
        // peek leaves the intent in place so getNextStartedActivity can take it next.
        waitUntil("share sheet", () -> shadowOf(main).peekNextStartedActivity() != null);
        String text = sharedText(shadowOf(main).getNextStartedActivity());
        String prefix = main.getString(R.string.share_set_success_message) + " " + base + "s/";
        // Only the prefix is fixed; the test requires just that something follows "s/". text is
        // the failure message.
        assertTrue(text, text.startsWith(prefix) && text.length() > prefix.length());
    }

    @Test
    public void ownVideoSharedWithPlainMessage() {
        Intent view = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(StoreTestSupport.deviceClip("own.mp4")), "video/mp4");
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, view).setup().get();
        preview.findViewById(R.id.share).performClick();
        assertEquals(preview.getString(R.string.share_download_message),
                sharedText(shadowOf(preview).getNextStartedActivity()));
    }

    private static View bar(RecyclerView list, int position) {
        return StoreTestSupport.row(list, position).findViewById(R.id.img_store_theme_item_download);
    }

    /**
     * Sharing goes through a chooser. The actual share intent is its EXTRA_INTENT, whose
     * EXTRA_TEXT holds the message.
     */
    private static String sharedText(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
    }
}
