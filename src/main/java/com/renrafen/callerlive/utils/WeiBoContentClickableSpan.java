/*
 * Styles linked text in an opaque blue-grey colour without underline; a click does nothing, since
 * onClick is empty.
 */
package com.renrafen.callerlive.utils;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class WeiBoContentClickableSpan extends ClickableSpan {

    private Context mContext;

    public WeiBoContentClickableSpan(Context context) {
        mContext = context;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(0xff507daf);
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
    }
}
