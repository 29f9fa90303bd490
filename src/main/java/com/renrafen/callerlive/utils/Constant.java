/*
 * Shared request codes, built from 1 << 12 (4096) to give 4097, 4098 and 4099, plus bundled video
 * asset URIs and two mutable static fields.
 */
package com.renrafen.callerlive.utils;

import com.renrafen.callerlive.bean.AmberNativeAdRequest;

import java.util.Queue;
import java.util.concurrent.PriorityBlockingQueue;

public class Constant {

    public static final int PERMISSION_REQUEST_CODE = 1 << 12;
    public static final int PERMISSION_REQUEST_FLOAT_WINDOW_CODE = 1 << 12 | 1 << 0;
    public static final int SETTING_FLOAT_PERMISSION_BACK = 1 << 12 | 1 << 1;
    public static final int REQUEST_CODE_SINGLE_CONTACT = 1 << 12 | 3;

    public static final String builtInHeartVideoPath = "asset:///video/heart.mp4";
    public static final String defaultVideoPath = "asset:///video/star.mp4";

    public static boolean ADisForeground = false;

    /**
     * With no comparator, PriorityBlockingQueue orders by natural ordering, so each
     * AmberNativeAdRequest added must be Comparable.
     */
    public static Queue<AmberNativeAdRequest> amberNativeAdQueue = new PriorityBlockingQueue<AmberNativeAdRequest>() {
    };
}
