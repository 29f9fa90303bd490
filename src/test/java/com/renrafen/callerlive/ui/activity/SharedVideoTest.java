/*
 * Drives PreviewActivity with a share intent and with view intents to check that a received video
 * becomes a DIY theme item and plays in a VideoFragment. The item is looked up later by the clip's
 * file path. The second test then uses set-as-default, the sound toggle and delete on such an
 * item. setUp registers MediaStoreProvider under its authority and grants permissions before any
 * activity is built. Results produced after setup returns are checked with waitUntil, which polls
 * a labelled condition instead of asserting at once.
 */
package com.renrafen.callerlive.ui.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.renrafen.callerlive.StoreTestSupport;
import com.renrafen.callerlive.bean.ThemeItem;
import com.renrafen.callerlive.db.util.ThemeHelper;
import com.renrafen.callerlive.lite.R;
import com.renrafen.callerlive.ui.MainActivity;
import com.renrafen.callerlive.ui.fragment.VideoFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import hosts.MediaStoreProvider;

import static com.renrafen.callerlive.StoreTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J12: a video shared in from another app becomes a DIY theme and opens in the preview. */
@RunWith(RobolectricTestRunner.class)
public class SharedVideoTest {

    @Before
    public void setUp() {
        // Registering the provider before each test gives the resolver inserts below a provider
        // for the external video URI. Without it, they would have nothing to answer them.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
        // These helpers run before any activity is built, so each activity starts with the
        // permissions and media hosting the tests rely on.
        StoreTestSupport.grantStorageAndCamera();
        StoreTestSupport.pauseFrames();
        StoreTestSupport.hostMedia();
    }

    @Test
    public void sentVideoBecomesDiyThemeInPreview() {
        // The clip's path is what the media row stores in DATA, and it is the key that
        // getDiyItemByPath is later called with.
        File clip = StoreTestSupport.deviceClip("sent.mp4");
        ContentValues video = new ContentValues();
        video.put(MediaStore.Video.Media.DATA, clip.getPath());
        video.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        // The insert hands back a content URI, so the activity has to resolve the file path
        // through the provider rather than receive it directly.
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video);

        // ACTION_SEND carries the video in EXTRA_STREAM, while the view cases below carry it as
        // the intent data.
        Intent send = new Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, uri);
        // setup() takes the activity through create, start and resume. The DIY item is then read
        // without waiting, so it must exist by the time setup returns.
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, send).setup().get();

        ThemeItem diy = ThemeHelper.getDiyItemByPath(clip.getPath());
        assertTrue(diy.isDiy());
        // Both the send path and the view path below are expected to record the same origin value,
        // 5.
        assertEquals(5, diy.getOrigin());
        assertTrue(preview.getFragment() instanceof VideoFragment);
        // Playback counts as started once the mask view is GONE. This is polled because it happens
        // after setup returns.
        waitUntil("playing", () -> preview.findViewById(R.id.maskView).getVisibility() == View.GONE);

        // "open with" through the media provider's content URI
        File opened = StoreTestSupport.deviceClip("opened.mp4");
        // Reusing the same ContentValues overwrites DATA and keeps the MIME type from the first
        // insert.
        video.put(MediaStore.Video.Media.DATA, opened.getPath());
        Uri openedUri = RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video);
        // setDataAndType is needed because setData alone clears the type and setType alone clears
        // the data.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(openedUri, "video/mp4");
        PreviewActivity viewer = Robolectric.buildActivity(PreviewActivity.class, view).setup().get();
        assertEquals(5, ThemeHelper.getDiyItemByPath(opened.getPath()).getOrigin());
        assertTrue(viewer.getFragment() instanceof VideoFragment);
    }

    /** J5 for a DIY theme: sound switch and delete; deleting the default DIY theme makes theme "0" the default. */
    @Test
    public void diyDefaultDeletedFallsBackToBuiltInTheme() {
        // the store tab has put in the built-in theme "0", the default
        Robolectric.buildActivity(MainActivity.class).setup();
        // The built-in theme shows up only after MainActivity has done some work. The test waits
        // for it so there is a default for the DIY theme to take over and later hand back.
        waitUntil("built-in theme", () -> ThemeHelper.isDefault("0"));
        File clip = StoreTestSupport.deviceClip("viewed.mp4");
        // A file-scheme URI this time, so this test takes the path that needs no provider row.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(clip), "video/mp4");
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, view).setup().get();
        ThemeItem diy = ThemeHelper.getDiyItemByPath(clip.getPath());

        preview.findViewById(R.id.set_as_default_tv).performClick();
        // The new default is polled for, so it may be written off the main thread after the click.
        waitUntil("default", () -> ThemeHelper.isDefault(diy.getId()));

        // The flag is read before the click so the test only needs it to flip, whatever its
        // starting value.
        boolean sound = ThemeHelper.getItemFromDb(diy.getId()).isHasSound();
        preview.findViewById(R.id.volumeView).performClick();
        waitUntil("sound switched", () -> ThemeHelper.getItemFromDb(diy.getId()).isHasSound() != sound);

        preview.findViewById(R.id.deleteView).performClick();
        // Delete finishes the preview at once, while the removal of the file and the database row
        // is awaited below.
        assertTrue(preview.isFinishing());
        waitUntil("deleted", () -> !clip.exists() && ThemeHelper.getItemFromDb(diy.getId()) == null);
        // These checks run right after that wait, so the fallback default must be in place no
        // later than the file and row removal.
        assertTrue(ThemeHelper.isDefault("0"));
        assertFalse(ThemeHelper.isDefault(diy.getId()));
        assertNull(ThemeHelper.getDiyItemByPath(clip.getPath()));
    }
}
