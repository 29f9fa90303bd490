/*
 * Runs the app's incoming-SMS pop-up through Robolectric, using the SmsProvider and
 * ContactsProvider registered under their authorities. A contact and an inbox message with the
 * same number are inserted, and then an empty SMS_RECEIVED broadcast is sent twice. The first
 * time, with the SMS switch on, SmsActivity must start with an SmsInfo extra, and the activity
 * shows the body and the contact's name. The second time, with the switch off, no activity may
 * start.
 */
package com.renrafen.callerlive.sms;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.Telephony;
import android.widget.TextView;

import com.renrafen.callerlive.bean.SmsInfo;
import com.renrafen.callerlive.lite.R;
import com.renrafen.callerlive.ui.activity.SmsActivity;
import com.renrafen.callerlive.utils.CallerPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import hosts.ContactsProvider;
import hosts.SmsProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J22: an incoming SMS pops up in SmsActivity while the SMS switch is on, and not while it is off. */
@RunWith(RobolectricTestRunner.class)
public class SmsReceiverTest {

    @Test
    public void incomingSmsOpensThePopUpOnlyWhileTheSwitchIsOn() {
        Application app = RuntimeEnvironment.getApplication();
        // The pop-up shows the contact name and the inbox body, so the app needs both read
        // permissions granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_SMS);
        Robolectric.setupContentProvider(SmsProvider.class, SmsProvider.AUTHORITY);
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsProvider.AUTHORITY);
        // The number is the same as the message's address below, which is how the pop-up can show
        // Alice as the sender.
        ContactsProvider.add(app, "Alice", null, "5550101");
        // the default SMS app files the message, then the system broadcasts SMS_RECEIVED
        ContentValues sms = new ContentValues();
        sms.put(Telephony.Sms.ADDRESS, "5550101");
        sms.put(Telephony.Sms.BODY, "See you at eight");
        app.getContentResolver().insert(Telephony.Sms.Inbox.CONTENT_URI, sms);

        CallerPreference.setSmsFunctionIsOpen(app, true);
        // The broadcast carries no extras, so the body the pop-up shows has to come from the inbox
        // row inserted above.
        app.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
        // Idling the main looper delivers the broadcast to the receiver before the started
        // activities are checked.
        shadowOf(Looper.getMainLooper()).idle();
        Intent popUp = shadowOf(app).getNextStartedActivity();
        assertEquals(SmsActivity.class.getName(), popUp.getComponent().getClassName());
        // the message has no subject: the pop-up's copy has none either, not the word "null"
        SmsInfo info = popUp.getParcelableExtra("sms_info");
        // subject is read by reflection; with no subject column in the inbox row it has to stay
        // null.
        assertNull(ReflectionHelpers.getField(info, "subject"));
        SmsActivity a = Robolectric.buildActivity(SmsActivity.class, popUp).setup().get();
        assertEquals("See you at eight", ((TextView) a.findViewById(R.id.tv_sms_body)).getText().toString());
        assertEquals("Alice", ((TextView) a.findViewById(R.id.name_text)).getText().toString());

        CallerPreference.setSmsFunctionIsOpen(app, false);
        // Clears any activity starts left from the first broadcast, so a null below proves the
        // second broadcast started nothing.
        shadowOf(app).clearNextStartedActivities();
        app.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
