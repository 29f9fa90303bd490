/*
 * Drives the guide shown after a theme preview. With no data or no theme id it hands straight to
 * the evaluation strategy; otherwise it shows a dialog offering a test call, a share and a close.
 * Test call and close both run the same chain: overlay permission, then notification listener
 * service, then notification policy access. Each step moves on whether the request is granted or
 * denied, and the chain ends in onHandleFinalResult. The isClose flag, carried through every step,
 * picks the ending: close shows the evaluation strategy, and test call starts a simulated incoming
 * call. setData and setEvaluationShowStrategy must come before showPermissionGuideDialog.
 */
package com.renrafen.callerlive.utils.permission_guide;

import android.app.Activity;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.renrafen.callerlive.bean.ThemeItem;
import com.renrafen.callerlive.callservice.CallHandler;
import com.renrafen.callerlive.db.util.ThemeHelper;
import com.renrafen.callerlive.lite.R;
import com.renrafen.callerlive.permissonguide.FloatWindowPermissionUtils;
import com.renrafen.callerlive.target26.GPermission;
import com.renrafen.callerlive.target26.SimplePermissionCallbacks;
import com.renrafen.callerlive.target26.SimpleRationaleCallbacks;
import com.renrafen.callerlive.ui.dialog.SimInCallAndShareGuideDialog;
import com.renrafen.callerlive.utils.ShareUtil;

import java.lang.ref.WeakReference;
import java.util.List;

public class PreviewPermissionGuideManager {

    /**
     * Weak, so the manager does not keep the activity alive; getActivity returns null once it is
     * collected.
     */
    private WeakReference<Activity> mActivityRef;

    private EvaluationShowStrategy mEvaluationStrategy;

    /**
     * The permission steps read this without a null check. They are reached only through the
     * dialog, which is built only after data with a theme id was seen.
     */
    private Data data;

    /**
     * Built on the first call that has a theme id and reused after that.
     */
    private SimInCallAndShareGuideDialog mSimInCallAndShareGuideDialog;

    public PreviewPermissionGuideManager(Activity activity) {
        this.mActivityRef = new WeakReference<>(activity);
    }

    public void setData(Data data) {
        this.data = data;
    }

    public void setEvaluationShowStrategy(EvaluationShowStrategy strategy) {
        this.mEvaluationStrategy = strategy;
    }

    public void showPermissionGuideDialog() {
        final Activity mActivity = getActivity();
        // A dialog cannot be shown on an activity that is gone, finishing or destroyed, so nothing
        // happens.
        if (mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed()) {
            return;
        }
        // For example, null data shows the strategy, and data with an empty theme id and isFromLwp
        // true shows nothing.
        if (data == null || TextUtils.isEmpty(data.getThemeId())) {
            if (mEvaluationStrategy != null && (data == null || !data.isFromLwp())){
                mEvaluationStrategy.onShow(mActivity);
            }
            return;
        }
        if (mSimInCallAndShareGuideDialog == null) {
            mSimInCallAndShareGuideDialog = new SimInCallAndShareGuideDialog(mActivity)
                    .setConfirmCallBack(new SimInCallAndShareGuideDialog.CallBack() {
                        @Override
                        public void onTestCallClick() {
                            onHandleFloatWindowPermission(mActivity, false);
                        }

                        @Override
                        public void onShareClick() {
                            ThemeItem themeItem = getThemeItem();
                            ShareUtil.initShareUrl(mActivity, themeItem,
                                    "fromSet", R.string.share_set_success_message);
                        }

                        @Override
                        public void onClose() {
                            // The guide dialog is dismissed before the chain starts;
                            // onHandleFinalResult dismisses it again when the chain ends.
                            mSimInCallAndShareGuideDialog.dismiss();
                            onHandleFloatWindowPermission(mActivity, true);
                        }
                    });
        }
        // Avoids showing the same dialog twice when the method is called again while it is still
        // open.
        if (!mSimInCallAndShareGuideDialog.isShowing()) {
            mSimInCallAndShareGuideDialog.show();
        }
    }

    /**
     * Falls back to the default theme when the stored id has no database row; the share uses
     * whichever is found.
     */
    private ThemeItem getThemeItem() {
        ThemeItem themeItem = ThemeHelper.getItemFromDb(data.getThemeId());
        if (themeItem == null) {
            themeItem = ThemeHelper.getDefault();
        }
        return themeItem;
    }

    /**
     * First step of the chain. If overlays can already be drawn, it goes straight to the next
     * step.
     */
    private void onHandleFloatWindowPermission(final Activity mActivity, final boolean isClose) {
        if (!FloatWindowPermissionUtils.canDrawOverlayViews(mActivity)) {
            GPermission.getInstance().requestFloatWindow(mActivity, new SimpleRationaleCallbacks(), new SimplePermissionCallbacks() {
                @Override
                public void onPermissionGranted(int requestCode, @NonNull List<String> grantedPermissions, boolean isAllGranted) {
                    onHandleNotificationListenerServiceEnabledPermission(mActivity, isClose);
                }

                @Override
                public void onPermissionDenied(int requestCode, @NonNull List<String> deniedPermissions, @NonNull List<String> permanentlyDeniedPermissions) {
                    // The denied callback checks the real state again and runs the base class's
                    // denial handling only if overlays are still not allowed; either way the chain
                    // continues.
                    if (!FloatWindowPermissionUtils.canDrawOverlayViews(mActivity)) {
                        super.onPermissionDenied(requestCode, deniedPermissions, permanentlyDeniedPermissions);
                    }
                    onHandleNotificationListenerServiceEnabledPermission(mActivity, isClose);
                }
            });
        } else {
            onHandleNotificationListenerServiceEnabledPermission(mActivity, isClose);
        }
    }

