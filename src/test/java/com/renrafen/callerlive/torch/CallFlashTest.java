/*
 * Tests the torch features on Robolectric's camera. A flash mode of torch read from Camera.open()
 * means the torch is lit, and released() also requires FxService's static mSurface to be null.
 * Each torch test creates FxService by hand and then triggers a feature: the drawer switch, a
 * ringing call, or the Utils open and close calls. It then waits for the lit state and afterwards
 * for the released state. The last test drags FlashLightSwitch on and expects a
 * PermissionRequestActivity start, with the switch left off.
 */
package com.renrafen.callerlive.torch;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Switch;

import com.renrafen.callerlive.callservice.PhoneListenerService;
import com.renrafen.callerlive.lite.R;
import com.renrafen.callerlive.torch.Utils.Utils;
import com.renrafen.callerlive.torch.light.FxService;
import com.renrafen.callerlive.torch.view.FlashlightSurface;
import com.renrafen.callerlive.ui.MainActivity;
import com.renrafen.callerlive.ui.view.FlashLightSwitch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import arch.talent.permissions.PermissionRequestActivity;

import static com.renrafen.callerlive.CallTestSupport.freshCallState;
import static com.renrafen.callerlive.CallTestSupport.putTheme;
import static com.renrafen.callerlive.CallTestSupport.ring;
import static com.renrafen.callerlive.CallTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** J23: the torch on Robolectric's camera, driven by FxService's broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class CallFlashTest {

    @Test
    public void theFlashSwitchBlinksOnceAndARingingCallBlinksSosUntilItIsAnswered() {
        freshCallState();
        // The arguments to putTheme and freshCallState are left as CallTestSupport defines them;
        // this test needs both calls before MainActivity is built.
        putTheme("0", true, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // what StartServiceUtils.startFxService asks the system for
        Robolectric.buildService(FxService.class, new Intent()).create();

        NavigationView drawer = main.findViewById(R.id.nav_view);
        ((Switch) drawer.getHeaderView(0).findViewById(R.id.nav_item_flash_switch)).setChecked(true);
        // Checking the switch gives one short test blink, so the test waits first for the torch to
        // be lit and then for the camera to be released.
        waitUntil("test blink", () -> "torch".equals(flashMode()));
        waitUntil("test blink over, camera freed", CallFlashTest::released);

        // The call listener is created before ring, so the call states ring reports have something
        // to reach them.
        Robolectric.buildService(PhoneListenerService.class).create();
        ring("RINGING", "5550123");
        waitUntil("SOS", () -> "torch".equals(flashMode()));
        // Answering the call has to end the SOS and free the camera.
        ring("OFFHOOK", null);
        waitUntil("SOS over, camera freed", CallFlashTest::released);
    }

    @Test
    public void theTorchStaysOnUntilItIsSwitchedOff() {
        Application app = freshCallState();
        Robolectric.buildService(FxService.class, new Intent()).create();

        Utils.openFlashlight(app);
        waitUntil("torch", () -> "torch".equals(flashMode()));
        // While the torch is lit, FlashlightSurface keeps a reference to the camera device in its
        // static field.
        assertNotNull(ReflectionHelpers.getStaticField(FlashlightSurface.class, "mCameraDevices"));

        Utils.closeFlashlight(app);
        waitUntil("torch off, camera freed", CallFlashTest::released);
    }

    @Test
    public void sosStoppedAndStartedAgainBlinksOnceAndEndsWithTheService() {
        Application app = freshCallState();
        ServiceController<FxService> fx = Robolectric.buildService(FxService.class, new Intent()).create();
        Utils.openSOS(app);
        waitUntil("SOS", () -> "torch".equals(flashMode()));
        // The first SOS thread is kept so the test can check that it ends after SOS is closed and
        // opened again.
        Thread first = ReflectionHelpers.getField(fx.get(), "sosThread");

        Utils.closeSOS(app);
        // Reopening right after the close starts a second SOS. The first thread must still finish,
        // while mSurface stays set for the new SOS.
        Utils.openSOS(app);
        waitUntil("first SOS over", () -> !first.isAlive());
        assertNotNull(ReflectionHelpers.getStaticField(FxService.class, "mSurface"));

        // Destroying the service has to stop the second SOS and release the camera.
        fx.destroy();
        waitUntil("SOS over, camera freed", CallFlashTest::released);
    }

    @Test
    public void draggingTheFlashLightSwitchOnAsksForTheCameraFirst() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FlashLightSwitch flash = new FlashLightSwitch(host);
        host.setContentView(flash, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ShadowLooper.idleMainLooper();

        // the thumb is dragged from the off end to the on end, with no tap
        int y = flash.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        flash.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, flash.getWidth() / 4f, y, 0));
        flash.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, flash.getWidth() / 2f, y, 0));
        flash.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, flash.getWidth(), y, 0));
        flash.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, flash.getWidth(), y, 0));

        // The switch stays unchecked, and the camera permission request below is what the drag
        // produced instead.
        assertFalse(flash.isChecked());
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PermissionRequestActivity.class.getName(), asked.getComponent().getClassName());
    }

    private static String flashMode() {
        // Opens the camera and returns the current flash mode of its parameters.
        return Camera.open().getParameters().getFlashMode();
    }

    /**
     * Both conditions are needed: the service has let go of its surface, and the camera reports
     * the flash off.
     */
    private static boolean released() {
        return ReflectionHelpers.getStaticField(FxService.class, "mSurface") == null && "off".equals(flashMode());
    }
}
