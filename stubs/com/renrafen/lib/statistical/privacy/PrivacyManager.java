// Stand-in for the maker's in-house privacy library (com.renrafen.lib.statistical.privacy), not served: only the members this app calls.
package com.renrafen.lib.statistical.privacy;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.renrafen.lib.statistical.StatisticalLibPreference;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * First-run consent: EEA users get the GDPR dialog, everyone else is told (reason
 * DISMISS_NOT_EEA) to show the plain privacy dialog instead.
 */
public class PrivacyManager {
    /** The user accepted the dialog. */
    public static final int DISMISS_ACCEPTED = 0;
    /** showGDPRDialog outside the EEA: no dialog was shown, the caller shows the privacy one. */
    public static final int DISMISS_NOT_EEA = 1;

    // EU member states plus Iceland, Liechtenstein and Norway
    private static final Set<String> EEA_COUNTRIES = new HashSet<>(Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE",
            "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE",
            "IS", "LI", "NO"));

    private static final PrivacyManager INSTANCE = new PrivacyManager();

    public interface IPrivacyDialogListener {
        void onShow();

        void onDismissed(int dismissReason);
    }

    public static PrivacyManager getInstance() {
        return INSTANCE;
    }

    /** Decided from the device locale's country. */
    public boolean isEEAUser(Context context) {
        return EEA_COUNTRIES.contains(Locale.getDefault().getCountry().toUpperCase(Locale.US));
    }

    public void showGDPRDialog(Activity activity, IPrivacyDialogListener listener) {
        if (!isEEAUser(activity)) {
            listener.onDismissed(DISMISS_NOT_EEA);
            return;
        }
        showGDPRDialogNow(activity, listener);
    }

    public void showGDPRDialogNow(Activity activity, IPrivacyDialogListener listener) {
        show(activity, "Your data and privacy",
                "We use device identifiers and usage data to run and improve this app. "
                        + "The privacy policy in About tells you more.", listener);
    }

    public void showPrivacyDialogNow(Activity activity, IPrivacyDialogListener listener) {
        show(activity, "Privacy policy",
                "By using this app you agree to our privacy policy, found in About.", listener);
    }

    private void show(Activity activity, String title, String message, IPrivacyDialogListener listener) {
        // An explicit AppCompat theme: AboutActivity is a plain Activity
        AlertDialog dialog = new AlertDialog.Builder(activity,
                android.support.v7.appcompat.R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Accept", null)
                .create();
        dialog.setOnShowListener(d -> {
            StatisticalLibPreference.setHasShowedPrivacyDialog(activity, true);
            listener.onShow();
        });
        dialog.setOnDismissListener(d -> listener.onDismissed(DISMISS_ACCEPTED));
        dialog.show();
    }
}
