/*
 * Entry point for push data messages, routed by the notify_type field. A new_theme push must carry
 * a title, an image URL and a theme id. The full theme is then fetched from the REST API and
 * stored locally if absent, and a load-image job is scheduled so FirebaseJobService can post the
 * notification. Any other type except upload_verify_result is read from a JSON "data" field. An
 * invite_upload payload becomes a saved DIY theme that is bound to the matching contact, announced
 * by a notification and an UpdateMineEvent, and downloaded by a scheduled job. Parsing errors are
 * caught and printed, so a malformed push is dropped.
 */
package com.renrafen.callerlive.fcm;

import android.os.Bundle;
import android.text.TextUtils;

import com.renrafen.callerlive.CallerLiveApplication;
import com.renrafen.callerlive.bean.ThemeItem;
import com.renrafen.callerlive.callservice.ContactUtils;
import com.renrafen.callerlive.constant.ThemeOrigin;
import com.renrafen.callerlive.db.util.ContactHelper;
import com.renrafen.callerlive.db.util.ThemeHelper;
import com.renrafen.callerlive.event.UpdateMineEvent;
import com.renrafen.callerlive.restapi.RestApiProvider;
import com.renrafen.callerlive.utils.LogUtil;
import com.renrafen.callerlive.utils.StatisticsUtil;
import com.renrafen.net.callback.GenericSuccess;
import com.renrafen.net.callback.IError;
import com.renrafen.net.callback.IFailure;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FirebaseMessaging";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        LogUtil.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            LogUtil.d(TAG, "Message data payload: " + remoteMessage.getData());

            try {
                Map<String, String> data = remoteMessage.getData();
                if (data == null) {
                    return;
                }
                String type = data.get("notify_type");
                String title = data.get("notify_title");
                String message = data.get("notify_message");
                String largeIcon = data.get("notify_large_icon_url");
                if (MessageType.NEW_THEME.equals(type)) {
                    NewThemeMessage newThemeMessage = NewThemeMessage.fromMap(data);
                    // fromMap never returns null and gives back an empty object for bad theme
                    // JSON, so these checks are what reject malformed pushes. The theme id is
                    // required because handleNewThemeMessage fetches the theme by it.
                    if (newThemeMessage == null || TextUtils.isEmpty(newThemeMessage.title)
                            || TextUtils.isEmpty(newThemeMessage.imageUrl)
                            || newThemeMessage.theme == null || TextUtils.isEmpty(newThemeMessage.theme.id)) {
                        return;
                    }
                    handleNewThemeMessage(newThemeMessage);
                    return;
                } else if (MessageType.UPLOAD_VERIFY_RESULT.equals(type)) {
                    // Upload verification results are not handled
                    return;
                } else {
                    // Reached for any other notify_type, including a missing one. The payload must
                    // then sit as JSON under "data" and carry the type invite_upload, or it is
                    // ignored.
                    String dataJson = data.get("data");
                    if (dataJson != null) {
                        InviteUploadMessage inviteUploadMessage = new Gson().fromJson(dataJson, InviteUploadMessage.class);
                        if (inviteUploadMessage != null) {
                            if (MessageType.INVITE_UPLOAD.equals(inviteUploadMessage.type)) {
                                handleInviteUploadMessage(inviteUploadMessage.data);
                                // The statistics event is sent even when handleInviteUploadMessage
                                // returned early because fields were missing.
                                StatisticsUtil.sendEvent(CallerLiveApplication.get(), "MINE_GET_FR_PUSH");
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            LogUtil.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Both a phone number and a video URL are required: the number finds the contact and fills the
     * job extras, and the URL becomes the download resource.
     */
    private void handleInviteUploadMessage(InviteUploadMessage.Data data) {
        if (data == null || TextUtils.isEmpty(data.phoneNumber)  ||
                TextUtils.isEmpty(data.url)
        ) {
            return;
        }
        LogUtil.d(TAG, "get invite upload theme success, " +  " url:" + data.url);
        // No id is set here; every later step uses the item returned by saveInviteUploadDiyItem
        // and that item's id. The local theme is always a DIY video with sound from the
        // invite-upload origin.
        ThemeItem item = new ThemeItem();
        item.setName("diy");
        item.setResource(data.url);
        item.setRes_type(ThemeItem.TYPE_VIDEO);
        item.setDiy(true);
        item.setOrigin(ThemeOrigin.INVITE_UPLOAD);
        item.setContactName(data.contactName);
        item.setPromotion_image(data.previewImage);
        item.setHasAudioTrackSelector(data.hasAudioTrack);
        item.setHasSound(true);

        // 保存theme
        ThemeItem diyThemeItem = ThemeHelper.saveInviteUploadDiyItem(item);

        // 保存数据并绑定联系人
        bindThemeToContact(data, diyThemeItem);

        // 发出通知
        if (diyThemeItem == null) {
            // A null save result skips the notification, the event and the download;
            // bindThemeToContact has already returned for null as well.
            return;
        }
        NotificationUtil.notifyFriendUploadVideo(data, diyThemeItem);

        // 通知我的页面更新
        EventBus.getDefault().post(new UpdateMineEvent(null));

        // 启动任务下载文件

        LogUtil.d(TAG, "receive invite-upload theme,  start a job to download");
        // FirebaseJobService reads these extras keys, and the tag carries the saved theme's id.
        Bundle bundle = new Bundle();
        bundle.putString("id", diyThemeItem.getId());
        bundle.putString("phoneNumber", data.phoneNumber);
        String jobTag = JobScheduledManager.getDownloadThemeTag(diyThemeItem.getId());
        JobScheduledManager.startSimpleJob(jobTag, bundle);
    }

    /**
     * Points the contact with this phone number at the new theme, then deletes the theme data
     * previously bound to it. The old theme is read before the update so its id is still known
     * afterwards. A contact id of -1 means no contact matched, which leaves the theme saved but
     * unbound. Exceptions from the contact database are printed and swallowed.
     */
    private void bindThemeToContact(InviteUploadMessage.Data data, ThemeItem item) {
        if (item == null) {
            return;
        }
        int contactId = ContactUtils.getContactIdByPhoneNum(getApplicationContext(), data.phoneNumber);
        if (contactId == -1) {
            return;
        }
        try {
            ThemeItem oldTheme = ContactHelper.getThemeItemByContactId(contactId);
            ContactHelper.setThemeToContactById(contactId, item.getId(), CallerLiveApplication.get());
            if (oldTheme != null) {
                ThemeHelper.deleteInviteUploadThemeDataById(oldTheme.getId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleNewThemeMessage(NewThemeMessage newThemeMessage) {
        // The server copy of the theme is fetched by the push's theme id. Failure and error
        // callbacks do nothing, so no job and no notification follow.
        RestApiProvider.getThemeById(newThemeMessage.theme.id, new GenericSuccess<ThemeItem>() {
            @Override
            public void onGenericSuccess(ThemeItem item) {
                if (item == null) {
                    return;
                }
                ThemeItem oldItem = ThemeHelper.getItemFromDb(item.getId());
                // A theme not yet in the local database is inserted with the server's fields,
                // always as a video with sound; an existing row is used unchanged.
                if (oldItem == null) {
                    oldItem = new ThemeItem();
                    oldItem.setId(item.getId());
                    oldItem.setName(item.getName());
                    oldItem.setResource(item.getResource());
                    oldItem.setRes_type(ThemeItem.TYPE_VIDEO);
                    oldItem.setPromotion_image(item.getPromotion_image());
                    oldItem.setDownloads(item.getDownloads());
                    oldItem.setHasSound(true);
                    ThemeHelper.insert(oldItem.toEntity());
                }
                Bundle bundle = new Bundle();
                bundle.putString("id", oldItem.getId());
                // The whole message goes to the job as Gson JSON, nested theme included, and
                // FirebaseJobService parses it back into the same class.
                bundle.putString("newThemeMessageJson", new Gson().toJson(newThemeMessage));
                JobScheduledManager.startSimpleJob(JobScheduledManager.getLoadImageTag(oldItem.getId()), bundle);
            }
        }, new IFailure() {
            @Override
            public void onFailure() {

            }
        }, new IError() {
            @Override
            public void onError(int code, String msg) {

            }
        });
    }
}
