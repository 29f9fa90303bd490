/*
 * Drives the app's Firebase messaging service with hand-built push messages, backed by a local
 * theme server, and follows the chain to its end. A new-theme push makes the app store theme 1005
 * and queue a FirebaseJobService start. That job loads the icon and posts a big-picture
 * notification whose tap opens PreviewActivity. setUp starts the server and pauses frames before
 * each test, and tearDown stops the server after it. Pushes missing a title or image, and
 * upload-verify-result pushes, must leave no theme row and no queued job.
 */
package com.renrafen.callerlive.fcm;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.renrafen.callerlive.StoreTestSupport;
import com.renrafen.callerlive.db.util.ThemeHelper;
import com.renrafen.callerlive.ui.activity.PreviewActivity;
import com.renrafen.callerlive.ui.fragment.VideoFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import themeserver.ThemeServer;

import static com.renrafen.callerlive.PushAdsTestSupport.nextService;
import static com.renrafen.callerlive.PushAdsTestSupport.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J10: a new_theme push fetches the theme, stores it, loads its image in a job and notifies. */
@RunWith(RobolectricTestRunner.class)
public class NewThemePushTest {
    private String base;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Root URL of the running server; the icon URL and the expected resource URL are both
        // built from it, so they point at the same server.
        base = StoreTestSupport.startThemeServer();
        app = RuntimeEnvironment.getApplication();
        // the preview's buttons shake for ever: frames come only as the clock moves
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        ThemeServer.stop();
    }

    /**
     * Returns a full new-theme push that is still unbuilt; a test drops one field by adding that
     * key again with an empty value, and the later value replaces the earlier one in the message
     * data.
     */
    private RemoteMessage.Builder push(String type) {
        return new RemoteMessage.Builder("sender").addData("notify_type", type)
                .addData("notify_title", "New theme").addData("notify_message", "Try it")
                .addData("notify_large_icon_url", base + "files/1005.png")
                .addData("theme", "{\"channelId\":\"c\",\"id\":\"1005\",\"name\":\"Aurora\"}");
    }

    /**
     * Each push gets a freshly created service, and onMessageReceived runs on the test thread; any
     * follow-up work is then watched by polling.
     */
    private void deliver(RemoteMessage message) {
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(message);
    }

    @Test
    public void newThemePushPostsBigPictureNotificationOpeningPreview() throws Exception {
        deliver(push(MessageType.NEW_THEME).build());
        // The theme row is written off the test thread, so the test polls until it appears.
        waitFor(() -> ThemeHelper.getItemFromDb("1005") != null);
        // The push carried only an id and a name, so a resource of files/1005.mp4 shows the full
        // theme was fetched from the server.
        assertEquals(base + "files/1005.mp4", ThemeHelper.getItemFromDb("1005").getResource());

        // The job's start is only recorded; a null here would mean the push never scheduled it.
        Intent job = nextService(FirebaseJobService.class);
        assertNotNull(job);
        FirebaseJobService service = Robolectric.buildService(FirebaseJobService.class, job).create().startCommand(0, 1).get();
        assertFalse(shadowOf(service).isStoppedBySelf()); // the job runs until the image is in
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(nm).size() == 1);
        // The notification has to appear first, and only after that may the job stop itself.
        waitFor(() -> shadowOf(service).isStoppedBySelf());

        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Aurora", n.extras.getString(Notification.EXTRA_TITLE));
        // EXTRA_TEMPLATE holds the style's class name, so this proves the downloaded image went
        // into a BigPictureStyle.
        assertEquals(Notification.BigPictureStyle.class.getName(), n.extras.getString(Notification.EXTRA_TEMPLATE));
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(PreviewActivity.class.getName(), tap.getComponent().getClassName());
        // setup() runs create, start and resume with the tap's intent, so the preview's fragment
        // is in place when the assertion runs.
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, tap).setup().get();
        assertTrue(preview.getSupportFragmentManager().findFragmentByTag("VideoFragment") instanceof VideoFragment);
    }

    @Test
    public void newThemePushWithoutTitleOrImageIsDropped() throws Exception {
        // Two separate pushes, one with an empty title and one with an empty image URL; each must
        // be dropped on its own.
        deliver(push(MessageType.NEW_THEME).addData("notify_title", "").build());
        deliver(push(MessageType.NEW_THEME).addData("notify_large_icon_url", "").build());
        // Nothing should ever appear, so there is nothing to poll for; a fixed wait plus a
        // main-looper idle gives any stray work time to show up.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertNull(ThemeHelper.getItemFromDb("1005"));
        assertNull(nextService(FirebaseJobService.class));
    }

    @Test
    public void uploadVerifyResultIsIgnored() throws Exception {
        // An invite_upload payload that points at a real clip on the server; the checks below
        // require that it adds no theme, no DIY item and no job.
        deliver(push(MessageType.UPLOAD_VERIFY_RESULT).addData("data",
                "{\"type\":\"invite_upload\",\"data\":{\"phoneNumber\":\"555\",\"url\":\"" + base + "files/1001.mp4\"}}")
                .build());
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertNull(ThemeHelper.getItemFromDb("1005"));
        assertTrue(ThemeHelper.getDiyItems().isEmpty());
        assertNull(nextService(FirebaseJobService.class));
    }
}
