/*
 * Shows a full-window card after a call ends, with the last call-log entry for the number passed
 * in the launch intent and actions to call back, send an SMS, block or unblock, tag the number and
 * add a contact, plus ad slots. Creation and each new intent take the same path. A delayed
 * permission request leads to fillCallInfo, which loads endCallInfo and decides isBlock and,
 * through loadContactAvatar, isNotContactAndNotBlocked. The click handlers then read and update
 * these fields. Ads are requested on the same path at most once per three seconds, and a cached
 * interstitial is shown when the card is closed or backed out of. typeMap, built in fillCallInfo,
 * travels with several later analytics events, and a returning block page or a call-log update
 * event reruns the permission-and-fill step.
 */
package com.renrafen.callerlive.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrafen.callerlive.bean.EndCallInfo;
import com.renrafen.callerlive.businessinterface.Callback;
import com.renrafen.callerlive.callservice.ContactUtils;
import com.renrafen.callerlive.callservice.Utils;
import com.renrafen.callerlive.callservice.daemon.RestartService;
import com.renrafen.callerlive.constant.Constant;
import com.renrafen.callerlive.db.util.BlockNumDbUtil;
import com.renrafen.callerlive.db.util.BlockNumberOperator;
import com.renrafen.callerlive.db.util.ContactNumberTagHelper;
import com.renrafen.callerlive.db.util.ContactNumberTagUtil;
import com.renrafen.callerlive.db.util.ThemeHelper;
import com.renrafen.callerlive.event.CallLogUpdateEvent;
import com.renrafen.callerlive.event.DisableCallerEvent;
import com.renrafen.callerlive.lite.R;
import com.renrafen.callerlive.permissonguide.FloatWindowPermissionUtils;
import com.renrafen.callerlive.target26.GPermission;
import com.renrafen.callerlive.target26.SimplePermissionCallbacks;
import com.renrafen.callerlive.target26.SimpleRationaleCallbacks;
import com.renrafen.callerlive.ui.dialog.ChooseTagDialog;
import com.renrafen.callerlive.utils.ActivityUtil;
import com.renrafen.callerlive.utils.AdViewBinder4EndCall;
import com.renrafen.callerlive.utils.AmberAdConsumer;
import com.renrafen.callerlive.utils.AmberAdLoader;
import com.renrafen.callerlive.utils.AmberInterstitialAdConsumer;
import com.renrafen.callerlive.utils.AmberInterstitialAdLoader;
import com.renrafen.callerlive.utils.CallerPreference;
import com.renrafen.callerlive.utils.EndcallInterestAdCheck;
import com.renrafen.callerlive.utils.EndcallNativeParent;
import com.renrafen.callerlive.utils.ICallback;
import com.renrafen.callerlive.utils.LogUtil;
import com.renrafen.callerlive.utils.Network;
import com.renrafen.callerlive.utils.ShareUtil;
import com.renrafen.callerlive.utils.StatisticsUtil;
import com.renrafen.callerlive.utils.TimeUtil;
import com.renrafen.callerlive.utils.ToastUtil;
import com.renrafen.lib.statistical.StatisticalManager;
import com.amberweather.sdk.amberadsdk.manager.AmberNativeManager;
import com.amberweather.sdk.amberadsdk.natived.base.AmberNativeAd;
import com.amberweather.sdk.amberadsdk.natived.base.AmberNativeEventListener;
import com.amberweather.sdk.amberadsdk.natived.helper.AmberViewBinder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * <p>诱导页[窗体式Activity]</p>
 * 通话结束
 */
