/*
 * Puts a large bold black title at the left of a Toolbar as a custom child view. It also blanks
 * the toolbar's built-in title, so the text is not shown twice.
 */
package com.renrafen.callerlive.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrafen.net.util.DimenUtil;

public class ToolbarHelper {

    public static void addLeftTitle(Context context, CharSequence title, Toolbar toolbar) {
        TextView textView = new TextView(context);
        textView.setText(title);
        Typeface typeface = Typeface.create("sans-serif-black", Typeface.BOLD);
        textView.setTypeface(typeface);
        textView.setTextColor(Color.BLACK);
        // The int overload uses scaled sp units, so the size follows the user's font scale.
        textView.setTextSize(32);
        int padLeft = DimenUtil.pxFromDp(1);
        textView.setPadding(padLeft, 0, 0, 0);
        Toolbar.LayoutParams lp = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        toolbar.addView(textView, lp);
        // Setting an empty title rather than removing it hides the toolbar's own title text.
        toolbar.setTitle("");
    }
}
