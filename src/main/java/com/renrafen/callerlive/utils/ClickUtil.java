package com.renrafen.callerlive.utils;

public class ClickUtil {
    // 两次点击按钮之间的点击间隔不能少于1000毫秒
    private static long DIFF = 1000;
    /**
     * The state is static, so one last click is shared by every caller in the process.
     */
    private static long lastClickTime;

    private static int lastButtonId = -1;

    /**
     * 判断两次点击的间隔，默认1秒钟
     *
     * @return true:是快速双击事件, false:不是快速双击事件
     */
    public static boolean isFastDoubleClick() {
        return isFastDoubleClick(-1, DIFF);
    }

    /**
     * 判断两次点击的间隔
     *
     * @param diff - 最小时间间隔(毫秒)
     * @return true:是快速双击事件, false:不是快速双击事件
     */
    public static boolean isFastDoubleClick(long diff) {
        return isFastDoubleClick(-1, diff);
    }

    /**
     * 判断两次点击的间隔（某个控件的）
     *
     * @param buttonId - 控件编号
     * @return true:是快速双击事件, false:不是快速双击事件
     */
    public static boolean isFastDoubleClick(int buttonId) {
        return isFastDoubleClick(buttonId, DIFF);
    }

    /**
     * 判断两次点击的间隔（某个控件的）
     *
     * @param buttonId - 控件编号
     * @param diff     - 最小时间间隔(毫秒)
     * @return true:是快速双击事件, false:不是快速双击事件
     */
    public static boolean isFastDoubleClick(int buttonId, long diff) {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // A click is rejected only when it repeats the same button id within diff. A lastClickTime
        // of 0 lets the very first click through. A rejected click does not move lastClickTime, so
        // the window counts from the last accepted click. For example, with diff 1000, clicks at
        // 0, 600 and 1100 ms give accepted, rejected, accepted.
        if (lastButtonId == buttonId && lastClickTime > 0 && timeD < diff) {
            return true;
        }
        lastClickTime = time;
        // A click on another id is accepted and becomes the new tracked id. The overloads without
        // an id share -1.
        lastButtonId = buttonId;
        return false;
    }
}
