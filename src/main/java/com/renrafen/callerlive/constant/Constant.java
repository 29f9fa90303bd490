/*
 * App-wide constants: ad placement ids, SDK keys, activity request codes, key names and built-in
 * video paths. A few fields are mutable statics shared by the whole process: a foreground flag, a
 * ring volume value and two ad-request containers. All members are static, so every class reads
 * and writes the same values without creating an instance.
 */
package com.renrafen.callerlive.constant;

import com.renrafen.callerlive.bean.AmberInterstitialAdRequest;
import com.renrafen.callerlive.bean.AmberNativeAdRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * 整个项目的通用常量：ADid等等
 */
public class Constant {
    public static final String AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";
    public static final int PAGE_REQUEST = 4;   // 表示界面跳转过去
    /**
     * Mutable static flag that starts false. Every caller in the process sees the same single
     * value, so a write from one screen is visible everywhere.
     */
    public static boolean ADisForeground = false;
    public final static String defaultVideoPath = "asset:///video/star.mp4";
    public final static String builtInHeartVideoPath = "asset:///video/heart.mp4";
    //启动界面广告，切换主题广告，挂断界面广告
    public static final String AMBER_AD_STARTPAGE_ID = "20996", AMBER_AD_CHANGETHEME_ID = "20997",
            AMBER_AD_ENDCALL_ID = "20960";


    public static final String END_CALL_AD_A = "21113",END_CALL_AD_B = "21114";
    public static final String END_CALL_NATIVE_AD_A = "21140";
    public static final String END_CALL_NATIVE_AD_B = "21141";

    public static final String END_CALL_AD_C = "21123",END_CALL_AD_D = "21120",
            END_CALL_AD_E = "21121",END_CALL_AD_F = "21122";

    public static final String SMS_CLOSE = "21243";
    public static final String SMS_SHOW = "21244";
    public static final Long DEFAULT_SPLASH_TIMEOUT = 8000L;

    public static final String AMBER_AD_SDK_APP_ID = "YOUR_AMBER_AD_SDK_APP_ID";
    public static final String UMENG_SDK_SECRET_KEY = "YOUR_UMENG_SECRET_KEY";
    public static final String FACEBOOK_SDK_FACEBOOK_ID = "YOUR_FACEBOOK_APP_ID";
    public static final String AMBER_AD_SDK_AMAZON_APP_ID = "YOUR_AMAZON_APP_ID";
    public static final String AMBER_AD_SDK_AMAZON_POOL_ID = "YOUR_AMAZON_POOL_ID";
    public static final String BUGLY_SDK_APP_ID = "YOUR_BUGLY_APP_ID";

    public static final int CALLER_REQUEST_TYPE = 60;   // dialog 表示内部请求和获取返回值
    /**
     * Two ids joined by a comma in one string; a reader has to split on the comma to get each id.
     */
    public static final String CALLER_REQUEST_GIDS = "47,49";  // 表示商品组的id

    // 判断是否 有 悬浮窗 权限，并去打开对应的权限的页面的请求码
    public final static int PERMISSION_REQUEST_FLOAT_WINDOW_CODE = 4097;
    // 判断是否 有 读取联系人/短信权限，拨打电话的权限的回调
    public final static int PERMISSION_REQUEST_CODE = 4096;
    /**
     * Request codes 4096 to 4099 are distinct, so one result callback can switch on them without
     * two requests being confused.
     */
    public final static int SETTING_FLOAT_PERMISSION_BACK = 4098;

    public static final int REQUEST_CODE_SINGLE_CONTACT = 4099; // 表示 当前只是选则一个联系人的请求

    // 主要用于 模拟来电界面标识
    public static final int PAGE_TAG_GROUP = 0;


    /**
     * These hold key names, not the intervals themselves.
     */
    public static final String SMS_ONSHOW_AD_INTERVAL = "sms_onshow_ad_interval";
    public static final String SMS_ONCLOSE_AD_INTERVAL = "sms_onclose_ad_interval";

    public static final int VERSION_25 = 25;


    public final static String TYPE_FEATURE = "feature";
    public final static String TYPE_CATEGORY = "category";


    /**
     * PriorityBlockingQueue is created without a comparator, so it orders by natural ordering and
     * every AmberNativeAdRequest put in it must be Comparable, otherwise insertion throws
     * ClassCastException.
     */
    public static Queue<AmberNativeAdRequest> amberNativeAdQueue = new PriorityBlockingQueue<AmberNativeAdRequest>();
    /**
     * Starts empty. A lookup for a key that was never added returns null rather than an empty
     * queue, so callers must create and put the queue first.
     */
    public static Map<String,Queue<AmberInterstitialAdRequest>> amberInterstitialAdMap = new HashMap<>();

    // 根据视频类型来获取 通话音量
    public static int sVideoShouldVolumeWhenRing = 0;

}
