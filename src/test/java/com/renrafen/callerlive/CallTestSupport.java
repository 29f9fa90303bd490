/*
 * Test helpers for the call flow under Robolectric. freshCallState runs at the start of each test,
 * before call code reaches its singletons. It nulls their cached fields and static instances by
 * reflection, re-seeds the contact tag cache, grants the phone permissions, allows overlays,
 * installs the contacts provider and pauses the Choreographer. Tests then add data with putTheme
 * and addContact, drive the phone with ring, find the overlay with callWindow and wait through
 * waitUntil.
 */
package com.renrafen.callerlive;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;

import com.renrafen.callerlive.call.action.InCallClientActionImpl;
import com.renrafen.callerlive.call.aidl_impl.InCallRemoteImpl;
import com.renrafen.callerlive.callservice.CallHandler;
import com.renrafen.callerlive.callservice.PLSForegroundNotificationManager;
import com.renrafen.callerlive.callservice.PhoneStateListenerManager;
import com.renrafen.callerlive.db.bean.ThemeEntity;
import com.renrafen.callerlive.db.util.BlockLogDbUtil;
import com.renrafen.callerlive.db.util.BlockNumberOperator;
import com.renrafen.callerlive.db.util.ContactNumberTagUtil;
import com.renrafen.callerlive.db.util.ThemeHelper;
import com.renrafen.callerlive.phone.view.AmberFrameLayout;
import com.renrafen.callerlive.torch.light.FxService;
import com.renrafen.callerlive.torch.view.FlashlightSurface;
import com.renrafen.callerlive.utils.BlockDetector;
import com.renrafen.callerlive.utils.ring.AmberPhoneRingManagerProxy;
import com.renrafen.callerlive.utils.ring.VolumeMonitor;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import hosts.ContactsProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The call singletons keep the Application (and its system services) of the test that made them;
 * each test starts them afresh, as a new process would. Also the host state a ringing phone needs.
 */
public final class CallTestSupport {

    private CallTestSupport() {
    }

    public static Application freshCallState() {
        // Singletons that are kept have their cached fields nulled; static instance fields are
        // nulled so the next getInstance builds a new object, as VolumeMonitor.getInstance does.
        ReflectionHelpers.setField(PhoneStateListenerManager.getInstance(), "tm", null);
        ReflectionHelpers.setStaticField(CallHandler.class, "phoneManagerProxy", null);
        ReflectionHelpers.setStaticField(AmberPhoneRingManagerProxy.class, "mInstance", null);
        // The old VolumeMonitor holds the AudioManager of an earlier test's Application.
        ReflectionHelpers.setStaticField(VolumeMonitor.class, "sInstance", null);
        ReflectionHelpers.setStaticField(BlockNumberOperator.class, "instance", null);
        ReflectionHelpers.setStaticField(BlockDetector.class, "contactListCache", null);
        ReflectionHelpers.setStaticField(BlockDetector.class, "contactMapCache", null);
        // A public static field, so it is set directly rather than by reflection.
        BlockLogDbUtil.blockLogEntity = null;
        ReflectionHelpers.setStaticField(ContactNumberTagUtil.class, "cache", null);
        // Emptied, then rebuilt at once rather than left null.
        ContactNumberTagUtil.initCache();
        // subscribers of earlier tests' screens and windows are not this test's
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setField(InCallRemoteImpl.getInstance(), "mClient", null);
        ReflectionHelpers.setField(InCallClientActionImpl.getInstance(), "mServiceConnection", null);
        ReflectionHelpers.setField(InCallClientActionImpl.getInstance(), "mCall", null);
        ReflectionHelpers.setField(PLSForegroundNotificationManager.getInstance(), "mNotificationReceiver", null);
        ReflectionHelpers.setStaticField(FxService.class, "mSurface", null);
        ReflectionHelpers.setStaticField(FlashlightSurface.class, "mCameraDevices", null);
        // Fetched after the resets; this is the Application the rebuilt singletons will use.
        Application app = RuntimeEnvironment.getApplication();
        // Granted on the shadow, so permission checks pass without any request dialog.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.CALL_PHONE, Manifest.permission.ANSWER_PHONE_CALLS);
        // Lets the call window be added as an overlay.
        ShadowSettings.setCanDrawOverlays(true);
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsProvider.AUTHORITY);
        // The answer button shakes for ever: frames come only as the clock moves.
        ShadowChoreographer.setPaused(true);
        return app;
    }

    /** A downloaded video theme as the store keeps it (the built-in "0" as ThemeFragment writes it). */
    public static ThemeEntity putTheme(String id, boolean isDefault, boolean withSound) {
        // The field values make the store treat the entity as the finished download its comment
        // describes.
        ThemeEntity e = new ThemeEntity();
        e.setId(id);
        e.setName("Theme " + id);
        e.setRes_type(1);
        e.setIsDefault(isDefault);
        e.setDownloadState(2);
        e.setIsComplete(true);
        e.setProgress(100);
        e.setHasSound(withSound);
        // Both flags follow withSound, so a sound theme always has the audio track selector too.
        e.setHasAudioTrackSelector(withSound);
        // Theme "0" points into the assets; every other id gets an empty file in filesDir, so a
        // check for the file finds one.
        if ("0".equals(id)) {
            e.setFilePath("asset:///video/star.mp4");
        } else {
            File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), id + ".mp4");
            try {
                // If the file already exists, createNewFile returns false and it is reused, so
                // calling again with the same id does not fail.
                file.createNewFile();
            } catch (IOException ex) {
                // Turns an I/O failure into an immediate test failure.
                throw new AssertionError(ex);
            }
            e.setFilePath(file.getAbsolutePath());
        }
        ThemeHelper.insert(e);
        return e;
    }

    /** A contact in the contacts stand-in, with a small photo; returns its id. */
    public static int addContact(String name, String number) {
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        // An 8 x 8 bitmap encoded as PNG is stored as the contact's photo bytes.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
        // The provider returns a long id, narrowed to int here.
        return (int) ContactsProvider.add(RuntimeEnvironment.getApplication(), name, photo.toByteArray(), number);
    }

    public static void ring(String state, String number) {
        TelephonyManager tm = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        // "RINGING" and "OFFHOOK" map to their states; any other string, including a typo, gives
        // IDLE.
        int s = "RINGING".equals(state) ? TelephonyManager.CALL_STATE_RINGING
                : "OFFHOOK".equals(state) ? TelephonyManager.CALL_STATE_OFFHOOK : TelephonyManager.CALL_STATE_IDLE;
        // Sets the state and incoming number on the shadow TelephonyManager, which notifies its
        // registered listeners.
        shadowOf(tm).setCallState(s, number);
        // Moves the main looper's clock 300 ms, so work posted by the listeners runs before ring
        // returns.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    /** The incoming-call window, or null when none is on screen. */
    public static AmberFrameLayout callWindow() {
        WindowManager wm = RuntimeEnvironment.getApplication().getSystemService(WindowManager.class);
        // The shadow WindowManager lists every view added to it; the first AmberFrameLayout wins.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v instanceof AmberFrameLayout) {
                return (AmberFrameLayout) v;
            }
        }
        return null;
    }

    public static void waitUntil(String what, BooleanSupplier condition) {
        // The label names the condition; 8000 is the limit passed on.
        StoreTestSupport.waitUntil(what, 8000, condition);
    }
}
