/*
 * Activity that logs through Utils.e and finishes at once, both when first created and when a new
 * intent reaches an existing instance, so it never stays open.
 */
package com.renrafen.callerlive.call;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;

import com.renrafen.callerlive.callservice.Utils;

@RequiresApi(api = Build.VERSION_CODES.M)
public class CallerInCallActivity extends Activity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.e("CallerInCallActivity     onCreate ");
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Utils.e("CallerInCallActivity     onNewIntent ");
        // A reused instance gets the intent here instead of in onCreate, so it has to finish here
        // too.
        finish();
    }

}
