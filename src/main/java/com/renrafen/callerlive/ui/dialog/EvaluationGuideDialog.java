/*
 * Asks the user to rate the app with a star bar and routes them by score. Five stars opens the
 * store page, and any lower rating opens an email compose carrying the rating. onCreate stores the
 * show time in CallerPreference and sizes the window. onRatingChanged keeps the confirm button and
 * the prompt text in step with the stars. show() displays the dialog only when EvaluationGuideUtil
 * allows it, and isShow reports whether that happened.
 */
package com.renrafen.callerlive.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.AppCompatRatingBar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RatingBar;
import android.widget.TextView;

import com.renrafen.callerlive.lite.R;
import com.renrafen.callerlive.utils.AppUtil;
import com.renrafen.callerlive.utils.CallerPreference;
import com.renrafen.callerlive.utils.EvaluationGuideUtil;
import com.renrafen.lib.statistical.StatisticalManager;

import java.util.HashMap;
import java.util.Map;

public class EvaluationGuideDialog extends AppCompatDialog implements View.OnClickListener, RatingBar.OnRatingBarChangeListener {

    private AppCompatRatingBar ratingBar;
    private TextView confirmView;
    private TextView descView;
    private boolean isShow=false;

    public EvaluationGuideDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_evaluatoin_guide);
        ratingBar = findViewById(R.id.ratingBarView);
        descView = findViewById(R.id.descView);
        confirmView = findViewById(R.id.confirmView);
        ratingBar.setOnRatingBarChangeListener(this);
        confirmView.setOnClickListener(this);
        findViewById(R.id.dialog_close).setOnClickListener(this);
        setCanceledOnTouchOutside(false);
        // The show time is stored once, when the dialog is first built, not on each show().
        CallerPreference.setEvaluationDialogShowTime(getContext(), System.currentTimeMillis());
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        setCanceledOnTouchOutside(true);
        GradientDrawable colorDrawable = new GradientDrawable();
        colorDrawable.setColor(Color.TRANSPARENT);
        // Rounds the dimension to the nearest pixel by adding 0.5 before truncating, so 19.6 px
        // becomes 20.
        int padding = (int) (getContext().getResources().getDimension(R.dimen.dialog_horizontal_margin) + 0.5f);
        InsetDrawable insetDrawable = new InsetDrawable(colorDrawable, padding, padding, padding,padding);
        getWindow().setBackgroundDrawable(insetDrawable);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_close:
                StatisticalManager.getInstance().sendAllEvent(getContext(), "evaluation_guide_cancel");
                dismiss();
                break;
            case R.id.confirmView:
                float rating = ratingBar.getRating();
                // Only an exact five-star rating goes to the store. Confirm is disabled at zero,
                // so every other case here is a lower non-zero rating sent to email.
                if (rating == 5) {
                    AppUtil.goGooglePlayMarket(getContext());
                } else {
                    AppUtil.composeEmail(getContext(), new String[]{"support@mail.example"}, ratingBar.getRating());
                }
                // Marked as evaluated on either path. The event then carries the rating as a
                // string such as "4.0".
                CallerPreference.setHasAppEvaluate(getContext(), true);
                Map<String, String> ratingMap = new HashMap<>();
                ratingMap.put("Rating", String.valueOf(rating));
                StatisticalManager.getInstance().sendAllEvent(getContext(), "evaluation_guide_ok", ratingMap);
                dismiss();
                break;
        }
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // A zero rating disables confirm and shows the neutral text. Five stars and lower ratings
        // each get their own prompt with the active background.
        confirmView.setEnabled(rating != 0);
        if (rating == 0) {
            confirmView.setBackgroundResource(R.mipmap.bg_gray_radius);
            descView.setText(getString(R.string.evaluate_normal));
        } else if (rating == 5) {
            descView.setText(getString(R.string.evaluate_rating_five));
            confirmView.setBackgroundResource(R.drawable.selector_float_permission_now);
        } else {
            descView.setText(getString(R.string.evaluate_improve));
            confirmView.setBackgroundResource(R.drawable.selector_float_permission_now);
        }
    }

    public String getString(@StringRes int resId) {
        return getContext().getResources().getString(resId);
    }

    /**
     * True once show() has passed the check, and it stays true after dismiss.
     */
    public boolean isShow(){
        return isShow;
    }

    @Override
    public void show() {
        // A refused check skips super.show() entirely, leaving the dialog unshown and isShow
        // false.
        if (EvaluationGuideUtil.isShouldEvaluation(getContext())) {
            isShow=true;
            super.show();
        }
    }
}
