/*
 * Shows an animated launch screen, then sends the user on to the main screen, the permission
 * screen or a video preview. onCreate reads the timeout from Firebase Remote Config and records
 * whether a data URI marked this launch as a wallpaper-video launch. It then decides whether to
 * load an interstitial ad and schedules the timeout. After the first layout pass, the view
 * animation starts. Then either the privacy dialog or a 920 ms delayed step picks the next screen.
 * The adHasShown flag is shared by every exit path: goMainActivity only proceeds once it is true.
 * The timeout and the delayed routing share mHandler, which onDestroy clears.
 */
package com.renrafen.callerlive.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrafen.callerlive.bean.ThemeItem;
import com.renrafen.callerlive.callservice.Utils;
import com.renrafen.callerlive.constant.Constant;
import com.renrafen.callerlive.constant.ThemeOrigin;
import com.renrafen.callerlive.db.util.ThemeHelper;
import com.renrafen.callerlive.lite.R;
import com.renrafen.callerlive.target26.GPermission;
import com.renrafen.callerlive.utils.ActivityUtil;
import com.renrafen.callerlive.utils.AmberAdControl;
import com.renrafen.callerlive.utils.CallerPreference;
import com.renrafen.callerlive.utils.ConvertUtils;
import com.renrafen.callerlive.utils.FileUtil;
import com.renrafen.callerlive.utils.LwpUtil;
import com.renrafen.callerlive.utils.StatisticsUtil;
import com.renrafen.callerlive.utils.ThemeValidator;
import com.renrafen.callerlive.utils.ToastUtil;
import com.renrafen.lib.statistical.StatisticalLibPreference;
import com.renrafen.lib.statistical.StatisticalManager;
import com.renrafen.lib.statistical.privacy.PrivacyManager;
import com.amberweather.sdk.amberadsdk.interstitial.base.AmberInterstitialAd;
import com.amberweather.sdk.amberadsdk.interstitial.base.AmberInterstitialAdListener;
import com.amberweather.sdk.amberadsdk.manager.AmberInterstitialManager;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class SplashActivity extends BaseAppCompatActivity {
    /**
     * Set by onCreate or onNewIntent when the intent's data URI scheme equals
     * data_scheme_splash_activity. It stops the ad load and the timeout, and it selects the
     * preview route.
     */
    private boolean isFromLwp = false;
    private String videoPath;
    private Context mContext;
    private ConstraintLayout mRootLayout;
    private ImageView mTopLeftImage;
    private ImageView mTopMiddleImage;
    private ImageView mTopRightImage;
    private ImageView mBottomLeftImage;
    private ImageView mBottomRightImage;
    private ImageView mBottomImage;
    private ImageView mPhoneImage;
    private TextView mSplashTitle;
    private TextView mSplashContent;
    /**
     * Lets onAdLoaded measure how long the ad took against delayMillis.
     */
    private long startTime = 0;
    private boolean isAlive = false;//标记splashactiivty是否存在的标志
    private long delayMillis;//开屏延时
    /**
     * Every caller of goMainActivity must set this first, because that method returns early while
     * it is false.
     */
    private boolean adHasShown = false;//标记广告是否展示的状态
    /**
     * Only reported as a parameter of the ad-show statistics event.
     */
    private boolean hasResumed = false;
    private Handler mHandler;
    private AnimatorSet mAnimatorSet;
    /**
     * Guards executeAnim, so the animator set and the privacy dialog are created at most once.
     */
    private boolean mStartAnimator;
    private boolean needReadConfig = false;    //记录onCreate中是否需要读取配置
    private boolean launchPreviewFromNewIntent = false; //标记是否已在onNewIntent中跳转预览
    private boolean gdprShow = false;  //标记GDPR弹窗是否已展示

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Utils.e("onCreate ........");
        startTime = System.currentTimeMillis();
        isAlive = true;
        adHasShown = false;

        String splashStr = FirebaseRemoteConfig.getInstance().getString("key_default_splash_timeout");

        //开屏超时时间的校验处理,从firbase获取延时时间
        if (!TextUtils.isEmpty(splashStr)) {
            // 确保取到的值是有效的；否则修改为默认值
            try {
                // Example: "3000" gives a 3000 ms timeout, while "3s" throws and falls back to the
                // default.
                delayMillis = Long.valueOf(splashStr);
            } catch (NumberFormatException nfe) {
                delayMillis = Constant.DEFAULT_SPLASH_TIMEOUT;
            }
        } else {
            delayMillis = Constant.DEFAULT_SPLASH_TIMEOUT;
        }

        Utils.e("delaytMils = " + delayMillis);


        // Must run before setContentView below, because Android rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Intent intent = getIntent();
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                String scheme = uri.getScheme();
                if (!TextUtils.isEmpty(scheme)) {
                    // Only the scheme is compared; the URI path becomes the video file path, for
                    // example a scheme match with path "/sdcard/a.mp4".
                    if (TextUtils.equals(getResources().getString(R.string.data_scheme_splash_activity), scheme)) {
                        isFromLwp = true;
                        videoPath = uri.getPath();
                    }
                }
            }
        }

        //尚未读取过lwp配置文件时，该字段为true
        needReadConfig = !CallerPreference.isReadLwpConfig();

        Utils.e("onCreate  isFromLwp = " + isFromLwp + "  needReadConfig = " + needReadConfig);

        // Runs after isFromLwp is set, because a wallpaper launch skips the ad request.
        checkAndLoadAd(this);

        // Also reads isFromLwp: no timeout is scheduled for wallpaper launches.
        delayShutdown();
        //验证所有已完成的主题
        ThemeValidator.validateAllCompleteThemes(null);

        // Views must exist before initHeightAndWidth, because the layout callback animates them.
        setContentView(R.layout.activity_splash);
        initView();
        initHeightAndWidth();
    }

    private void initHeightAndWidth() {
        // initAnimator reads getWidth, getLeft and getTop, which are zero until layout has run, so
        // the animation waits for the first global layout.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Utils.e("onGlobalLayout ......");
                executeAnim();
                // Removed after the first call, so later layout passes do not re-enter;
                // mStartAnimator guards as well.
                getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    private void executeAnim() {
        //防止重复执行
        if (!mStartAnimator) {
            mStartAnimator = true;
            initAnimator();
            initImageScale();
            if (mAnimatorSet != null) {
                mAnimatorSet.start();
            }

            //隐私政策dialog显示
            if (!StatisticalLibPreference.hasShowedPrivacyDialog(mContext)) {
                PrivacyManager.getInstance().showGDPRDialog(this , new PrivacyManager.IPrivacyDialogListener() {
                    @Override
                    public void onShow() {
                        gdprShow = true;
                        StatisticalManager.getInstance().sendAllEvent(mContext, "gdpr_dialog_show");
                    }

                    @Override
                    public void onDismissed(int dismissReason) {
                        // Dismiss reason 1 opens a second privacy dialog and routes only after
                        // that one closes; any other reason routes at once.
                        if(dismissReason == 1) {
                            PrivacyManager.getInstance().showPrivacyDialogNow(SplashActivity.this, new PrivacyManager.IPrivacyDialogListener() {
                                @Override
                                public void onShow() {
                                    gdprShow = true;
                                }

                                @Override
                                public void onDismissed(int dismissReason) {
                                    // Sets the flag so goMainActivity passes its guard.
                                    adHasShown = true;
                                    goMainActivity();
                                }
                            });
                        } else {
                            adHasShown = true;
                            goMainActivity();
                        }
                    }
                });
            } else {
                initFinishToMainActivity();
            }
        }
    }

    private void initView() {
        mContext = this;
        mRootLayout = findViewById(R.id.cl_splash_layout);
        mTopLeftImage = findViewById(R.id.iv_ic_top_left);
        mTopRightImage = findViewById(R.id.iv_ic_top_right);
        mTopMiddleImage = findViewById(R.id.iv_ic_top_middle);
        mBottomImage = findViewById(R.id.iv_ic_bottom);
        mBottomLeftImage = findViewById(R.id.iv_ic_bottom_left);
        mBottomRightImage = findViewById(R.id.iv_ic_bottom_right);
        mPhoneImage = findViewById(R.id.iv_splash_phone);
        mSplashTitle = findViewById(R.id.tv_splash_title);
        mSplashContent = findViewById(R.id.tv_splash_content);
    }

    private void initAnimator() {
        mAnimatorSet = new AnimatorSet();

        // Each end translation is the target coordinate minus the view's laid-out position.
        // Example: height 100 and left 40 give -50 - 40 = -90, which leaves the left edge at -50,
        // half the height off screen.
        Animator animatorLeftTop = createAnimator(mTopLeftImage, 640,
                -mTopLeftImage.getHeight() / 2 - mTopLeftImage.getLeft(),
                -mTopLeftImage.getHeight() / 2 - mTopLeftImage.getTop());

        // Fixed targets are given in dp and converted to pixels before subtracting the layout
        // position.
        Animator animatorMiddleTop = createAnimator(mTopMiddleImage, 560,
                ConvertUtils.dip2px(this, 111) - mTopMiddleImage.getLeft(),
                ConvertUtils.dip2px(this, 62) - mTopMiddleImage.getTop()
        );

        Animator animatorRightTop = createAnimator(mTopRightImage, 640,
                mRootLayout.getWidth() - mTopRightImage.getHeight() / 2 - mTopRightImage.getLeft(),
                -ConvertUtils.dip2px(this, 19) - mTopRightImage.getTop()
        );

        Animator animatorLeftBottom = createAnimator(mBottomLeftImage, 640,
                -mBottomLeftImage.getHeight() / 2 - mBottomLeftImage.getLeft(),

                mRootLayout.getHeight()
                        - mBottomLeftImage.getHeight() / 2 - mBottomLeftImage.getTop());

        Animator animatorRightBottom = createAnimator(mBottomRightImage, 560,
                ConvertUtils.dip2px(this, 211) - mBottomRightImage.getLeft(),
                ConvertUtils.dip2px(this, 415) - mBottomRightImage.getTop()
        );

        Animator animatorBottom = createAnimator(mBottomImage, 600,
                mRootLayout.getWidth() - mBottomImage.getHeight() / 2 - mBottomImage.getLeft(),

                mRootLayout.getHeight() - ConvertUtils.dip2px(this, 80) - mBottomImage.getTop());

        // Each text and phone fade animates from the current alpha to 1 over 120 ms, staggered to
        // end at 540, 620 and 640 ms.
        ObjectAnimator phoneAlpha = ObjectAnimator.ofFloat(mPhoneImage, "alpha", 1.0f).setDuration(120);
        phoneAlpha.setStartDelay(420);

        ObjectAnimator titleAlpha = ObjectAnimator.ofFloat(mSplashTitle, "alpha", 1.0f).setDuration(120);
        titleAlpha.setStartDelay(500);

        ObjectAnimator contentAlpha = ObjectAnimator.ofFloat(mSplashContent, "alpha", 1.0f).setDuration(120);
        contentAlpha.setStartDelay(520);


        AnimatorSet animatorSetBackground = new AnimatorSet();
        // The 920 ms background zoom is the longest child, so the whole set lasts 920 ms, the same
        // delay initFinishToMainActivity waits before routing.
        animatorSetBackground.playTogether(ObjectAnimator.ofFloat(mRootLayout, "scaleX", 1.07f),
                ObjectAnimator.ofFloat(mRootLayout, "scaleY", 1.07f)
        );

        animatorSetBackground.setDuration(920);

        // Only sends start and end statistics; routing does not depend on the animation finishing.
        mAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                StatisticsUtil.sendEvent(mContext, "splash_anim_on_start");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Utils.l("onAnimationEnd");
                StatisticsUtil.sendEvent(mContext, "splash_anim_on_end");
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // All children start together; their differences come only from durations and start
        // delays.
        mAnimatorSet.playTogether(animatorLeftTop, animatorMiddleTop, animatorRightTop,
                animatorLeftBottom, animatorRightBottom, animatorBottom, phoneAlpha, titleAlpha, contentAlpha, animatorSetBackground);
    }

    /**
     * The update listener in createAnimator sets scale to the animated fraction, so these starting
     * scales are replaced once the set runs.
     */
    private void initImageScale() {
        setScale(mTopLeftImage, 0.37f);
        setScale(mTopMiddleImage, 0.85f);
        setScale(mTopRightImage, 0.36f);
        setScale(mBottomLeftImage, 0.33f);
        setScale(mBottomRightImage, 0.77f);
        setScale(mBottomImage, 0.48f);
    }

    private void setScale(ImageView imageView, float scale) {
        imageView.setScaleX(scale);
        imageView.setScaleY(scale);
    }


    /**
     * Each animation maps the animated fraction to the view's position, alpha and scale, all
     * moving linearly from 0 to the end values passed in. The MyValueAnimator map records these
     * end values, but the update listener uses the captured parameters instead.
     */
    private Animator createAnimator(final View view, long duration, final float endTranslationX, final float endTranslationY) {
        final MyValueAnimator animator = new MyValueAnimator();
        animator.setFloatValues(endTranslationX);
        animator.put("translationX", endTranslationX);
        animator.put("translationY", endTranslationY);
        animator.put("alpha", 1.0f);
        animator.put("scaleX", 1.0f);
        animator.put("scaleY", 1.0f);

        animator.setView(view);


        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                view.setTranslationX(endTranslationX * fraction);
                view.setTranslationY(endTranslationY * fraction);
                // Alpha and scale both follow the fraction from 0 to 1, so each image fades and
                // grows in while it moves.
                view.setAlpha(fraction);
                view.setScaleX(fraction);
                view.setScaleY(fraction);
            }
        });
        animator.setDuration(duration);
        // With the default factor, the fraction is t squared. Halfway through the time, the view
        // is therefore 25% of the way to its target.
        animator.setInterpolator(new AccelerateInterpolator());
        return animator;
    }

    /**
     * Waits 920 ms, the animation's length, before choosing a route. If neither branch applies,
     * nothing routes from here and the timeout or the ad close moves on.
     */
    private void initFinishToMainActivity() {
        if (mHandler == null) {
            mHandler = new Handler(getMainLooper());
        }
        mHandler.postDelayed(() -> {
            // The second condition stops a second preview when onNewIntent has already opened it.
            if (isFromLwp && !launchPreviewFromNewIntent) {
                //如果是从lwp过来的，且onNewIntent中没有读取配置，则直接跳转预览
                LwpUtil.deleteLwpVideoConfigFile();
                CallerPreference.setReadLwpConfig();
                goWhere(videoPath, false);
            } else if (!CallerPreference.isReadLwpConfig()) {
                //如果此前还未读取过lwp配置文件，则读取一次
                CallerPreference.setReadLwpConfig();
                // Runs once per install, because the preference is set first. autoFlow true means
                // a failed path does not route, as goWhere's rule states.
                goWhere(LwpUtil.getVideoPathFromLwpVideoConfig(), true);
            }
        }, 920);

    }

    /**
     * The path must be non-empty, a video file, and exist. An existing DIY item for the path is
     * reused, otherwise a new one is saved. A null result from saveDiyItem shows a toast.
     * autoFlow true means the path came from the config file, and then a missing file shows no
     * toast. On failure a wallpaper launch goes on to main; a config read leaves the leading on to
     * the timeout or the ad's close.
     */
    private void goWhere(String videoPath, boolean autoFlow) {
        // The emptiness check comes first, so null or empty paths never reach the file checks.
        if (!TextUtils.isEmpty(videoPath) && FileUtil.isVideoFile(videoPath) && FileUtil.isFileExists(videoPath)) {
            //存储并同步到Album
            ThemeItem themeItem = ThemeHelper.getDiyItemByPath(videoPath);
            if (themeItem == null) {
                themeItem = new ThemeItem();
                themeItem.setName("DIY");
                themeItem.setAlbum(true);
                themeItem.setOrigin(ThemeOrigin.WALLPAPER_IMPORT);
                themeItem.setFilePath(videoPath);
                themeItem.setHasSound(false);
                themeItem.setHasAudioTrackSelector(false);
                // New wallpaper imports get a fixed 5000 ms duration and are saved without sound.
                themeItem.setDuration(5000L);
                themeItem = ThemeHelper.saveDiyItem(themeItem);
            }

            if (themeItem != null) {
                Utils.e("Option E ");
                // Reports success together with whether the path came from the config file.
                LwpUtil.lwpThemeStatistical(SplashActivity.this, true, autoFlow);
                //有效数据,进入preview页
                ActivityUtil.goPreviewActivityFromLwp(this, themeItem);
                finish();
            } else {
                //统计lwp相关信息，不是预期视频文件
                LwpUtil.lwpThemeStatistical(SplashActivity.this, false, autoFlow);
                //无效数据，进入mainActivity
                ToastUtil.show(this, getResources().getString(R.string.lwp_invalid_video_tip));
                Utils.e("Option D ");
                if (!autoFlow) {
                    adHasShown = true;
                    goMainActivity();
                }
            }
        } else {
            //统计lwp相关信息，是否有视频文件
            LwpUtil.lwpThemeStatistical(SplashActivity.this, false, autoFlow);
            Utils.e("option C ");
            if (!autoFlow) {
                ToastUtil.show(this, getResources().getString(R.string.lwp_invalid_video_tip));
                adHasShown = true;
                goMainActivity();
            }
        }

    }

    /**
     * Finishes the splash after starting either the main screen or the permission screen. Below
     * API 23 there are no runtime permissions, so main opens directly; otherwise main opens only
     * when all required permissions are granted.
     */
    private void goMainActivity() {

        // In onAdClose, this passes only because adHasShown was set right after showAd.
        if(!adHasShown) {
            return;
        }

        Utils.e("页面跳转");
        StatisticsUtil.sendEvent(this, "splash_to_next_page");

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            //Android M 以下的版本 直接去主页
            ActivityUtil.goMainActivity(this);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //have granted all permissions ,to main page
            if (GPermission.getInstance().hasAllMustCheckPermissions(this)) {
                ActivityUtil.goMainActivity(this);
            } else {
                //申请权限的页面
                ActivityUtil.goPermissionActivity(this);
            }
        }
        finish();
        // Clearing isAlive makes a still-pending timeout fail its check and do nothing.
        isAlive = false;
    }

    /**
     * 开启一个定时任务，如果规定时间内没有拉到广告，直接进入MainActivity
     *
     */
    private void delayShutdown() {
        if (mHandler == null) {
            mHandler = new Handler(getMainLooper());
        }
        Utils.e("delayShutDown isFromLwp = " + isFromLwp + "  needReadConfig = " + needReadConfig);
        // Wallpaper launches get no timeout; their exit comes from the delayed routing or from
        // onNewIntent.
        if(!isFromLwp) {
            Utils.e("开启延时。。。。");
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Fires only if nothing has claimed the exit yet. isFromLwp is checked again
                    // because onNewIntent may have set it since scheduling. While the GDPR dialog
                    // is up, the dialog's dismissal routes instead.
                    if (isAlive && !adHasShown && !isFromLwp && !gdprShow) {
                        StatisticsUtil.sendEvent(SplashActivity.this, "splash_getnoad_within_fiveseconds");
                        Utils.e("延时时间到------------------》");
                        adHasShown = true;
                        //到了 logo 显示时间所以直接进入main
                        Utils.e("option B ");
                        goMainActivity();
                    }
                }

            }, delayMillis);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Utils.e("Splash onNewIntent .......");
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                String scheme = uri.getScheme();
                if (!TextUtils.isEmpty(scheme)) {
                    if (TextUtils.equals(getResources().getString(R.string.data_scheme_splash_activity), scheme)) {
                        isFromLwp = true;
                        videoPath = uri.getPath();
                    }
                }
            }
        }

        if (isFromLwp) {
            // Makes the 920 ms routing skip its wallpaper branch. Marking the config as read also
            // skips the config branch there.
            launchPreviewFromNewIntent = true;
            LwpUtil.deleteLwpVideoConfigFile();
            CallerPreference.setReadLwpConfig();
            Utils.e("onNewIntent from Lwp");
            goWhere(videoPath, false);
        }
    }

    private void checkAndLoadAd(Context context) {
        if(context==null) {
            return;
        }
        Utils.e(" isFromLwp " + isFromLwp);
        // When the preference reads false, it is set to true and ad showing is disabled for this
        // run; every later launch takes the else branch.
        if (!CallerPreference.isFirstOpenSplash(this)) {
            //第一次打开,不加载广告
            CallerPreference.setFirstOpenSplash(this, true);
            Utils.e("第一次打开，不需要加载广告");
            AmberAdControl.setNeedLoadAndShowAd(false);
        } else {
            Utils.e("非第一次打开，可以加载广告");
            AmberAdControl.setNeedLoadAndShowAd(true);
            // Wallpaper launches enable ad showing globally but request no ad here.
            if (!isFromLwp) {
                Utils.e("call LoadNativeAd 调用加载广告的方法");
                loadInterstitialAd();
            } else {
                //来自lwp
                StatisticsUtil.sendEvent(context, "splash_from_lwp");
                Utils.e("来自lwp，不加载广告");
            }
        }
    }


    private void loadInterstitialAd() {
        Utils.e("loadNativeAd");
        StatisticsUtil.sendEvent(SplashActivity.this, "splash_load_ad_begin");
        // The callbacks run after requestAd below, possibly after the timeout has already routed.
        AmberInterstitialManager manager = new AmberInterstitialManager(SplashActivity.this,"YOUR_APP_ID","YOUR_PLACEMENT_ID",new AmberInterstitialAdListener() {
            @Override
            public void onAdLoaded(AmberInterstitialAd ad) {
                Utils.e("loadNativeAd onAdLoaded");
                StatisticsUtil.sendEvent(SplashActivity.this, "splash_load_ad_ok");
                Utils.e("成功加载插屏广告。。。。。。 SPLASHACTIVITY");

                // The ad shows only if it loaded within the timeout and no other path has claimed
                // the exit. Example: with delayMillis 5000, a load at 3200 ms shows the ad, while
                // a load at 5400 ms only records the late event. If ad showing is disabled,
                // nothing routes from here.
                if ((System.currentTimeMillis() - startTime) < delayMillis && !adHasShown) {
                    if (AmberAdControl.needLoadAndShowAd()) {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("splash_hasResumed", String.valueOf(hasResumed));
                        StatisticsUtil.sendEvent(SplashActivity.this, "splash_has_resumed", map);
                        StatisticsUtil.sendEvent(SplashActivity.this, "splash_call_show_ad");
                        ad.showAd();
                        Utils.e("SplashActivity页面消费广告并设置adHasShown = true");
                        // Setting this after showAd lets onAdClose reach main and keeps the
                        // timeout callback idle.
                        adHasShown = true;
                    }
                } else {
                    Utils.e("splash_load_ad_ok_but_timeout");
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("time", String.valueOf(System.currentTimeMillis() - startTime));
                    StatisticsUtil.sendEvent(SplashActivity.this, "splash_load_ad_ok_but_timeout");
                }

            }

            @Override
            public void onError(String error) {
                Utils.e("loadNativeAd onError");
                // A failed load does not route; the timeout handles the exit.
                StatisticsUtil.sendEvent(SplashActivity.this, "splash_load_ad_error");
                Utils.e("加载插屏广告失败。。。。。。 AmberInterstitialAdLoader");
            }

            @Override
            public void onAdClicked(AmberInterstitialAd ad) {

            }

            @Override
            public void onLoggingImpression(AmberInterstitialAd ad) {
                Utils.e("splash_ad_impression");
                StatisticsUtil.sendEvent(SplashActivity.this, "splash_ad_impression");
            }

            @Override
            public void onAdRequest(AmberInterstitialAd ad) {
                Utils.e("onAdRequest");
            }

            @Override
            public void onAdClose(AmberInterstitialAd ad) {
                StatisticsUtil.sendEvent(SplashActivity.this, "splash_ad_close");
                // Closing the ad is the exit route for the ad path.
                goMainActivity();
            }
        });

        manager.requestAd();
    }

    @Override
    protected void onResume() {
        super.onResume();
        hasResumed = true;
        MobclickAgent.onResume(this);
        StatisticalManager.getInstance().sendAllEvent(this, "pv_"+ SplashActivity.class.getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A closed splash leads nowhere: the pending timeout and the 920 ms routing are dropped.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * A ValueAnimator that also carries a target view and a map of end values keyed by property
     * name. get returns null for absent keys.
     */
    private static class MyValueAnimator extends ValueAnimator {
        private ArrayMap<String, Float> endParams = new ArrayMap<>();
        private View view;

        public MyValueAnimator() {
            super();
            endParams = new ArrayMap<>();
        }

        public ArrayMap<String, Float> getEndParams() {
            return endParams;
        }

        public void put(String key, Float value) {
            endParams.put(key, value);
        }

        public Float get(String key) {
            if (endParams != null && endParams.containsKey(key)) {
                return endParams.get(key);
            }
            return null;
        }

        public void setView(View view) {
            this.view = view;
        }

        public View getView() {
            return view;
        }
    }
}
