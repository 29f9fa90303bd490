// Stand-in for the Amber ad SDK (com.amberweather.sdk.amberadsdk), not served by any registry: only the members this app calls.
package com.amberweather.sdk.amberadsdk.interstitial.base;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A plain text interstitial: showAd opens a full-screen dialog; its close button (or back)
 * dismisses it, which reports onAdClose.
 */
public class AmberInterstitialAd {
    private final Context context;
    private final AmberInterstitialAdListener listener;

    public AmberInterstitialAd(Context context, AmberInterstitialAdListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void showAd() {
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        TextView text = new TextView(context);
        text.setText("Sample ad");
        text.setOnClickListener(v -> listener.onAdClicked(this));
        Button close = new Button(context);
        close.setText("Close");
        close.setOnClickListener(v -> dialog.dismiss());
        content.addView(text);
        content.addView(close);
        dialog.setContentView(content);
        dialog.setOnDismissListener(d -> listener.onAdClose(this));
        dialog.show();
        listener.onLoggingImpression(this);
    }
}
