/*
 * Robolectric tests of what starts PhoneListenerService and keeps it running. The boot and
 * time-tick broadcasts, RestartService and NotificationListenerService must each cause a
 * startService for it, read one after another from the shadow's started-service queue. The started
 * service goes to the foreground, and its notification's Caller_Notification broadcast opens
 * MainActivity with FLAG_ACTIVITY_CLEAR_TASK. The second test checks that a contacts change seen
 * by DBUpdateService posts CallLogUpdateEvent and then UpdateBlockListEvent on the default
 * EventBus.
 */
package com.renrafen.callerlive.callservice;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.provider.ContactsContract;

import com.renrafen.callerlive.callservice.daemon.RestartService;
import com.renrafen.callerlive.event.CallLogUpdateEvent;
import com.renrafen.callerlive.event.UpdateBlockListEvent;
import com.renrafen.callerlive.ui.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.renrafen.callerlive.CallTestSupport.freshCallState;
import static com.renrafen.callerlive.CallTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J24: what keeps PhoneListenerService running. */
@RunWith(RobolectricTestRunner.class)
public class StayingAliveTest {

    private Application app;

    @Before
    public void setUp() {
        app = freshCallState();
    }

    @Test
    public void bootTickRestartAndNotificationsStartTheForegroundListenerWhoseNotificationOpensMain() throws Exception {
        // Earlier starts are cleared so the next started service is the one the boot broadcast
        // caused.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(PhoneListenerService.class.getName(), start.getComponent().getClassName());

        // Built with the captured intent and started with flags 0 and start id 1, as the system
        // would deliver it.
        PhoneListenerService service = Robolectric.buildService(PhoneListenerService.class, start).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // Cleared again so the tick's start is read, not one left from starting the service.
        shadowOf(app).clearStartedServices();

        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        ShadowLooper.idleMainLooper();
        assertEquals(PhoneListenerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        RestartService restart = Robolectric.buildService(RestartService.class).create().startCommand(0, 1).get();
        // RestartService starts the listener and then stops itself.
        assertTrue(shadowOf(restart).isStoppedBySelf());
        assertEquals(PhoneListenerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // A null notification is passed; the restart must not depend on its contents.
        Robolectric.buildService(NotificationListenerService.class).create().get().onNotificationPosted(null);
        assertEquals(PhoneListenerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // the notification's tap
        PendingIntent.getBroadcast(app, 0, new Intent("Caller_Notification"), PendingIntent.FLAG_NO_CREATE).send();
        ShadowLooper.idleMainLooper();
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void aContactsChangeRefreshesTheCacheAndPostsTheUpdateEvents() {
        Events subscriber = new Events();
        EventBus.getDefault().register(subscriber);
        Robolectric.buildService(DBUpdateService.class).create();

        app.getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
        // The events arrive from another thread, so the test polls; CopyOnWriteArrayList lets the
        // bus add while the test reads.
        waitUntil("both events", () -> subscriber.events.size() == 2);
        // Unregistering keeps this subscriber from receiving events in later tests that share the
        // default bus.
        EventBus.getDefault().unregister(subscriber);
        assertTrue(subscriber.events.get(0) instanceof CallLogUpdateEvent);
        assertTrue(subscriber.events.get(1) instanceof UpdateBlockListEvent);
    }

    public static class Events {
        final List<Object> events = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(CallLogUpdateEvent e) {
            events.add(e);
        }

        @Subscribe
        public void on(UpdateBlockListEvent e) {
            events.add(e);
        }
    }
}
