/*
 * Builds its three children in code and switches their visibility with setState. The view starts
 * in the loading state, and the retry click listener is attached to the button only.
 */
package com.renrafen.callerlive.store;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrafen.callerlive.lite.R;

/**
 * Empty view of the theme lists: a spinner while loading (101), a network error message with a
 * retry button when the request failed (102).
 */
public class StoreEmptyView extends LinearLayout {

    public static final int STATE_LOADING = 101;
    public static final int STATE_FAILED = 102;

    private final ProgressBar loadingView;
    private final TextView messageView;
    private final Button retryButton;

    public StoreEmptyView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        loadingView = new ProgressBar(context);
        addView(loadingView);

        messageView = new TextView(context);
        messageView.setText(R.string.toast_network_error);
        messageView.setGravity(Gravity.CENTER);
        addView(messageView);

        retryButton = new Button(context);
        retryButton.setText("Retry");
        addView(retryButton);

        // Starting in the loading state hides the message and the button until a failure is
        // reported.
        setState(STATE_LOADING);
    }

    public void setState(int state) {
        // Every state other than STATE_FAILED counts as loading, so an unknown value shows the
        // spinner.
        boolean failed = state == STATE_FAILED;
        loadingView.setVisibility(failed ? View.GONE : View.VISIBLE);
        messageView.setVisibility(failed ? View.VISIBLE : View.GONE);
        retryButton.setVisibility(failed ? View.VISIBLE : View.GONE);
    }

    public void setOnclickListenerOnEmptyState(OnClickListener listener) {
        // Only the retry button gets the listener; clicks elsewhere in the empty view do nothing.
        retryButton.setOnClickListener(listener);
    }
}
