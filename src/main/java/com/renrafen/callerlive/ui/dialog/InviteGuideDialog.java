/*
 * Invites the user to share, offering SMS or another app. The title and message are built from a
 * name and a URL passed to setInfo. onCreate formats both strings from resources and colours the
 * name and the URL with the yellow color resource. Each button passes the message text to the
 * CallBack, sends a statistics event and dismisses.
 */
package com.renrafen.callerlive.ui.dialog;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatDialog;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.renrafen.callerlive.lite.R;
import com.renrafen.lib.statistical.StatisticalManager;

public class InviteGuideDialog extends AppCompatDialog implements View.OnClickListener {

    private TextView tvTitle;
    private TextView tvInfo;
    private CallBack callBack;

    /**
     * Both are set through setInfo and must be set before the first show, because onCreate reads
     * them only once.
     */
    private String mName;
    private String mUrl;

    public InviteGuideDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_invite_guide);
        tvTitle = findViewById(com.renrafen.lib.R.id.title_view);
        tvInfo = findViewById(R.id.info_view);
        if (mName != null) {
            String title = getContext().getString(R.string.title_invite_to_diy, mName);
            SpannableString spanTitle = new SpannableString(title);

            // The span covers the first occurrence of the name in the formatted title. For
            // example, name "abc" in "Invite abc now" spans 7 to 10.
            int start = title.indexOf(mName);
            int end = start + (mName == null ? 0 : mName.length());
            spanTitle.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.yellow)),
                    start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvTitle.setText(spanTitle);
        }
        // Without a URL, the info view keeps its layout text, and the share buttons then send that
        // text.
        if (mUrl != null) {
            String info = getContext().getString(R.string.tip_invite_guide, mUrl);
            SpannableString spanInfo = new SpannableString(info);
            int start = info.indexOf(mUrl);
            int end = start + (mUrl == null ? 0 : mUrl.length());
            spanInfo.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.yellow)),
                    start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            tvInfo.setText(spanInfo);
        }
        findViewById(R.id.dialog_close).setOnClickListener(this);
        findViewById(R.id.by_sms).setOnClickListener(this);
        findViewById(R.id.by_other_app).setOnClickListener(this);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Full-height window with the background inset only horizontally, so the content runs from
        // top to bottom.
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        setCanceledOnTouchOutside(true);
        GradientDrawable colorDrawable = new GradientDrawable();
        int padding = (int) (getContext().getResources().getDimension(R.dimen.dialog_horizontal_margin2) + 0.5f);
        InsetDrawable insetDrawable = new InsetDrawable(colorDrawable, padding, 0, padding, 0);
        getWindow().setBackgroundDrawable(insetDrawable);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.by_other_app:
                if (callBack != null) {
                    // Sends the displayed message as plain text; toString drops the colour spans.
                    callBack.onShareByOtherApp(tvInfo.getText().toString());
                }
                StatisticalManager.getInstance().sendAllEvent(getContext(), "invite_by_other_app");
                dismiss();
                break;
            case R.id.by_sms:
                if (callBack != null) {
                    callBack.onShareBySms(tvInfo.getText().toString());
                }
                StatisticalManager.getInstance().sendAllEvent(getContext(), "invite_by_sms");
                dismiss();
                break;
            case R.id.dialog_close:
                StatisticalManager.getInstance().sendAllEvent(getContext(), "invite_cancel");
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Both setters return this so they can be chained before show().
     */
    public InviteGuideDialog setInfo(String name, String url) {
        mName = name;
        mUrl = url;
        return this;
    }

    public InviteGuideDialog setCallBack(CallBack callBack) {
        this.callBack = callBack;
        return this;
    }

    public interface CallBack {
        void onShareBySms(String msg);

        void onShareByOtherApp(String msg);
    }
}
