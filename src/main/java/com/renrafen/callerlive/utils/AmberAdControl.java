/*
 * Shares one static flag and one pending ShowAdRequest across the app. The queue holds at most one
 * request: sendRequest adds only when it is empty, so a second request sent before getRequest is
 * dropped. getRequest removes and returns the pending request, or null when there is none.
 */
package com.renrafen.callerlive.utils;

import com.renrafen.callerlive.bean.ShowAdRequest;

import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

public class AmberAdControl {
    private static boolean needLoadAndShowAd;
    private static Queue<ShowAdRequest> showAdRequests = new ArrayBlockingQueue<>(1);

    public static boolean needLoadAndShowAd() {
        return needLoadAndShowAd;
    }

    public static void setNeedLoadAndShowAd(boolean needLoadAndShowAd) {
        AmberAdControl.needLoadAndShowAd = needLoadAndShowAd;
    }

    public static void sendRequest(ShowAdRequest request){
        if (showAdRequests != null) {
            if (showAdRequests.size() == 0) {
                showAdRequests.offer(request);
            }
        }
    }

    public static ShowAdRequest getRequest(){
        if (showAdRequests != null) {
            if (showAdRequests.size() > 0) {
                return showAdRequests.poll();
            }
        }
        return null;
    }
}
