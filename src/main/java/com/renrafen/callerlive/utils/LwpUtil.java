/*
 * Locates, reads and removes a JSON config file on external storage that names a video file, and
 * reports wallpaper-apply events to the statistics library. Reading the video path consumes the
 * file: it is deleted right after its text is read, so a second read finds nothing. The path found
 * inside is handed back only if it passes the video check and exists on disk.
 */
package com.renrafen.callerlive.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.renrafen.lib.statistical.StatisticalManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LwpUtil {

    private LwpUtil() {
    }

    /**
     * 自定义聊天壁纸的配置文件在扩展存储空间下的路径
     *
     * @return
     */
    public static String getLwpVideoConfigFilePath() {
        String state = Environment.getExternalStorageState();
        // Only unmounted removable storage gives null; unmounted built-in storage still yields a
        // path.
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            if (Environment.isExternalStorageRemovable()) {
                return null;
            }
        }
        File externalDir = Environment.getExternalStorageDirectory();
        if (externalDir == null || TextUtils.isEmpty(externalDir.getAbsolutePath())) {
            return null;
        }
        // Joins the storage root, a fixed folder and the file name with the platform separator.
        return String.format("%s%samber caller%slwp_video_config",
                Environment.getExternalStorageDirectory().getAbsolutePath(),
                File.separator,
                File.separator);
    }

    /**
     * 删除扩展文件路径下的LWP视频配置文件
     */
    public static boolean deleteLwpVideoConfigFile() {
        String path = getLwpVideoConfigFilePath();
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return FileUtil.deleteFile(path);
    }

    /**
     * 从lwp_video_config文件中读取视频路径
     *
     * @return
     */
    private static String readVideoPathFromLwpVideoConfig() {
        String path = getLwpVideoConfigFilePath();
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        String jsonString = FileUtil.getStringFromFile(path);
        // Deleted whether or not the text later parses, so a malformed file is not read again.
        FileUtil.deleteFile(path);
        return jsonString;
    }

    /**
     * 读取lwp_video_config文件并解析，取出文件中的视频路径
     *
     * @return
     */
    public static String getVideoPathFromLwpVideoConfig() {
        String jsonString = readVideoPathFromLwpVideoConfig();
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        // 解析内容
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject == null) {
                return null;
            }
            // getString throws JSONException when the key is missing, which the catch below turns
            // into null.
            String path = jsonObject.getString("lwp_video_path");
            if (TextUtils.isEmpty(path)) {
                return null;
            }
            // Both the video check and the existence check must pass; any failure gives null.
            if (!FileUtil.isVideoFile(path)) {
                return null;
            }
            File file = new File(path);
            if (file == null || !file.exists()) {
                return null;
            }
            return path;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 统计聊天壁纸应用主题的情况
     *
     * @param context
     * @param applyBySystem 作为 success 上报
     * @param firstBy       作为 firstLaunch 上报
     */
    public static void lwpThemeStatistical(Context context, boolean applyBySystem, boolean firstBy) {
        if (context == null) {
            return;
        }
        // Booleans are sent as strings, e.g. applyBySystem true and firstBy false send
        // success="true" and firstLaunch="false".
        Map<String, String> map = new HashMap<>();
        map.put("success", String.valueOf(applyBySystem));
        map.put("firstLaunch", String.valueOf(firstBy));
        StatisticalManager.getInstance().sendAllEvent(context, "lwpThemeApply", map);
    }
}
