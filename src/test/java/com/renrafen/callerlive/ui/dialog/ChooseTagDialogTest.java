/*
 * Covers number tagging in two ways. One goes through the end-call screen's tag dialog, with the
 * result checked both in ContactNumberTagHelper and in the theme server's records. The other calls
 * ContactNumberTagUtil directly to check that a new tag replaces the old one. setUp resets call
 * state with freshCallState and starts the theme server, keeping its base URL for reading records;
 * tearDown stops it. Writes finish in the background, so results are awaited with waitUntil.
 */
package com.renrafen.callerlive.ui.dialog;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.renrafen.callerlive.StoreTestSupport;
import com.renrafen.callerlive.callservice.CallHandler;
import com.renrafen.callerlive.db.bean.ContactNumberTagEntity;
import com.renrafen.callerlive.db.util.ContactNumberTagHelper;
import com.renrafen.callerlive.db.util.ContactNumberTagUtil;
import com.renrafen.callerlive.lite.R;
import com.renrafen.callerlive.ui.activity.EndCallActivity;
import com.renrafen.callerlive.utils.LastCallManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import themeserver.ThemeServer;

import static com.renrafen.callerlive.CallTestSupport.freshCallState;
import static com.renrafen.callerlive.CallTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J18: tagging a number, kept locally and reported to the server. */
@RunWith(RobolectricTestRunner.class)
public class ChooseTagDialogTest {

    private Application app;
    /**
     * records() appends "records" directly to this base URL, so the base must end with a path
     * separator.
     */
    private String server;

    @Before
    public void setUp() throws Exception {
        app = freshCallState();
        server = StoreTestSupport.startThemeServer();
    }

    @After
    public void tearDown() {
        ThemeServer.stop();
    }

    @Test
    public void theAfterCallTagIsSavedAndUploaded() throws Exception {
        // The last call is recorded with the same number that handleEndCall receives, so the
        // end-call screen and the tag refer to one number.
        LastCallManager.getInstance().setPhoneNumber("5550123");
        LastCallManager.getInstance().setDate(System.currentTimeMillis());
        CallHandler.handleEndCall(app, "5550123");
        // handleEndCall starts EndCallActivity through the application. Its intent is taken from
        // the shadow and used to build the screen.
        Intent endCall = shadowOf(app).getNextStartedActivity();
        EndCallActivity screen = Robolectric.buildActivity(EndCallActivity.class, endCall).setup().get();
        // 600 ms of main-looper time lets the screen run its delayed work before the tag icon is
        // tapped.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);

        screen.findViewById(R.id.iv_tag).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A short idle lets the dialog's list lay out, so position 0 has a view holder. That row
        // is the tag awaited below as "Spam".
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        ((RecyclerView) dialog.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(0).itemView.performClick();
        dialog.findViewById(R.id.confirmView).performClick();

        waitUntil("saved", () -> "Spam".equals(ContactNumberTagHelper.getInstance().getTagByNumber("5550123")));
        // The upload counts as seen once the server's records text contains the number. The tag
        // name is checked after that.
        waitUntil("uploaded", () -> records().contains("5550123"));
        assertTrue(records().contains("Spam"));
    }

    @Test
    public void eachNumberKeepsOneTagAndANewTagReplacesTheOld() {
        List<Boolean> results = new CopyOnWriteArrayList<>();
        String[][] tags = {{"5550123", "Spam"}, {"5550124", "Taxi"}, {"5550123", "Finance"}};
        for (String[] tag : tags) {
            // done is the result count expected after this write. Each write is awaited before the
            // next starts, so the replacement happens last.
            int done = results.size() + 1;
            ContactNumberTagUtil.insertOrReplaceNumberTag(tag[0], tag[1], results::add);
            waitUntil("written", () -> results.size() == done);
        }

        // Every write reports true, including the third one, which replaces the first number's
        // tag.
        assertEquals("[true, true, true]", results.toString());
        assertEquals("Finance", ContactNumberTagHelper.getInstance().getTagByNumber("5550123"));
        assertEquals("Taxi", ContactNumberTagHelper.getInstance().getTagByNumber("5550124"));
        // There are two rows, not three, because the repeated number replaced its row.
        assertEquals(2, ContactNumberTagHelper.getInstance().getAllNumberTagList().size());
        // The in-memory map must agree with the database after the replacement.
        ContactNumberTagEntity cached = ContactNumberTagUtil.getAllNumberTagMap().get("5550123");
        assertEquals("Finance", cached.getPhone_number_tag());
    }

    private String records() {
        // The \A delimiter matches only at the start of input, so next() returns the whole
        // response as one token. Any failure is rethrown as an AssertionError that carries the
        // cause.
        try (InputStream in = new URL(server + "records").openStream()) {
            return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
