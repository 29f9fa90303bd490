/*
 * Shows a full-screen preview of a call theme for a contact, for the default theme, or for a video
 * shared in from another app. initData reads the launch intent, or builds a bundle from a shared
 * video, and settles which ThemeItem to show by checking the theme database. It then puts a
 * VideoFragment in place when a theme exists, or a SetThemeForContactFragment when none does, and
 * passes the same bundle as arguments. The choose and diy buttons store the contact and the theme
 * to be replaced in static CallerConstants fields before leaving. Results come back through
 * onActivityResult or through EventBus events that rebuild the fragment, and the invite button
 * fetches a share URL from the server and opens a dialog for sending it. isShowing is set in
 * onResume and cleared in onPause, and it decides whether a PreviewUpdateEvent closes this screen
 * or refreshes it.
 */
package com.renrafen.callerlive.ui.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrafen.callerlive.bean.ContactInfo;
import com.renrafen.callerlive.bean.ThemeItem;
import com.renrafen.callerlive.callservice.Utils;
import com.renrafen.callerlive.constant.Constant;
import com.renrafen.callerlive.constant.ThemeOrigin;
import com.renrafen.callerlive.db.bean.ThemeEntity;
import com.renrafen.callerlive.db.util.ContactHelper;
import com.renrafen.callerlive.db.util.ThemeHelper;
import com.renrafen.callerlive.event.InviteVideoUploaded;
import com.renrafen.callerlive.event.PreviewUpdateEvent;
import com.renrafen.callerlive.event.ThemeChooseEvent;
import com.renrafen.callerlive.event.UpdateDefaultThemeEvent;
import com.renrafen.callerlive.event.UpdateMineEvent;
import com.renrafen.callerlive.fcm.TokenHelper;
import com.renrafen.callerlive.lite.R;
import com.renrafen.callerlive.restapi.FetchShareUrlResponse;
import com.renrafen.callerlive.restapi.RestApiProvider;
import com.renrafen.callerlive.ui.MainActivity;
import com.renrafen.callerlive.ui.dialog.InviteGuideDialog;
import com.renrafen.callerlive.ui.fragment.SetThemeForContactFragment;
import com.renrafen.callerlive.ui.fragment.VideoFragment;
import com.renrafen.callerlive.utils.ActivityUtil;
import com.renrafen.callerlive.utils.AmberInterstitialAdConsumer;
import com.renrafen.callerlive.utils.AmberInterstitialAdLoader;
import com.renrafen.callerlive.utils.CallerConstants;
import com.renrafen.callerlive.utils.ItemClickCounter;
import com.renrafen.callerlive.utils.SentUtils;
import com.renrafen.callerlive.utils.ShareUtil;
import com.renrafen.callerlive.utils.StatisticsUtil;
import com.renrafen.callerlive.utils.ToastUtil;
import com.renrafen.callerlive.utils.permission_guide.EvaluationOnlyShowStrategy;
import com.renrafen.callerlive.utils.permission_guide.PreviewPermissionGuideManager;
import com.renrafen.lib.statistical.StatisticalManager;
import com.renrafen.net.callback.GenericSuccess;
import com.renrafen.net.callback.IError;
import com.renrafen.net.callback.IFailure;
import com.renrafen.net.loader.LatteLoader;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PreviewActivity extends BaseAppCompatActivity implements View.OnClickListener {
    /**
     * Bundle keys that initData reads from the launch bundle; initSentData writes
     * EXTRA_FLAG_FROM_SENT into the bundle it builds for a shared video.
     */
    public static final String EXTRA_FLAG_FROM_MINE = "from_mine";
    public static final String EXTRA_FLAG_FROM_LWP = "from_lpw";
    public static final String EXTRA_FLAG_FROM_NEW_THEME_PUSH = "from_new_theme_push";
    public static final String EXTRA_FLAG_DEFAULT = "from_default";
    public static final String EXTRA_FLAG_FROM_SENT = "from_sent";
    public static final String EXTRA_FLAG_FROM_HOME = "from_home";
    private TextView tvNoThemeSelected, tvNoThemeSelectedTip;
    /**
     * Read by showBottomGroups, which does nothing unless the preview was opened with the
     * from-mine flag.
     */
    private boolean fromMine = false;
    private boolean fromDefault = false;
    /**
     * Set true only by initSentData; onBackPressed reads it to send the user to the main screen
     * instead of simply going back.
     */
    private boolean isSent;
    private boolean isFromLwp = false;
    private boolean isFromNewThemePush = false;
    /**
     * The fragment most recently placed in preview_layout; every path that receives a new theme
     * replaces it with a fresh VideoFragment, and getFragment exposes it.
     */
    private Fragment fragment;
    /**
     * Arguments handed to every fragment this screen creates; each path that changes the theme
     * writes the new item under "themeItem" before the fragment is built.
     */
    private Bundle bundle;
    private ThemeItem mThemeItem;
    private ContactInfo mContactInfo;
    /**
     * onActivityResult reacts only to a RESULT_OK result that carries this request code.
     */
    public static final int REQUEST_CODE_START_CAMERA_VIDEO = 1234;
    private LinearLayout ll_choose, ll_diy, ll_invite;
    private InviteGuideDialog mInviteGuideDialog;
    /**
     * Built in onCreate and rebuilt lazily in showSetThemeSuccessDialog if it is ever null.
     */
    private PreviewPermissionGuideManager permissionGuideManager;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; calling it after content is
        // added throws at runtime.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_preview);

        permissionGuideManager = new PreviewPermissionGuideManager(this);
        // Pairs with unregister in onDestroy; the three @Subscribe handlers below are delivered on
        // the main thread.
        EventBus.getDefault().register(this);
        tvNoThemeSelected = findViewById(R.id.no_theme_selected);
        tvNoThemeSelectedTip = findViewById(R.id.no_theme_selected_tip);
        ll_choose = findViewById(R.id.ll_choose);
        ll_diy = findViewById(R.id.ll_diy);
        ll_invite = findViewById(R.id.ll_invite);
        findViewById(R.id.btn_diy).setOnClickListener(this);
        findViewById(R.id.btn_choose).setOnClickListener(this);
        findViewById(R.id.btn_invite).setOnClickListener(this);
        // Runs last because it toggles the views and buttons looked up above.
        initData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent and isSentTo inside initData would still read the intent
        // that first created the activity.
        setIntent(intent);
        initData();
    }

    private void initData() {
        // Reset first because initData also runs again from onNewIntent, and a previous run may
        // have shown these tips.
        tvNoThemeSelected.setVisibility(View.GONE);
        tvNoThemeSelectedTip.setVisibility(View.GONE);

        //是否从其他模块分享视频进入应用
        if (isSentTo()) {
            initSentData();
        } else {
            // With no "bundle" extra, bundle is null and the flags and items keep whatever values
            // they already held.
            bundle = getIntent().getBundleExtra("bundle");
        }

        if (bundle != null) {
            // The bundle arrives through Intent parceling, so the app's class loader is needed
            // before getParcelable can rebuild ThemeItem and ContactInfo.
            bundle.setClassLoader(ThemeItem.class.getClassLoader());
            fromMine = bundle.getBoolean(EXTRA_FLAG_FROM_MINE, false);
            isFromLwp = bundle.getBoolean(EXTRA_FLAG_FROM_LWP, false);
            isFromNewThemePush = bundle.getBoolean(EXTRA_FLAG_FROM_NEW_THEME_PUSH, false);
            mThemeItem = bundle.getParcelable("themeItem");
            mContactInfo = bundle.getParcelable("contactInfo");
            fromDefault = bundle.getBoolean(EXTRA_FLAG_DEFAULT, false);
            if (mContactInfo != null) {
                // Written back into the shared bundle so the fragment built below can tell it is
                // previewing a contact.
                bundle.putBoolean("isContactPreview", true);
                // The contact's stored theme replaces the given one only when a lookup by contact
                // ID finds one; otherwise the passed item, possibly null, is kept.
                if (mThemeItem == null || mThemeItem.getOrigin() == ThemeOrigin.INVITE_UPLOAD) {//如果是从联系人列表进入的，则按照联系人Id查询它的theme
                    ThemeItem contactTheme = ThemeHelper.getThemeByContactId(String.valueOf(mContactInfo.getContactID()));
                    if (contactTheme != null) {
                        mThemeItem = contactTheme;
                        bundle.putParcelable("themeItem", mThemeItem);
                    }
                }
            }

            if (mThemeItem != null) {
                // The pushed item may be stale, so it is reloaded from the database by id and the
                // fresh copy is written back into the bundle.
                if (isFromNewThemePush) {
                    //从新视频推荐弹出预览界面，弹出前获取其最终的状态
                    ThemeEntity entity = ThemeHelper.getThemeEntityById(mThemeItem.getId());
                    if (entity != null) {
                        mThemeItem = new ThemeItem(entity);
                        bundle.putParcelable("themeItem", mThemeItem);
                    }
                }
            }
        }

        //有主题时显示VideoFragment，否则显示SetThemeForContactFragment
        if (mThemeItem != null) {
            // Example: a contact with no stored theme and no themeItem ends with mThemeItem null,
            // so SetThemeForContactFragment is used and both "no theme selected" texts are shown
            // below.
            fragment = new VideoFragment();
        } else {
            fragment = new SetThemeForContactFragment();
        }

        if (fragment != null) {
            fragment.setArguments(bundle);
            // commitAllowingStateLoss lets the replace go through even after the activity has
            // saved its state, for example when reached from onNewIntent or an event while in the
            // background.
            getSupportFragmentManager().beginTransaction().replace(R.id.preview_layout, fragment, fragment.getClass().getSimpleName()).commitAllowingStateLoss();
        }

        // Button rules: without a contact and outside the default flow, all three groups are
        // hidden; in the default flow choose and diy show; for a contact, invite shows as well.
        if (mContactInfo == null && !fromDefault) {
            ll_choose.setVisibility(View.GONE);
            ll_diy.setVisibility(View.GONE);
            ll_invite.setVisibility(View.GONE);
        } else {
            if (mThemeItem == null) {
                tvNoThemeSelected.setVisibility(View.VISIBLE);
                tvNoThemeSelectedTip.setVisibility(View.VISIBLE);
            }

            ll_choose.setVisibility(View.VISIBLE);
            ll_diy.setVisibility(View.VISIBLE);

            if (fromDefault) {
                ll_invite.setVisibility(View.GONE);
            } else {
                ll_invite.setVisibility(View.VISIBLE);
            }
        }

        //initData执行时应该隐藏Dialog
        closeInviteDialog();
    }


    @Override
    public void onClick(View v) {
        // Choose and diy leave this screen for another activity; invite stays here and asks the
        // server for a share link.
        switch (v.getId()) {
            case R.id.btn_choose:
                onChooseClick();
                break;

            case R.id.btn_diy:
                onDiyClick();
                break;

            case R.id.btn_invite:
                getInviteUrl();
                break;
            default:
                break;
        }
    }

    private void getInviteUrl() {
        // The click is recorded before any check, so it is counted even when there is no contact
        // or no token.
        StatisticsUtil.EventMapBuilder eventMapBuilder = new StatisticsUtil.EventMapBuilder();
        eventMapBuilder.append("click", "invite");
        StatisticsUtil.sendEvent(this, "MINE_CONTACT_PRIVIEW", eventMapBuilder.build());

        if (mContactInfo == null) {
            return;
        }

        // Without a push token the server request cannot be made, so the network-error toast is
        // shown instead.
        if (TextUtils.isEmpty(TokenHelper.getToken())) {
            ToastUtil.shortToast(this, getString(R.string.toast_network_error2));
            return;
        }

        // Each of the three callbacks checks that the activity is still alive before stopping this
        // loading indicator and touching the UI.
        LatteLoader.showLoading(this);
        // One builder is shared by all three callbacks, so the recorded "geturl" value tells which
        // outcome was reached.
        final StatisticsUtil.EventMapBuilder builderShareUrl = new StatisticsUtil.EventMapBuilder();
        RestApiProvider.getInviteUrl(TokenHelper.getToken(), mContactInfo.getContactName(), mContactInfo.getContactPhoneNum(), new GenericSuccess<FetchShareUrlResponse>() {
            @Override
            public void onGenericSuccess(FetchShareUrlResponse response) {

                // The reply can arrive after the user has left; returning here keeps the callback
                // from showing a dialog on a finishing activity.
                if (isDestroyed() || isFinishing()) {
                    return;
                }

                builderShareUrl.append("geturl", "success");
                StatisticsUtil.sendEvent(PreviewActivity.this, "MINE_INVITE", builderShareUrl.build());

                LatteLoader.stopLoading();
                // A reply counts only with status "ok", a data object and a non-empty url; any
                // other reply gets the same toast as a network failure.
                if (response != null && "ok".equals(response.status) && response.data != null && !TextUtils.isEmpty(response.data.url)) {
                    showInviteDialog(mContactInfo.getContactName(), response.data.url);
                } else {
                    ToastUtil.shortToast(PreviewActivity.this, getString(R.string.toast_network_error2));
                }
            }
        }, new IFailure() {
            @Override
            public void onFailure() {
                // Unlike the success path, the failure and error outcomes are recorded before the
                // liveness check.
                builderShareUrl.append("geturl", "failure");
                StatisticsUtil.sendEvent(PreviewActivity.this, "MINE_INVITE", builderShareUrl.build());

                if (isDestroyed() || isFinishing()) {
                    return;
                }

                LatteLoader.stopLoading();
                ToastUtil.shortToast(PreviewActivity.this, getString(R.string.toast_network_error2));
            }
        }, new IError() {
            @Override
            public void onError(int code, String msg) {
                builderShareUrl.append("geturl", "error");
                StatisticsUtil.sendEvent(PreviewActivity.this, "MINE_INVITE", builderShareUrl.build());

                if (isDestroyed() || isFinishing()) {
                    return;
                }

                LatteLoader.stopLoading();
                ToastUtil.shortToast(PreviewActivity.this, getString(R.string.toast_network_error2));
            }
        });
    }

    public void showInviteDialog(String contactName, String url) {
        final StatisticsUtil.EventMapBuilder builder = new StatisticsUtil.EventMapBuilder();
        // A dialog reads its name and url when first shown, so a new one is built for each call
        // unless one is still showing.
        if (mInviteGuideDialog == null || !mInviteGuideDialog.isShowing()) {
            mInviteGuideDialog = new InviteGuideDialog(this).setInfo(contactName, url).setCallBack(new InviteGuideDialog.CallBack() {
                @Override
                public void onShareBySms(String url) {
                    // The builder is created once per showInviteDialog call, so each share choice
                    // in that dialog appends to the same event map.
                    builder.append("sendby", "sms");
                    StatisticsUtil.sendEvent(PreviewActivity.this, "MINE_INVITE", builder.build());
                    ShareUtil.shareWithSms(PreviewActivity.this, mContactInfo.getContactPhoneNum(), url);
                    if (mContactInfo != null) {
                        // After sharing, the contact is stored by ID through ContactHelper, and an
                        // UpdateMineEvent with no item is posted so listeners refresh.
                        ContactHelper.addContactEntity(PreviewActivity.this, mContactInfo.getContactID());
                        EventBus.getDefault().post(new UpdateMineEvent(null));
                    }
                }

                @Override
                public void onShareByOtherApp(String url) {
                    builder.append("sendby", "other");
                    StatisticsUtil.sendEvent(PreviewActivity.this, "MINE_INVITE", builder.build());
                    ShareUtil.sharePlainText(PreviewActivity.this, getString(R.string.share_share_to), getString(R.string.share_share_title), url);
                    if (mContactInfo != null) {
                        ContactHelper.addContactEntity(PreviewActivity.this, mContactInfo.getContactID());
                        EventBus.getDefault().post(new UpdateMineEvent(null));
                    }
                }
            });
        }
        // If a dialog is already showing, a second call keeps it, along with its earlier name and
        // url.
        if (!mInviteGuideDialog.isShowing()) {
            mInviteGuideDialog.show();
        }
    }

    private void closeInviteDialog() {
        // Safe to call before any dialog exists; initData relies on this on every run.
        if (mInviteGuideDialog != null && mInviteGuideDialog.isShowing()) {
            mInviteGuideDialog.dismiss();
        }
    }

    public void onChooseClick() {
        // The static flag is only set here, never cleared; the ThemeChooseEvent handler clears it
        // after applying the choice.
        if (fromDefault) {
            CallerConstants.SETTING_THEME_FOR_CONTACT_FROM_DEFAULT = true;
        }
        CallerConstants.SETTING_THEME_FOR_CONTACT = true;
        // The chooser runs in another activity, so the target contact and the id to replace are
        // handed over through static fields instead of the intent.
        CallerConstants.contactInfo = mContactInfo;
        // Null when the preview has no theme yet, such as a contact shown with
        // SetThemeForContactFragment.
        CallerConstants.THEME_ID_WILL_BE_REPLACED = (mThemeItem != null ? mThemeItem.getId() : null);

        ActivityUtil.goThemeChooseActivity(this, mThemeItem);

        StatisticsUtil.EventMapBuilder eventMapBuilder = new StatisticsUtil.EventMapBuilder();
        eventMapBuilder.append("click", "choose");
        StatisticsUtil.sendEvent(this, "MINE_CONTACT_PRIVIEW", eventMapBuilder.build());
    }

    public void onDiyClick() {
        // Same static hand-off as onChooseClick; the recorded video comes back to
        // onActivityResult, which reads the default-flow flag set here.
        if (fromDefault) {
            CallerConstants.SETTING_THEME_FOR_CONTACT_FROM_DEFAULT = true;
        }
        CallerConstants.SETTING_THEME_FOR_CONTACT = true;
        CallerConstants.contactInfo = mContactInfo;
        CallerConstants.THEME_ID_WILL_BE_REPLACED = (mThemeItem != null ? mThemeItem.getId() : null);
        ActivityUtil.goCameraVideoActivity(this);

        StatisticsUtil.EventMapBuilder eventMapBuilder = new StatisticsUtil.EventMapBuilder();
        eventMapBuilder.append("click", "diy");
        StatisticsUtil.sendEvent(this, "MINE_CONTACT_PRIVIEW", eventMapBuilder.build());
    }

    /**
     * True between onResume and onPause; lets onEvent(PreviewUpdateEvent) tell whether this screen
     * is in front.
     */
    private boolean isShowing;

    /**
     * When the chooser activity is on top, this screen is paused, so the event refreshes the
     * preview and shows the success dialog; if this screen is in front, it finishes instead.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PreviewUpdateEvent event) {
        Utils.e("PreviewActivity = " + this);
        if (isShowing) {
            finish();
        } else {
            ThemeItem themeItem = event.themeItem;
            if (themeItem == null) {
                return;
            }

            this.mThemeItem = themeItem;
            tvNoThemeSelected.setVisibility(View.GONE);
            tvNoThemeSelectedTip.setVisibility(View.GONE);
            fragment = new VideoFragment();
            if (fragment != null) {
                // The chosen theme is stored in the shared bundle so the new VideoFragment, and
                // any later fragment built from it, sees it.
                bundle.putParcelable("themeItem", this.mThemeItem);
                fragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().replace(R.id.preview_layout, fragment, fragment.getClass().getSimpleName()).commitAllowingStateLoss();

                showSetThemeSuccessDialog(this.mThemeItem);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InviteVideoUploaded event) {
        // Applies only to a preview that still has no theme, for the same contact, matched by
        // phone number; TextUtils.equals also treats two null numbers as equal.
        if (event != null && mContactInfo != null && mThemeItem == null && TextUtils.equals(mContactInfo.getContactPhoneNum(), event.contactPhoneNum) && event.themeItem != null) {
            mThemeItem = event.themeItem;
            tvNoThemeSelected.setVisibility(View.GONE);
            tvNoThemeSelectedTip.setVisibility(View.GONE);
            fragment = new VideoFragment();
            bundle.putParcelable("themeItem", mThemeItem);
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.preview_layout, fragment, fragment.getClass().getSimpleName()).commitAllowingStateLoss();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a cancelled result, leaves the current preview unchanged.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_START_CAMERA_VIDEO) {
            mThemeItem = data.getParcelableExtra("themeItem");
            if (mThemeItem != null) {
                // For a contact the theme is bound to it and the mine screen is told of the new
                // item; without a contact it becomes the default only when the diy flow began from
                // the default preview.
                if (mContactInfo != null) {
                    ContactHelper.setThemeToContact(mContactInfo, mThemeItem.getId());
                    EventBus.getDefault().post(new UpdateMineEvent(mThemeItem));
                } else {
                    if (CallerConstants.SETTING_THEME_FOR_CONTACT_FROM_DEFAULT) {
                        changeDefault(mThemeItem);
                    }
                }
                tvNoThemeSelected.setVisibility(View.GONE);
                tvNoThemeSelectedTip.setVisibility(View.GONE);
                fragment = new VideoFragment();
                bundle.putParcelable("themeItem", mThemeItem);
                fragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().replace(R.id.preview_layout, fragment, fragment.getClass().getSimpleName()).commitAllowingStateLoss();

                // Shown after the fragment swap so the permission guide appears over the new
                // preview.
                showSetThemeSuccessDialog(mThemeItem);
            }
        }
    }

    public void showSetThemeSuccessDialog(ThemeItem themeItem) {


        Utils.e("显示弹窗。。。。。。");

        //保证permissionGuideManager不为空
        if (permissionGuideManager == null) {
            permissionGuideManager = new PreviewPermissionGuideManager(this);
        }

        PreviewPermissionGuideManager.Data data = new PreviewPermissionGuideManager.Data();
        // A null theme gives an empty id and false for both flags; fromLwp is true only for themes
        // whose origin is WALLPAPER_IMPORT.
        data.setThemeId((themeItem == null ? "" : themeItem.getId())).setFromLwp(themeItem != null && themeItem.getOrigin() == ThemeOrigin.WALLPAPER_IMPORT).setHasAudioTrackSelector(themeItem != null ? themeItem.isHasAudioTrackSelector() : false);
        // The phone number is passed only for a contact that has a non-empty number; the default
        // preview sends none.
        if (mContactInfo != null && !TextUtils.isEmpty(mContactInfo.getContactPhoneNum())) {
            data.setPhoneNumber(mContactInfo.getContactPhoneNum());
        }
        permissionGuideManager.setData(data);
        // The strategy is set again on every call, so each success dialog uses the evaluation-only
        // strategy.
        permissionGuideManager.setEvaluationShowStrategy(new EvaluationOnlyShowStrategy());
        permissionGuideManager.showPermissionGuideDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        StatisticalManager.getInstance().sendAllEvent(this, "pv_" + PreviewActivity.class.getSimpleName());
        // Also marks this screen as in front for the PreviewUpdateEvent handler.
        isShowing = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        isShowing = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops events from reaching a destroyed activity, whose views and fragment
        // manager are no longer usable.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        //统计点击back键
        StatisticsUtil.EventMapBuilder eventMapBuilder = new StatisticsUtil.EventMapBuilder();
        eventMapBuilder.append("click", "back");
        StatisticsUtil.sendEvent(this, "MINE_CONTACT_PRIVIEW", eventMapBuilder.build());

        //从动态壁纸进入时，返回到主页
        if (isFromLwp) {
            ActivityUtil.goMainActivity(this, MainActivity.TAB_POSITION_MINE);
            finish();
        } else {
            //判断是否是从外部应用分享或新主题推送进入的
            if (isSent || isFromNewThemePush) {
                ActivityUtil.goMainActivity(this);
                finish();
            } else {
                // Goes back first; the interstitial ad then shows only when
                // ItemClickCounter.checkAndReset returns true.
                super.onBackPressed();
                if (ItemClickCounter.checkAndReset()) {
                    Utils.e("第二次 2。。。。。。。。");
                    // A cached ad is shown right away; otherwise one is loaded so a later back
                    // press can use it.
                    if (AmberInterstitialAdLoader.hasValidCache(this, Constant.AMBER_AD_CHANGETHEME_ID)) {
                        AmberInterstitialAdConsumer.consume(this, Constant.AMBER_AD_CHANGETHEME_ID, true);
                    } else {
                        AmberInterstitialAdLoader.load(this, Constant.AMBER_AD_CHANGETHEME_ID);
                    }
                } else {
                    Utils.e("非第二次 2。。。。。。。。");
                }

                HashMap<String, String> eventMap = new HashMap<>();
                // item_name is left out when the preview has no theme, and the event is still sent
                // with an empty map.
                if (mThemeItem != null) {
                    eventMap.put("item_name", mThemeItem.getName());
                }
                StatisticalManager.getInstance().sendAllEvent(this, "PreviewActivity_back_close", eventMap);
            }
        }
    }

    public Fragment getFragment() {
        return fragment;
    }

    public boolean isFromMine() {
        return fromMine;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ThemeChooseEvent event) {
        // Every registered PreviewActivity receives this event, and each applies the chosen theme
        // to the contact stored in CallerConstants.contactInfo.
        Utils.e("ThemeChooseActivity     onThemeChooseEvent   --------------->");
        if (event == null) {
            return;
        }
        ThemeItem themeItem = event.themeItem;
        // Items with no id are ignored, so the contact and the default theme stay as they are.
        if (themeItem != null && !TextUtils.isEmpty(themeItem.getId())) {
            ContactHelper.setThemeToContact(CallerConstants.contactInfo, themeItem.getId());
            // In the default flow, changeDefault posts its own update events; otherwise a plain
            // UpdateMineEvent refreshes the mine screen.
            if (CallerConstants.SETTING_THEME_FOR_CONTACT_FROM_DEFAULT) {
                changeDefault(themeItem);
                CallerConstants.SETTING_THEME_FOR_CONTACT_FROM_DEFAULT = false;
            } else {
                EventBus.getDefault().post(new UpdateMineEvent(null));
            }
            // Runs after contactInfo has been read above, because reset clears the static hand-off
            // fields.
            CallerConstants.reset();
            // Received by onEvent(PreviewUpdateEvent) above, which refreshes or closes this screen
            // depending on isShowing.
            EventBus.getDefault().post(new PreviewUpdateEvent(themeItem));
        }
    }

    private void changeDefault(final ThemeItem item) {
        // ThemeHelper.setAsDefault runs on a computation thread, and its result is handled on the
        // main thread where EventBus posts are made.
        Observable.create(new ObservableOnSubscribe<List<ThemeItem>>() {
            @Override
            public void subscribe(ObservableEmitter<List<ThemeItem>> emitter) throws Exception {
                ThemeItem oldDefault = ThemeHelper.setAsDefault(item);
                List<ThemeItem> list = new ArrayList<>();
                list.add(item);
                // Index 0 is the new default and index 1 the one it replaced; onNext reads the old
                // default from index 1.
                list.add(oldDefault);
                // If the subscription is already disposed, nothing is emitted and no update events
                // are posted.
                if (!emitter.isDisposed()) {
                    emitter.onNext(list);
                    emitter.onComplete();
                }
            }
        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<ThemeItem>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(List<ThemeItem> list) {
                if (list == null || list.size() == 0) {
                    return;
                }
                // Listeners get both the new default and the old one, so they can update both
                // entries.
                UpdateDefaultThemeEvent event = new UpdateDefaultThemeEvent(item, list.get(1));
                EventBus.getDefault().post(event);
                EventBus.getDefault().post(new UpdateMineEvent(null));
            }

            // If setAsDefault throws, the error arrives here and no update event is posted.
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    public void showBottomGroups() {
        // Only previews opened from the mine screen restore their buttons; the visibility rules
        // match those at the end of initData.
        if (!fromMine)
            return;
        if (mContactInfo != null || fromDefault) {
            ll_choose.setVisibility(View.VISIBLE);
            ll_diy.setVisibility(View.VISIBLE);
            if (fromDefault) {
                ll_invite.setVisibility(View.GONE);
            } else {
                ll_invite.setVisibility(View.VISIBLE);
            }
        }
    }

    public void hideBottomGroups() {
        // Each view is null-checked, so this can be called before onCreate has looked the views
        // up.
        if (ll_choose != null)
            ll_choose.setVisibility(View.GONE);
        if (ll_diy != null)
            ll_diy.setVisibility(View.GONE);
        if (ll_invite != null)
            ll_invite.setVisibility(View.GONE);
    }

    //------------------------------------------------------------------------------------------------
    //外部应用分享视频相关
    //------------------------------------------------------------------------------------------------

    public boolean isSentTo() {
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        // Example: ACTION_VIEW with type "video/mp4" returns true, ACTION_SEND with "image/png"
        // returns false, and a null type always returns false.
        return (Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action) || Intent.ACTION_VIEW.equals(action)) && type != null && type.contains("video");
    }

    private void initSentData() {
        Intent intent = getIntent();
        Uri data = null;

        String action = intent.getAction();

        isSent = true;
        // A fresh bundle replaces any earlier one, so flags from a previous launch do not carry
        // into a shared-video preview.
        bundle = new Bundle();
        bundle.putBoolean(EXTRA_FLAG_FROM_SENT, isSent);

        String path = null;
        if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            // 多个文件，一次只处理一个文件
            data = (Uri) intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
            path = SentUtils.getRealPathFromURI(this, data);
        } else if (Intent.ACTION_VIEW.equals(action) && ContentResolver.SCHEME_CONTENT.equals(intent.getScheme())) {
            // A provider's URI names no file; its path is looked up like a shared stream's.
            path = SentUtils.getRealPathFromURI(this, intent.getData());
        } else if (Intent.ACTION_VIEW.equals(action)) {
            String uriString = intent.getData() != null ? intent.getData().toString() : null;
            path = uriString;
            if (uriString != null) {
                try {
                    path = new URI(uriString).getPath();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }
        } else {
            data = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            path = SentUtils.getRealPathFromURI(this, data);
        }

        // An empty path leaves the bundle with only the sent flag, so initData has no theme and
        // uses SetThemeForContactFragment.
        if (TextUtils.isEmpty(path)) {
            return;
        }

        // The shared file is saved as a theme; if that fails, the user is sent to the main screen,
        // although initData still continues after this returns.
        ThemeItem sentItem = SentUtils.updateSentThemeItemToDb(path);
        if (sentItem != null) {
            bundle.putParcelable("themeItem", sentItem);
        } else {
            ActivityUtil.goMainActivity(this);
            finish();
        }
    }
}
