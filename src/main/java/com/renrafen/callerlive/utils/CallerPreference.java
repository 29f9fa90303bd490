/*
 * Keeps app flags, counters, timestamps and experiment groups in one private SharedPreferences
 * file named by SP_NAME. Most accessors read or write a single key through a Context passed in by
 * the caller. The generic store/get helpers, the spam-call flag and a few others go through
 * CallerLiveApplication.get() instead. Every write uses apply except setBlockSpamCall, which
 * commits. The ad group methods read Firebase Remote Config strings, and for an "all" value most
 * of them split users by the stored first-open time modulo 2, 3 or 4. Until saveFirstOpenTime
 * stores a value that time reads as -1, so each such split puts everyone in one fixed group.
 */
package com.renrafen.callerlive.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.renrafen.callerlive.CallerLiveApplication;
import com.renrafen.callerlive.callservice.Utils;
import com.renrafen.callerlive.constant.Constant;
import com.renrafen.callerlive.lite.R;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashMap;
import java.util.Random;

public class CallerPreference {
    /**
     * Preference keys; each getter and setter pair below must use the same key so they address the
     * same entry in the file.
     */
    private static final String END_CALL_PV = "end_call_pv";
    private static final String LAST_SMS_SHOW_NATIVE_AD = "last_sms_show_native_ad";
    private static final String LAST_SMS_CLOSE_INTEREST_AD = "last_sms_close_interest_ad";
    private static final String END_CALL_CON = "end_call_con";
    /**
     * Remote Config parameter name read by getEndCallNativeAdGroup; its A and B values are listed
     * further down.
     */
    public static final String END_CALL_NATIVE_AD_GROUP = "end_call_native_ad_group";
    /**
     * Remote Config parameter for the four-way end-call split; its value "ALL" means split
     * locally, and C to F force a single group.
     */
    public static final String NEW_END_CALL_ADCONTROL_GROUP = "end_call_ad_group";
    public static final String NEW_END_CALL_ADGROUP_ALL = "ALL";
    public final static String NEW_END_CALL_AD_C = "C";
    public final static String NEW_END_CALL_AD_D = "D";
    public final static String NEW_END_CALL_AD_E = "E";
    public final static String NEW_END_CALL_AD_F = "F";
    public static final String END_CALL_NATIVE_AD_ALL = "ALL";
    public static final String END_CALL_NATIVE_AD_A = "A";
    public static final String END_CALL_NATIVE_AD_B = "B";
    private static final String FIRST_OPEN_SPLASH = "first_open_splash";
    private final static String SP_NAME = "callerlive";
    /**
     * Equals the default that getFirstOpenTime returns when no first-open time has been saved.
     */
    public final static long FIRST_OPEN_TIME_NOT_SET = -1L;

    private static final String IS_FIRST_READ_LWP_CONFIG = "IS_FIRST_READ_LWP_CONFIG";
    private static final String OPEN_COUNT = "open_count";
    private static final String CALLER_FUNCTION_IS_OPEN = "caller_function_is_open";
    private static final String SMS_FUNCTION_IS_OPEN = "sms_function_is_open";
    private static final String CALL_FLASH_IS_OPEN = "call_flash_is_open";
    private static final String STORE_DATA_LAST_UPDATE_TIME_MILLS = "store_data_last_update_time_mills";
    public static final String HAVE_SET_DEFAULT_THEME = "has_set_default_theme";
    private static final String GP_REFERRER = "GOOGLE_PLAY_REFERRER";
    /**
     * GROUP_20M and GROUP_NEWA are both "A", and GROUP_60M and GROUP_NEWB are both "B". A returned
     * "A" only has meaning in the context of the method that produced it.
     */
    public static final String GROUP_NEWA = "A";
    public static final String GROUP_NEWB = "B";
    public static final String GROUP_D = "D";
    public static final String GROUP_20M = "A";
    public static final String GROUP_60M = "B";
    public static final String LAST_TOKEN_UPLOAD_FAILED = "last_token_upload_failed";
    private static final String KEY_EVALUATION_DIALOG_SHOW_TIME = "evaluation_dialog_show_time";
    private static final String IS_APP_EVALUATED = "isAppEvaluated";
    private static final String KEY_THEME_SET_TIMES="KEY_THEME_SET_TIMES";
    /**
     * Key for the locally drawn invalid-time group, stored as an int: 0 means none drawn yet, 1 or
     * 2 means assigned.
     */
    private static final String INVALID_TIME_GROUP = "invalid_time_group";
    private static final String VALUE_INVALID_TIME_GROUP = "invalid_time_group";

