/*
 * Static entry points that react to phone-call state for the caller-display feature. An incoming
 * call builds a ContactInfo from the number, picks a theme with fallbacks and shows a floating
 * phone window after a 200 ms delay. The flashlight is also turned on when that preference is
 * enabled. Off-hook hides the window, and ending a call rejects it through CallManager, hides the
 * window, opens the end-call screen and logs an event. A simulated-call path shows the same window
 * with a ring and an EventBus signal. All windows go through one lazily created
 * IAmberFloatViewManager held in a static field. Most real-call handlers do nothing unless the
 * caller function preference is on.
 */
package com.renrafen.callerlive.callservice;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.renrafen.callerlive.bean.ContactInfo;
import com.renrafen.callerlive.bean.ThemeItem;
import com.renrafen.callerlive.callservice.help.CallManager;
import com.renrafen.callerlive.db.util.ContactHelper;
import com.renrafen.callerlive.db.util.ThemeHelper;
import com.renrafen.callerlive.event.PhoneCallEvent;
import com.renrafen.callerlive.lite.R;
import com.renrafen.callerlive.permissonguide.FloatWindowPermissionUtils;
import com.renrafen.callerlive.phone.AmberPhoneManagerProxy;
import com.renrafen.callerlive.phone.command.AmberAnswerCommand;
import com.renrafen.callerlive.phone.command.AmberRejectCommand;
import com.renrafen.callerlive.phone.config.AmberPhoneConstants.AmberPhoneDelegateCommand;
import com.renrafen.callerlive.phone.interfaces.IAmberActionCommand;
import com.renrafen.callerlive.phone.interfaces.IAmberFloatViewManager;
import com.renrafen.callerlive.utils.ActivityUtil;
import com.renrafen.callerlive.utils.CallerPreference;
import com.renrafen.callerlive.utils.FileUtil;
import com.renrafen.callerlive.utils.LogUtil;
import com.renrafen.callerlive.utils.ThreadHelper;
import com.renrafen.callerlive.utils.ring.SimulateInComingCallRingManager;
import com.renrafen.lib.statistical.StatisticalManager;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class CallHandler {

    private static final String TAG = "CallHandler";

    private static final String MANUFACTURER_HTC = "HTC";

    /**
     * Built once by getPhoneManagerProxy with the Context of its first caller and reused by every
     * show and hide.
     */
    private static IAmberFloatViewManager phoneManagerProxy;

    /**
     * endCallType 0 is logged as end_call and any other value as block_call; the whole method is a
     * no-op when the feature is off.
     */
    public static void handleEndCall(Context context, String number, int endCallType) {

        LogUtil.d(TAG, "END CALL");
        if (CallerPreference.getCallerFunctionIsOpen(context)) {
            // Hangs up and hides the floating window before the end-call screen opens.
            rejectCall(context);
            ActivityUtil.goEndCallActivity(context, number, endCallType); // 跳转到挂断页面

            String eventName = (endCallType != 0) ? "block_call" : "end_call";  // 阻断的标准
            StatisticalManager.getInstance().sendAllEvent(context, eventName);

        }
    }

    /**
     * Uses end type 0, so the event is logged as end_call.
     */
    public static void handleEndCall(Context context, String number) {
        handleEndCall(context, number, 0);
    }

    public static void handleInComingCall(Context context, String number) {
        if (CallerPreference.getCallerFunctionIsOpen(context)) {
            ContactInfo info = new ContactInfo();
            // The displayed number is formatted, but the id and name lookups use the raw number.
            // The photo lookup then uses the id as a string.
            info.setContactPhoneNum(ContactUtils.formatPhoneNum(number));
            info.setContactID(ContactUtils.getContactIdByPhoneNum(context, number));
            info.setContactName(ContactUtils.getContactNameByPhoneNum(context, number));

            info.setPhotoThumbnailUriString(
                    ContactUtils.getContactPhotoUriStringById(context, String.valueOf(info.getContactID()))
            );

            showCallerActivity(context, info); // 显示来电页面
            StatisticalManager.getInstance().sendAllEvent(context, "in_coming_call");
        }
    }

    public static void handleOffHookCall(Context context) {
        if (CallerPreference.getCallerFunctionIsOpen(context)) {
            // Off-hook means the call is connected, so the incoming-call window is no longer
            // needed.
            dismissCallerActivity(context); // dismiss来电页面

            StatisticalManager.getInstance().sendAllEvent(context, "off_hook_call");

        }
        // Logged whether or not the feature is on.
        Utils.l("OFF HOOK CALL");
    }

    /**
     * Check-then-create without locking; the proxy knows only the answer and reject commands
     * placed in the map.
     */
    public static IAmberFloatViewManager getPhoneManagerProxy(@NonNull Context context) {
        // Phone Management Proxy.
        if (phoneManagerProxy == null) {
            // Initialize command.
            Map<String, IAmberActionCommand> commands = new HashMap<>();
            commands.put(AmberPhoneDelegateCommand.AMBER_ANSWER_PHONE, new AmberAnswerCommand(context));
            commands.put(AmberPhoneDelegateCommand.AMBER_REJECT_PHONE, new AmberRejectCommand(context));
            // Initialize phone manager.
            phoneManagerProxy = new AmberPhoneManagerProxy.Builder(context)
                    .setContext(context)
                    .setCommands(commands)
                    .build();
        }
        return phoneManagerProxy;
    }

    private static void showCallerActivity(final Context context, final ContactInfo contactInfo) {

        // Without overlay permission nothing happens: no event, no window and no flash.
        if (FloatWindowPermissionUtils.canDrawOverlayViews(context)) {
            ThemeItem themeItem = ThemeHelper.getDefault();
            ThemeItem contactTheme = ContactHelper.getThemeByContact(contactInfo);

            HashMap<String, String> map = new HashMap<>();
            // Event parameters record "null" or "NOT_SET" when a theme is missing.
            map.put("default_theme", themeItem != null ? themeItem.getName() : "null");
            map.put("contact_theme", contactTheme != null ? contactTheme.getName() : "NOT_SET");
            map.put("using_flash", CallerPreference.getCallFlashIsOpen(context) ? "true" : "false");

            StatisticalManager.getInstance().sendAllEvent(context, "show_caller_activity", map);

            // && binds tighter than ||, so this reads contactTheme == null || (file missing && id
            // not "0" && id not "2286"). For example, a contact theme with id "2286" and no file
            // is kept.
            if (contactTheme == null || !FileUtil.isFileExists(contactTheme.getFilePath())
                    && !TextUtils.equals("0", contactTheme.getId())
                    && !TextUtils.equals("2286", contactTheme.getId())) {

                // The default theme gets the same test; if it fails, no theme is chosen here.
                if (themeItem == null || !FileUtil.isFileExists(themeItem.getFilePath())
                        && !TextUtils.equals("0", themeItem.getId())
                        && !TextUtils.equals("2286", themeItem.getId())) {
                    themeItem = null;
                }

                // The contact theme falls back to the default theme, or to null.
                contactTheme = themeItem;
            }
            // Any theme whose res_type is not 1 is replaced by database item "0". If that lookup
            // returns null, no window is posted, but the flash and log below still run.
            if (contactTheme == null || contactTheme.getRes_type() != 1) {// 如果手机中的主题没有下载，则显示默认的圆形主题
                contactTheme = ThemeHelper.getItemFromDb("0");
            }
            if (contactTheme != null) {
                // A final copy is needed for capture in the anonymous Runnable.
                final ThemeItem finalTheme = contactTheme;
                ThreadHelper.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getPhoneManagerProxy(context).onShowPhoneWindow(finalTheme, contactInfo);
                    }
                }, 200); // 延迟200ms
            }
            // 如果用户开启了闪光灯,那么久打开
            if (CallerPreference.getCallFlashIsOpen(context)) {
                com.renrafen.callerlive.torch.Utils.Utils.openSOS(context);
            }

            Utils.l("SHOW CALLER ACTIVITY");
        }
    }

    public static void dismissCallerActivity(Context context) {
        // Hides the window without checking the feature preference, so it also works after the
        // feature was turned off.
        getPhoneManagerProxy(context).onHiddenPhoneWindow();

        // 如果闪光灯是开启状态，那么关闭闪光灯
        if (CallerPreference.getCallFlashIsOpen(context)) {
            com.renrafen.callerlive.torch.Utils.Utils.closeSOS(context);
        }

        Utils.l("DISMISS CALLER ACTIVITY");
    }

    /**
     * The window is hidden first; the return value is CallManager's answer result.
     */
    public static boolean acceptCall(Context context) {
        dismissCallerActivity(context);
        return CallManager.getInstance().accept(context); // 应答接听
    }

    /**
     * The call is hung up before the window is hidden.
     */
    private static void rejectCall(Context context) {
        CallManager.getInstance().reject(context); // 挂断电话
        dismissCallerActivity(context);
    }

    public static void handleSimulateInComingCall(Context context, String phone) {

        // An empty or null number becomes the sentinel "-1", which selects the fixed test contact
        // below.
        if (TextUtils.isEmpty(phone)) {
            phone = "-1";
        }
        // Posts PhoneCallEvent 1 at the start; dismissSimCallerActivity posts 0 as its
        // counterpart.
        EventBus.getDefault().post(new PhoneCallEvent(1));
        // Simulating a call switches the caller feature on permanently in preferences.
        if (!CallerPreference.getCallerFunctionIsOpen(context)) {
            CallerPreference.setCallerFunctionIsOpen(context, true);
        }
        SimulateInComingCallRingManager.getInstance().startRing(phone); // 开始模拟来电去电铃声

        ContactInfo info = new ContactInfo();
        if ("-1".equals(phone)) {
            info.setContactPhoneNum("1-123-456-7890");
            info.setContactID(-1);
            info.setContactName(context.getString(R.string.test_call));
        } else {
            info.setContactPhoneNum(ContactUtils.formatPhoneNum(phone));
            info.setContactID(ContactUtils.getContactIdByPhoneNum(context, phone));
            info.setContactName(ContactUtils.getContactNameByPhoneNum(context, phone));

            info.setPhotoThumbnailUriString(
                    ContactUtils.getContactPhotoUriStringById(context, String.valueOf(info.getContactID()))
            );
        }

        // Marks the contact as simulated for the window that shows it.
        info.isSimInCall = true;
        showCallerActivity(context, info); // 显示来电页面

        StatisticalManager.getInstance().sendAllEvent(context, "simulate_in_coming_call");

    }


    // 关闭来电/去电模拟页面
    public static void dismissSimCallerActivity(Context context) {
        // Unlike handleOffHookCall, this runs regardless of the feature preference.
        EventBus.getDefault().post(new PhoneCallEvent(0));
        // 关闭来电铃声
        SimulateInComingCallRingManager.getInstance().stopRing();
        getPhoneManagerProxy(context).onHiddenPhoneWindow();

        if (CallerPreference.getCallFlashIsOpen(context)) {
            com.renrafen.callerlive.torch.Utils.Utils.closeSOS(context);
        }

        Utils.l("DISMISS SIM CALLER ACTIVITY");
    }

}
