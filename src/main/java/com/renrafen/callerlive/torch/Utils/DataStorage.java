/*
 * Stores two boolean flashlight flags in the default SharedPreferences: whether the flash is to be
 * used (defaults to true) and whether the flashlight was started (defaults to false).
 */
package com.renrafen.callerlive.torch.Utils;

import android.content.Context;
import android.preference.PreferenceManager;

public class DataStorage {
    public static void setUseFlash(Context context,boolean start){

        // commit writes synchronously, so this blocks the calling thread until the preference is
        // saved.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("isuseflash",start).commit();
    }

    public static boolean getUseFlash(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isuseflash",true);
    }

    public static void setFlashLightStarted(Context context,boolean start){
        try {
            // A failure to save is swallowed, and the started flag then keeps its previous value.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("notifitionstart", start).commit();
        }catch (Exception e){}
    }

    public static boolean getFlashIsStarted(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("notifitionstart",false);
    }
}
