/*
 * Builds explicit Intents for the app's screens and starts them from the caller's context, so each
 * receiving activity must read the same extra keys written here. Most theme and contact screens
 * get their extras packed into a nested Bundle stored under the key "bundle", while the end-call,
 * SMS, block and theme-choose screens get plain extras. Only the main-screen and fan-page helpers
 * catch launch failures; the rest let exceptions from startActivity reach the caller. The
 * end-call, SMS and clear-task launches add FLAG_ACTIVITY_NEW_TASK, which lets them start from a
 * non-Activity context.
 */
package com.renrafen.callerlive.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.renrafen.callerlive.bean.ContactInfo;
import com.renrafen.callerlive.bean.SmsInfo;
import com.renrafen.callerlive.bean.ThemeItem;
import com.renrafen.callerlive.ui.MainActivity;
import com.renrafen.callerlive.ui.activity.AboutActivity;
import com.renrafen.callerlive.ui.activity.BlockActivity;
import com.renrafen.callerlive.ui.activity.CameraVideoActivity;
import com.renrafen.callerlive.ui.activity.ContactTopicActivity;
import com.renrafen.callerlive.ui.activity.EndCallActivity;
import com.renrafen.callerlive.ui.activity.PermissionActivity;
import com.renrafen.callerlive.ui.activity.PreviewActivity;
import com.renrafen.callerlive.ui.activity.SelectContactActivity;
import com.renrafen.callerlive.ui.activity.SmsActivity;
import com.renrafen.callerlive.ui.activity.ThemeChooseActivity;
import com.renrafen.callerlive.ui.activity.VideoEditActivity;

public class ActivityUtil {

    private static final String TAG = "ActivityUtil";

    private ActivityUtil() {
    }

    public static void goMainActivity(Context context) {
        goMainActivity(context, MainActivity.TAB_POSITION_HOME);
    }

