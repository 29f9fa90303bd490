/*
 * Tests the app's in-call path under Robolectric. A Call is built by reflection around an
 * InCallAdapter whose IInCallAdapter proxy records the name of every method that reaches Telecom.
 * That call is handed to CallerInCallService.onCallAdded, and CallManager's accept and reject are
 * then checked against the recorded names. setUp makes a bindService to PhoneListenerService
 * connect with that service's real onBind binder. The second test checks that
 * killProcessAfterAnswerCall kills the process only once the shadow TelecomManager reports this
 * package as the default dialer.
 */
package com.renrafen.callerlive.call;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Process;
import android.telecom.Call;
import android.telecom.InCallAdapter;
import android.telecom.Phone;
import android.telecom.TelecomManager;

import com.android.internal.telecom.IInCallAdapter;
import com.renrafen.callerlive.callservice.PhoneListenerService;
import com.renrafen.callerlive.callservice.help.CallManager;
import com.renrafen.callerlive.ui.activity.FakeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.renrafen.callerlive.CallTestSupport.freshCallState;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J15: the app as default dialer; Telecom binds CallerInCallService and hands it the call. */
@RunWith(RobolectricTestRunner.class)
public class InCallBridgeTest {

    private Application app;
    /** What reached Telecom through the call's adapter. */
    private final List<String> toTelecom = new ArrayList<>();

    @Before
    public void setUp() {
        // freshCallState supplies the application with reset call state for each test.
        app = freshCallState();
        // As the system would: binding PhoneListenerService gives its onBind binder.
        PhoneListenerService pls = Robolectric.buildService(PhoneListenerService.class).create().get();
        // Registers the binder for that component, so any bindService aimed at
        // PhoneListenerService connects with it.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PhoneListenerService.class), pls.onBind(new Intent()));
    }

    @Test
    public void aCallAddedRegistersThroughTheAidlPairAndTheMainSideAnswersAndRejectsIt() {
        // The app must be the default dialer before the call is added for this path to run.
        shadowOf(app.getSystemService(TelecomManager.class)).setDefaultDialerPackage(app.getPackageName());
        addCall();

        CallManager.getInstance().accept(app);
        CallManager.getInstance().reject(app);
        // Exact list equality also proves nothing else went through the adapter, and that answer
        // came before disconnect.
        assertEquals(Arrays.asList("answerCall", "disconnectCall"), toTelecom);

        // 250 ms of looper time lets delayed posts start both activities. They are compared as
        // sets because their start order is not fixed.
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        assertEquals(new HashSet<>(Arrays.asList(FakeActivity.class.getName(), CallerInCallActivity.class.getName())),
                new HashSet<>(Arrays.asList(shadowOf(app).getNextStartedActivity().getComponent().getClassName(),
                        shadowOf(app).getNextStartedActivity().getComponent().getClassName())));
        // ShadowProcess only records the kill; the test JVM keeps running.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void killCodesEndTheProcessOnlyWhileTheAppIsTheDefaultDialer() {
        // The default dialer is not set here, so the first kill request must be ignored.
        addCall();
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        InCallActionUtil.killProcessAfterAnswerCall();
        ShadowLooper.idleMainLooper();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        shadowOf(app.getSystemService(TelecomManager.class)).setDefaultDialerPackage(app.getPackageName());
        // The same request, now that the package is the default dialer, marks the process as
        // killed.
        InCallActionUtil.killProcessAfterAnswerCall();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    private void addCall() {
        // The dynamic proxy implements IInCallAdapter by logging each invoked method's name and
        // returning null, which suits its void methods.
        IInCallAdapter telecom = (IInCallAdapter) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IInCallAdapter.class}, (proxy, method, args) -> {
                    toTelecom.add(method.getName());
                    return null;
                });
        // Calls Call's hidden constructor by reflection with a null Phone, the call id "TC@1", the
        // recording adapter, this package as caller, and the int 28.
        Call call = ReflectionHelpers.callConstructor(Call.class,
                ClassParameter.from(Phone.class, null),
                ClassParameter.from(String.class, "TC@1"),
                ClassParameter.from(InCallAdapter.class, new InCallAdapter(telecom)),
                ClassParameter.from(String.class, app.getPackageName()),
                ClassParameter.from(int.class, 28));
        CallerInCallService service = Robolectric.buildService(CallerInCallService.class).create().get();
        service.onCallAdded(call);
        // Runs whatever onCallAdded posted to the main looper before the test goes on.
        ShadowLooper.idleMainLooper();
    }
}
