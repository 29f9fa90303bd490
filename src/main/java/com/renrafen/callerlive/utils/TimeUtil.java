/*
 * Converts durations between units, formats timestamps, and computes day boundaries in the
 * device's default time zone. minutes2FormatTimeStr turns a past timestamp into a relative
 * missed-call label and uses getTodayZeroClock to tell today from yesterday.
 */
package com.renrafen.callerlive.utils;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.renrafen.callerlive.lite.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
    private TimeUtil() {

    }

    /**
     * 毫秒数转换成小时数
     **/
    public static float milliseconds2Hour(long milliseconds) {
        // Float division; for example, 5,400,000 ms becomes 5400 s, which is 1.5 hours.
        return milliseconds * 1.0f / 1000 / 3600;
    }

    /**
     * 毫秒数转换成分钟数
     **/
    public static float milliseconds2Minutes(long milliseconds) {
        return milliseconds * 1.0f / 1000 / 60;
    }

    /**
     * 毫秒数转换成天数
     **/
    public static float milliseconds2Day(long milliseconds) {
        // For example, 172,800,000 ms is 48 hours, which is 2.0 days.
        return milliseconds2Hour(milliseconds) / 24;
    }

    /**
     * 毫秒数转换成周数
     **/
    public static float milliseconds2Week(long milliseconds) {
        return milliseconds2Day(milliseconds) / 7;
    }

    /**
     * 获取当前时间的时间字符串
     *
     * @param format 时间格式
     */
    public static String getDateStrNow(String format) {
        // The pattern is applied in the default locale, and an invalid pattern throws
        // IllegalArgumentException.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(new Date());
    }

    /**
     * 获取当日零点时间
     */
    public static long getTodayZeroClock() {
        // Takes the current time in the default zone and clears the time-of-day fields, giving the
        // start of today in epoch milliseconds.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0); //时
        c.set(Calendar.MINUTE, 0);      //分
        c.set(Calendar.SECOND, 0);      //秒
        c.set(Calendar.MILLISECOND, 0);      //毫秒
        return c.getTimeInMillis();
    }

    /**
     * 返回当前对象的时间字符串
     *
     * @param time
     */

    public static String minutes2FormatTimeStr(Context context, long time) {
        if (context == null) {
            return "";
        }
        // A future timestamp gives a negative elapsed time, which falls into the first branch and
        // shows the "now" label.
        long elapsed = System.currentTimeMillis() - time;

        if (elapsed < DateUtils.MINUTE_IN_MILLIS) {
            return context.getString(R.string.missed_call_time_now);
        } else if (elapsed < DateUtils.HOUR_IN_MILLIS) {
            // Integer division floors the count; for example, an elapsed time of 125,000 ms shows
            // 2 minutes.
            return String.format(context.getString(R.string.missed_call_time_before_minutes), (elapsed / DateUtils.MINUTE_IN_MILLIS));
        } else if (elapsed < 3 * DateUtils.HOUR_IN_MILLIS) {
            // The hours label covers only 1 hour up to just under 3 hours; for example, 2.5 hours
            // shows 2.
            return String.format(context.getString(R.string.missed_call_time_before_hours), (elapsed / DateUtils.HOUR_IN_MILLIS));
        } else {
            long zeroT = TimeUtil.getTodayZeroClock();
            // Past 3 hours, a time from today shows as "(hh:mm)" on a 12-hour clock without an
            // AM/PM marker. A time in the 24 hours before midnight shows the yesterday string, and
            // anything older shows "(MMM/dd)".
            if (time >= zeroT) {
                return new SimpleDateFormat("(hh:mm)").format(new Date(time));
            } else if (time >= (zeroT - DateUtils.DAY_IN_MILLIS)) {
                return context.getString(R.string.missed_call_time_yesterday);
            } else {
                return new SimpleDateFormat("(MMM/dd)").format(new Date(time));
            }
        }

    }

    /**
     * 返回当前对象的时间字符串
     *
     * @param time
     */

    public static String getDateStr(String formatStr, long time) {
        // A null or empty pattern falls back to "yyyy-MM-dd HH:mm:ss".
        String dateFormatPattern = TextUtils.isEmpty(formatStr) ? "yyyy-MM-dd HH:mm:ss" : formatStr;
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormatPattern, Locale.getDefault());
        return sdf.format(new Date(time));
    }


    /**
     * 返回当前对象的时间字符串
     *
     * @param time
     */

    public static String getSimpleDateStr(long time) {
        String dateFormatPattern = "yyyy-MM-dd HH:mm:ss";
        return getDateStr(dateFormatPattern, time);
    }

    /**
     * 日期是否相同
     *
     * @param theDayMills
     */
    public static boolean isTheSameDay(long theDayMills, long todayZeroClockMills) {
        // Compares year and day-of-year in the default zone, so the second argument can be any
        // instant of the day; for example, 23:59 and 00:00 on the same date give true.
        Calendar calendar = Calendar.getInstance();
        Calendar todayCal = Calendar.getInstance();

        calendar.setTime(new Date(theDayMills));
        todayCal.setTime(new Date(todayZeroClockMills));

        int year = calendar.get(Calendar.YEAR);
        int day = calendar.get(Calendar.DAY_OF_YEAR);
        int todayCalYear = todayCal.get(Calendar.YEAR);
        int todayCalDay = todayCal.get(Calendar.DAY_OF_YEAR);

        return (year == todayCalYear) && (day == todayCalDay);
    }

    public static boolean isToday(long theDayMills) {
        return DateUtils.isToday(theDayMills);
    }

    public static boolean isYesterday(long theDayMills) {
        // Shifting the time forward 24 hours and asking isToday tests whether the time falls on
        // the calendar day before today.
        return DateUtils.isToday(theDayMills + DateUtils.DAY_IN_MILLIS );
    }

    public static String getDateFormatStr(long timeStamp, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(new Date(timeStamp));
    }

    /**
     * 根据不同的地区获取日期的格式
     */
    public static String getLocal(long timeStamp) {
        // The MEDIUM styles follow the default locale's date and time layout.
        DateFormat dateTimeInstance = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
        Date date = new Date(timeStamp);
        return dateTimeInstance.format(date);
    }

}
