/*
 * Runs the background jobs that JobScheduledManager schedules for push messages, and tells them
 * apart by tag prefix. A download-theme job loads the theme row by id and downloads its resource
 * through DownloadManager. It then logs a statistics event and posts InviteVideoUploaded with the
 * phone number. A load-image job rebuilds the NewThemeMessage from its JSON extra, fetches the
 * image off the calling thread and posts a rich notification. Both asynchronous paths return true
 * from onStartJob and call jobFinished from every branch of their callbacks; every other case
 * returns false at once.
 */
package com.renrafen.callerlive.fcm;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.renrafen.callerlive.CallerLiveApplication;
import com.renrafen.callerlive.bean.ThemeItem;
import com.renrafen.callerlive.db.util.ThemeHelper;
import com.renrafen.callerlive.download.DownloadManager;
import com.renrafen.callerlive.download.DownloadTask;
import com.renrafen.callerlive.download.callback.SimpleDownloadCallback;
import com.renrafen.callerlive.event.InviteVideoUploaded;
import com.renrafen.callerlive.utils.LogUtil;
import com.renrafen.callerlive.utils.StatisticsUtil;
import com.renrafen.callerlive.utils.ThreadHelper;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.google.gson.Gson;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.greenrobot.eventbus.EventBus;

public class FirebaseJobService extends JobService {

    public static final String TAG = FirebaseJobService.class.getSimpleName();

    /**
     * A true return tells the dispatcher that work goes on after this method returns and ends only
     * with jobFinished; false means the job is already done. Tags are a prefix plus a theme id, so
     * startsWith picks the branch whatever the id is.
     */
    @Override
    public boolean onStartJob(JobParameters job) {
        if (job != null) {
            String tag = job.getTag();
            if (tag != null && tag.startsWith(JobScheduledManager.JOB_DOWNLOAD_THEME)) {
                Bundle extras = job.getExtras();
                if (extras != null) {
                    // The keys "id" and "phoneNumber" match those written in
                    // MyFirebaseMessagingService.handleInviteUploadMessage.
                    String themeId = extras.getString("id");
                    String phoneNumber = extras.getString("phoneNumber");
                    ThemeItem item = ThemeHelper.getItemFromDb(themeId);
                    return downloadTheme(item, phoneNumber, job);
                }

            } else if (tag != null && tag.startsWith(JobScheduledManager.JOB_LOAD_IMAGE)) {
                Bundle extras = job.getExtras();
                if (extras != null) {
                    ThemeItem item = ThemeHelper.getItemFromDb(extras.getString("id"));
                    String themeMessageJson = extras.getString("newThemeMessageJson");
                    // Gson returns null for a null JSON string, so a missing extra falls through
                    // to return false.
                    NewThemeMessage newThemeMessage = new Gson().fromJson(themeMessageJson, NewThemeMessage.class);
                    // Without an image URL or a decoded image, no notification is posted.
                    if (newThemeMessage != null && !TextUtils.isEmpty(newThemeMessage.imageUrl)) {
                        getBitmapFromUrl(newThemeMessage.imageUrl, bitmap -> {
                            if (bitmap != null) {
                                NotificationUtil.notifyNewTheme(item, newThemeMessage, bitmap);
                            }
                            // jobFinished runs whether or not a bitmap arrived; false asks for no
                            // reschedule, so a failed image fetch is not retried.
                            jobFinished(job, false);
                        });
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returning false means a job stopped by the system is not retried.
     */
    @Override
    public boolean onStopJob(JobParameters job) {
        return false;
    }


    /**
     * Returns whether a download was started; its callback then ends the job.
     */
    private boolean downloadTheme(final ThemeItem item, final String phoneNumber, final JobParameters job) {
        // An unknown theme id or a missing phone number ends the job at once, with nothing
        // downloaded.
        if (item == null || TextUtils.isEmpty(phoneNumber)) {
            return false;
        }
        // Both callbacks capture this builder, and each appends a status entry before sending the
        // MINE_PUSH_DOWNLOAD event.
        final StatisticsUtil.EventMapBuilder eventMapBuilder = new StatisticsUtil.EventMapBuilder();
        DownloadTask task = new DownloadTask(item.getResource(), item.getRes_type(),
                item.getId(), item.getName(), item.getProgress());
        task.setDownloadCallback(new SimpleDownloadCallback() {
            @Override
            public void success(File file) {
                // A success without an existing file ends the job silently, with no statistics
                // event and no InviteVideoUploaded post.
                if (file == null || !file.exists() ) {
                    jobFinished(job, false);
                    return;
                }
                eventMapBuilder.append("status", "success");
                StatisticsUtil.sendEvent(CallerLiveApplication.INSTANCE, "MINE_PUSH_DOWNLOAD", eventMapBuilder.build());
                // Subscribers to InviteVideoUploaded receive the phone number together with the
                // theme item.
                EventBus.getDefault().post(new InviteVideoUploaded(phoneNumber, item));
                LogUtil.d(TAG, "download invite-upload theme success and bind to contact success, phoneNumber:" +
                        phoneNumber +", path:" + file.getAbsolutePath());
                jobFinished(job, false);
            }

            @Override
            public void fail(int code, String message) {
                eventMapBuilder.append("status", "failed");
                StatisticsUtil.sendEvent(CallerLiveApplication.INSTANCE, "MINE_PUSH_DOWNLOAD", eventMapBuilder.build());
                //即使下载失败，也要把邮件里的主题设置给联系人
                EventBus.getDefault().post(new InviteVideoUploaded(phoneNumber, item));
                LogUtil.d(TAG, "download invite-upload theme failed and bind to contact success, phoneNumber:" +
                        phoneNumber);
                jobFinished(job, false);
            }
        });
        // Once the task is handed over, the job stays open until one of the two callbacks calls
        // jobFinished.
        DownloadManager.getInstance().download(task);
        return true;
    }

    /**
     * Fetches and decodes the image off the calling thread. The callback gets null on a network or
     * decode error.
     */
    public void getBitmapFromUrl(final String url, final Callback callback) {
        // Connecting and decoding run inside the pool task. Any exception, such as a malformed URL
        // or an HTTP error thrown by getInputStream, leaves bitmap null, and decodeStream also
        // yields null for data it cannot decode.
        ThreadHelper.postToBGPool(() -> {
            Bitmap bitmap = null;
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream in = connection.getInputStream();
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Disconnecting in finally releases the connection after both success and failure.
                if (connection != null) {
                    connection.disconnect();
                }
            }
            // A lambda may capture only effectively final locals, so the reassigned bitmap is
            // copied before being handed through ThreadHelper.post to the callback.
            Bitmap result = bitmap;
            ThreadHelper.post(() -> callback.onSuccess(result));
        });
    }

    /**
     * Receives the decoded bitmap, or null when fetching or decoding failed, despite the method
     * name.
     */
    public interface Callback {
        void onSuccess(Bitmap bitmap);

    }
}
