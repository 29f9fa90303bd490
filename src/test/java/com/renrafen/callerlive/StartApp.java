/*
 * Runs the app once under Robolectric from its launcher intent and records what a user would see.
 * start prepares the host, opens the launch activity, then loops up to 40 steps: each step moves
 * the main looper one second and sleeps briefly, clicks the positive button of a new AlertDialog,
 * grants pending permission requests, opens the next started activity and taps the first button of
 * a PermissionActivity. open, answerPermissionRequests and show share the opened, shown and
 * answeredRequests lists, which stop any activity, request or screen being handled twice. show
 * prints visible texts and writes a PNG of each screen.
 */
package com.renrafen.callerlive;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.renrafen.callerlive.ui.MainActivity;
import com.renrafen.callerlive.ui.activity.PermissionActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import hosts.ContactsProvider;
import hosts.MediaStoreProvider;
import hosts.SmsProvider;
import themeserver.ThemeServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: opens the app in its host, Robolectric, as a user would. It starts the stand-in theme
 * server and the contacts stand-in, launches the manifest's launcher, lets time pass, answers the first-run dialog and the
 * permission requests (granting them), follows each activity the app starts, and prints every screen
 * reached with its texts, writing a picture of it to target/screens/. Not a test (run by README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    /**
     * Every activity open built, finished or not; scanned for permission requests and overlay
     * results.
     */
    private final List<Activity> opened = new ArrayList<>();
    /**
     * Activities already printed; show skips them, and a PermissionActivity is tapped only before
     * it is shown.
     */
    private final List<Activity> shown = new ArrayList<>();
    /**
     * getLastRequestedPermission keeps returning the same request, so without this list every step
     * would answer it again.
     */
    private final List<ShadowActivity.PermissionsRequest> answeredRequests = new ArrayList<>();
    /**
     * Counts written pictures; used as the file-name prefix.
     */
    private int screens;

    public static void main(String[] args) {
        // Runs only the start method through JUnitCore so the Robolectric runner sets up the
        // environment; the exit code is 0 on success and 1 on any failure.
        Result result = new JUnitCore().run(Request.method(StartApp.class, "start"));
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Exits explicitly with the result code rather than returning from main.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        StoreTestSupport.startThemeServer();
        // The Choreographer produces frames only as the looper's clock moves.
        ShadowChoreographer.setPaused(true); // frames come as time passes (the store's icons shake forever)
        Application app = RuntimeEnvironment.getApplication();
        // The host's contacts: the stand-in provider, with two people on this phone.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsProvider.AUTHORITY);
        ContactsProvider.add(app, "Anna Berg", null, "+15550100");
        ContactsProvider.add(app, "Ben Cole", null, "+15550101");
        Robolectric.setupContentProvider(SmsProvider.class, SmsProvider.AUTHORITY); // the host's SMS store
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY); // the host's videos
        StoreTestSupport.hostMedia(); // the host's media player reads every clip
        // getLaunchIntentForPackage resolves the manifest's launcher activity, which open then
        // builds.
        Activity current = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Dialog answered = null;
        for (int second = 0; second < 40; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Looper idling does not wait for the server's threads, so real time passes too.
            Thread.sleep(100); // the server's answers arrive on real threads
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The latest dialog stays the same object after it is answered, so it is compared with
            // answered; only an AlertDialog offers getButton.
            if (dialog != null && dialog != answered && dialog.isShowing() && dialog instanceof AlertDialog) {
                answered = dialog;
                System.out.println("== dialog");
                show("dialog", dialog.getWindow().getDecorView());
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
            answerPermissionRequests(app);
            // Taking the intent removes it from the queue, so each started activity is opened
            // once.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                Activity started = open(next);
                // open returns null for intents outside the app; current then stays the screen
                // being followed.
                if (started != null) {
                    // The screen being left is pictured before current moves on.
                    show(current);
                    current = started;
                }
            } else if (current instanceof PermissionActivity && !shown.contains(current)) {
                show(current);
                firstButton(current.getWindow().getDecorView()).performClick(); // the user taps "grant"
            } else if (current instanceof MainActivity && second > 30) {
                break;
            }
        }
        // Pictures the last screen unless it was already shown.
        show(current);
        ThemeServer.stop();
    }

    /** Starts an activity of this app as the system would; reports one of another app. */
    private Activity open(Intent intent) throws Exception {
        // Intents without a component or for another package are reported instead of built.
        if (intent.getComponent() == null
                || !intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                return null; // the system's permission dialog, answered in answerPermissionRequests
            }
            System.out.println("== leaves the app: " + intent);
            // The overlay settings screen is answered by switching the shadow flag on, then
            // sending RESULT_OK to each unfinished activity whose class name starts with
            // "PermissionRequest".
            if (Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(intent.getAction())) {
                ShadowSettings.setCanDrawOverlays(true); // the user switches the overlay on
                for (Activity activity : opened) {
                    if (!activity.isFinishing() && activity.getClass().getSimpleName().startsWith("PermissionRequest")) {
                        // Delivered with the same intent, which is how Robolectric matches the
                        // result to the request that started it.
                        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
                    }
                }
            }
            return null;
        }
        // asSubclass throws if the class is not an Activity, which fails the run.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and visible, as a launch would.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        opened.add(activity);
        System.out.println("== screen: " + type.getSimpleName());
        return activity;
    }

    /** The system's permission dialog, answered "allow" for all. */
    private void answerPermissionRequests(Application app) {
        for (Activity activity : opened) {
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            // Finishing activities and requests already in answeredRequests are skipped.
            if (activity.isFinishing() || request == null || answeredRequests.contains(request)) {
                continue;
            }
            answeredRequests.add(request);
            String[] permissions = request.requestedPermissions;
            int code = request.requestCode;
            shadowOf(app).grantPermissions(permissions);
            System.out.println("== permissions allowed: " + String.join(", ", permissions));
            // new int[n] is all zeros, which is PackageManager.PERMISSION_GRANTED for every
            // permission.
            activity.onRequestPermissionsResult(code, permissions, new int[permissions.length]);
        }
    }

    private void show(Activity activity) throws Exception {
        if (shown.contains(activity)) {
            return;
        }
        shown.add(activity);
        System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finishing)" : ""));
        show(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
    }

    private void show(String name, View root) throws Exception {
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("   texts: " + texts);
        // Measured at most the screen width with unbounded height, then laid out at its measured
        // size.
        if (root.getWidth() == 0) { // a dialog not laid out yet
            int width = root.getResources().getDisplayMetrics().widthPixels;
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        // A view still of zero size prints its texts but writes no picture.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // Names such as "03-MainActivity.png"; the counter rises only when a picture is
            // written.
            File file = new File("target/screens", String.format("%02d-%s.png", ++screens, name));
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   picture: " + file);
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        // An invisible or gone view skips its whole subtree; texts are collected depth-first in
        // child order.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static View firstButton(View view) {
        // Depth-first: the first Button in child order, or null when the tree has none.
        if (view instanceof Button) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View button = firstButton(((ViewGroup) view).getChildAt(i));
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }
}
