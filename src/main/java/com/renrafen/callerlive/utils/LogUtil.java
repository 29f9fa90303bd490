/*
 * Wraps android.util.Log with short level-named methods that all funnel into one private
 * dispatcher, which prints only when the app reports a debug build and the message is not empty.
 * One-argument forms log under a fixed default tag; the Throwable forms append the exception's
 * message, not its stack trace, on a new line.
 */
package com.renrafen.callerlive.utils;

import android.text.TextUtils;
import android.util.Log;

import com.renrafen.callerlive.CallerLiveApplication;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 日志管理工具类
 */
public class LogUtil {

    /**
     * Read once when the class loads; later changes to the app's debug state are not picked up.
     */
    private static boolean debug = CallerLiveApplication.isDebugVersion();
    private static String TAG = "LogUtil";

    /**
     * 打印信息 - 使用默认TAG
     *
     * @param msg
     */
    public static void v(String msg) {
        LogUtil.log(TAG, msg, Log.VERBOSE);
    }

    /**
     * 打印信息 - 指定TAG
     *
     * @param tag
     * @param msg
     */
    public static void v(String tag, String msg) {
        LogUtil.log(tag, msg, Log.VERBOSE);
    }

    /**
     * 打印调试信息 - 使用默认TAG
     *
     * @param msg
     */
    public static void d(String msg) {
        LogUtil.log(TAG, msg, Log.DEBUG);
    }

    /**
     * 打印调试信息 - 指定TAG
     *
     * @param tag
     * @param msg
     */
    public static void d(String tag, String msg) {
        LogUtil.log(tag, msg, Log.DEBUG);
    }

    /**
     * 打印调试信息 - 指定TAG
     *
     * @param tag
     * @param msg
     * @param exception
     */
    public static void d(String tag, String msg, Throwable exception) {
        // A null exception still adds the newline, so d(tag, "x", null) logs "x" followed by an
        // empty line.
        LogUtil.log(tag, msg
                + "\n"
                + (exception != null ? exception.getMessage() : ""), Log.DEBUG);
    }

    /**
     * 打印一般信息 - 使用默认TAG
     *
     * @param msg
     */
    public static void i(String msg) {
        LogUtil.log(TAG, msg, Log.INFO);
    }

    /**
     * 打印一般信息 - 指定TAG
     *
     * @param tag
     * @param msg
     */
    public static void i(String tag, String msg) {
        LogUtil.log(tag, msg, Log.INFO);
    }

    /**
     * 打印警告信息 - 使用默认TAG
     *
     * @param msg
     */
    public static void w(String msg) {
        LogUtil.log(TAG, msg, Log.WARN);
    }

    /**
     * 打印警告信息 - 指定TAG
     *
     * @param tag
     * @param msg
     */
    public static void w(String tag, String msg) {
        LogUtil.log(tag, msg, Log.WARN);
    }

    /**
     * 打印错误信息 - 使用默认TAG
     *
     * @param msg
     */
    public static void e(String msg) {
        LogUtil.log(TAG, msg, Log.ERROR);
    }

    /**
     * 打印错误信息 - 指定TAG
     *
     * @param tag
     * @param msg
     */
    public static void e(String tag, String msg) {
        LogUtil.log(tag, msg, Log.ERROR);
    }

    /**
     * 打印错误异常信息 - 指定TAG
     *
     * @param tag
     * @param msg
     * @param exception
     */
    public static void e(String tag, String msg, Throwable exception) {
        // For example e("Net", "failed", new IOException("timeout")) logs "failed", a newline and
        // "timeout" at ERROR.
        LogUtil.log(tag, msg
                + "\n"
                + (exception != null ? exception.getMessage() : ""), Log.ERROR);
    }

    /**
     * 打印assert信息 - 使用默认TAG
     *
     * @param msg
     */
    public static void a(String msg) {
        LogUtil.log(TAG, msg, Log.ASSERT);
    }

    /**
     * 打印assert信息 - 指定TAG
     *
     * @param tag
     * @param msg
     */
    public static void a(String tag, String msg) {
        LogUtil.log(tag, msg, Log.ASSERT);
    }

    private static void log(String tag, String msg, int level) {
        // Every public method ends here, so a false flag silences all output.
        if (debug) {

            // Null and empty messages are dropped at every level.
            if (!TextUtils.isEmpty(msg)) {
                switch (level) {
                    case Log.VERBOSE:
                        Log.v(tag, msg);
                        break;
                    case Log.DEBUG:
                        Log.d(tag, msg);
                        break;
                    case Log.INFO:
                        Log.i(tag, msg);
                        break;
                    case Log.ASSERT:
                        // ASSERT is written through Log.println at that priority rather than a
                        // level shorthand.
                        Log.println(Log.ASSERT, tag, msg);
                        break;
                    case Log.WARN:
                        Log.w(tag, msg);
                        break;
                    case Log.ERROR:
                        Log.e(tag, msg);
                        break;
                    // Level values other than the six Log constants handled above produce no
                    // output.
                    default:
                        break;
                }
            }
        }
    }

    private static void writeLog(String tag, String msg) {
        File file = new File("/sdcard/caller.live.log.txt");

        try {

            if (file != null) {
                if (!file.exists()) {
                    file.createNewFile();
                }
                BufferedWriter writer = null;
                writer = new BufferedWriter(
                        new FileWriter(file));
                writer.write(tag);
                writer.write("\n");
                writer.write(msg);
                writer.write("------------------------------------------------------------------------------:");
                writer.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