    public static void goMainActivity(Context context, int tabPosition) {
        // Launch failures, such as a missing activity or a non-Activity context without
        // FLAG_ACTIVITY_NEW_TASK, are only printed, and the caller gets no signal.
        try {
            Intent intent = new Intent(context, MainActivity.class)
                    .putExtra(MainActivity.EXTRA_TAB_POSITION, tabPosition);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void goMainActivityWithClearTask(Context context) {
        goMainActivityWithClearTask(context, MainActivity.TAB_POSITION_HOME);
    }

    public static void goMainActivityWithClearTask(Context context, int tabPosition) {
        try {
            // CLEAR_TASK finishes every activity already in the target task before MainActivity
            // starts, so Back does not return to earlier screens. It takes effect only together
            // with NEW_TASK.
            Intent intent = new Intent(context, MainActivity.class)
                    .putExtra(MainActivity.EXTRA_TAB_POSITION, tabPosition)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * preview from home
     */
    public static void goPreviewActivityFromHome(Context context, ThemeItem data) {
        // Only from_home is true here; the plain goPreviewActivity(Context, ThemeItem) sets all
        // three source flags false.
        goPreviewActivity(context, false, true, data);
    }

    public static void goPreviewActivity(Context context, ThemeItem data) {
        goPreviewActivity(context, false, false, data);
    }

    public static void goPreviewActivityFromLwp(Context context, ThemeItem themeItem) {
        // The preference is written before the launch, so it stays set even if startActivity
        // throws.
        CallerPreference.setHasSetDefault(context, true);
        goPreviewActivity(context, true, false, themeItem);
    }

    private static void goPreviewActivity(Context context, boolean fromLwp, boolean
            fromHome, ThemeItem themeItem) {
        // Shared by the three public theme previews. from_mine is always false here, and fromLwp
        // is stored under the key "from_lpw", which the preview screen must read with that exact
        // spelling.
        Intent intent = new Intent(context, PreviewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("themeItem", themeItem);
        bundle.putBoolean("from_home", fromHome);
        bundle.putBoolean("from_mine", false);
        bundle.putBoolean("from_lpw", fromLwp);
        intent.putExtra("bundle", bundle);
        context.startActivity(intent);
    }


    /**
     * preview from contact info
     */
    public static void goPreviewActivity(Context context, ThemeItem data, ContactInfo contactInfo,
                                         boolean isMine) {
        // Writes no from_home or from_lpw key, so a plain getBoolean on those keys returns false.
        Intent intent = new Intent(context, PreviewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("themeItem", data);
        bundle.putParcelable("contactInfo", contactInfo);
        bundle.putBoolean("from_mine", isMine);
        intent.putExtra("bundle", bundle);
        context.startActivity(intent);
    }

    public static void goPreviewActivity(Context context, ThemeItem data, ContactInfo contactInfo,
                                         boolean isMine, boolean isDefault) {
        Intent intent = new Intent(context, PreviewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("themeItem", data);
        bundle.putParcelable("contactInfo", contactInfo);
        bundle.putBoolean("from_mine", isMine);
        // Differs from the four-argument overload only by the from_default key.
        bundle.putBoolean("from_default", isDefault);
        intent.putExtra("bundle", bundle);
        context.startActivity(intent);
    }

    public static void goAboutActivity(Context context) {
        context.startActivity(new Intent(context, AboutActivity.class));
    }

    /**
     * 选择联系人设置主题
     *
     * @param data    需要传递的数据对象
     */
    public static void goSelectContactActivity(Context context, ThemeItem data) {
        // Sets neither isContactMultiChoice nor contactChoiceFilterType, unlike the single-contact
        // launch below, so both keys are absent in what SelectContactActivity receives.
        Intent intent = new Intent(context, SelectContactActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("themeItem", data);
        intent.putExtra("bundle", bundle);
        context.startActivity(intent);
    }


    /**
     * contacts using a theme (list, edit, bulk delete)
     */
    public static void goContactTopicActivity(Context context) {
        context.startActivity(new Intent(context, ContactTopicActivity.class));
    }

    public static void goSelectSingleContactActivity(Context context, int filterType) {
        Intent intent = new Intent(context, SelectContactActivity.class);
        Bundle bundle = new Bundle();
        // Opens the same screen as the theme flow but without a theme item; multi-choice is turned
        // off explicitly, and filterType is passed through unchanged.
        bundle.putBoolean("isContactMultiChoice", false);
        bundle.putInt("contactChoiceFilterType", filterType);
        intent.putExtra("bundle", bundle);
        context.startActivity(intent);
    }

    public static void goEndCallActivity(Context context, String phoneNumber, int blockType) {
        LogUtil.d(TAG, "goEndCallActivity()");
        Intent intent = new Intent(context, EndCallActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A null or empty number leaves the phoneNumber extra absent, so the receiver reads null;
        // blockType is always written.
        if (!TextUtils.isEmpty(phoneNumber)) {
            intent.putExtra("phoneNumber", phoneNumber);
        }
        intent.putExtra("blockType", blockType);
        context.startActivity(intent);
    }

    /**
     * sms activity
     */
    public static void goSmsActivity(Context context, SmsInfo smsInfo) {
        Intent intent = new Intent(context, SmsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Put directly on the Intent, not inside a nested bundle.
        intent.putExtra("sms_info", smsInfo);
        context.startActivity(intent);
    }

    /**
     * goto video edit activity
     */
    public static void goVideoEditActivity(Activity activity) {
        // Takes an Activity, so the launch joins the caller's task without extra flags.
        Intent intent = new Intent(activity, VideoEditActivity.class);
        activity.startActivity(intent);
    }

    /**
     * goto camera activity
     */
    public static void goCameraVideoActivity(Context context) {
        Intent intent = new Intent(context, CameraVideoActivity.class);
        context.startActivity(intent);
    }

    /**
     * go to facebook
     */
    public static void goFanpage(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000000"));
            context.startActivity(intent);
        } catch (Exception e) {
            try {
                // open the web browser page
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://fanpage.example/SamplePage-100000000000000"));
                context.startActivity(intent);
            } catch (Exception e1) {

            }
        }
    }

    public static void goBlockActivity(Activity activity, String from) {
        Intent intent = new Intent(activity, BlockActivity.class);
        intent.putExtra("from", from);
        activity.startActivity(intent);
    }

    public static void goBlockActivityForResult(Activity activity, String phoneNumber, String name,
                                                int requestCode) {
        // The result comes back to the given activity's onActivityResult with requestCode. The
        // name argument travels under the "from" key, and showAddTagDialog is always true.
        Intent intent = new Intent(activity, BlockActivity.class);
        intent.putExtra("phoneNumber", phoneNumber);
        intent.putExtra("showAddTagDialog", true);
        intent.putExtra("from", name);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void goThemeChooseActivity(Activity activity, ThemeItem themeItem) {
        Intent intent = new Intent(activity, ThemeChooseActivity.class);
        // The current theme goes directly on the Intent under cur_theme_for_this_contact, not
        // inside the nested bundle.
        intent.putExtra("cur_theme_for_this_contact", themeItem);
        activity.startActivity(intent);
    }

    public static void goPermissionActivity(Activity activity) {
        Intent intent = new Intent(activity, PermissionActivity.class);
        activity.startActivity(intent);
    }
}
