/*
 * Background layer of the call screen: a FrameLayout holding one PreviewBgView built from the
 * theme item. Every call-state, key and low-memory callback is left empty.
 */
package com.renrafen.callerlive.phone.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.renrafen.callerlive.bean.ThemeItem;
import com.renrafen.callerlive.phone.interfaces.IAmberPhoneView;

/**
 * 默认背景界面（也就是上面不可以操作的界面）
 */

public class AmberDefaultBackgroundPhoneView extends FrameLayout implements IAmberPhoneView {


    private PreviewBgView mBgView;

    public AmberDefaultBackgroundPhoneView(@NonNull Context context,ThemeItem item) {
        super(context);
        // The theme item is passed through unchanged; PreviewBgView decides what, if anything, to
        // render from it.
        mBgView = new PreviewBgView(context,item);
        addView(mBgView);
    }

    /**
     * The attribute constructors add no child, so the layout stays empty and mBgView stays null.
     */
    public AmberDefaultBackgroundPhoneView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AmberDefaultBackgroundPhoneView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }



    @Override
    public void onDialing() {

    }

    @Override
    public void onChatting() {

    }

    @Override
    public void onReject() {

    }

    @Override
    public void onHungUp() {

    }

    @Override
    public void onDispatchBackEvent() {

    }

    @Override
    public void onDispatchMenuEvent() {

    }

    @Override
    public void onLowMemory() {

    }

}