    /**
     * Gets the file through the application object rather than a passed Context, so callers need
     * no Context.
     */
    private static SharedPreferences getCallerSharedPreferences() {
        return CallerLiveApplication.get().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns a new editor on each call; nothing is written until the caller calls commit or apply
     * on it.
     */
    private static SharedPreferences.Editor getSpEditor() {
        return getCallerSharedPreferences().edit();
    }

    public static void setLastSmsShowNativeAd(Context context, long time) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putLong(LAST_SMS_SHOW_NATIVE_AD, time).apply();
    }

    /**
     * Returns 0 when no time has been stored.
     */
    public static long getLastSmsShowNativeAd(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getLong(LAST_SMS_SHOW_NATIVE_AD, 0l);
    }

    public static void setLastSmsCloseInterestAd(Context context, long time) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putLong(LAST_SMS_CLOSE_INTEREST_AD, time).apply();
    }

    public static long getLastSmsCloseInterestAd(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getLong(LAST_SMS_CLOSE_INTEREST_AD, 0l);
    }

    /**
     * The result is "A", "B" or "" for an unknown or empty remote value. For "ALL" the parity of
     * the first-open time decides: an even time such as 1700000000000 gives A. An unset time of -1
     * gives -1 % 2 == -1, which is not 0, so the result is B.
     */
    public static String getEndCallNativeAdGroup(Context context){
        String groupName = FirebaseRemoteConfig.getInstance().getString(END_CALL_NATIVE_AD_GROUP);
        Utils.e("native remote group = "+groupName);
        // TextUtils.isEmpty also covers null, so toUpperCase only runs on a non-empty string.
        groupName = TextUtils.isEmpty(groupName)?groupName:groupName.toUpperCase();
        if (END_CALL_NATIVE_AD_ALL.equalsIgnoreCase(groupName)) {
            if (getFirstOpenTime(context) % 2 == 0) {
                return END_CALL_NATIVE_AD_A;
            } else {
                return END_CALL_NATIVE_AD_B;
            }
        } else if (END_CALL_NATIVE_AD_A.equalsIgnoreCase(groupName)) {
            return END_CALL_NATIVE_AD_A;
        } else if (END_CALL_NATIVE_AD_B.equalsIgnoreCase(groupName)) {
            return END_CALL_NATIVE_AD_B;
        }
        return "";
    }
    /**
     * Constant here is the imported com.renrafen.callerlive.constant.Constant, which a single-type
     * import makes take precedence over the same-package utils.Constant. An empty group yields an
     * empty ID.
     */
    public static String getEndCallNativeAdIdByGroup(Context context) {
        String endCallNativeAdGroup = getEndCallNativeAdGroup(context);
        if (END_CALL_NATIVE_AD_A.equalsIgnoreCase(endCallNativeAdGroup)) {
            return Constant.END_CALL_NATIVE_AD_A;
        } else if (END_CALL_NATIVE_AD_B.equalsIgnoreCase(endCallNativeAdGroup)) {
            return Constant.END_CALL_NATIVE_AD_B;
        }
        return "";
    }

    /**
     * For "ALL" the remainder of the first-open time modulo 4 chooses the group: 0 gives C, 1
     * gives D, 2 gives E, and anything else gives F. That includes negative remainders, so an
     * unset time of -1 lands in F. Explicit C to F values pass through unchanged, and anything
     * else returns "".
     */
    public static String getNewEndCallAdGroup(Context context){
        String groupName = FirebaseRemoteConfig.getInstance().getString(CallerPreference.NEW_END_CALL_ADCONTROL_GROUP);
        if (groupName != null && groupName.length() != 0) {
            groupName = groupName.toUpperCase();
        }
        if (CallerPreference.NEW_END_CALL_ADGROUP_ALL.equalsIgnoreCase(groupName)) {
            // Each branch calls getFirstOpenTime again, so one decision can read the preferences
            // up to three times.
            if (getFirstOpenTime(context) % 4 == 0) {
                return CallerPreference.NEW_END_CALL_AD_C;
            } else if (getFirstOpenTime(context) % 4 == 1){
                return CallerPreference.NEW_END_CALL_AD_D;
            } else if (getFirstOpenTime(context) % 4 == 2) {
                return CallerPreference.NEW_END_CALL_AD_E;
            } else {
                return CallerPreference.NEW_END_CALL_AD_F;
            }
        } else if (CallerPreference.NEW_END_CALL_AD_C.equalsIgnoreCase(groupName)) {
            return CallerPreference.NEW_END_CALL_AD_C;
        } else if (CallerPreference.NEW_END_CALL_AD_D.equalsIgnoreCase(groupName)) {
            return CallerPreference.NEW_END_CALL_AD_D;
        } else if (CallerPreference.NEW_END_CALL_AD_E.equalsIgnoreCase(groupName)) {
            return CallerPreference.NEW_END_CALL_AD_E;
        } else if (CallerPreference.NEW_END_CALL_AD_F.equalsIgnoreCase(groupName)) {
            return CallerPreference.NEW_END_CALL_AD_F;
        }
        return "";
    }

    /**
     * Maps the four-way group to the matching Constant.END_CALL_AD_* ID; an empty group gives "".
     */
    public static String getNewEndcallAdIdByGroup(Context context){
        String endCallNewAdGroup = getNewEndCallAdGroup(context);
        if (NEW_END_CALL_AD_C.equalsIgnoreCase(endCallNewAdGroup)) {
            return Constant.END_CALL_AD_C;
        } else if (CallerPreference.NEW_END_CALL_AD_D.equalsIgnoreCase(endCallNewAdGroup)) {
            return Constant.END_CALL_AD_D;
        } else if (CallerPreference.NEW_END_CALL_AD_E.equalsIgnoreCase(endCallNewAdGroup)) {
            return Constant.END_CALL_AD_E;
        } else if (CallerPreference.NEW_END_CALL_AD_F.equalsIgnoreCase(endCallNewAdGroup)) {
            return Constant.END_CALL_AD_F;
        }
        return "";
    }

    /**
     * Reads the counter (0 if unset), then stores it plus one. For example, 5 becomes 6.
     */
    public static void addAndSetEndCallPv(Context context){
        Utils.e("end call oncreate or onNewIntent delay 500 add ***");
        int call_pv = getEndCallPv(context);
        // Wraps before incrementing so the pre-increment never reaches Integer.MAX_VALUE, which
        // setEndCallPv would refuse to store. A counter at 2147483646 is reset and stored as 1.
        if (call_pv >= Integer.MAX_VALUE -1){
            call_pv = 0;
        }
        setEndCallPv(context,++call_pv);
    }

    public static void setEndCallPv(Context context, int pv) {
        // Negative values and Integer.MAX_VALUE are dropped silently, with no write and no error.
        if (pv < 0 || pv >= Integer.MAX_VALUE){
            return;
        }
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putInt(END_CALL_PV, pv).apply();
    }

    public static int getEndCallPv(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getInt(END_CALL_PV, 0);
    }

    /**
     * Same wrap-and-increment scheme as addAndSetEndCallPv, applied to the END_CALL_CON counter.
     */
    public static void addAndSetEndCallCon(Context context){
        Utils.e("end call oncreate or onNewIntent add &&&");
        int call_con = getEndcallCon(context);
        if (call_con >= Integer.MAX_VALUE -1){
            call_con = 0;
        }
        setEndCallCon(context,++call_con);
    }

    public static void setEndCallCon(Context context, int con) {
        // Rejects the same out-of-range values as setEndCallPv, leaving the stored counter
        // unchanged.
        if (con < 0 || con >= Integer.MAX_VALUE){
            return;
        }
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putInt(END_CALL_CON, con).apply();
    }

    public static int getEndcallCon(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getInt(END_CALL_CON, 0);
    }

    public static void setFirstOpenSplash(Context context, boolean firstOpenSplash) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putBoolean(FIRST_OPEN_SPLASH, firstOpenSplash).apply();
    }

    /**
     * Returns false until a value has been stored.
     */
    public static boolean isFirstOpenSplash(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getBoolean(FIRST_OPEN_SPLASH, false);
    }

    /**
     * These store overloads and the getters below share one file with every other key. Reading a
     * key with a type other than the one it was stored with makes SharedPreferences throw
     * ClassCastException.
     */
    public static void store(String key, String value) {
        CallerLiveApplication.get().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static void store(String key, boolean value) {
        CallerLiveApplication.get().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    public static void store(String key, int value) {
        CallerLiveApplication.get().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    public static void store(String key, long value) {
        CallerLiveApplication.get().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putLong(key, value).apply();
    }

    /**
     * Defaults when the key is absent: null here, false for boolean, and -1 for int and long. A
     * stored -1 therefore looks the same as a missing key.
     */
    public static String getStringValue(String key){
        return CallerLiveApplication.get().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(key,null);
    }

    public static boolean getBooleanValue(String  key){
        return CallerLiveApplication.get().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getBoolean(key,false);
    }

    public static int getIntValue(String  key){
        return CallerLiveApplication.get().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getInt(key,-1);
    }

    public static long getLongValue(String  key){
        return CallerLiveApplication.get().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getLong(key,-1);
    }

    /**
     * Read-then-write: the first call stores 1, since a missing count reads as 0.
     */
    public static void saveOpenCount(Context context) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putInt(OPEN_COUNT,getOpenCount(context)+1).apply();
    }

    public static int getOpenCount(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getInt(OPEN_COUNT,0);
    }

    public static void setCallerFunctionIsOpen(Context context, boolean isOpen) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putBoolean(CALLER_FUNCTION_IS_OPEN, isOpen).apply();
    }

    public static boolean getCallerFunctionIsOpen(Context context) {
        // Defaults to true, so the caller function counts as on until it is explicitly turned off;
        // SMS behaves the same, while call flash defaults to false.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getBoolean(CALLER_FUNCTION_IS_OPEN, true);
    }

    public static void setSmsFunctionIsOpen(Context context,boolean isOpen){
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putBoolean(SMS_FUNCTION_IS_OPEN, isOpen).apply();
    }

    public static boolean getSmsFunctionIsOpen(Context context){
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getBoolean(SMS_FUNCTION_IS_OPEN, true);
    }

    public static void setCallFlashIsOpen(Context context,boolean isOpen){
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putBoolean(CALL_FLASH_IS_OPEN, isOpen).apply();
    }

    public static boolean getCallFlashIsOpen(Context context){
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getBoolean(CALL_FLASH_IS_OPEN, false);
    }

    public static void setStoreDataLastUpdateTimeMills(Context context, long timeMills){
        // A null context makes the setter a no-op and the getter return -1. The getter returns 0
        // when the context is valid but nothing has been stored.
        if (context == null){
            return;
        }
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putLong(STORE_DATA_LAST_UPDATE_TIME_MILLS, timeMills).apply();
    }

    public static long getStoreDataLastUpdateTimeMills(Context context){
        if (context == null){
            return -1;
        }
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getLong(STORE_DATA_LAST_UPDATE_TIME_MILLS, 0);
    }

    public static void setHaveAddDefaultTheme(Context context){
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putBoolean(HAVE_SET_DEFAULT_THEME, true).apply();
    }

    public static boolean hasAddDefaultTheme(Context context){
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getBoolean(HAVE_SET_DEFAULT_THEME, false);
    }

    /**
     * Uses a literal key rather than a constant, so the getter and setter must keep the same
     * spelling.
     */
    public static void saveLastCallDuration(Context context,long duration){
        context.getSharedPreferences(SP_NAME,Context.MODE_PRIVATE).edit().putLong("lastcallduration",duration).apply();
    }

    public static long getLastCallDuration(Context context){
        return context.getSharedPreferences(SP_NAME,Context.MODE_PRIVATE).getLong("lastcallduration",0);
    }


    /**
     * These two pairs save a feature's on/off state under literal keys; each getter returns false
     * when nothing has been saved.
     */
    public static void saveFlashStatusBeforeDisable(Context context,boolean status){
        context.getSharedPreferences(SP_NAME,Context.MODE_PRIVATE).edit().putBoolean("FlashStatusBeforeDisable",status).apply();
    }

    public static boolean getFlashStatusBeforeDisable(Context context){
        return context.getSharedPreferences(SP_NAME,Context.MODE_PRIVATE).getBoolean("FlashStatusBeforeDisable",false);
    }

    public static void saveSmsStatusBeforeDisable(Context context,boolean status){
        context.getSharedPreferences(SP_NAME,Context.MODE_PRIVATE).edit().putBoolean("SmsStatusBeforeDisable",status).apply();
    }

    public static boolean getSmsStatusBeforeDisable(Context context){
        return context.getSharedPreferences(SP_NAME,Context.MODE_PRIVATE).getBoolean("SmsStatusBeforeDisable",false);
    }


    public static void saveFirstOpenTime(Context context,long time){
        context.getSharedPreferences(SP_NAME,Context.MODE_PRIVATE).edit().putLong("firstopentime",time).apply();
    }

    /**
     * Returns -1, the same value as FIRST_OPEN_TIME_NOT_SET, when nothing has been saved. All the
     * modulo-based group splits in this class depend on this value.
     */
    public static long getFirstOpenTime(Context context){
        return context.getSharedPreferences(SP_NAME,Context.MODE_PRIVATE).getLong("firstopentime",-1);
    }

    public static void setEvaluationDialogShowTime(Context context, long time){
        context.getSharedPreferences(SP_NAME,Context.MODE_PRIVATE).edit().putLong(KEY_EVALUATION_DIALOG_SHOW_TIME, time).apply();
    }

    /**
     * Returns 0 when the dialog time has never been stored.
     */
    public static long getEvaluationDialogShowTime(Context context){
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getLong(KEY_EVALUATION_DIALOG_SHOW_TIME, 0);
    }

    public static void setHasAppEvaluate(Context context, boolean isEvaluated){
        context.getSharedPreferences(SP_NAME,Context.MODE_PRIVATE).edit().putBoolean(IS_APP_EVALUATED, isEvaluated).apply();
    }

    public static boolean isAppHasEvaluated(Context context){
        return context.getSharedPreferences(SP_NAME,Context.MODE_PRIVATE).getBoolean(IS_APP_EVALUATED, false);
    }

    /**
     * Starts from 1 rather than 0, so the first call to updateThemeSetTimes() stores and returns
     * 2.
     */
    public static long getThemeSetTimes(Context context){
        return context.getSharedPreferences(SP_NAME,Context.MODE_PRIVATE).getLong(KEY_THEME_SET_TIMES, 1);
    }

    public static long updateThemeSetTimes(Context context){
        return updateThemeSetTimes(context, getThemeSetTimes(context) + 1);
    }

    /**
     * Returns the value it was given rather than re-reading it, because apply writes in the
     * background.
     */
    public static long updateThemeSetTimes(Context context, long times){
        context.getSharedPreferences(SP_NAME,Context.MODE_PRIVATE).edit().putLong(KEY_THEME_SET_TIMES, times).apply();
        return times;
    }

    private static final String HAS_SEND_24H_EVENT = "has_send_24h_event";
    /**
     * Boolean flags from here on default to false when never set.
     */
    public static void setHasSend24HEvent(Context context,boolean has24hEvent){
        context.getSharedPreferences(SP_NAME,Context.MODE_PRIVATE).edit().putBoolean(HAS_SEND_24H_EVENT, has24hEvent).apply();
    }

    public static boolean getHasSend24HEvent(Context context){
        return context.getSharedPreferences(SP_NAME,Context.MODE_PRIVATE).getBoolean(HAS_SEND_24H_EVENT, false);
    }

    private static final String HAS_SET_DEFAULT = "has_set_default";
    public static void setHasSetDefault(Context context, boolean hasSetDefault){
        context.getSharedPreferences(SP_NAME,Context.MODE_PRIVATE).edit().putBoolean(HAS_SET_DEFAULT, hasSetDefault).apply();
    }

    public static boolean hasSetDefault(Context context){
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getBoolean(HAS_SET_DEFAULT, false);
    }

    private static final String BLOCK_CONFIG="block_config";
    public static void updateBlockConfig(Context context,boolean isBlock){
        context.getSharedPreferences(SP_NAME,Context.MODE_PRIVATE).edit().putBoolean(BLOCK_CONFIG,isBlock).apply();
    }

    public static boolean getBlockConfig(Context context){
        return context.getSharedPreferences(SP_NAME,Context.MODE_PRIVATE).getBoolean(BLOCK_CONFIG,false);
    }

    private static final String HIDDEN_SWITCH = "hidden_switch";
    public static void updateHiddenSwitch(Context context, boolean open){
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putBoolean(HIDDEN_SWITCH, open).apply();
    }

    public static boolean getHiddenSwitch(Context context){
        return context.getSharedPreferences(SP_NAME , Context.MODE_PRIVATE).getBoolean(HIDDEN_SWITCH, false);
    }

    private static final String STRANGER_SWITCH = "stranger_switch";
    public static void updateStrangerSwitch(Context context, boolean open){
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putBoolean(STRANGER_SWITCH, open).apply();
    }

    public static boolean getStrangerSwitch(Context context){
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getBoolean(STRANGER_SWITCH, false);
    }

    private static final String BLOCK_SWITCH = "block_switch";
    public static void updateBlockSwitch(Context context, boolean open){
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putBoolean(BLOCK_SWITCH, open).apply();
    }

    public static boolean getBlockSwitch(Context context){
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getBoolean(BLOCK_SWITCH, false);
    }

    private static final String FIRST_SHOW = "first_show";
    public static void setFirstShowFlag(Context context, boolean first){
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putBoolean(FIRST_SHOW, first).apply();
    }

    public static boolean isFirstShow(Context context){
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getBoolean(FIRST_SHOW, false);
    }

    /**
     * Only ever sets the flag to true; nothing in this class clears it.
     */
    public static void setReadLwpConfig() {
        CallerLiveApplication.get().getSharedPreferences(SP_NAME,Context.MODE_PRIVATE).edit().putBoolean(IS_FIRST_READ_LWP_CONFIG,true).apply();
    }

    public static boolean isReadLwpConfig() {
        return CallerLiveApplication.get().getSharedPreferences(SP_NAME,Context.MODE_PRIVATE).getBoolean(IS_FIRST_READ_LWP_CONFIG,false);
    }

    public static void setGpReferrer(String referrer){
        CallerLiveApplication.get().getSharedPreferences(SP_NAME,Context.MODE_PRIVATE).edit().putString(GP_REFERRER,referrer).apply();
    }

    /**
     * Always returns one of A, B or D. For "all" the first-open time modulo 3 decides: 0 gives A,
     * 1 gives B, and any other remainder gives D, including -1 for an unset time. Explicit a, b or
     * d values are matched case-insensitively, and any other value, empty included, gives D.
     */
    public static String getFaceBookUserGroup(Context context) {
        String groupName = FirebaseRemoteConfig.getInstance().getString("ad_request_test_group_new1");
        if ("all".equalsIgnoreCase(groupName)) {
            if (getFirstOpenTime(context) % 3 == 0) {
                return GROUP_NEWA;
            } else if (getFirstOpenTime(context) % 3 == 1) {
                return GROUP_NEWB;
            } else {
                return GROUP_D;
            }
        } else {
            if ("a".equalsIgnoreCase(groupName)) {
                return GROUP_NEWA;
            } else if ("b".equalsIgnoreCase(groupName)) {
                return GROUP_NEWB;
            } else if ("d".equalsIgnoreCase(groupName)) {
                return GROUP_D;
            }
        }
        return GROUP_D;
    }

    /**
     * "all" delegates to the persisted local draw. "a" gives A (20 minutes), and every other
     * value, including an empty string, gives B (60 minutes).
     */
    public static String getInvalidTimeGroup(Context context){
        String timeGroupName = FirebaseRemoteConfig.getInstance().getString("ad_invalid_time_group");
        if ("all".equalsIgnoreCase(timeGroupName)) {
            return getLocalGroup(context);
        }else {
            if ("a".equalsIgnoreCase(timeGroupName)) {
                return GROUP_20M;
            } else {
                return GROUP_60M;
            }
        }
    }

    /**
     * Returns 20 for group A and 60 for any other group.
     */
    public static int getInvalidTime_Min(Context context){
        if (GROUP_20M.equalsIgnoreCase(getInvalidTimeGroup(context))){
            Log.d(TAG_LY,"++++++A++++++");
            return 20;
        }
        Log.d(TAG_LY,"++++++B++++++");
        return 60;
    }

    /**
     * Draws a group once and persists it, so later calls for the same install return the same
     * group. A stored 1 gives A and 2 gives B; any other stored non-zero value falls back to A.
     */
    private static String  getLocalGroup(Context context){
        int group = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getInt(INVALID_TIME_GROUP, 0);
        Log.d(TAG_LY,"local-ad_invalid_time_group:"+group);
        if (group ==0){
            Random random = new Random();
            // nextInt(2) yields 0 or 1, so the stored group is 1 or 2 and never 0, and the draw is
            // not repeated.
            group = random.nextInt(2)+1;
            context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putInt(INVALID_TIME_GROUP, group).apply();
            HashMap timeGroup = new HashMap();
            timeGroup.put(INVALID_TIME_GROUP,""+group);
        }
        if (group==1){
            return "A";
        }else if (group==2){
            return "B";
        }
        return "A";
    }

    /**
     * 按用户分组选择广告位 ID；A 组再按失效时间分组（A 20 分钟，B 60 分钟）细分。
     */
    public static String getAdsUnitId(Context context) {
        // User group A is further split by invalid-time group into the newa_a or newa_b unit.
        // Group B gets newb, and everything else gets d.
        String faceBookUserGroup = getFaceBookUserGroup(context);
        // Runs even when the user group is not A. On an "all" remote value it can therefore draw
        // and persist the local invalid-time group as a side effect.
        String invalidTimeGroup = getInvalidTimeGroup(context);
        Log.d(TAG_LY,"ad->group:"+faceBookUserGroup);
        if (GROUP_NEWA.equalsIgnoreCase(faceBookUserGroup)) {
            if (GROUP_20M.equalsIgnoreCase(invalidTimeGroup)){
                Log.d(TAG_LY,"----A----");
                return context.getString(R.string.ads_unit_id_newa_a);
            }else if (GROUP_60M.equalsIgnoreCase(invalidTimeGroup)){
                Log.d(TAG_LY,"----B----");
                return context.getString(R.string.ads_unit_id_newa_b);
            }
            return context.getString(R.string.ads_unit_id_newa);
        } else if (GROUP_NEWB.equalsIgnoreCase(faceBookUserGroup)) {
            return context.getString(R.string.ads_unit_id_newb);
        }
        return context.getString(R.string.ads_unit_id_d);
    }

    /**
     * getFaceBookUserGroup only returns A, B or D, so this check is true for every user.
     */
    public static boolean group1(Context context) {
        String groupName = getFaceBookUserGroup(context);
        return GROUP_NEWA.equalsIgnoreCase(groupName) || GROUP_NEWB.equalsIgnoreCase(groupName) || GROUP_D.equalsIgnoreCase(groupName);
    }

    /**
     * True for groups A and D, false for B.
     */
    public static boolean group2(Context context) {
        String groupName = getFaceBookUserGroup(context);
        return GROUP_NEWA.equalsIgnoreCase(groupName) || GROUP_D.equalsIgnoreCase(groupName);
    }

    /**
     * True for groups B and D, false for A.
     */
    public static boolean group3(Context context) {
        String groupName = getFaceBookUserGroup(context);
        return GROUP_NEWB.equalsIgnoreCase(groupName) || GROUP_D.equalsIgnoreCase(groupName);
    }

    private static final String BLOCK_SPAM_CALL="BLOCK_SPAM_CALL";
    /**
     * Uses commit, which writes synchronously on the calling thread, unlike the apply calls
     * elsewhere in this class; its boolean result is ignored.
     */
    public static void setBlockSpamCall(boolean isBlock){
        getSpEditor().putBoolean(BLOCK_SPAM_CALL, isBlock).commit();
    }

    public static boolean isBlockSpamCall(){
        // Defaults to true, so spam blocking counts as on until it is set to false.
        return getCallerSharedPreferences().getBoolean(BLOCK_SPAM_CALL, true);
    }

    /**
     * Log tag "+++CallerPreference". It is assigned during class initialisation, before any of the
     * static methods that log with it can run.
     */
    private static final String TAG_LY="+++"+CallerPreference.class.getSimpleName();
}
