// Stand-in for the Amber ad SDK (com.amberweather.sdk.amberadsdk), not served by any registry: only the members this app calls.
package com.amberweather.sdk.amberadsdk.natived.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amberweather.sdk.amberadsdk.natived.helper.AmberViewBinder;

import java.util.List;

/**
 * A plain text ad of the stand-in's own, rendered into the binder's layout.
 */
public class AmberNativeAd {
    private final AmberViewBinder binder;
    private final AmberNativeEventListener listener;

    public AmberNativeAd(AmberViewBinder binder, AmberNativeEventListener listener) {
        this.binder = binder;
        this.listener = listener;
    }

    /**
     * The stand-in is its own single ad platform.
     */
    public int getPlatform() {
        return 0;
    }

    public String getPlatformName() {
        return "Sample";
    }

    /**
     * Filled at the first step of the waterfall.
     */
    public int getAdStep() {
        return 1;
    }

    public View createAdView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(binder.layoutId, parent, false);
    }

    public void renderAdView(View adView) {
        ((TextView) adView.findViewById(binder.titleId)).setText("Sample ad");
        ((TextView) adView.findViewById(binder.textId)).setText("A sample ad, shown in place of a real one.");
        ((TextView) adView.findViewById(binder.callToActionId)).setText("Open");
    }

    /**
     * The whole ad view takes clicks.
     */
    public void prepare(View adView) {
        adView.setOnClickListener(v -> listener.onNativeAdClick(this));
        listener.onNativeAdImpression(this);
    }

    /**
     * Only the given views take clicks; null entries (ids missing from the layout) are skipped.
     */
    public void prepare(View adView, List<View> clickableViews) {
        if (clickableViews != null) {
            for (View view : clickableViews) {
                if (view != null) {
                    view.setOnClickListener(v -> listener.onNativeAdClick(this));
                }
            }
        }
        listener.onNativeAdImpression(this);
    }
}
