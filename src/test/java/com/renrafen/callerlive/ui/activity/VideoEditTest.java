package com.renrafen.callerlive.ui.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.renrafen.callerlive.StoreTestSupport;
import com.renrafen.callerlive.bean.ThemeItem;
import com.renrafen.callerlive.db.util.ThemeHelper;
import com.renrafen.callerlive.lite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.List;

import hosts.MediaStoreProvider;

import static com.renrafen.callerlive.StoreTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J11 "select file": the DIY themes, then the device's videos of 3-30 s, newest first; a tap
 * previews one, and the preview's delete and set-as-default update the grid.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoEditTest {

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
        StoreTestSupport.grantStorageAndCamera();
        StoreTestSupport.pauseFrames();
        StoreTestSupport.hostMedia();
    }

    @Test
    public void gridOfDiyAndAlbumVideos() {
        File older = deviceVideo("older.mp4", 5000, 1000);
        File newer = deviceVideo("newer.mp4", 20000, 3000);
        deviceVideo("short.mp4", 2000, 2000);
        deviceVideo("long.mp4", 40000, 4000);
        ThemeItem own = new ThemeItem();
        own.setDiy(true);
        own.setOrigin(1);
        own.setFilePath(StoreTestSupport.deviceClip("own.mp4").getPath());
        ThemeHelper.saveDiyItem(own); // recorded earlier with the camera

        ActivityController<CameraVideoActivity> camera = Robolectric.buildActivity(CameraVideoActivity.class).setup();
        camera.get().findViewById(R.id.selectVideoFileButton).performClick();
        ActivityController<VideoEditActivity> edit = next(camera, VideoEditActivity.class);
        RecyclerView grid = edit.get().findViewById(R.id.recyclerView);
        waitUntil("grid", () -> grid.getAdapter() != null);
        List<ThemeItem> items = ((BaseQuickAdapter<ThemeItem, ?>) grid.getAdapter()).getData();
        assertEquals(5, items.size());
        assertEquals(1, items.get(0).getItemType());
        assertEquals(own.getFilePath(), items.get(1).getFilePath());
        assertEquals(2, items.get(2).getItemType());
        assertEquals(newer.getPath(), items.get(3).getFilePath());
        assertEquals(older.getPath(), items.get(4).getFilePath());
        assertTrue(items.get(3).isAlbum() && items.get(3).getOrigin() == 2 && items.get(3).getId().startsWith("album_id"));

        // the DIY video's preview deletes it: it leaves the grid with its title
        cell(grid, 1).performClick();
        ActivityController<PreviewActivity> preview = next(edit, PreviewActivity.class);
        preview.get().findViewById(R.id.deleteView).performClick();
        assertEquals(3, items.size());
        assertEquals(2, items.get(0).getItemType());

        // an album video set as default in its preview gets the default mark
        edit.resume();
        cell(grid, 1).performClick();
        preview = next(edit, PreviewActivity.class);
        preview.get().findViewById(R.id.set_as_default_tv).performClick();
        waitUntil("default mark", () -> cell(grid, 1).findViewById(R.id.defaultThemeIv).getVisibility() == View.VISIBLE);
        assertTrue(ThemeHelper.isDefault(items.get(1).getId()));
    }

    private static File deviceVideo(String name, long duration, long taken) {
        File file = StoreTestSupport.deviceClip(name);
        ContentValues video = new ContentValues();
        video.put(MediaStore.Video.Media.DATA, file.getPath());
        video.put(MediaStore.Video.Media.DURATION, duration);
        video.put(MediaStore.Video.Media.DATE_TAKEN, taken);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video);
        return file;
    }

    private static View cell(RecyclerView grid, int position) {
        waitUntil("cell " + position, () -> grid.findViewHolderForAdapterPosition(position) != null
                && grid.findViewHolderForAdapterPosition(position).getLayoutPosition() == position);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static <T extends android.app.Activity> ActivityController<T> next(ActivityController<?> from, Class<T> type) {
        Intent intent = shadowOf(from.get()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        from.pause();
        return Robolectric.buildActivity(type, intent).setup();
    }
}
