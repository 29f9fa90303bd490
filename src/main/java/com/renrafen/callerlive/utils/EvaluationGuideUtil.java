/*
 * Supports the rating prompt. getEmailSubject builds a debug block with the device model, SDK
 * level, app version, language and star rating, each line ended by the caller's separator.
 * isShouldEvaluation decides whether to show the prompt and advances a stored counter on every
 * call that reaches it.
 */
package com.renrafen.callerlive.utils;

import android.content.Context;
import android.os.Build;

import com.renrafen.callerlive.CallerLiveApplication;

import java.util.Locale;

public class EvaluationGuideUtil {
    private EvaluationGuideUtil() {}

    public static String getEmailSubject(Context context, float stars, String br) {
        StringBuilder mailSubject = new StringBuilder();
        String phoneModel = "";
        String language = "";
        // Each lookup is wrapped so that a failure leaves an empty string instead of aborting the
        // text.
        try {
            phoneModel = Build.MODEL;
        } catch (Exception e) {}
        try {
            language = Locale.getDefault().getLanguage();
        } catch (Exception e) {}
        // Five separators come before the marker line and one after it, e.g. with br "\n" the
        // block starts with four blank lines.
        mailSubject.append(String.format("%s%s%s%s%s--debug info--%s", br, br, br, br, br, br));
        mailSubject.append(String.format("Phone Model：%s%s", phoneModel, br));
        mailSubject.append(String.format("Sys Version：%s%s", Build.VERSION.SDK_INT,br));
        mailSubject.append(String.format("App Version：%s%s", com.renrafen.lib.tools.AppUtil.getVersionName(CallerLiveApplication.get()), br));
        mailSubject.append(String.format("Language：%s%s", language, br));
        mailSubject.append(String.format("Ratings：%s", stars));
        return mailSubject.toString();
    }

    public static boolean isShouldEvaluation(Context context) {
        if (CallerPreference.isAppHasEvaluated(context)) {
            return false;
        }

        boolean shouldEvaluate = false;

        // count is read before the increment, so the third call sees 2 and shows. Later calls can
        // show at 7, 12, 17 and so on, and only when at least three days have passed since the
        // last dialog was shown.
        long count = CallerPreference.getThemeSetTimes(context);
        /**
         * 1、设置third次主题时
         * 2、设置以后每第5次主题时
         */
        if (count == 2
                || (count > 2 && (count - 2) % 5 == 0 && TimeUtil.milliseconds2Day(System.currentTimeMillis() - CallerPreference.getEvaluationDialogShowTime(context)) >= 3)) {
            shouldEvaluate = true;
        }
        // The counter advances whether or not this call returns true; only an app already
        // evaluated skips it.
        CallerPreference.updateThemeSetTimes(context, count + 1);
        return shouldEvaluate;
    }
}
