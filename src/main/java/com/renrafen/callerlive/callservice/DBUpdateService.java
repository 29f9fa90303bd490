/*
 * Keeps an unbound service running that watches the contacts provider and refreshes
 * contact-derived data whenever that data changes. onCreate registers an observer on the contacts
 * URI and its descendants, but only if READ_CONTACTS is granted at that moment. onDestroy
 * unregisters the observer. Each change rebuilds the BlockDetector contacts cache on the database
 * thread, then notifies listeners through EventBus.
 */
package com.renrafen.callerlive.callservice;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;

import com.renrafen.callerlive.event.CallLogUpdateEvent;
import com.renrafen.callerlive.event.UpdateBlockListEvent;
import com.renrafen.callerlive.target26.GPermission;
import com.renrafen.callerlive.utils.BlockDetector;
import com.renrafen.callerlive.utils.ThreadHelper;

import org.greenrobot.eventbus.EventBus;

public class DBUpdateService extends Service {
    private final String TAG = "DBUpdateService";
    private ContactsContentObserver contactsContentObserver;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The Handler is created on the thread running onCreate, so onChange callbacks are
        // delivered on that thread.
        contactsContentObserver = new ContactsContentObserver(new Handler());
        if (GPermission.getInstance().hasPermission(this, Manifest.permission.READ_CONTACTS)) {
            getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, contactsContentObserver);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it has been killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        getContentResolver().unregisterContentObserver(contactsContentObserver);
    }

    public class ContactsContentObserver extends ContentObserver {

        public ContactsContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Utils.logDebug("selfChange = 通讯录数据更新" + selfChange);
            // The full contact read runs off the callback thread. The cache is rebuilt before the
            // two events are posted, so subscribers see the new data.
            ThreadHelper.postToDbThread(() -> {
                Context context = DBUpdateService.this.getApplicationContext();
                BlockDetector.createContactsCache(ContactUtils.getAllContacts(context),
                        context);
                EventBus.getDefault().post(new CallLogUpdateEvent());
                EventBus.getDefault().post(new UpdateBlockListEvent());
            });
        }
    }
}
