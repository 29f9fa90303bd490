/*
 * Tests the preview shown after recording. The test registers itself on the default EventBus to
 * collect UpdateVideoEditItemEvent posts. Before each test it writes a small clip file into the
 * app's external files folder. It opens the activity with a ThemeItem pointing at that file and a
 * flag saying whether the file is local. The checks read ThemeHelper's DIY list, the collected
 * events, the next started activity and whether the file still exists after destroy.
 */
package com.renrafen.callerlive.diy;

import android.app.Application;
import android.content.Intent;

import com.renrafen.callerlive.bean.ThemeItem;
import com.renrafen.callerlive.db.util.ThemeHelper;
import com.renrafen.callerlive.event.UpdateVideoEditItemEvent;
import com.renrafen.callerlive.lite.R;
import com.renrafen.callerlive.ui.activity.CameraVideoPreviewActivity;
import com.renrafen.callerlive.ui.activity.PreviewActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J11: CameraVideoPreviewActivity's mute, save and delete. Nothing in the app starts it, so it is opened with the
 * extras it reads ("themeItem", IS_LOCAL_VIDEO_FILE).
 */
@RunWith(RobolectricTestRunner.class)
public class CameraVideoPreviewActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * EventBus delivers to onEvent on whatever thread posts, so the list must take adds from other
     * threads while the test reads it.
     */
    private final List<UpdateVideoEditItemEvent> events = new CopyOnWriteArrayList<>();
    private File clip;

    @Before
    public void setUp() throws Exception {
        EventBus.getDefault().register(this);
        // Each test writes the same file name again, so the file is present when the activity
        // opens.
        clip = new File(app.getExternalFilesDir(null), "vid_1.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            // Only the file's presence and path matter to the assertions. These eight bytes just
            // make it non-empty.
            out.write(new byte[]{0, 0, 0, 8, 'f', 'r', 'e', 'e'});
        }
    }

    @After
    public void tearDown() {
        // Unregistering stops this instance from receiving events once its test is over. The next
        // test registers a new instance.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(UpdateVideoEditItemEvent event) {
        events.add(event);
    }

    @Test
    public void mutedClipIsSavedAsDiyThemeAndPreviewed() throws Exception {
        ActivityController<CameraVideoPreviewActivity> controller = open(false, true);
        CameraVideoPreviewActivity a = controller.get();
        // For a clip that is not a local file, the delete button is hidden.
        assertFalse(a.findViewById(R.id.deleteImageView).isShown());
        a.findViewById(R.id.volumeImageView).performClick(); // mute
        a.findViewById(R.id.saveImageView).performClick();

        Intent preview = DiyTestKit.waitForStartedActivity(app);
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        List<ThemeItem> diy = ThemeHelper.getDiyItems();
        assertEquals(1, diy.size());
        assertEquals(clip.getAbsolutePath(), diy.get(0).getFilePath());
        assertFalse(diy.get(0).isHasSound());
        // Saving posts an event of type 2. Deleting, in the next test, posts type 1 with no theme
        // item.
        assertEquals(2, events.get(0).getType());
        assertTrue(a.isFinishing());
        assertEquals(app.getString(R.string.video_save_success), ShadowToast.getTextOfLatestToast());
        controller.destroy();
        // Waiting out a background delete shows that a saved clip is kept after the activity is
        // destroyed.
        Thread.sleep(100); // an unsaved recorded clip would be deleted on a thread of its own
        assertTrue(clip.exists());
    }

    @Test
    public void localClipIsDeletedThroughTheEditListEvent() {
        CameraVideoPreviewActivity a = open(true, true).get();
        a.findViewById(R.id.deleteImageView).performClick();
        assertEquals(1, events.size());
        assertEquals(1, events.get(0).getType());
        assertNull(events.get(0).getThemeItem());
        assertTrue(a.isFinishing());
        // Deleting a local file saves no DIY theme.
        assertTrue(ThemeHelper.getDiyItems().isEmpty());
    }

    @Test
    public void aClipThatCannotBeSavedShowsTheFailureStaysAndIsDeletedWhenLeft() {
        // With diy false the save fails. The failure toast appears asynchronously, the screen
        // stays with the save button enabled, and the clip is deleted on its own thread after
        // destroy.
        ActivityController<CameraVideoPreviewActivity> controller = open(false, false); // not marked DIY: no save
        CameraVideoPreviewActivity a = controller.get();
        a.findViewById(R.id.saveImageView).performClick();
        DiyTestKit.waitFor(() -> app.getString(R.string.video_save_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        assertTrue(a.findViewById(R.id.saveImageView).isEnabled());
        controller.destroy();
        DiyTestKit.waitFor(() -> !clip.exists());
    }

    private ActivityController<CameraVideoPreviewActivity> open(boolean localFile, boolean diy) {
        ThemeItem item = new ThemeItem();
        item.setName("DIY");
        item.setDiy(diy);
        // hasSound starts true, so the mute click in the first test is what turns it false in the
        // stored theme.
        item.setOrigin(1);
        item.setHasSound(true);
        item.setFilePath(clip.getAbsolutePath());
        Intent intent = new Intent(app, CameraVideoPreviewActivity.class)
                .putExtra("themeItem", item)
                .putExtra(CameraVideoPreviewActivity.EXTRA_THEME_ITEM_IS_LOCAL_VIDEO_FILE, localFile);
        return Robolectric.buildActivity(CameraVideoPreviewActivity.class, intent).setup();
    }
}
