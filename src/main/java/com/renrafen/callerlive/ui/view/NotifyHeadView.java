/*
 * A 45dp banner row that prompts the user to turn on notification access. Tapping it first logs a
 * statistics event, then branches on the platform version. Below Android 6.0 it hands the request
 * to a callback the host supplies. From 6.0 on it opens a permission screen directly. On older
 * systems, a tap made before setRequestFloatWindowAndNotification is called only logs the event.
 */
package com.renrafen.callerlive.ui.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.renrafen.callerlive.lite.R;
import com.renrafen.callerlive.utils.ActivityUtil;
import com.renrafen.lib.statistical.StatisticalManager;
import com.renrafen.net.util.DimenUtil;

public class NotifyHeadView extends LinearLayout {
    public NotifyHeadView(Context context) {
        super(context);
        init(context);
    }

    public NotifyHeadView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public interface RequestFloatWindowAndNotification {
        void requestFAndN();
    }

    private RequestFloatWindowAndNotification requestFloatWindowAndNotification;

    private void init(final Context context) {
        // Inflated with no parent, so the root's XML layout params are dropped; the params passed
        // to addView give full width and a fixed 45dp height instead.
        View content = LayoutInflater.from(context).inflate(R.layout.headview_enable_notify, null);
        addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimenUtil.pxFromDp(45.0F)));
        content.findViewById(R.id.tipView).setSelected(true);
        content.findViewById(R.id.open_notify_pemsi_layout).setOnClickListener(v -> {
            StatisticalManager.getInstance().sendAllEvent(context, "permission_notify_main_guide_click");
            // Below API 23 the callback does the work, and it is skipped silently when it is null.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) { // <6.0
                if (requestFloatWindowAndNotification != null) {
                    requestFloatWindowAndNotification.requestFAndN();
                }
            } else {
                // The cast requires the view to be built with an Activity context; any other
                // Context throws ClassCastException on tap.
                ActivityUtil.goPermissionActivity(((Activity) getContext()));
            }
        });
    }

    public void setRequestFloatWindowAndNotification(RequestFloatWindowAndNotification requestFloatWindowAndNotification) {
        this.requestFloatWindowAndNotification = requestFloatWindowAndNotification;
    }
}
