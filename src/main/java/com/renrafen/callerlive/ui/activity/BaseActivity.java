/*
 * Base activity that lets subclasses lay out their content behind the status bar.
 */
package com.renrafen.callerlive.ui.activity;

import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

public class BaseActivity extends AppCompatActivity{
    protected void setFullScreenAndStatusBarImmersiveMode() {
        int systemUiVisibility =
                getWindow().getDecorView().getSystemUiVisibility()
                        ^ View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        ^ View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);
        // The flag that lets the window paint system bar backgrounds exists only from Lollipop on,
        // hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }
}
