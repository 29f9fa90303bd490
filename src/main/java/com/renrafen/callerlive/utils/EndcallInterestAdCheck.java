/*
 * Decides ad loading and showing for the end-call screen from a stored counter chosen by ad group.
 * Groups C and E read the end-call page-view count, and D and F read another stored end-call
 * count. An odd counter permits loading and an even one permits showing, so the two alternate as
 * the counter grows. Any other group yields -1, which permits neither.
 */
package com.renrafen.callerlive.utils;

import android.content.Context;
import android.text.TextUtils;

import com.renrafen.callerlive.callservice.Utils;

public class EndcallInterestAdCheck {

    public static boolean needLoadAd(Context context){
        if(context == null){
            return false;
        }
        boolean loadAd = false;
        int pvOrCon = getPvOrCon(context);
        Utils.e("判断是否可以加载广告 " + pvOrCon);
        // E.g. a counter of 3 permits loading, while 4 or 0 permits only showing.
        if(pvOrCon >= 0 && pvOrCon % 2 == 1){
            loadAd = true;
        }
        return loadAd;
    }

    public static boolean canShowAd(Context context){
        if(context == null){
            return false;
        }
        boolean show = false;
        int pvOrCon = getPvOrCon(context);
        Utils.e("判断是否可以显示广告 " + pvOrCon);
        if(pvOrCon >= 0 && pvOrCon % 2 == 0){
            show = true;
        }
        return show;
    }

    private static int getPvOrCon(Context context){
        // -1 stays for an unknown or missing group, and the callers' >= 0 checks reject it.
        int pvOrCon = -1;
        String endCallAdGroup = CallerPreference.getNewEndCallAdGroup(context);
        Utils.e("结果页插屏分组 " + endCallAdGroup);
        if(TextUtils.equals(endCallAdGroup, "C") || TextUtils.equals(endCallAdGroup, "E")){
            pvOrCon = CallerPreference.getEndCallPv(context);
            Utils.e("endCallPv = " + pvOrCon + "  " + endCallAdGroup);
        }else if(TextUtils.equals(endCallAdGroup, "D") || TextUtils.equals(endCallAdGroup, "F")){
            pvOrCon = CallerPreference.getEndcallCon(context);
            Utils.e("endCallCon = " + pvOrCon + "  " + endCallAdGroup);
        }
        return pvOrCon;
    }
}
