/*
 * Helpers for Robolectric store tests. They prepare the host (the theme server's base URL as the
 * callerlive.api system property, granted permissions, paused Choreographer frames, a media info
 * provider for every clip) and then wait on the app's background threads by stepping the main
 * looper. startStore bundles that setup in one call and returns the server's base URL. waitUntil
 * is the single polling loop the other helpers build on. Each round advances the main looper's
 * clock by 20 ms, then sleeps 20 ms of real time so other threads get to run, until the condition
 * holds or a wall-clock deadline passes.
 */
package com.renrafen.callerlive;

import android.Manifest;
import android.app.Application;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import themeserver.ThemeServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Waits for the app's real threads (OkHttp, download pool, Rx) while the main looper runs. The
 * store's cards shake for ever (an infinite view animation), which a free-running Choreographer
 * turns into an endless idle(): frames are paused and each wait step advances the clock a little.
 */
public final class StoreTestSupport {

    private StoreTestSupport() {
    }

    /** A video on the device: the app's own placeholder clip copied to external storage. */
    public static File deviceClip(String name) {
        // Copies the asset byte for byte into the app's external Movies directory under the given
        // name. FileOutputStream truncates any file already there, so a repeated name replaces the
        // old clip. An IOException becomes an AssertionError, so callers need no checked exception
        // and the test fails at once.
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getExternalFilesDir("Movies"), name);
        try (InputStream in = app.getAssets().open("video/star.mp4");
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop; each pass writes only
            // the n bytes actually read.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return file;
    }

    /** The host's media player knows every clip: the placeholder clips last 5 s. */
    public static void hostMedia() {
        // Every data source gets MediaInfo with a 5000 ms duration and a 0 ms preparation delay,
        // so any player the app opens can prepare whatever path or URL it is given.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
    }

    /** A fresh process: the every-second-theme counter starts at 0. */
    public static void resetClickCounter() {
        try {
            // The static count field is reset by reflection, hence the null receiver. If the field
            // is renamed, the NoSuchFieldException surfaces as an AssertionError rather than being
            // silently skipped.
            java.lang.reflect.Field count = com.renrafen.callerlive.utils.ItemClickCounter.class.getDeclaredField("count");
            count.setAccessible(true);
            count.setInt(null, 0);
            // a fresh process: no interstitial cached, no splash decision on ads yet
            com.renrafen.callerlive.constant.Constant.amberInterstitialAdMap.clear();
            com.renrafen.callerlive.utils.AmberAdControl.setNeedLoadAndShowAd(false);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The stand-in theme server on a free port, as the app's API; returns its base URL. */
    public static String startThemeServer() throws IOException {
        // Port 0 lets the server take any free port, so parallel or repeated runs do not clash;
        // the base URL it returns is what the property gets.
        String base = ThemeServer.start(0);
        System.setProperty("callerlive.api", base);
        return base;
    }

    /** The store's host: the theme server as the app's API, storage and camera granted, paused frames, the media player. */
    public static String startStore() throws IOException {
        // The server starts first so its base URL is known, then permissions, frames and media are
        // set up; the same URL is handed back to the test.
        String base = startThemeServer();
        grantStorageAndCamera();
        pauseFrames();
        hostMedia();
        return base;
    }

    public static void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    public static void step() {
        // Advances the main looper by 20 ms of its clock, running tasks due in that window; with
        // the Choreographer paused, this is how frames still get drawn bit by bit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    public static void waitUntil(String what, BooleanSupplier condition) {
        // The default timeout is 30000 ms of real time, not looper time.
        waitUntil(what, 30000, condition);
    }

    /** The one wait of the tests: steps the main looper (and a paused Choreographer) until done, at most timeoutMillis. */
    public static void waitUntil(String what, long timeoutMillis, BooleanSupplier condition) {
        // The deadline is wall-clock time. An already-true condition returns without a single
        // step. Each round costs at least 20 ms of sleep plus one step, so 30000 ms allows at most
        // about 1500 rounds, fewer when steps are slow.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            step();
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                // The real sleep gives OkHttp, download and Rx threads time to finish work that
                // the condition waits on.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The laid-out row of a theme list at an adapter position. */
    public static android.view.View row(android.support.v7.widget.RecyclerView list, int position) {
        // Scrolling only requests a layout; the wait runs it. It also requires the download image
        // view inside the row, so row suits only lists whose rows contain that id; any other list
        // times out.
        list.scrollToPosition(position);
        waitUntil("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null
                && list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(com.renrafen.callerlive.lite.R.id.img_store_theme_item_download) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static void grantStorageAndCamera() {
        Application app = RuntimeEnvironment.getApplication();
        // Grants RECORD_AUDIO as well as storage and camera, despite the method's name.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
    }
}
