/*
 * Helpers for the DIY tests. waitFor polls through StoreTestSupport.waitUntil for up to 30 s, and
 * waitForStartedActivity builds on it to catch the next started activity. The other helpers read a
 * view's text, list the recorded clips, and lay out a RecyclerView to reach its rows and their
 * text.
 */
package com.renrafen.callerlive.diy;

import com.renrafen.callerlive.StoreTestSupport;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renrafen.callerlive.bean.ThemeItem;
import com.renrafen.callerlive.ui.activity.VideoEditActivity;
import com.renrafen.callerlive.utils.FileUtil;

import java.io.File;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Shared waiting for the DIY tests: the app's Rx and DB-thread work runs on real threads. */
final class DiyTestKit {
    private DiyTestKit() {
    }

    /** Runs the main looper until the condition holds, at most 30 s. */
    static void waitFor(BooleanSupplier condition) {
        StoreTestSupport.waitUntil("the condition", 30_000, condition);
    }

    static Intent waitForStartedActivity(Application app) throws InterruptedException {
        Intent[] next = new Intent[1];
        // Robolectric's getNextStartedActivity hands out each intent only once. The array keeps
        // the first one found, and the null check stops a later poll from asking again and losing
        // it.
        waitFor(() -> next[0] != null || (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The recorded clips in the app's DIY video folder. */
    static File[] clips() {
        // Each call lists the folder afresh, so waiting on its length sees deletions made on other
        // threads.
        return FileUtil.getVideoCacheDir().listFiles();
    }

    /** Lays the list out so its rows exist, and returns the row view at an adapter position. */
    static View row(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A VideoEdit grid row: a group title's text, or a video's file name. */
    static String rowText(RecyclerView rv, int position) {
        ThemeItem item = ((VideoEditActivity.MultipleItemQuickAdapter) rv.getAdapter()).getItem(position);
        // Item type 0 is a video, named by its file. Any other type is a group title, whose row
        // view is itself the TextView.
        return item.getItemType() != 0 ? ((TextView) row(rv, position)).getText().toString()
                : new File(item.getFilePath()).getName();
    }
}
