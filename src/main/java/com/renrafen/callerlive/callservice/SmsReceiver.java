/*
 * Reacts to each incoming SMS by opening SmsActivity for the newest inbox message, but only while
 * the SMS feature is on.
 */
package com.renrafen.callerlive.callservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.Telephony;

import com.renrafen.callerlive.db.SmsDbUtil;
import com.renrafen.callerlive.utils.ActivityUtil;
import com.renrafen.callerlive.utils.CallerPreference;

/**
 * Incoming SMS (Telephony.Sms.Intents.SMS_RECEIVED_ACTION): while the drawer's SMS switch is on, the
 * newest inbox message pops up in SmsActivity.
 */
public class SmsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Checked first, so the inbox is not queried at all while the feature is off.
        if (!CallerPreference.getSmsFunctionIsOpen(context)) {
            return;
        }
        // Fetches only the _ID column; DEFAULT_SORT_ORDER puts the newest message first, and
        // SmsDbUtil then loads the full message from that id.
        Cursor cursor = context.getContentResolver().query(Telephony.Sms.Inbox.CONTENT_URI,
                new String[]{Telephony.Sms._ID}, null, null, Telephony.Sms.Inbox.DEFAULT_SORT_ORDER);
        if (cursor != null) {
            // An empty inbox gives no row, and then no activity opens.
            if (cursor.moveToFirst()) {
                ActivityUtil.goSmsActivity(context, SmsDbUtil.getInstance().getSmsFromPhone(context, cursor.getString(0)));
            }
            // Closed whether or not a row was found.
            cursor.close();
        }
    }
}
