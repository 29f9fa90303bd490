/*
 * Default method lets any implementing class reach the application Context through the app
 * singleton.
 */
package com.renrafen.callerlive.utils;

import android.content.Context;

import com.renrafen.callerlive.CallerLiveApplication;

public interface IApplicationContext {
    default Context getApplicationContext(){
        return CallerLiveApplication.get().getApplicationContext();
    }
}
