/*
 * Helpers that send the user out of the app, either to this app's store page or to a mail app with
 * a prefilled feedback message. The subject holds the app name and the body comes from
 * EvaluationGuideUtil. The package name comes from the application object, so it needs no Context.
 */
package com.renrafen.callerlive.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;

import com.renrafen.callerlive.CallerLiveApplication;
import com.renrafen.callerlive.lite.R;
import com.renrafen.callerlive.phone.utils.DeviceUtil;

public class AppUtil {
    private AppUtil() {
    }

    public static String getPackageName() {
        return CallerLiveApplication.get().getPackageName();
    }

    /**
     * Tries the store app first by pinning the intent to com.android.vending. If starting it
     * throws, for example because that app is missing or disabled, the same details page is opened
     * as a web URL by any app that can view it.
     */
    public static void goGooglePlayMarket(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    .setData(Uri.parse("market://details?id=" + getPackageName()))
                    .setPackage("com.android.vending");
            context.startActivity(intent);
        } catch (Exception e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    public static void composeEmail(Context context, String[] addresses, float rate) {
        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setType("text/html")
                    .setData(Uri.parse("mailto:"))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    .putExtra(Intent.EXTRA_EMAIL, addresses)
                    .putExtra(Intent.EXTRA_SUBJECT, com.renrafen.lib.tools.AppUtil.getAppName(context) + "-" + context.getResources().getString(R.string.email_feedback));

            // On MIUI the body goes in as the raw string with its <br/> tags; elsewhere
            // Html.fromHtml turns those tags into line breaks in styled text.
            if (DeviceUtil.isMiui(context)) {
                intent.putExtra(Intent.EXTRA_TEXT, EvaluationGuideUtil.getEmailSubject(context, rate, "<br/>"));
            } else {
                intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(EvaluationGuideUtil.getEmailSubject(context, rate, "<br/>")));
            }
            // The mail app is started only if some activity can handle the intent. Otherwise, and
            // on any exception, the call does nothing.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Same as the three-argument version, except that info is appended to the subject right after
     * the feedback string, with no separator.
     */
    public static void composeEmail(Context context, String[] addresses, float rate, String info) {
        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setType("text/html")
                    .setData(Uri.parse("mailto:"))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    .putExtra(Intent.EXTRA_EMAIL, addresses)
                    .putExtra(Intent.EXTRA_SUBJECT, com.renrafen.lib.tools.AppUtil.getAppName(context) + "-" + context.getResources().getString(R.string.email_feedback) + info);
            if (DeviceUtil.isMiui(context)) {
                intent.putExtra(Intent.EXTRA_TEXT, EvaluationGuideUtil.getEmailSubject(context, rate, "<br/>"));
            } else {
                intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(EvaluationGuideUtil.getEmailSubject(context, rate, "<br/>")));
            }
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            }
        } catch (Exception e) {

        }
    }
}
