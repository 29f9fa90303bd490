package com.renrafen.callerlive.ui.activity;

import android.app.Activity;
import android.content.Intent;

import com.renrafen.callerlive.StoreTestSupport;
import com.renrafen.callerlive.bean.ThemeItem;
import com.renrafen.callerlive.db.util.ThemeHelper;
import com.renrafen.callerlive.event.UpdateVideoEditItemEvent;
import com.renrafen.callerlive.lite.R;
import com.renrafen.callerlive.utils.ActivityUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static com.renrafen.callerlive.StoreTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11 CameraVideoPreviewActivity: mute and save a clip as a DIY theme; an unsaved clip is dropped; delete. */
@RunWith(RobolectricTestRunner.class)
public class CameraVideoPreviewTest {

    private final List<Integer> gridEvents = new ArrayList<>();
    private Activity host;

    @Subscribe
    public void onEvent(UpdateVideoEditItemEvent event) {
        gridEvents.add(event.getType());
    }

    @Before
    public void setUp() {
        StoreTestSupport.grantStorageAndCamera();
        StoreTestSupport.hostMedia();
        EventBus.getDefault().register(this);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    private ActivityController<CameraVideoPreviewActivity> open(File clip, boolean local) {
        ThemeItem item = new ThemeItem();
        item.setDiy(true);
        item.setOrigin(1);
        item.setHasSound(true);
        item.setFilePath(clip.getPath());
        ActivityUtil.goCameraVideoPreviewActivity(host, item, local);
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(CameraVideoPreviewActivity.class, intent).setup();
    }

    @Test
    public void mutedClipSavedAsDiyTheme() {
        File clip = StoreTestSupport.deviceClip("take.mp4");
        CameraVideoPreviewActivity preview = open(clip, false).get();
        assertFalse(preview.findViewById(R.id.deleteImageView).isShown());
        preview.findViewById(R.id.volumeImageView).performClick();
        preview.findViewById(R.id.saveImageView).performClick();

        waitUntil("preview", () -> shadowOf(preview).peekNextStartedActivity() != null);
        assertEquals(PreviewActivity.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
        ThemeItem saved = ThemeHelper.getDiyItemByPath(clip.getPath());
        assertTrue(saved.isDiy() && !saved.isHasSound());
        assertEquals(2, (int) gridEvents.get(0));
        assertTrue(preview.isFinishing() && clip.exists());
    }

    @Test
    public void unsavedClipDroppedAndLocalVideoDeleted() {
        File take = StoreTestSupport.deviceClip("dropped.mp4");
        ActivityController<CameraVideoPreviewActivity> unsaved = open(take, false);
        unsaved.get().findViewById(R.id.backView).performClick();
        unsaved.pause().stop().destroy();
        waitUntil("clip dropped", () -> !take.exists());

        File local = StoreTestSupport.deviceClip("album.mp4");
        CameraVideoPreviewActivity preview = open(local, true).get();
        preview.findViewById(R.id.deleteImageView).performClick();
        assertTrue(preview.isFinishing());
        assertEquals(1, (int) gridEvents.get(0));
        assertTrue(local.exists());
    }
}
