/*
 * Shows a grid of six fixed call tags, lets the user pick one, and reports the choice on confirm.
 * The constructor turns the incoming default tag into an index in titleList. onCreate builds the
 * grid, and each tap moves currentChoosePosition and redraws the old and new cells. Confirm just
 * dismisses when the choice equals the default. Otherwise it notifies the OnChooseItemListener,
 * logs a tag_select event and uploads the tag for phoneNumber through RestApiProvider, whose
 * callbacks only log. titleList and iconList are parallel lists read by the same position.
 */
package com.renrafen.callerlive.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrafen.callerlive.CallerLiveApplication;
import com.renrafen.callerlive.callservice.Utils;
import com.renrafen.callerlive.lite.R;
import com.renrafen.callerlive.restapi.RestApiProvider;
import com.renrafen.callerlive.restapi.TagRequest;
import com.renrafen.callerlive.utils.ConvertUtils;
import com.renrafen.callerlive.utils.StatisticsUtil;
import com.renrafen.callerlive.utils.transformation.RoundedBorderTransformation;
import com.renrafen.callerlive.utils.transformation.RoundedCornersTransformation;
import com.renrafen.net.callback.IError;
import com.renrafen.net.callback.IFailure;
import com.renrafen.net.callback.ISuccess;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.Arrays;
import java.util.List;

public class ChooseTagDialog extends AppCompatDialog {

    private String title;
    private TextView titleView;
    private RecyclerView recyclerView;
    private TextView confirmView;
    /**
     * Index into titleList of the highlighted tag, or -1 for none. The adapter reads it while
     * binding to choose the border and the status icon.
     */
    private int currentChoosePosition;
    /**
     * Index of the tag the dialog opened with, or -1. Confirm compares against it so an unchanged
     * tag is not submitted again.
     */
    private int defaultChoosePosition;
    private OnChooseItemListener onChooseItemListener;
    private Context mContext;
    private String phoneNumber;

    /**
     * Same order as iconList, so position 0 is Spam with icon_spam, and so on. Arrays.asList makes
     * both lists fixed-size.
     */
    public static final List<String> titleList = Arrays.asList("Spam", "Insurance", "Finance", "Realtor", "Express", "Taxi");
    public static final List<Integer> iconList = Arrays.asList(R.mipmap.icon_spam, R.mipmap.icon_insurance, R.mipmap.icon_finance, R.mipmap.icon_realtor, R.mipmap.icon_express, R.mipmap.icon_taxi);

    /**
     * Metrics come from the application resources, so pixel sizes are fixed at construction. For
     * example, a density of 2.0 gives a 44 px corner radius and a 2.4 px border.
     */
    private final DisplayMetrics dm = CallerLiveApplication.get().getResources().getDisplayMetrics();
    private final float radius = 22 * dm.density;
    private final float borderWidth = 1.2f * dm.density;


    public ChooseTagDialog(Context context, String title, String defaultTag, String phoneNumber) {
        super(context);
        mContext = context;
        this.title = title;
        if (!TextUtils.isEmpty(defaultTag)) {
            // indexOf returns -1 for a tag not in titleList, so an unknown default behaves like no
            // default.
            this.currentChoosePosition = defaultChoosePosition = titleList.indexOf(defaultTag);
        } else {
            defaultChoosePosition = -1;
            currentChoosePosition = -1;
        }
        this.phoneNumber = phoneNumber;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choose_tag);
        titleView = findViewById(R.id.titleView);
        titleView.setText(title);
        recyclerView = findViewById(R.id.recyclerView);
        confirmView = findViewById(R.id.confirmView);

