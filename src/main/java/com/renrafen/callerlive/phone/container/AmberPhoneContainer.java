/*
 * Shows a call screen as a window added straight to WindowManager. The window is stacked from up
 * to three views: background, action and extra. Each view comes from the datasource when it
 * supplies one and otherwise from this class's own provide methods. onShow registers with
 * EventBus, stores the theme and contact, builds the window once and makes it visible. onHidden
 * removes the window at once for video themes, or after a 1500 ms delay otherwise, with onEvent
 * doing the removal. Call-state and low-memory calls are forwarded to every child of the root;
 * subclasses supply only the window LayoutParams.
 */
package com.renrafen.callerlive.phone.container;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.renrafen.callerlive.bean.ContactInfo;
import com.renrafen.callerlive.bean.ThemeItem;
import com.renrafen.callerlive.event.CloseCallWindowEvent;
import com.renrafen.callerlive.event.FinishParticleEvent;
import com.renrafen.callerlive.lite.R;
import com.renrafen.callerlive.phone.interfaces.IAmberActionCommand;
import com.renrafen.callerlive.phone.interfaces.IAmberLowMemory;
import com.renrafen.callerlive.phone.interfaces.IAmberPhoneView;
import com.renrafen.callerlive.phone.interfaces.IAmberPhoneViewDatasource;
import com.renrafen.callerlive.phone.view.AmberDefaultActionPhoneView;
import com.renrafen.callerlive.phone.view.AmberDefaultBackgroundPhoneView;
import com.renrafen.callerlive.phone.view.AmberFrameLayout;
import com.renrafen.lib.statistical.StatisticalManager;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class AmberPhoneContainer implements IAmberPhoneViewDatasource,IAmberLowMemory{
    public static final int SHOWTYPE_PHONE_CALL = 1;
    public static final int SHOWTYPE_PREVIEW = 2;
    protected Context mContext;
    /**
     * May be null; createWindowView then uses this class's provide methods for every view.
     */
    private IAmberPhoneViewDatasource mPhoneViewDatasource;
    /**
     * Command map keyed by string, handed as is to the default action view.
     */
    private Map<String, IAmberActionCommand> mCommands;
    /**
     * Set when the window is built and cleared after it is removed; isShow and onEvent treat it as
     * the shown flag.
     */
    private AmberFrameLayout mRootView;
    private WindowManager mWindowManager;
    private ThemeItem themeItem;
    /**
     * Cleared by onHidden and set by onShow; the delayed close in onHidden reads it, so a screen
     * shown again within the delay stays up.
     */
    boolean isShowing = true;
    private ContactInfo contactInfo;
    public AmberPhoneContainer(Context context, IAmberPhoneViewDatasource phoneViewDatasource, Map<String, IAmberActionCommand> commands) {
        this.mContext = context;
        this.mPhoneViewDatasource = phoneViewDatasource;
        this.mCommands = commands;
    }

    /**
     * Window type, flags and size for the overlay; called once per window creation, just before
     * addView.
     */
    protected abstract WindowManager.LayoutParams createLayoutParams();

    /**
     * Views are added in background, action, extra order, so later ones draw on top; null views
     * are skipped. When a datasource method returns non-null it is called twice, once for the test
     * and once for the view that is used.
     */
    private void createWindowView() {

        mRootView = (AmberFrameLayout) LayoutInflater.from(mContext).inflate(R.layout.view_amber_phone_window_root_layout, null);

        View backgroundView = null;
        if (mPhoneViewDatasource != null && mPhoneViewDatasource.provideAmberBackgroundView() != null) {
            backgroundView = mPhoneViewDatasource.provideAmberBackgroundView();
        } else {
            backgroundView = provideAmberBackgroundView();
        }

        View actionView = null;
        if (mPhoneViewDatasource != null && mPhoneViewDatasource.provideAmberActionView() != null) {
            actionView = mPhoneViewDatasource.provideAmberActionView();
        } else {
            actionView = provideAmberActionView();
        }

        View extView = null;
        if (mPhoneViewDatasource != null && mPhoneViewDatasource.provideAmberExtView() != null) {
            extView = mPhoneViewDatasource.provideAmberExtView();
        } else {
            extView = provideAmberExtView();
        }

        if (backgroundView != null) {
            mRootView.addView(backgroundView);
        }

        if (actionView != null) {
            mRootView.addView(actionView);
        }

        if (extView != null) {
            mRootView.addView(extView);
        }

        // The application context's WindowManager is used, so the window is not tied to an
        // activity.
        mWindowManager = (WindowManager) mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        mWindowManager.addView(mRootView, createLayoutParams());
        mRootView.setFocusableInTouchMode(true);
    }

    /**
     * True while the window exists, not only while it is visible; it stays true during onHidden's
     * delay.
     */
    public boolean isShow(){
        return mRootView != null;
    }

    public boolean isSimInCall(){
        return contactInfo != null && contactInfo.isSimInCall;
    }

    /**
     * The theme and contact are stored before createWindowView because the default views read
     * them. When the root already exists, the new values are stored but the existing views are not
     * rebuilt.
     */
    public void onShow(ThemeItem themeItem, ContactInfo contactInfo) {
        isShowing =  true;
        // The guard matters because onShow can run again while still registered, and EventBus
        // rejects a second registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        this.themeItem = themeItem;
        this.contactInfo = contactInfo;
        if (mRootView == null) {
            createWindowView();
        }
        mRootView.setVisibility(View.VISIBLE);

        StatisticalManager.getInstance().sendAllEvent(mContext,"phone_container_show");

    }

    public void reset(){
    }

    public void onHidden() {
        isShowing =  false;

        if(mRootView != null){
            // Video themes unregister and drop the window right away. Other themes keep the window
            // and stay registered until the delayed onEvent call.
            if (themeItem != null && themeItem.getRes_type() == ThemeItem.TYPE_VIDEO) {
                EventBus.getDefault().unregister(this);
                EventBus.getDefault().post(new FinishParticleEvent());
                mWindowManager.removeViewImmediate(mRootView);
                mRootView = null;
            } else {
                EventBus.getDefault().post(new FinishParticleEvent());
                // close the window after a delay unless it was shown again meanwhile
                mRootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(!isShowing){
                            onEvent(null);
                        }
                    }
                },1500);
            }

        }


    }

    /**
     * Removal path used both for a CloseCallWindowEvent on the main thread and by the delayed
     * runnable, which passes null; the argument is never read. It does nothing once the root is
     * gone, so a second close changes nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloseCallWindowEvent e){
        if (mRootView != null) {
            try {
                EventBus.getDefault().unregister(this);
                mWindowManager.removeViewImmediate(mRootView);
                mRootView = null;
            }catch (Exception er){
                er.printStackTrace();
                try {
                    android.os.Process.killProcess(android.os.Process.myPid());
                } catch (Exception erw) {
                    erw.printStackTrace();
                    if(mContext != null) {
                        Map<String, String> map = new HashMap<>();
                        map.put("error", erw.toString());
                        StatisticalManager.getInstance().sendAllEvent(mContext, "error_AmberPhoneContainer_killProcess", map);
                    }
                }

                if(mContext != null) {
                    Map<String, String> map = new HashMap<>();
                    map.put("error", er.toString());
                    StatisticalManager.getInstance().sendAllEvent(mContext, "error_AmberPhoneContainer_CloseWindow", map);
                }
            }
        }
    }

    /**
     * Forwards the dialing state to each child in add order; every child must implement
     * IAmberPhoneView and the window must exist.
     */
    public void onDialing() {
        for (int i = 0; i < mRootView.getChildCount(); i++) {
            IAmberPhoneView phoneView = (IAmberPhoneView) mRootView.getChildAt(i);
            phoneView.onDialing();
        }
    }

    /**
     * Same forwarding as onDialing, for the in-call state.
     */
    public void onChatting() {
        for (int i = 0; i < mRootView.getChildCount(); i++) {
            IAmberPhoneView phoneView = (IAmberPhoneView) mRootView.getChildAt(i);
            phoneView.onChatting();
        }
    }

    /**
     * Same forwarding as onDialing, for hang-up.
     */
    public void onHungUp() {
        for (int i = 0; i < mRootView.getChildCount(); i++) {
            IAmberPhoneView phoneView = (IAmberPhoneView) mRootView.getChildAt(i);
            phoneView.onHungUp();
        }
    }

    /**
     * Same forwarding as onDialing, for rejection.
     */
    public void onReject() {
        for (int i = 0; i < mRootView.getChildCount(); i++) {
            IAmberPhoneView phoneView = (IAmberPhoneView) mRootView.getChildAt(i);
            phoneView.onReject();
        }
    }

    /**
     * Built from the stored theme, so it works only after onShow has set themeItem.
     */
    public View provideAmberBackgroundView() {
        return new AmberDefaultBackgroundPhoneView(mContext, themeItem);
    }

    /**
     * Receives the command map and the contact stored by onShow.
     */
    public View provideAmberActionView() {
        return new AmberDefaultActionPhoneView(mContext, mCommands, contactInfo);
    }

    /**
     * No extra view by default; createWindowView skips null.
     */
    public View provideAmberExtView() {
        return null;
    }


    /**
     * Each child must also implement IAmberLowMemory, or the cast throws.
     */
    @Override
    public void onLowMemory() {
        for (int i = 0; i < mRootView.getChildCount(); i++) {
            IAmberLowMemory amberLowMemory = (IAmberLowMemory) mRootView.getChildAt(i);
            amberLowMemory.onLowMemory();
        }
    }
}
