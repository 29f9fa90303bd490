/*
 * Asks for a phone number to block. The confirm button checks the trimmed text against Android's
 * phone pattern and hands it to the InputNumListener; the close button just dismisses. onCreate
 * inflates the layout, makes the window full width, turns off cancel on outside taps and sets a
 * transparent rounded background inset on all sides. initListener then wires both buttons and a
 * watcher that switches the text size between an empty state and a typed state. The confirm click
 * does nothing until setListener has been called.
 */
package com.renrafen.callerlive.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrafen.callerlive.CallerLiveApplication;
import com.renrafen.callerlive.lite.R;
import com.renrafen.callerlive.utils.ConvertUtils;
import com.renrafen.callerlive.utils.ToastUtil;

public class BlockInputNumberDialog extends CallerAppCompatDialog {

    private final DisplayMetrics dm = CallerLiveApplication.get().getResources().getDisplayMetrics();
    private TextView confirmView;
    private ImageView closeBtn;
    private EditText inputEd;
    private InputNumListener listener;

    public BlockInputNumberDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_input_num_to_block);
        confirmView = findViewById(R.id.block);
        closeBtn = findViewById(R.id.close_btn);
        inputEd = findViewById(R.id.input_edit);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        //如果要上面的win 充满宽度，那么逻辑是必须有的
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The window spans the full width; the 26dp inset on the background drawable set below
        // keeps the content away from the screen edges.
        window.setAttributes(params);

        //设置点击空白无法取消(按钮可以)
        setCanceledOnTouchOutside(false);
        GradientDrawable colorDrawable = new GradientDrawable();
        colorDrawable.setColor(Color.TRANSPARENT);
        colorDrawable.setCornerRadius(ConvertUtils.dip2px(getContext(), 6));
        int padding = ConvertUtils.dip2px(getContext(), 26);
        InsetDrawable drawable = new InsetDrawable(colorDrawable, padding, padding, padding, padding);
        getWindow().setBackgroundDrawable(drawable);

        // Starting size for the empty field; the watcher switches between this and the larger
        // typed size.
        inputEd.setTextSize(ConvertUtils.dip2px(mContext, 6));

        initListener();
    }

    private void initListener() {
        confirmView.setOnClickListener(view -> {
            // Without a listener the click is ignored and the dialog stays open.
            if (listener == null) {
                return;
            }
            String number = inputEd.getText().toString().trim();
            // Empty or non-matching input shows a toast and keeps the dialog open for correction.
            // matches() needs the whole string to fit the pattern, so "12ab" is rejected.
            if (TextUtils.isEmpty(number)
                    || !checkPhoneNum(number)) {
                ToastUtil.shortToast(mContext, mContext.getResources().getString(R.string.tip_error_input_block_number));
            } else {
                // The listener receives the trimmed number before the dialog closes.
                listener.inputNum(number);
                dismiss();
            }
        });
        closeBtn.setOnClickListener(view -> {
            dismiss();
        });
        inputEd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Runs before every edit, so the first typed character already gets the larger
                // size. onTextChanged goes back to the small size once the field is empty again,
                // for example after the last digit is deleted.
                inputEd.setTextSize(ConvertUtils.dip2px(mContext, 11));
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    inputEd.setTextSize(ConvertUtils.dip2px(mContext, 6));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public void setListener(InputNumListener listener) {
        this.listener = listener;
    }

    private boolean checkPhoneNum(String num) {
        return Patterns.PHONE.matcher(num).matches();
    }


    public interface InputNumListener {
        void inputNum(String phoneNum);
    }

}
