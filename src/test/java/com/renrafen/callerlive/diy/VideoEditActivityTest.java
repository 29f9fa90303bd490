/*
 * Tests the "select file" screen reached from the camera. It saves one DIY theme and registers
 * MediaStoreProvider with four videos of different lengths and dates. It then opens
 * VideoEditActivity from the camera's button and checks the grid's group titles and order. Tapping
 * a row opens the preview, and a delete event posted afterwards removes that row from the grid.
 */
package com.renrafen.callerlive.diy;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renrafen.callerlive.bean.ThemeItem;
import com.renrafen.callerlive.db.util.ThemeHelper;
import com.renrafen.callerlive.event.UpdateVideoEditItemEvent;
import com.renrafen.callerlive.lite.R;
import com.renrafen.callerlive.ui.activity.CameraVideoActivity;
import com.renrafen.callerlive.ui.activity.PreviewActivity;
import com.renrafen.callerlive.ui.activity.VideoEditActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import hosts.MediaStoreProvider;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J11: the camera's "select file" screen lists the DIY themes and the phone's 3–30 s videos; a tap opens the preview. */
@RunWith(RobolectricTestRunner.class)
public class VideoEditActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void listsDiyAndAlbumVideosInTheirGroupsAndATapOpensThePreview() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // The activity's video query resolves to this provider, so it sees the rows that video()
        // inserts.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
        ThemeItem diy = new ThemeItem();
        diy.setName("DIY");
        diy.setDiy(true);
        diy.setOrigin(1);
        diy.setFilePath(clip("vid_1.mp4"));
        ThemeHelper.saveDiyItem(diy);
        // The four videos last 10 s, 20 s, 2 s and 40 s. Only the first two fall within 3 to 30 s,
        // and new.mp4 (taken at 2000) must come before old.mp4 (taken at 1000).
        String older = video("old.mp4", 10_000, 1_000L);
        String newer = video("new.mp4", 20_000, 2_000L);
        video("short.mp4", 2_000, 3_000L);
        video("long.mp4", 40_000, 4_000L);

        CameraVideoActivity camera = Robolectric.buildActivity(CameraVideoActivity.class).setup().get();
        camera.findViewById(R.id.selectVideoFileButton).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoEditActivity.class.getName(), intent.getComponent().getClassName());
        VideoEditActivity edit = Robolectric.buildActivity(VideoEditActivity.class, intent).setup().get();
        RecyclerView grid = edit.findViewById(R.id.recyclerView);
        // The adapter is set only after loading ends, so its presence marks the end of loading.
        DiyTestKit.waitFor(() -> grid.getAdapter() != null);

        assertEquals(View.GONE, edit.findViewById(R.id.loadingView).getVisibility());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            rows.add(DiyTestKit.rowText(grid, i));
        }
        // The DIY title comes first with its clip, then the album title with the videos sorted
        // newest first.
        assertEquals("[DIY, vid_1.mp4, ALBUM, new.mp4, old.mp4]", rows.toString());
        assertEquals(1, ThemeHelper.getDiyItems().size());

        // Position 3 is new.mp4, as listed above.
        DiyTestKit.row(grid, 3).performClick();
        Intent preview = shadowOf(app).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        Bundle bundle = preview.getBundleExtra("bundle");
        bundle.setClassLoader(ThemeItem.class.getClassLoader());
        ThemeItem shown = bundle.getParcelable("themeItem");
        assertEquals(newer, shown.getFilePath());

        // A type-1 event removes the video last opened from the grid. Five rows become four, and
        // old.mp4 moves up to position 3.
        EventBus.getDefault().post(new UpdateVideoEditItemEvent(1, null)); // the preview deleted it
        assertEquals(4, grid.getAdapter().getItemCount());
        assertEquals(older, ((VideoEditActivity.MultipleItemQuickAdapter) grid.getAdapter()).getItem(3).getFilePath());
    }

    private String video(String name, int duration, long dateTaken) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, clip(name));
        values.put(MediaStore.Video.Media.DURATION, duration);
        values.put(MediaStore.Video.Media.DATE_TAKEN, dateTaken);
        app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        // DATA holds the file's absolute path, which the test compares with the previewed item's
        // path.
        return values.getAsString(MediaStore.Video.Media.DATA);
    }

    private String clip(String name) throws Exception {
        File file = new File(app.getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{0, 0, 0, 8, 'f', 'r', 'e', 'e'});
        }
        return file.getAbsolutePath();
    }
}
