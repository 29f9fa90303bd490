/*
 * Shows an incoming SMS as a full-screen card with the sender's details, the message body and
 * quick actions, alongside two kinds of ads. The message arrives as a parcelable in the launching
 * intent. Both onCreate and onNewIntent read it and rebuild the sender area through loadContact.
 * Each ad kind is throttled separately: isAdIntervalPassed compares the time stored by
 * saveLastShowTime with an interval in minutes taken from Firebase Remote Config. A native ad goes
 * into adRootView when the card opens. An interstitial is preloaded on open and only shown when
 * the user closes the card or presses back.
 */
package com.renrafen.callerlive.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrafen.callerlive.bean.SmsInfo;
import com.renrafen.callerlive.constant.Constant;
import com.renrafen.callerlive.event.DisableSmsEvent;
import com.renrafen.callerlive.lite.R;
import com.renrafen.callerlive.rightnavi.AlphabeticIndexCompat;
import com.renrafen.callerlive.target26.GPermission;
import com.renrafen.callerlive.target26.SimplePermissionCallbacks;
import com.renrafen.callerlive.target26.SimpleRationaleCallbacks;
import com.renrafen.callerlive.utils.AdViewBinder4EndCall;
import com.renrafen.callerlive.utils.AmberAdConsumer;
import com.renrafen.callerlive.utils.AmberAdLoader;
import com.renrafen.callerlive.utils.AmberInterstitialAdConsumer;
import com.renrafen.callerlive.utils.AmberInterstitialAdLoader;
import com.renrafen.callerlive.utils.CallerPreference;
import com.renrafen.callerlive.utils.EndcallNativeParent;
import com.renrafen.callerlive.utils.GlideApp;
import com.renrafen.callerlive.utils.ICallback;
import com.renrafen.callerlive.utils.RandomDotUtil;
import com.renrafen.callerlive.utils.ShareUtil;
import com.renrafen.callerlive.utils.StatisticsUtil;
import com.renrafen.callerlive.utils.TimeUtil;
import com.amberweather.sdk.amberadsdk.natived.base.AmberNativeAd;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SmsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Type keys for isAdIntervalPassed and saveLastShowTime. They select which remote interval and
     * which stored timestamp are used: 1 is the native ad shown with the card, 2 the interstitial
     * shown on close.
     */
    private static final int AD_ON_SMS_SHOW = 1;
    private static final int AD_ON_SMS_CLOSE = 2;
    /**
     * The message on screen. It is replaced on every new intent and read by loadContact and the
     * click actions.
     */
    private SmsInfo smsInfo;
    private TextView name_bnum;
    private TextView name_text;
    private TextView name_snum;
    private RelativeLayout action_call;
    private RelativeLayout action_send;
    private ImageView iv_close;
    private TextView tv_short_name;
    private ImageView endcall_contact_img;
    private TextView sms_body;
    private AlphabeticIndexCompat mAlphabeticIndexCompat;
    /**
     * Drawable resource id picked once in initView, so onNewIntent reuses the same colour. It
     * serves as the Glide placeholder and as the image itself when a contact has no photo.
     */
    private int dot;
    private Context mContext;
    private RelativeLayout adRootView;
    private TextView sms_disable;
    private ImageView endcall_more;
    private TextView endcall_time_text;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms);
        StatisticsUtil.sendEvent(this, "sms_activity_on_create");
        // initData must run before initView, because loadContact inside initView reads smsInfo and
        // mAlphabeticIndexCompat.
        initData();
        initView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        StatisticsUtil.sendEvent(this, "sms_activity_on_new_intent");
        // Without setIntent, getIntent would keep returning the first intent and the old message
        // would be shown again.
        setIntent(intent);
        smsInfo = getIntent().getParcelableExtra("sms_info");
        // Views are already bound from onCreate, so only the content and the two ad checks are
        // redone.
        loadContact();
        checkAndShowNativeAd();
        checkAndLoadInterestAd();

    }

    private void initData() {
        smsInfo = getIntent().getParcelableExtra("sms_info");
        mContext = this;
        mAlphabeticIndexCompat = new AlphabeticIndexCompat(mContext);
    }

    private void initView() {
        dot = RandomDotUtil.getRandomColorDot();
        sms_body = findViewById(R.id.tv_sms_body);
        name_bnum = findViewById(R.id.name_bnum);
        name_text = findViewById(R.id.name_text);
        name_snum = findViewById(R.id.name_snum);
        endcall_contact_img = findViewById(R.id.endcall_contact_img);
        tv_short_name = findViewById(R.id.tv_short_name);
        action_call = findViewById(R.id.action_call);
        action_send = findViewById(R.id.action_send);
        iv_close = findViewById(R.id.iv_close);
        adRootView = findViewById(R.id.adRootView);
        sms_disable = findViewById(R.id.sms_disable);
        endcall_more = findViewById(R.id.endcall_more);
        endcall_time_text = findViewById(R.id.endcall_time_text);
        // All five clickable views share onClick, which dispatches on the view id.
        action_call.setOnClickListener(this);
        action_send.setOnClickListener(this);
        iv_close.setOnClickListener(this);
        endcall_more.setOnClickListener(this);
        sms_disable.setOnClickListener(this);
        // Content and ads are loaded only after every view is looked up, since loadContact and the
        // native ad both write into these views.
        loadContact();
        checkAndShowNativeAd();
        checkAndLoadInterestAd();
    }

    private void loadContact() {
        endcall_time_text.setText(TimeUtil.getLocal(Long.valueOf(smsInfo.getDate())));
        sms_body.setText(smsInfo.getBody());
        sms_body.setMovementMethod(ScrollingMovementMethod.getInstance());
        // An empty contact id means the sender is not a saved contact. Only the raw address is
        // shown, in the large number view, with the default avatar.
        if (TextUtils.isEmpty(smsInfo.getContactId())) {
            tv_short_name.setVisibility(View.GONE);
            endcall_contact_img.setImageResource(R.mipmap.ic_default_caller_avatar);
            name_bnum.setVisibility(View.VISIBLE);
            name_bnum.setText(smsInfo.getAddress());
            name_snum.setVisibility(View.GONE);
            name_text.setVisibility(View.GONE);

        } else {
            // Saved contact: the name goes on top and the address moves to the smaller number
            // view.
            name_bnum.setVisibility(View.GONE);
            name_snum.setVisibility(View.VISIBLE);
            name_text.setVisibility(View.VISIBLE);
            name_snum.setText(smsInfo.getAddress());
            name_text.setText(smsInfo.getContactName());

            String photoUri = smsInfo.getPhotoUri();
            // If a photo URI is present, it is loaded circle-cropped with the colour dot as
            // placeholder, and the initial-letter text is hidden.
            if (!TextUtils.isEmpty(photoUri)) {
                tv_short_name.setVisibility(View.GONE);
                Uri uri = Uri.parse(photoUri);
                GlideApp.with(this)
                        .asBitmap()
                        .load(uri)
                        .apply(new RequestOptions()
                                .placeholder(dot)
                                .circleCrop())
                        .transition(new BitmapTransitionOptions().crossFade())
                        .into(endcall_contact_img);
            } else {
                // With no photo, the alphabetic section label for the first character of the
                // contact name is drawn over the circle-cropped colour dot.
                tv_short_name.setVisibility(View.VISIBLE);
                tv_short_name.setText(mAlphabeticIndexCompat.computeSectionName(smsInfo.getContactName().substring(0, 1)));
                GlideApp.with(this)
                        .asBitmap()
                        .load(dot)
                        .apply(new RequestOptions()
                                .placeholder(dot)
                                .circleCrop())
                        .transition(new BitmapTransitionOptions().crossFade())
                        .into(endcall_contact_img);
            }

        }
    }

    private void checkAndShowNativeAd() {
        if (!isAdIntervalPassed(AD_ON_SMS_SHOW)) {
            StatisticsUtil.sendEvent(this, "sms_native_ad_time_interval_cannot_meet_requirement");
            return;
        }

        // A cached ad is shown at once. Otherwise one is requested, and the time is stored only in
        // onAdLoad, so a failed request does not restart the interval.
        if (AmberAdLoader.hasValidAdCache(mContext, "SMS_NATIVE_AD_PLACEMENT_ID")) {
            saveLastShowTime(AD_ON_SMS_SHOW);
            StatisticsUtil.sendEvent(this, "sms_native_ad_show");
            AmberAdConsumer.consume(mContext, new EndcallNativeParent(adRootView), "SMS_NATIVE_AD_PLACEMENT_ID");
        } else {
            StatisticsUtil.sendEvent(this, "sms_native_ad_request");
            AmberAdLoader.load(mContext, "SMS_NATIVE_AD_PLACEMENT_ID", new AdViewBinder4EndCall(R.layout.ad_layout_4_end_call), new ICallback() {
                @Override
                public void onAdLoad(AmberNativeAd amberNativeAd) {
                    StatisticsUtil.sendEvent(SmsActivity.this, "sms_native_ad_show");
                    saveLastShowTime(AD_ON_SMS_SHOW);
                    AmberAdConsumer.consume(mContext, new EndcallNativeParent(adRootView), "SMS_NATIVE_AD_PLACEMENT_ID");
                }

                @Override
                public void onAdErr(String errorMsg) {
                    // Nothing is shown and no time is stored here, so the next open may request
                    // again.
                    StatisticsUtil.sendEvent(SmsActivity.this, "sms_native_ad_on_error");
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                // The interstitial is tried before finish so it can appear as the card closes.
                showInterestAd();
                finish();
                break;
            case R.id.action_call:
                try {
                    // CALL_PHONE is requested at tap time. The call starts only in
                    // onPermissionGranted, and a denial leaves the screen as it is. The rationale
                    // text puts the phone permission name on its own line.
                    GPermission.getInstance().requestPermission(this,
                            Manifest.permission.CALL_PHONE,
                            new SimpleRationaleCallbacks(),
                            new SimplePermissionCallbacks() {
                                @Override
                                public void onPermissionGranted(int requestCode, @NonNull List<String> grantedPermission, boolean isAllGranted) {
                                    // ACTION_CALL with a tel: URI built from the sender address
                                    // places the call directly.
                                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + smsInfo.getAddress()));
                                    mContext.startActivity(intent);
                                }

                                @Override
                                public void onPermissionDenied(int requestCode, @NonNull List<String> deniedPermission, @NonNull List<String> permanentlyDeniedPermission) {
                                }
                            }, getString(R.string.permission_grant_tip, String.format("\n%s\n", getString(R.string.permission_call_phone))));
                } catch (Exception e) {
                    // Any exception from the permission request is printed and otherwise ignored,
                    // so the tap simply does nothing.
                    e.printStackTrace();
                }

                break;
            case R.id.action_send:
                // Passes the sender address and an empty string to ShareUtil as a reply to this
                // sender.
                ShareUtil.shareWithSms(this, smsInfo.getAddress(), "");
                break;
            case R.id.endcall_more:
                // The more button toggles the visibility of the disable option.
                sms_disable.setVisibility((sms_disable.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE);
                break;
            case R.id.sms_disable:
                // Turns the SMS feature off in preferences and posts DisableSmsEvent so EventBus
                // subscribers elsewhere can react.
                CallerPreference.setSmsFunctionIsOpen(mContext, false);
                EventBus.getDefault().post(new DisableSmsEvent());
                sms_disable.setVisibility(View.GONE);
                // Finishing is posted 300 ms later on the view's message queue, after the option
                // has been hidden.
                sms_disable.postDelayed(()-> finish(), 300);
                break;
        }


    }

    private void showInterestAd() {
        // Uses the same on-close interval as checkAndLoadInterestAd, so a preloaded ad is not
        // blocked here unless one was shown in between.
        if (!isAdIntervalPassed(AD_ON_SMS_CLOSE)) {
            StatisticsUtil.sendEvent(this, "sms_interest_ad_time_interval_cannot_meet_requirement");
            return;
        }
        // Shows only from cache, with no new load, since the activity is closing. The time is
        // stored only when an ad is actually shown.
        if (AmberInterstitialAdLoader.hasValidCache(mContext, "SMS_INTERSTITIAL_AD_PLACEMENT_ID")) {
            StatisticsUtil.sendEvent(this, "sms_interest_ad_show");
            saveLastShowTime(AD_ON_SMS_CLOSE);
            AmberInterstitialAdConsumer.consume(mContext, "SMS_INTERSTITIAL_AD_PLACEMENT_ID");
        } else {
            StatisticsUtil.sendEvent(this, "sms_interest_ad_fail_to_get_when_close");
        }
    }

    /**
     * Preloads so that showInterestAd finds a cached ad on close. A request is skipped while the
     * interval has not passed or a valid cache already exists.
     */
    private void checkAndLoadInterestAd() {
        if (!isAdIntervalPassed(AD_ON_SMS_CLOSE)) {
            StatisticsUtil.sendEvent(this, "sms_interest_ad_time_interval_cannot_meet_requirement");
            return;
        }
        if (!AmberInterstitialAdLoader.hasValidCache(mContext, "SMS_INTERSTITIAL_AD_PLACEMENT_ID")) {
            StatisticsUtil.sendEvent(this, "sms_interest_ad_request");
            AmberInterstitialAdLoader.load(mContext, "SMS_INTERSTITIAL_AD_PLACEMENT_ID");
        }
    }

    // True when more than the remotely configured interval (in minutes) has passed since the last ad of this type.
    private boolean isAdIntervalPassed(int type) {
        // These defaults stay only for a type other than the two constants. Every call in this
        // class passes one of them.
        long lastTime = 0;
        String interval = null;
        if (AD_ON_SMS_CLOSE == type) {
            interval = FirebaseRemoteConfig.getInstance().getString(Constant.SMS_ONCLOSE_AD_INTERVAL);
            lastTime = CallerPreference.getLastSmsCloseInterestAd(mContext);
        } else if (AD_ON_SMS_SHOW == type) {
            interval = FirebaseRemoteConfig.getInstance().getString(Constant.SMS_ONSHOW_AD_INTERVAL);
            lastTime = CallerPreference.getLastSmsShowNativeAd(mContext);
        }

        long intervalMinutes = 0;
        // A missing, empty or non-digit value such as "-5" or "1.5" leaves intervalMinutes at 0. Then
        // any elapsed time above zero passes.
        if (!TextUtils.isEmpty(interval) && TextUtils.isDigitsOnly(interval)) {
            intervalMinutes = Long.valueOf(interval);
        }

        // Logs the raw interval, the stored time, the current time, their difference and the
        // outcome for each check.
        StatisticsUtil.EventMapBuilder builder = new StatisticsUtil.EventMapBuilder();
        builder.append("interval", interval)
                .append("lasttime", String.valueOf(lastTime))
                .append("curtime", String.valueOf(System.currentTimeMillis()))
                .append("minus_value", String.valueOf(System.currentTimeMillis() - lastTime))
                .append("can_show", String.valueOf((System.currentTimeMillis() - lastTime) > (intervalMinutes * 60 * 1000)));

        StatisticsUtil.sendEvent(mContext, "sms_get_last_show_time_and_check", builder.build());
        // Strict comparison in milliseconds. Example: interval "30" gives 30*60*1000 = 1,800,000.
        // A last show 20 minutes ago (1,200,000) returns false; 31 minutes ago (1,860,000) returns
        // true.
        return System.currentTimeMillis() - lastTime > intervalMinutes * 60 * 1000;
    }

    /**
     * Stores the current time under the key for the given type. Any other type value is ignored.
     */
    private void saveLastShowTime(int type) {
        if (AD_ON_SMS_CLOSE == type) {
            CallerPreference.setLastSmsCloseInterestAd(mContext, System.currentTimeMillis());
        } else if (AD_ON_SMS_SHOW == type) {
            CallerPreference.setLastSmsShowNativeAd(mContext, System.currentTimeMillis());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The super call runs first and handles back. The interstitial attempt follows under the
        // same on-close interval as the close button.
        showInterestAd();
    }
}
