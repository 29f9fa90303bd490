/*
 * Tests inviting a friend from a contact's preview. setUp starts the theme server, whose base URL
 * is kept, grants contact permissions, adds one contact through ContactsProvider and pauses the
 * choreographer. openPreview reaches PreviewActivity the way the app does, through
 * ActivityUtil.goPreviewActivity and the intent it starts. The tests cover an SMS invite followed
 * by a push that binds and downloads the friend's video, a second invite after the preview
 * switches contact, and a missing push token.
 */
package com.renrafen.callerlive.fcm;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.renrafen.callerlive.StoreTestSupport;
import com.renrafen.callerlive.bean.ContactInfo;
import com.renrafen.callerlive.bean.ThemeItem;
import com.renrafen.callerlive.callservice.ContactUtils;
import com.renrafen.callerlive.db.util.ContactHelper;
import com.renrafen.callerlive.db.util.ThemeHelper;
import com.renrafen.callerlive.lite.R;
import com.renrafen.callerlive.ui.activity.PreviewActivity;
import com.renrafen.callerlive.ui.dialog.InviteGuideDialog;
import com.renrafen.callerlive.ui.fragment.VideoFragment;
import com.renrafen.callerlive.utils.ActivityUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import hosts.ContactsProvider;
import themeserver.ThemeServer;

import static com.renrafen.callerlive.PushAdsTestSupport.nextService;
import static com.renrafen.callerlive.PushAdsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J9: invite a friend from a contact's preview; the friend's video comes back by push and is downloaded. */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {
    /**
     * The same number is used for the contact, the expected SMS address and the push payload,
     * which is how the upload finds the contact.
     */
    private static final String PHONE = "5550123";
    private String base;
    private Application app;
    private int contactId;

    @Before
    public void setUp() throws Exception {
        base = StoreTestSupport.startThemeServer();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE);
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsProvider.AUTHORITY);
        contactId = (int) ContactsProvider.add(app, "Ann", null, PHONE);
        ShadowChoreographer.setPaused(true);
        StoreTestSupport.hostMedia();
    }

    @After
    public void tearDown() {
        ThemeServer.stop();
    }

    /** The contact's preview as the Mine tab opens it: a contact without a theme yet. */
    private PreviewActivity openPreview() {
        ContactInfo contact = ContactUtils.getContactInfoById(app, contactId);
        // The plain Activity only serves as the context that starts the preview. The intent is
        // then taken from the application's queue.
        ActivityUtil.goPreviewActivity(Robolectric.setupActivity(Activity.class), null, contact, true);
        Intent intent = shadowOf(app).getNextStartedActivity();
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        // Idling runs work posted while the preview starts, before any click.
        ShadowLooper.idleMainLooper();
        return preview;
    }

    @Test
    public void inviteBySmsThenTheFriendsUploadIsBoundDownloadedAndShown() throws Exception {
        PreviewActivity preview = openPreview();
        preview.findViewById(R.id.btn_invite).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof InviteGuideDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String tip = ((TextView) dialog.findViewById(R.id.info_view)).getText().toString();
        // The invite text must carry a link under the server's base URL with the "i/" path.
        assertTrue(tip, tip.contains(base + "i/"));

        dialog.findViewById(R.id.by_sms).performClick();
        Intent sms = shadowOf(app).getNextStartedActivity();
        assertEquals("smsto:" + PHONE, sms.getDataString());
        assertEquals(tip, sms.getStringExtra("sms_body"));
        // After the SMS invite, a contact row exists for this contact.
        assertNotNull(ContactHelper.getItemByContactId(String.valueOf(contactId)));

        String video = base + "files/1003.mp4";
        // The push payload is an "invite_upload" whose phone number matches the contact, with a
        // video and preview image on the server and id 77.
        RemoteMessage upload = new RemoteMessage.Builder("sender").addData("data", "{\"type\":\"invite_upload\",\"data\":"
                + "{\"contactName\":\"Ann\",\"phoneNumber\":\"" + PHONE + "\",\"url\":\"" + video + "\","
                + "\"previewImage\":\"" + base + "files/1003.png\",\"id\":\"77\",\"hasAudioTrack\":true}}").build();
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(upload);

        // The upload binds the contact to a theme whose resource is the uploaded URL and whose
        // origin is 4.
        ThemeItem bound = ThemeHelper.getThemeByContactId(String.valueOf(contactId));
        assertEquals(video, bound.getResource());
        assertEquals(4, bound.getOrigin());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(1001);
        assertEquals(app.getString(R.string.title_friend_upload_video), n.extras.getString(Notification.EXTRA_TITLE));

        Intent job = nextService(FirebaseJobService.class);
        // The push also queues FirebaseJobService, which is started here with start id 1.
        FirebaseJobService service = Robolectric.buildService(FirebaseJobService.class, job).create().startCommand(0, 1).get();
        // The job stays running until the download ends, which the wait below observes through
        // stopSelf.
        assertFalse(shadowOf(service).isStoppedBySelf()); // the job runs until the download ends
        waitFor(() -> preview.getSupportFragmentManager().findFragmentByTag("VideoFragment") instanceof VideoFragment);
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        File file = new File(ThemeHelper.getItemFromDb(bound.getId()).getFilePath());
        assertTrue(file.isFile());
        // Matching the bundled star.mp4's length shows the downloaded file arrived in full.
        assertEquals(new File("src/main/assets/video/star.mp4").length(), file.length());
    }

    @Test
    public void invitingAgainAfterThePreviewTurnsToAnotherContactNamesThatContact() {
        int bobId = (int) ContactsProvider.add(app, "Bob", null, "5550199");
        ActivityUtil.goPreviewActivity(Robolectric.setupActivity(Activity.class), null, ContactUtils.getContactInfoById(app, contactId), true);
        ActivityController<PreviewActivity> controller = Robolectric.buildActivity(PreviewActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        PreviewActivity preview = controller.get();
        preview.findViewById(R.id.btn_invite).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof InviteGuideDialog);
        Dialog ann = ShadowDialog.getLatestDialog();
        String annTip = ((TextView) ann.findViewById(R.id.info_view)).getText().toString();
        // Closing Ann's dialog means the dialog found next must be a new one.
        ann.findViewById(R.id.dialog_close).performClick();

        ActivityUtil.goPreviewActivity(Robolectric.setupActivity(Activity.class), null, ContactUtils.getContactInfoById(app, bobId), true);
        // newIntent hands Bob's intent to the same activity instance, so the preview variable now
        // shows Bob.
        controller.newIntent(shadowOf(app).getNextStartedActivity());
        preview.findViewById(R.id.btn_invite).performClick();
        // isShowing is checked too, because the closed dialog from Ann's invite is also an
        // InviteGuideDialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof InviteGuideDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        String title = ((TextView) dialog.findViewById(com.renrafen.lib.R.id.title_view)).getText().toString();
        assertTrue(title, title.contains("Bob"));
        assertNotEquals(annTip, ((TextView) dialog.findViewById(R.id.info_view)).getText().toString());
    }

    @Test
    public void withoutPushTokenTheInviteShowsItsError() {
        // commit writes an empty push token at once, before the preview opens.
        app.getSharedPreferences("firebase_instance_id", Context.MODE_PRIVATE).edit().putString("token", "").commit();
        PreviewActivity preview = openPreview();
        preview.findViewById(R.id.btn_invite).performClick();
        // The error toast is checked without waiting, so the click shows it directly and opens no
        // dialog.
        assertEquals(app.getString(R.string.toast_network_error2), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof InviteGuideDialog);
    }
}