    private void onHandleNotificationListenerServiceEnabledPermission(final Activity mActivity, final boolean isClose) {
        // Skipped when the platform does not need the listener service or it is already granted.
        if (GPermission.getInstance().isNeedNotificationListenerService() && !GPermission.getInstance().isNotificationListenerServiceGrant(mActivity)) {
            GPermission.getInstance().requestNotificationListenerServiceEnabled(mActivity, new SimpleRationaleCallbacks(), new SimplePermissionCallbacks() {
                @Override
                public void onPermissionGranted(int requestCode, @NonNull List<String> grantedPermissions, boolean isAllGranted) {
                    onHandleNotificationPolicyAccessPermission(mActivity, isClose);
                }

                @Override
                public void onPermissionDenied(int requestCode, @NonNull List<String> deniedPermissions, @NonNull List<String> permanentlyDeniedPermissions) {
                    if (!GPermission.getInstance().isNotificationListenerServiceGrant(mActivity)) {
                        super.onPermissionDenied(requestCode, deniedPermissions, permanentlyDeniedPermissions);
                    }
                    onHandleNotificationPolicyAccessPermission(mActivity, isClose);
                }
            });
        } else {
            onHandleNotificationPolicyAccessPermission(mActivity, isClose);
        }
    }

    private void onHandleNotificationPolicyAccessPermission(final Activity mActivity, final boolean isClose) {
        // Requested only when the data says the theme has an audio track selector and the platform
        // needs policy access.
        if (data.isHasAudioTrackSelector() && GPermission.getInstance().isNeedNotificationPolicyAccess()) {
            GPermission.getInstance().requestAccessNotificationPolicy(mActivity, new SimpleRationaleCallbacks(), new SimplePermissionCallbacks() {
                @Override
                public void onPermissionGranted(int requestCode, @NonNull List<String> grantedPermissions, boolean isAllGranted) {
                    onHandleFinalResult(mActivity, isClose);
                }

                @Override
                public void onPermissionDenied(int requestCode, @NonNull List<String> deniedPermissions, @NonNull List<String> permanentlyDeniedPermissions) {
                    if (!GPermission.getInstance().isNotificationPolicyAccessGranted(mActivity)) {
                        super.onPermissionDenied(requestCode, deniedPermissions, permanentlyDeniedPermissions);
                    }
                    onHandleFinalResult(mActivity, isClose);
                }
            });
        } else {
            onHandleFinalResult(mActivity, isClose);
        }
    }

    /**
     * End of the chain. Close shows the evaluation strategy and dismisses the guide; test call may
     * start the simulated call.
     */
    private void onHandleFinalResult(final Activity mActivity, boolean isClose) {
        if (isClose) {
            // Previews opened from a live wallpaper never show the evaluation guide.
            if (mEvaluationStrategy != null && !data.isFromLwp()){
                mEvaluationStrategy.onShow(mActivity);
            }
            if (mSimInCallAndShareGuideDialog != null) {
                mSimInCallAndShareGuideDialog.dismiss();
            }
        } else {
            // The test call fires only if overlays are allowed and the listener service is either
            // not needed or granted; notification policy access is not checked here. For example,
            // if overlay permission is still denied at this point, nothing happens.
            if (FloatWindowPermissionUtils.canDrawOverlayViews(mActivity) &&
                    (!GPermission.getInstance().isNeedNotificationListenerService() || GPermission.getInstance().isNotificationListenerServiceGrant(mActivity))) {
                // new Handler() binds to the calling thread's looper, so this step must run on a
                // looper thread such as the main thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CallHandler.handleSimulateInComingCall(mActivity, data.getPhoneNumber());
                    }
                }, 100);
            }
        }
    }

    public Activity getActivity() {
        return mActivityRef == null ? null : mActivityRef.get();
    }

    /**
     * Chainable settings for one preview. phoneNumber stays "-1" unless set, and that value goes
     * to the simulated call.
     */
    public static class Data {
        private String themeId;
        private String phoneNumber = "-1";
        private boolean isFromLwp = false;
        private boolean hasAudioTrackSelector = false;

        public String getThemeId() {
            return themeId;
        }

        public Data setThemeId(String themeId) {
            this.themeId = themeId;
            return this;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public Data setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
            return this;
        }

        public boolean isFromLwp() {
            return isFromLwp;
        }

        public Data setFromLwp(boolean fromLwp) {
            isFromLwp = fromLwp;
            return this;
        }

        public boolean isHasAudioTrackSelector() {
            return hasAudioTrackSelector;
        }

        public Data setHasAudioTrackSelector(boolean hasAudioTrackSelector) {
            this.hasAudioTrackSelector = hasAudioTrackSelector;
            return this;
        }
    }
}
