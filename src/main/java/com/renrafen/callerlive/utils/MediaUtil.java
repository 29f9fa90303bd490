/*
 * Inspects media files: it resolves a MIME type from a content URI or from a file extension,
 * checks whether a file holds an audio track, and measures playback length. The sound check runs
 * the cheap MIME lookup first and only opens the file with MediaExtractor when the type is audio
 * or video.
 */
package com.renrafen.callerlive.utils;

import android.content.ContentResolver;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.renrafen.callerlive.CallerLiveApplication;

import java.io.File;
import java.io.IOException;

/**
 * 多媒体工具类
 */
public class MediaUtil {

    private MediaUtil() {

    }

    /**
     * 判断是否含有声音
     *
     * @param path 文件路径
     * @return
     */
    public static boolean isMediaHasSound(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        String mimeType = getMimeType(path);
        // An unknown type, or one that is neither audio nor video, returns false without opening
        // the file.
        if (mimeType == null
                || (!mimeType.startsWith("audio/") && !mimeType.startsWith("video/"))) {
            return false;
        }

        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);

            // Returns on the first track whose MIME starts with audio/; the finally block still
            // releases the extractor on that early return and on IOException.
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("audio/")) {
                    return true;
                }
            }

        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            extractor.release();
        }

        return false;
    }

    /**
     * 获取媒体文件类型
     */
    public static String getMimeType(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // A plain path becomes a file URI, so the extension branch below resolves it.
        return getMimeType(Uri.fromFile(new File(path)));
    }

    /**
     * 获取媒体文件类型
     */
    public static String getMimeType(Uri uri) {
        if (uri == null) {
            return null;
        }
        String mimeType;
        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            mimeType = CallerLiveApplication.get().getContentResolver().getType(uri);
        } else {
            // The extension is lower-cased before lookup, so clip.MP4 and clip.mp4 map to the same
            // type.
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    fileExtension.toLowerCase());
        }

        return mimeType;
    }

    /**
     * 获取多媒体播放时长
     *
     * @param path
     * @return 多媒体播放时长
     */
    public static long getMediaDuration(String path) {
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.prepare();
            // Duration is in milliseconds; the finally block releases the player after this value
            // is taken.
            return player.getDuration();

        } catch (IOException e) {
            e.printStackTrace();
            // -1 marks a file that could not be opened or prepared.
            return -1;
        } finally {
            player.release();
        }
    }
}
