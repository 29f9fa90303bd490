/*
 * Finishes itself as soon as it is created or receives a new intent, so it never stays open as a
 * screen of its own.
 */
package com.renrafen.callerlive.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

public class FakeActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        finish();
    }
}
