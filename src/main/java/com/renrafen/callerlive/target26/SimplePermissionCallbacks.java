/*
 * Permission callbacks whose only behaviour is a toast on permanent denial.
 * GPermission.requestPermissions calls attach before each request, which stores the application
 * context and the tip for that toast.
 */
package com.renrafen.callerlive.target26;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.List;

import arch.talent.permissions.proto.PermissionCallbacks;

/**
 * Permission results with empty defaults, except that a denial shows the request's tip when some
 * permission can now only be granted in the app's settings.
 */
public class SimplePermissionCallbacks implements PermissionCallbacks {
    private Context context;
    private String tip;

    void attach(Context context, String tip) {
        // The application context is kept so the callbacks hold no activity after the request
        // ends.
        this.context = context.getApplicationContext();
        this.tip = tip;
    }

    /** allGranted: every requested permission is held (granted lists only those that are). */
    @Override
    public void onPermissionGranted(int requestCode, List<String> granted, boolean allGranted) {
    }

    @Override
    public void onPermissionDenied(int requestCode, List<String> denied, List<String> permanentlyDenied) {
        // All three must hold: the callbacks are attached, the tip is non-empty, and at least one
        // permission is permanently denied. A request with a null tip never shows a toast.
        if (context != null && !TextUtils.isEmpty(tip) && permanentlyDenied != null && !permanentlyDenied.isEmpty()) {
            Toast.makeText(context, tip, Toast.LENGTH_LONG).show();
        }
    }

    /** Runs last, whatever the outcome. */
    @Override
    public void onFinishPermissionRequest(int requestCode) {
    }
}
