/*
 * Posts the two push-driven notifications, each opening PreviewActivity with the theme in a
 * "bundle" extra. notifyFriendUploadVideo needs a contact matching the uploader's phone number and
 * reuses one fixed notification id. notifyNewTheme shows the downloaded image and takes a fresh id
 * from a counter each time. On Android O and later, both create the default channel before
 * notifying.
 */
package com.renrafen.callerlive.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.renrafen.callerlive.CallerLiveApplication;
import com.renrafen.callerlive.bean.ContactInfo;
import com.renrafen.callerlive.bean.ThemeItem;
import com.renrafen.callerlive.callservice.ContactUtils;
import com.renrafen.callerlive.lite.R;
import com.renrafen.callerlive.ui.activity.PreviewActivity;
import com.renrafen.callerlive.utils.ImageTools;

public class NotificationUtil {

    /**
     * Starts at 2000 and grows by one per new-theme notification, so these notifications stack
     * instead of replacing each other. Being static, it starts over at 2000 in a new process.
     */
    private static int notificationId = 2000;

    public static void notifyFriendUploadVideo(final InviteUploadMessage.Data data, final ThemeItem item) {
        Context context = CallerLiveApplication.get();
        // Without a contact for the phone number, or without contact details for that id, no
        // notification is shown.
        int id = ContactUtils.getContactIdByPhoneNum(context, data.phoneNumber);
        if (id == -1 ) {
            return;
        }
        ContactInfo contactInfo = ContactUtils.getContactInfoById(context, id);
        if (contactInfo == null) {
            return;
        }
        String title = context.getString(R.string.title_friend_upload_video);
        String content = context.getString(R.string.click_to_see_it);
        // Create an explicit intent for an Activity in your app
        Intent intent = new Intent(context, PreviewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle();
        bundle.putParcelable("themeItem", item);
        bundle.putParcelable("contactInfo", contactInfo);
        bundle.putBoolean("from_mine", true);
        intent.putExtra("bundle", bundle);
        // Masking with 0xfffffff keeps the low 28 bits, so the request code is never negative.
        // Differing codes keep the pending intents of separate notifications distinct instead of
        // reusing an earlier one with its old extras. FLAG_ONE_SHOT lets each be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int)(System.currentTimeMillis() & 0xfffffff), intent,
                PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, DEFAULT_NOTIFICATION_CHANNEL_ID)
                        .setSmallIcon(R.mipmap.ic_notification_small)
                        .setContentTitle(title)
                        .setContentText(content)
                        .setAutoCancel(true)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }
        // id of the channel.
        String channelId = DEFAULT_NOTIFICATION_CHANNEL_ID;

        // The user-visible name of the channel.
        CharSequence channelName = "New Message";
        // Channels exist only from Android O on. Creating a channel whose id already exists adds
        // no second channel, so this can run before every notify.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);
            notificationManager.createNotificationChannel(mChannel);
        }
        // The fixed id 1001 makes a newer friend-upload notification replace the previous one.
        notificationManager.notify(1001, builder.build());
    }

    /**
     * FirebaseJobService calls this only with a non-null bitmap. The title comes from the theme
     * item's name and the text from the push message.
     */
    public static void notifyNewTheme(ThemeItem item, NewThemeMessage newThemeMessage, Bitmap bitmap) {
        Context context = CallerLiveApplication.get();
        Intent intent = new Intent(context, PreviewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle();
        bundle.putParcelable("themeItem", item);
        bundle.putBoolean("from_home", true);
        bundle.putBoolean("from_new_theme_push", true);
        bundle.putBoolean("from_mine", false);
        bundle.putBoolean("from_lpw", false);
        intent.putExtra("bundle", bundle);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int)(System.currentTimeMillis() & 0xfffffff), intent,
                PendingIntent.FLAG_ONE_SHOT);

        // The large icon is a copy center-cropped and scaled to 144 by ImageTools, while the
        // expanded BigPictureStyle shows the full bitmap.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, DEFAULT_NOTIFICATION_CHANNEL_ID)
                        .setSmallIcon(R.mipmap.ic_notification_small_badge)
                        .setColorized(true)
                        .setColor(Color.parseColor("#b142d4"))
                        .setLargeIcon(ImageTools.centerCropAndScale(bitmap,144))
                        .setContentTitle(item.getName())
                        .setContentText(newThemeMessage.message)
                        .setStyle(new NotificationCompat.BigPictureStyle()
                                .setSummaryText(newThemeMessage.message)
                                .bigPicture(bitmap))
                        .setAutoCancel(true)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }
        // id of the channel.
        String channelId = DEFAULT_NOTIFICATION_CHANNEL_ID;

        // The user-visible name of the channel.
        CharSequence channelName = "New Message";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);
            notificationManager.createNotificationChannel(mChannel);
        }
        // The post-increment uses the current value and then advances it: the first call uses
        // 2000, the next 2001.
        notificationManager.notify(notificationId++, builder.build());
    }

    /**
     * As a compile-time constant, it can be used in the methods above even though it is declared
     * last.
     */
    private static final String DEFAULT_NOTIFICATION_CHANNEL_ID = "default_notification_channel_id";


}
