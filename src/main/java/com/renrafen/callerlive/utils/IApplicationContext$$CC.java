package com.renrafen.callerlive.utils;

import android.content.Context;

import com.renrafen.callerlive.CallerLiveApplication;

public abstract class IApplicationContext$$CC {
    /**
     * Static form of the interface default; _this is not used.
     */
    public static Context getApplicationContext(IApplicationContext _this) {
        return CallerLiveApplication.get().getApplicationContext();
    }
}
