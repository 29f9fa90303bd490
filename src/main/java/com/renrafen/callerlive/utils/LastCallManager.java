package com.renrafen.callerlive.utils;

import android.content.Context;
import android.text.TextUtils;

import com.renrafen.callerlive.CallerLiveApplication;
import com.renrafen.callerlive.bean.EndCallInfo;
import com.renrafen.callerlive.callservice.ContactUtils;
import com.renrafen.callerlive.lite.R;

/**
 * Holds the number and time of the last call. The holder class gives lazy one-time creation.
 */
public class LastCallManager {
    private String phoneNumber;
    private long date;

    private LastCallManager(){}

    private static final class Holder {
        private static final LastCallManager sInstance = new LastCallManager();
    }

    public static LastCallManager getInstance() {
        return Holder.sInstance;
    }

    public EndCallInfo getLastCallLog() {
        EndCallInfo info = new EndCallInfo();
        // A null, empty or "-1" number leaves the number unset, so the screen's actions treat the
        // caller as hidden, and shows the hidden-number label in place of a name.
        if (TextUtils.isEmpty(phoneNumber) || TextUtils.equals(phoneNumber, "-1")) {
            info.setName(getContext().getString(R.string.item_call_log_hidden_number));
        } else {
            info.setNumber(ContactUtils.formatPhoneNum(phoneNumber));
            info.setName(ContactUtils.getContactNameByPhoneNum(getContext(), phoneNumber));
        }
        // The date is set in both branches.
        info.setDate(date);
        return info;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setDate(long date) {
        this.date = date;
    }

    private Context getContext() {
        return CallerLiveApplication.get().getApplicationContext();
    }
}
