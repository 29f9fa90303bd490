/*
 * Shows a dialog-style screen with a message containing the app's label, the label beside a
 * switch, and a hand image that repeatedly slides toward the switch. onCreate fills the texts and
 * starts a loop. The hand slides 20dp, the switch turns off when the slide starts and on when it
 * ends, and the handler replays the slide 2.5 seconds later. onDestroy clears the pending replays.
 * Back presses are ignored, so only the close view dismisses the screen, and each resume reports a
 * page view to two analytics libraries.
 */
package com.renrafen.callerlive.permissonguide;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrafen.callerlive.callservice.Utils;
import com.renrafen.callerlive.lite.R;
import com.renrafen.lib.statistical.StatisticalManager;
import com.umeng.analytics.MobclickAgent;

public class SystemGuideActivity extends AppCompatActivity {

    private SwitchCompat switchCompat;
    private TextView messageText;
    private TextView appNameText;
    private ImageView handImage;
    /**
     * Created on the main thread during construction, so posted replays run on the UI thread and
     * can touch views.
     */
    Handler handler = new Handler();

    private TranslateAnimation animation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the dialog enter and exit animations to the opening transition; finish applies
        // the same pair on close.
        overridePendingTransition(R.anim.dialog_activity_in_anim, R.anim.dialog_activity_out_anim);
        setContentView(R.layout.activity_system_guide);
        switchCompat = findViewById(R.id.switch_locker);
        View closeView = findViewById(R.id.id_close_view);

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        messageText = findViewById(R.id.id_dialog_msg);
        String message = getResources().getString(R.string.find_app_to_give_permission);
        // If formatting throws, the unformatted resource text is shown. getAppName may return
        // null, which String.format prints as "null".
        try {
            message = String.format(message, getAppName(this));
        }catch (Exception ignored){
        }
        messageText.setText(message);

        handImage = findViewById(R.id.id_hand_image);
        appNameText = findViewById(R.id.text_turn_locker);
        // getAppName can return null here when the label cannot be resolved.
        appNameText.setText(getAppName(this));


        // Moves the hand from its own position to 20dp to the right, with no vertical movement.
        animation = new TranslateAnimation(0, Utils.dpToPx(this, 20),0,0);
        animation.setDuration(800);
        // fillAfter keeps the hand at the end of its slide until the next replay restarts it from
        // the start.
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Resetting to off at every start makes each pass show the switch going from off
                // to on.
                switchCompat.setChecked(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                switchCompat.setChecked(true);
                // Schedules the next pass, so the loop runs until onDestroy removes the callbacks.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // animation here is the callback parameter, the same object that just
                        // ended, so the same slide is replayed.
                        handImage.startAnimation(animation);
                    }
                },2500);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        handImage.startAnimation(animation);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The replay posted by the animation loop must not outlive the screen.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Reads the label resource id from the package's ApplicationInfo and resolves it to a string.
     * If the label has no resource id, labelRes is 0 and getString throws, so null is returned.
     */
    public static String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The empty body swallows the back key.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the closing transition uses the same animation pair as the
        // opening.
        overridePendingTransition(R.anim.dialog_activity_in_anim, R.anim.dialog_activity_out_anim);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);    //Umeng页面统计
        // Reports a page-view event named "pv_" plus the simple class name, giving
        // "pv_SystemGuideActivity".
        StatisticalManager.getInstance().sendAllEvent(this, "pv_" + SystemGuideActivity.class.getSimpleName());

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);    //Umeng统计
    }
}