public class EndCallActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = EndCallActivity.class.getSimpleName();

    /**
     * Used only by the Log.d calls in the ad-loading methods and their listener callbacks.
     */
    private static final String TAG_LY = "+++" + TAG;

    /**
     * Request code for the block page opened after a successful block; onActivityResult matches it
     * to reload the card.
     */
    private static final int REQUEST_CODE_START_BLOCK_PAGE = 2001;

    /**
     * Milliseconds between onCreate or onNewIntent and the permission request that fills the card.
     */
    private static final int DELAY_TIME = 500;

    /**
     * Set to this activity in onCreate and used as the Context inside anonymous callbacks, where
     * this would refer to the callback object.
     */
    Context context;

    TextView contactNumTextView;

    TextView contactTimeTextView;

    TextView contactDurationTextView;

    ImageView contactImg;

    TextView callTypeTextView;

    /**
     * Disable-caller option; the more button toggles it, and it is hidden again once tapped.
     */
    TextView disableTv;

    /**
     * Together with tvBlock, shows the action a tap will take: block while isBlock is false,
     * unblock while it is true.
     */
    ImageView ivBlock;

    TextView tvBlock;

    ImageView ivTag;

    /**
     * Main-thread handler created in setCallInfoDelay; onDestroy posts the service restart on it,
     * and onCreate always creates it first.
     */
    private Handler handler;


    /**
     * Set true by loadContactAvatar when the looked-up number has no contact id. It is cleared at
     * the start of fillCallInfo and after a block, and it gates the add-contact action on the
     * avatar.
     */
    private boolean isNotContactAndNotBlocked;

    /**
     * Last call-log entry for the intent's number. It is null until the delayed fill runs or when
     * no entry is found, and every action that needs a number returns early while it is null.
     */
    private EndCallInfo endCallInfo;

    /**
     * 加载广告的时候需要用到的唯一数据，号码
     */
    private String phoneNumber;

    /**
     * 头像要显示成的尺寸
     */
    private int photoSize;

    /**
     * Block state shown on the card. For a real number it comes from the block database; for an
     * empty number it comes from the hidden-caller switch preference.
     */
    private boolean isBlock;

    /**
     * Value of the blockType extra, 0 when absent; any non-zero value makes the duration line read
     * blocked.
     */
    private int blockType;

    /**
     * Statistics map built in fillCallInfo, holding the theme in use. It is null until then and is
     * sent with the close, call, message, back and resume events.
     */
    private HashMap<String, String> typeMap;
    /**
     * Key for the ad platform name in loadNativeAd's event map; the keys below name the other
     * parameters of analytics events.
     */
    private static final String VALUE_AD = "AD";

    // 那一步显示的广告
    private static final String VALUE_AD_STEP = "AD_STEP";
    private static final String VALUE_MSG = "MSG";
    private static final String VALUE_NETWORK = "NETWORK";
    private static final String VALUE_FACEBOOKGROUP = "facebookgroup";
    private static final String VALUE_USING_THEME = "using_theme";
    private static final String VALUE_CALL_TYPE = "call_type";
    private static final String VALUE_RESULT = "result";
    private static final String VALUE_TYPE = "type";
    /**
     * elapsedRealtime of the last ad request that passed the throttle. It starts at 0, so the
     * first call goes through unless the device has been up for under three seconds.
     */
    private long lastLoadAdTime;


    /**
     * The fill is posted with a delay, and the posted runnable cannot run before onCreate returns
     * on the main thread. So photoSize, computed below, is already set when loadContactAvatar uses
     * it.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtil.d(TAG, "onCreate()");

        // Applies the dialog-style enter animation; finish applies the same pair on exit.
        overridePendingTransition(R.anim.dialog_activity_in_anim, R.anim.dialog_activity_out_anim);

        context = this;

        //☆1.隐藏标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Subscribes to CallLogUpdateEvent through onEvent; onDestroy unregisters.
        EventBus.getDefault().register(this);

        // inflat布局
        setContentView(R.layout.endcalllayout);

        // 初始化窗口布局
        initWindow();

        // 初始化视图组件
        initView();

        // 初始化数据
        setCallInfoDelay();

        //加载广告和创建任务
        loadAdCreateQuest();

        // 统计通话结束页面曝光次数
        onCreateOrNewIntent();

        // Reports creation with the connection type from Network.getConnectedTypeINT.
        HashMap<String, String> map = new HashMap<>();
        map.put(VALUE_NETWORK, "" + Network.getConnectedTypeINT(context));
        StatisticalManager.getInstance().sendAllEvent(context, context.getResources().getString(R.string.endCall_onCreate), map);

        // Converts 72 dp to pixels, rounded to nearest. At density 3.0, 72*3.0+0.5 = 216.5, which
        // truncates to 216; Glide scales the avatar to this size.
        photoSize = (int) (72 * getResources().getDisplayMetrics().density + 0.5f);

        // Asks for the draw-over-other-apps permission only when it is not held; the card is shown
        // either way.
        if (!FloatWindowPermissionUtils.canDrawOverlayViews(this)) {
            GPermission.getInstance().requestFloatWindow(this);
        }
    }


    /**
     * 初始化布局
     */
    private void initWindow() {
        //☆2.获取Window窗体对象
        Window window = getWindow();

        //☆3.设置窗体出现位置为中间
        window.setGravity(Gravity.CENTER);

        //☆4.window对象包含所有背景、大小、屏幕调暗等属性, 获得布局管理对象
        WindowManager.LayoutParams params = window.getAttributes();

        //☆5.设置布局管理对象窗体宽度为窗体占全屏
        params.width = WindowManager.LayoutParams.MATCH_PARENT;

        //☆6.设置布局管理对象窗体高度为窗体占全屏
        params.height = WindowManager.LayoutParams.MATCH_PARENT;

        //☆7.窗体对象设置其布局管理对象
        window.setAttributes(params);

    }

    /**
     * 初始化布局
     */
    private void initView() {
        // Every clickable view routes to onClick, which switches on the view id.
        findViewById(R.id.endcall_more).setOnClickListener(this);
        findViewById(R.id.endcall_close).setOnClickListener(this);
        findViewById(R.id.endcall_call).setOnClickListener(this);
        findViewById(R.id.endcall_message).setOnClickListener(this);
        // Kept as a field because the more button toggles its visibility.
        disableTv = findViewById(R.id.endcall_disable);
        disableTv.setOnClickListener(this);

        ivBlock = findViewById(R.id.endcall_block);
        ivBlock.setOnClickListener(this);
        tvBlock = findViewById(R.id.text_block);

        callTypeTextView = findViewById(R.id.endcall_type_text);
        contactImg = findViewById(R.id.endcall_contact_img);

        // The avatar is always clickable, but onClick acts only while isNotContactAndNotBlocked is
        // true.
        contactImg.setOnClickListener(this);

        contactNumTextView = findViewById(R.id.endcall_num_text);
        contactTimeTextView = findViewById(R.id.endcall_time_text);
        contactDurationTextView = findViewById(R.id.endcall_duration_text);

        ivTag = findViewById(R.id.iv_tag);
        ivTag.setOnClickListener(this);

    }

    /**
     * Builds a fresh Handler on the calling main thread. After DELAY_TIME it counts an end-call
     * page view and starts the permission-and-fill step. Called from onCreate and from
     * onNewIntent.
     */
    private void setCallInfoDelay() {
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 通话结束页面曝光（额外 使用CallerPreference统计对应的ENDCALL_PV）
                CallerPreference.addAndSetEndCallPv(context);
                setCallInfo();
            }
        }, DELAY_TIME);
    }

    /**
     * 通话结束页面曝光统计（ENDCALL_CON），Activity创建或收到新Intent时调用
     */
    private void onCreateOrNewIntent() {
        // Counts the page immediately, while the page-view counter in setCallInfoDelay is only
        // bumped after the delay.
        CallerPreference.addAndSetEndCallCon(this);
    }

    /**
     * 初始化数据
     * 最近一次call_log的电话号码，名字，时间
     */
    private void setCallInfo() {
        // All three permissions are requested together. The views are filled once any of them is
        // granted; without CALL_PHONE, call back falls back to the dialer.
        GPermission.getInstance()
                .requestPermissions(context
                        , new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE}
                        , new SimpleRationaleCallbacks()
                        , new SimplePermissionCallbacks() {
                            @Override
                            public void onPermissionGranted(int requestCode, @NonNull List<String> perms, boolean allGranted) {
                                // setCallInfo is also rerun from onEvent and onActivityResult, so
                                // this fill may run several times on one card and rebuilds every
                                // field it sets.
                                fillCallInfo();
                            }
                        }
                        , getString(R.string.permission_grant_tip, String.format("\n1.%s\n2.%s\n", getString(R.string.permission_contacts), getString(R.string.permission_phone))));
    }


    /**
     * Reads the intent extras, loads the last call, decides the block state and avatar, and fills
     * the text views. It then builds typeMap and reports the theme; typeMap is built even when no
     * call-log entry is found.
     */
    private void fillCallInfo() {

        Intent intent = getIntent();

        // May be null or empty; loadContactAvatar then falls back to the call-log number.
        phoneNumber = intent.getStringExtra("phoneNumber");

        // 设置类型
        blockType = intent.getIntExtra("blockType", 0);

        // 在指定号码的情况下获取所属号码的最近通话情况
        endCallInfo = ContactUtils.getLastCallLog(this, phoneNumber);

        // With no entry, the views keep whatever they showed before, and only typeMap is
        // refreshed.
        if (endCallInfo != null) {

            callTypeTextView.setText(getString(R.string.last_call));

            // Reset before the avatar lookup, which sets it back to true when the number has no
            // contact.
            isNotContactAndNotBlocked = false;
            // An empty number is a hidden caller. Blocking it is a single preference switch, not a
            // database entry.
            if (TextUtils.isEmpty(endCallInfo.getNumber())) {
                isBlock = CallerPreference.getHiddenSwitch(context);
                contactImg.setImageResource(R.mipmap.ic_default_caller_avatar);
            } else {
                // A blocked number gets the blocked avatar and skips the contact lookup, so
                // isNotContactAndNotBlocked stays false.
                if (BlockNumDbUtil.isBlockNum(endCallInfo.getNumber())) {
                    isBlock = true;
                    contactImg.setImageResource(R.mipmap.icon_contact_blocked_avatar);
                } else {
                    isBlock = false;
                    loadContactAvatar();
                }
            }
            // For example, isBlock true shows the unblock icon and label, and a tap then calls
            // toBlock(false).
            if (!isBlock) {
                ivBlock.setImageResource(R.drawable.endcall_block_selector);
                tvBlock.setText(R.string.block);
            } else {
                ivBlock.setImageResource(R.drawable.endcall_unblock_selector);
                tvBlock.setText(R.string.unblock);
            }

            // 有拦截类型时显示已拦截
            if (blockType != 0) {
                contactDurationTextView.setText(R.string.blocked);
            } else {
                contactDurationTextView.setText("");
            }

            contactNumTextView.setText(TextUtils.isEmpty(endCallInfo.getName()) ? endCallInfo.getNumber() : endCallInfo.getName());
            // The call-log date is formatted by TimeUtil for display.
            contactTimeTextView.setText(TimeUtil.getSimpleDateStr(endCallInfo.getDate()));

        }

        // Replaced on each fill. The theme name, or the text null when no default theme is set, is
        // its only entry until onResume adds one.
        typeMap = new HashMap<>();
        typeMap.put(VALUE_USING_THEME, (ThemeHelper.getDefault() == null) ? "null" : (ThemeHelper.getDefault().getName()));
        StatisticalManager.getInstance().sendAllEvent(context, context.getResources().getString(R.string.call_end_set_callinfo_type), typeMap);

    }

    /**
     * Dispatches every card button by view id. Actions that need the called number return early
     * while endCallInfo is null.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.endcall_more:
                // VISIBLE becomes GONE, and any other state becomes VISIBLE.
                disableTv.setVisibility(disableTv.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.endcall_close:
                if (typeMap != null) {
                    StatisticalManager.getInstance().sendAllEvent(context,
                            context.getResources().getString(R.string.call_end_close_clicked),
                            typeMap);
                }

                // The interstitial is shown only when the frequency check allows it and a cached
                // ad exists for the group's id; the card finishes either way.
                if (EndcallInterestAdCheck.canShowAd(context) && AmberInterstitialAdLoader.hasValidCache(context, CallerPreference.getNewEndcallAdIdByGroup(context))) {
                    StatisticsUtil.sendEvent(context, "end_call_ad_by_close");
                    AmberInterstitialAdConsumer.consume(context, CallerPreference.getNewEndcallAdIdByGroup(context));
                }

                finish();
                break;
            case R.id.endcall_contact_img:
                if (isNotContactAndNotBlocked) {
                    addContactOrSetTheme();
                }
                break;
            case R.id.endcall_call:

                StatisticalManager.getInstance().sendAllEvent(context,
                        context.getResources().getString(R.string.call_end_callback_clicked),
                        typeMap);

                // Returning here skips the break; nothing follows the switch, so the effect is the
                // same.
                if (endCallInfo == null) {
                    return;
                }

                final String contactNum = endCallInfo.getNumber();
                if (contactNum != null) {
                    try {
                        // When granted, places the call directly with ACTION_CALL. When denied,
                        // opens the dialer prefilled with the number through ACTION_DIAL, which
                        // needs no permission.
                        GPermission.getInstance()
                                .requestPermission(context, Manifest.permission.CALL_PHONE
                                        , new SimpleRationaleCallbacks()
                                        , new SimplePermissionCallbacks() {
                                    @Override
                                    public void onPermissionGranted(int requestCode, @NonNull List<String> perms, boolean allGranted) {
                                        Intent intent = new Intent(
                                                Intent.ACTION_CALL,
                                                Uri.parse("tel:" + contactNum));
                                        context.startActivity(intent);
                                    }

                                    @Override
                                    public void onPermissionDenied(int requestCode, @NonNull List<String> perms, @NonNull List<String> denied) {
                                        Intent intent = new Intent(
                                                Intent.ACTION_DIAL,
                                                Uri.parse("tel:" + contactNum));
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    }
                                }
                                        , getString(R.string.permission_grant_tip, String.format("\n%s\n", getString(R.string.permission_call_phone))));
                    } catch (Exception e) {
                        // Any exception from the permission request leads to the same dialer
                        // fallback.
                        e.printStackTrace();
                        final Intent intent = new Intent(
                                Intent.ACTION_DIAL,
                                Uri.parse("tel:" + contactNum));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.endcall_message:
                StatisticalManager.getInstance().sendAllEvent(context,
                        context.getResources().getString(R.string.call_end_message_clicked),
                        typeMap);
                if (endCallInfo == null) {
                    return;
                }
                String num = endCallInfo.getNumber();
                if (num != null) {
                    // Opens the SMS composer addressed to the number with an empty body.
                    ShareUtil.shareWithSms(this, num, "");
                }
                break;
            case R.id.endcall_block: {
                if (endCallInfo == null) {
                    return;
                }
                // Hidden caller: flips the hidden-caller switch and swaps the avatar without
                // touching the block database.
                if (TextUtils.isEmpty(endCallInfo.getNumber())) {
                    isBlock = !isBlock;
                    CallerPreference.updateHiddenSwitch(context, isBlock);
                    if (isBlock) {
                        contactImg.setImageResource(R.mipmap.icon_contact_blocked_avatar);
                    } else {
                        contactImg.setImageResource(R.mipmap.ic_default_caller_avatar);
                    }
                    return;
                }
                // Requests the opposite of the current state: block when unblocked, unblock when
                // blocked.
                toBlock(!isBlock);
                break;
            }
            case R.id.endcall_disable:
                // Turns the caller feature off, notifies subscribers through DisableCallerEvent,
                // and closes the card 300 ms later.
                CallerPreference.setCallerFunctionIsOpen(context, false);
                EventBus.getDefault().post(new DisableCallerEvent());
                disableTv.setVisibility(View.GONE);
                disableTv.postDelayed(() -> finish(), 300L);
                break;
            case R.id.iv_tag:
                final String tag;
                // The tag dialog opens only when both the call entry and the intent number exist.
                // The tag is looked up and saved under the call-log number.
                if (endCallInfo == null || phoneNumber == null) {
                } else {
                    tag = ContactNumberTagHelper
                            .getInstance()
                            .getTagByNumber(endCallInfo.getNumber());
                    showChooseTagDialog(endCallInfo.getNumber(), tag);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Adds or removes the call-log number in the block list. It does nothing when the number is
     * empty or the database already matches the requested state. UI fields change only in
     * onComplete, whatever status it reports.
     */
    private void toBlock(boolean shouldBlock) {
        if (endCallInfo == null){
            return;
        }
        if (TextUtils.isEmpty(endCallInfo.getNumber())){
            return;
        }
        if (shouldBlock && !BlockNumDbUtil.isBlockNum(endCallInfo.getNumber())) {

            StatisticsUtil.EventMapBuilder builder = new StatisticsUtil.EventMapBuilder();
            builder.append(VALUE_TYPE, "block");
            StatisticsUtil.sendEvent(this, context.getResources().getString(R.string.call_end_block_clicked), builder.build());

            BlockNumberOperator.getInstance().addNumToBlockList(endCallInfo.getNumber(), new BlockNumberOperator.Callback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onComplete(int status, String message) {
                    // The number is now blocked, so the add-contact action on the avatar is
                    // switched off.
                    isNotContactAndNotBlocked = false;
                    isBlock = true;
                    ivBlock.setImageResource(R.drawable.endcall_unblock_selector);
                    tvBlock.setText(R.string.unblock);
                    contactImg.setImageResource(R.mipmap.icon_contact_blocked_avatar);
                    // Opens the block page for a result; on return, onActivityResult reruns
                    // setCallInfo and refills the card from the database.
                    ActivityUtil.goBlockActivityForResult(EndCallActivity.this, endCallInfo.getNumber(), "block_number", REQUEST_CODE_START_BLOCK_PAGE);
                }
            });
        } else if (!shouldBlock && BlockNumDbUtil.isBlockNum(endCallInfo.getNumber())) {

            StatisticsUtil.EventMapBuilder builder = new StatisticsUtil.EventMapBuilder();
            builder.append(VALUE_TYPE, "unblock");
            StatisticsUtil.sendEvent(this, context.getResources().getString(R.string.call_end_block_clicked), builder.build());

            BlockNumberOperator.getInstance().deleteNumFromBlockList(endCallInfo.getNumber(), new BlockNumberOperator.Callback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onComplete(int status, String message) {
                    // Restores the block icon and label, so the next tap blocks again.
                    isBlock = false;
                    ivBlock.setImageResource(R.drawable.endcall_block_selector);
                    tvBlock.setText(R.string.block);

                    ToastUtil.longToast(context, getString(R.string.toast_unblock_success));
                    // After unblocking, the avatar is looked up again. This may set
                    // isNotContactAndNotBlocked once more when the number has no contact.
                    loadContactAvatar();
                }
            });
        }
    }

    /**
     * Looks up the intent's phoneNumber first and the call-log number otherwise, resolves it to a
     * contact id, then to a photo uri. A found photo is circle-cropped to photoSize; a contact
     * without a photo, or any exception, gets the default avatar; id -1 gets the add-contact icon.
     */
    private void loadContactAvatar() {
        String contactNum = null;
        if (!TextUtils.isEmpty(phoneNumber)) {
            contactNum = phoneNumber;
        }
        if (contactNum == null && endCallInfo != null) {
            contactNum = endCallInfo.getNumber();
        }

        //------------------------上面拿到的是电话号码-----------------------

        // 1. get id by number
        int contactId = ContactUtils.getContactIdByPhoneNum(context, contactNum);

        // 2. get uri by id
        if (contactId != -1) {
            try {
                Uri uri = ContactUtils.getContactPhotoUriById(context, String.valueOf(contactId));

                // load avatar ...
                if (uri != null) {
                    // Loads through the application context, so the Glide request follows the
                    // application lifecycle rather than this activity's.
                    Glide.with(context.getApplicationContext())
                            .load(uri)
                            .apply(new RequestOptions()
                                    .circleCrop()
                                    .override(photoSize))
                            .transition(new DrawableTransitionOptions()
                                    .crossFade())
                            .into(contactImg);
                } else {
                    contactImg.setImageResource(R.mipmap.ic_default_caller_avatar);
                }

            } catch (Exception e) {
                contactImg.setImageResource(R.mipmap.ic_default_caller_avatar);
                e.printStackTrace();
            }
        } else {
            contactImg.setImageResource(R.drawable.ic_avatar_add_contact);
            isNotContactAndNotBlocked = true;
        }
    }

    /**
     * 当名字为空或是“未知联系人”的时候，跳转到添加联系人页面
     */
    public void addContactOrSetTheme() {

        // Only reachable while isNotContactAndNotBlocked is true, which is set only after
        // endCallInfo has been loaded, so endCallInfo is not null here. The unknown-name check
        // compares against the localized string.
        final String name = endCallInfo.getName();

        // Only an empty name or the localized unknown-user text opens the contact insert screen;
        // any other name does nothing.
        if (TextUtils.isEmpty(name)
                || TextUtils.equals(name, context.getString(R.string.call_end_activity_unknown_user_name))) {
            final Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION,
                    Uri.withAppendedPath(ContactsContract.AUTHORITY_URI, "contacts"));
            intent.setType("vnd.android.cursor.dir/person");
            intent.setType("vnd.android.cursor.dir/contact");
            intent.setType("vnd.android.cursor.dir/raw_contact");
            // Prefills the new contact's phone field with the call-log number.
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, endCallInfo.getNumber());

            startActivity(intent);

            // Reported only when the insert screen was actually started.
            StatisticalManager.getInstance().sendAllEvent(context, context.getResources().getString(R.string.call_end_add_contact));
        }
    }

    /**
     * Shows the tag picker preselected with the current tag and saves the chosen tag with
     * insertOrReplaceNumberTag. The statistics event below is sent as soon as the dialog opens,
     * not when a tag is chosen.
     */
    private void showChooseTagDialog(final String number, String tag) {
        final ChooseTagDialog dialog = new ChooseTagDialog(context, getResources().getString(R.string.dialog_tag_choose_title), tag, number);
        dialog.setOnChooseItemListener(new ChooseTagDialog.OnChooseItemListener() {

            @Override
            public void onItemChoose(int position, String chooseTag) {
                ContactNumberTagUtil.insertOrReplaceNumberTag(number, chooseTag, new Callback() {

                    @Override
                    public void onResult(boolean isSuccess) {
                        // Toasts success or failure from the callback's flag.
                        ToastUtil.shortToast(context,
                                getResources().getString(isSuccess ? R.string.tip_add_tag_success
                                        : R.string.tip_add_tag_failure));
                    }

                });
            }

        });
        dialog.show();
        StatisticsUtil.EventMapBuilder builder = new StatisticsUtil.EventMapBuilder();
        builder.append("from", "add_blacklist_success");
        StatisticsUtil.sendEvent(this, context.getResources().getString(R.string.call_end_block_clicked), builder.build());
    }

    /**
     * setIntent comes first because fillCallInfo reads getIntent after the delay; without it, the
     * old extras would be shown again.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // 更新Intent数据
        setIntent(intent);

        // 初始化数据
        setCallInfoDelay();

        //加载广告和创建任务
        loadAdCreateQuest();

        // 统计通话结束页面曝光次数
        onCreateOrNewIntent();
    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);

        // On the first resume typeMap is usually still null, because fillCallInfo runs only after
        // the delay and the permission result, so the else branch reports the page view. The MAP
        // entry put here stays in typeMap and goes out with later click events too.
        if (typeMap != null) {
            typeMap.put("MAP", "MAP IS NOT NULL.");
            StatisticalManager.getInstance().sendAllEvent(this, "pv_" + EndCallActivity.class.getSimpleName(), typeMap);
        } else {
            HashMap<String, String> map = new HashMap<>();
            map.put("MAP", "MAP IS NULL!!!");
            StatisticalManager.getInstance().sendAllEvent(this, "pv_" + EndCallActivity.class.getSimpleName(), map);
        }
    }

    /**
     * 加载广告并创建任务
     */
    private void loadAdCreateQuest() {
        // Any Throwable raised while preparing or requesting ads is caught below and reported, so
        // ad failures never stop the card.
        try {
            // 加载插屏广告
            final long currentTs = SystemClock.elapsedRealtime();

            // Calls at 100000 and 101500 ms differ by 1500, which is under 3000, so the second one
            // returns here. Skipped calls do not move lastLoadAdTime.
            if ((currentTs - lastLoadAdTime < 3000)) {
                return;
            }

            // Preloads an interstitial for the close and back paths when the check says one is
            // needed.
            if (EndcallInterestAdCheck.needLoadAd(context)) {

                Utils.e("加载结果页面插屏广告" + "   in EndcallActivity");

                StatisticsUtil.EventMapBuilder builder = new StatisticsUtil.EventMapBuilder();
                builder.append("group", CallerPreference.getNewEndCallAdGroup(context));
                StatisticsUtil.sendEvent(context, "load_end_call_ad_in_activity", builder.build());
                AmberInterstitialAdLoader.load(context, CallerPreference.getNewEndcallAdIdByGroup(context));
            }

            // Updated even when no interstitial was loaded, so the native request below is
            // throttled as well.
            lastLoadAdTime = currentTs;

            new HashMap<String, String>().put(VALUE_NETWORK, "" + Network.getConnectedTypeINT(context));
            Log.d(TAG_LY, getResources().getString(R.string.loadAdCreateQuest));

            // 原生广告
            RelativeLayout adCardView = findViewById(R.id.adRootView);

            // A cached native ad for the group's id is shown at once; otherwise one is loaded and
            // shown from onAdLoad in the same container.
            if (AmberAdLoader.hasValidAdCache(context, CallerPreference.getEndCallNativeAdIdByGroup(context))) {
                // ad ad ad ...
                AmberAdConsumer.consume(context, new EndcallNativeParent(adCardView), CallerPreference.getEndCallNativeAdIdByGroup(context));
            } else {
                Utils.e(" ***** load native 3 ");
                AmberAdLoader.load(context, CallerPreference.getEndCallNativeAdIdByGroup(context),
                        new AdViewBinder4EndCall(R.layout.ad_layout_4_end_call), new ICallback() {
                            @Override
                            public void onAdLoad(AmberNativeAd ad) {
                                AmberAdConsumer.consume(context, new EndcallNativeParent(adCardView), CallerPreference.getEndCallNativeAdIdByGroup(context));
                            }

                            @Override
                            public void onAdErr(String errMsg) {
                                Utils.e(errMsg);
                            }
                        });
            }
        } catch (Throwable e) {
            // The throwable's message is appended to the event name, so each distinct message is
            // reported as its own event.
            e.printStackTrace();
            StatisticalManager.getInstance().sendAllEvent(context, context.getResources().getString(R.string.endCall_requestAD_error) + e.getMessage());
        }
    }

    /**
     * 加载点特殊处理
     */
    private void loadNativeAd() {
        // Requests a native ad directly through the ad SDK's manager, with a binder that maps ad
        // fields to views in ad_layout_4_end_call. eventMap is shared by the listener callbacks
        // and the final request event, so each callback overwrites keys in the same map.
        Log.d(TAG_LY, context.getResources().getString(R.string.loadNativeAd));
        final HashMap<String, String> eventMap = new HashMap<>();
        eventMap.put(VALUE_NETWORK, "" + Network.getConnectedTypeINT(context));

        final RelativeLayout adCardView = findViewById(R.id.adRootView);

        /*
         * 高级自定义广告UI
         */
        AmberViewBinder viewBinder = new AmberViewBinder.Builder(R.layout.ad_layout_4_end_call)
                .mainImageId(R.id.iv_ad_facebook_big_img)
                .iconImageId(R.id.iv_ad_facebook_icon)
                .privacyInformationIconImageId(R.id.iv_ad_facebook_adchoice)
                .callToActionId(R.id.tv_ad_facebook_todo)
                .titleId(R.id.tv_ad_facebook_title)
                .textId(R.id.tv_ad_desc)
                .build();

        AmberNativeManager nativeManager = new AmberNativeManager(
                context.getApplicationContext(),
                "60058",  //必填
                Constant.AMBER_AD_ENDCALL_ID, //大小可选，根据实际需要填写
                viewBinder,
                new AmberNativeEventListener() {
                    @Override
                    public void onNativeAdLoaded(AmberNativeAd ad) {

                        Log.d(TAG_LY, context.getResources().getString(R.string.onNativeAdLoaded));

                        eventMap.put(VALUE_NETWORK, "" + Network.getConnectedTypeINT(context));
                        eventMap.put(VALUE_AD, ad.getPlatformName());
                        eventMap.put(VALUE_AD_STEP, "step:" + ad.getAdStep());
                        StatisticalManager.getInstance().sendAllEvent(context, context.getResources().getString(R.string.endCall_requestAD_success), eventMap);
                        // Clears the container before adding the new view, so a reload replaces
                        // the ad instead of stacking it.
                        adCardView.removeAllViews();
                        View adView = ad.createAdView(adCardView);

                        ad.renderAdView(adView);  //必须调用

                        // The prepared view is added only after render and prepare have both run
                        // on it.
                        ad.prepare(adView);  //必须调用,传入创建的AdView
                        adCardView.addView(adView);

                        //Adchoice图标的容器
                        adCardView.findViewById(R.id.iv_ad_facebook_adchoice_container).setVisibility(ad.getPlatform() == 50002 ? View.GONE : View.VISIBLE);
                    }

                    @Override
                    public void onNativeAdFailed(String errorCode) {
                        Log.d(TAG_LY, context.getResources().getString(R.string.onNativeAdFailed));
                        eventMap.put(VALUE_NETWORK, "" + Network.getConnectedTypeINT(context));
                        // A null error code is reported as the text null.
                        eventMap.put(VALUE_MSG, errorCode == null ? "null" : errorCode);
                        StatisticalManager.getInstance().sendAllEvent(context, context.getResources().getString(R.string.endCall_requestAD_failed), eventMap);
                    }

                    @Override
                    public void onNativeAdImpression(AmberNativeAd ad) {
                        Log.d(TAG_LY, context.getResources().getString(R.string.onNativeAdImpression));
                    }

                    @Override
                    public void onNativeAdClick(AmberNativeAd ad) {
                        // The click value comes from a remote-config string. An unset key reads
                        // as "", and then no purchase is logged.
                        AppEventsLogger logger = AppEventsLogger.newLogger(context);
                        // facebook点击收入配置
                        String clickValue = FirebaseRemoteConfig.getInstance().getString(context.getResources().getString(R.string.key_facebook_ad_click_value));
                        if (TextUtils.isEmpty(clickValue)) {
                            return;
                        }
                        // clickValue must parse as a decimal; otherwise the BigDecimal constructor
                        // throws NumberFormatException. The amount is logged in US dollars.
                        BigDecimal priceValue = new BigDecimal(clickValue);
                        Currency currency = Currency.getInstance(Locale.US);
                        logger.logPurchase(priceValue, currency);
                    }

                    @Override
                    public void onNativeAdRequest(AmberNativeAd ad) {
                        Log.d(TAG_LY, context.getResources().getString(R.string.onNativeAdRequest));
                    }
                });
        // Excludes the listed platform code from this request.
        int filterSite[] = new int[]{50003};
        nativeManager.setDisablePlatform(filterSite);
        try {
            nativeManager.requestAd();
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.e(TAG, "error=" + e.getMessage());
            StatisticalManager.getInstance().sendAllEvent(context, context.getResources().getString(R.string.endCall_requestAD_error) + e.getMessage());
        }
        // Sent after requestAd whether or not it threw, carrying the network type and any keys
        // callbacks have set so far.
        StatisticalManager.getInstance().sendAllEvent(context, context.getResources().getString(R.string.endCall_requestAD), eventMap);
    }

    /**
     * Delivered on the main thread. It refills the card only while it has no usable number and the
     * update type is 0, so a card that already shows a number is not reloaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CallLogUpdateEvent event) {
        if (event == null) {
            return;
        }

        if ((endCallInfo == null || TextUtils.isEmpty(endCallInfo.getNumber())) && event.updateType == 0) {
            setCallInfo();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Utils.l("END CALL ACTIVITY ON DESTROY!");
        // Starts RestartService 100 ms after destroy through the handler created in
        // setCallInfoDelay.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                Intent intent = new Intent(context, RestartService.class);
                context.startService(intent);
            }
        }, 100);
        // Matches the registration in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void finish() {
        super.finish();

        // Applies the same animation pair as onCreate when the card closes.
        overridePendingTransition(R.anim.dialog_activity_in_anim, R.anim.dialog_activity_out_anim);
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity first; the interstitial check and back event still run
        // afterwards in this call.
        super.onBackPressed();

        if (EndcallInterestAdCheck.canShowAd(context) && AmberInterstitialAdLoader.hasValidCache(context, CallerPreference.getNewEndcallAdIdByGroup(context))) {
            StatisticsUtil.sendEvent(context, "end_call_ad_by_back");
            AmberInterstitialAdConsumer.consume(context, CallerPreference.getNewEndcallAdIdByGroup(context));
        }

        if (typeMap != null) {
            StatisticalManager.getInstance().sendAllEvent(context,
                    context.getResources().getString(R.string.call_end_back_clicked),
                    typeMap);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the block page's request code is handled, whatever the resultCode, by rerunning the
        // permission-and-fill step.
        switch (requestCode) {
            case REQUEST_CODE_START_BLOCK_PAGE:
                setCallInfo();
                break;
            default:
                break;
        }
    }
}