        findViewById(R.id.closeView).setOnClickListener(view -> dismiss());
        // Confirm starts disabled when nothing is selected and is enabled by the first grid tap.
        changeConfirmViewEnable(currentChoosePosition != -1);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-confirming the tag already stored needs no callback, event or upload.
                if (currentChoosePosition == defaultChoosePosition) {
                    dismiss();
                    return;
                }
                if (onChooseItemListener != null) {
                    onChooseItemListener.onItemChoose(currentChoosePosition, titleList.get(currentChoosePosition));
                }
                // Guards the titleList lookups used for the event and the upload.
                if(null != mContext && currentChoosePosition < titleList.size() && currentChoosePosition >= 0){
                    StatisticsUtil.EventMapBuilder eventMapBuilder = new StatisticsUtil.EventMapBuilder();
                    eventMapBuilder.append("type",titleList.get(currentChoosePosition));
                    StatisticsUtil.sendEvent(mContext,"tag_select", eventMapBuilder.build());

                    TagRequest tagRequest = TagRequest.createTagRequest(mContext, phoneNumber, titleList.get(currentChoosePosition));
                    // The upload result is only logged; the dialog dismisses right after without
                    // waiting for it.
                    RestApiProvider.uploadTag(tagRequest, new ISuccess() {
                        @Override
                        public void onSuccess(String response) {
                            Utils.e("success "+response);
                        }
                    }, new IFailure() {
                        @Override
                        public void onFailure() {
                            Utils.e("onFailure ");
                        }
                    }, new IError() {
                        @Override
                        public void onError(int code, String msg) {
                            Utils.e("onError "+code+"  msg  = "+msg);
                        }
                    });
                }
                dismiss();
            }
        });
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        BaseQuickAdapter<String, BaseViewHolder> adapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_choose_tag, titleList) {
            @Override
            protected void convert(BaseViewHolder helper, String item) {
                // Position comes from the holder rather than the item, so one index picks both
                // title and icon; titleList and iconList must stay the same length.
                int pos = helper.getAdapterPosition();
                helper.setText(R.id.titleView, titleList.get(pos));
                RequestBuilder<Drawable> requestBuilder = Glide.with(getContext()).load(iconList.get(pos));
                // The selected cell gets rounded corners plus a coloured border, and the others
                // get only rounded corners, both sized by radius and borderWidth.
                if (pos == currentChoosePosition) {
                    RequestOptions requestOptions=new RequestOptions();
                    requestOptions.transform(new RoundedBorderTransformation(radius, borderWidth, 0xFFF22337));
                    requestBuilder.apply(requestOptions);
                } else {
                    RequestOptions requestOptions=new RequestOptions();
                    requestOptions.transform(new RoundedCornersTransformation(radius, borderWidth));
                    requestBuilder.apply(requestOptions);
                }
                requestBuilder.into((ImageView) helper.getView(R.id.iconView));
                helper.setImageResource(R.id.statusView, pos == currentChoosePosition ? R.mipmap.icon_tag_select : R.mipmap.icon_tag_normal);
            }
        };
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Rebinds the previous cell first so its border and status icon clear, then the
                // new one. For example, moving from 0 to 2 redraws only cells 0 and 2.
                if (currentChoosePosition != -1) {
                    adapter.notifyItemChanged(currentChoosePosition);
                }
                currentChoosePosition = position;
                adapter.notifyItemChanged(currentChoosePosition);
                if (!confirmView.isEnabled()) {
                    changeConfirmViewEnable(true);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // Widens the window to match its parent, then insets a transparent 16 dp rounded
        // background by 26 dp on every side so margins remain around the content.
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        setCanceledOnTouchOutside(true);
        GradientDrawable colorDrawable = new GradientDrawable();
        colorDrawable.setColor(Color.TRANSPARENT);
        colorDrawable.setCornerRadius(ConvertUtils.dip2px(getContext(), 16));
        int pad = ConvertUtils.dip2px(getContext(), 26);
        InsetDrawable insetDrawable = new InsetDrawable(colorDrawable, pad, pad, pad, pad);
        getWindow().setBackgroundDrawable(insetDrawable);
    }

    /**
     * Swaps the background along with the enabled state, since the disabled look is a separate
     * drawable.
     */
    private void changeConfirmViewEnable(boolean enable) {
        confirmView.setEnabled(enable);
        confirmView.setBackgroundResource(enable ? R.drawable.selector_tag_confirm : R.drawable.tag_confirm_disable);
    }

    /**
     * Receives the chosen index and its titleList entry, only when the choice differs from the
     * default.
     */
    public interface OnChooseItemListener {
        void onItemChoose(int position, String title);
    }

    public void setOnChooseItemListener(OnChooseItemListener listener) {
        onChooseItemListener = listener;
    }
}
