/*
 * Handles touches on a TextView's clickable spans: a press selects the span under the finger, and
 * any press or release that hits a span is consumed here instead of reaching LinkMovementMethod.
 * Presses and releases off spans clear the selection and fall through to the default handling, as
 * do all other touch actions.
 */
package com.renrafen.callerlive.utils;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * MovementMethod that selects the touched clickable span.
 */
public class ProtocolLinkMovementMethod extends LinkMovementMethod {
    private static ProtocolLinkMovementMethod sInstance;

    /**
     * Lazily creates one shared instance for every TextView that uses it.
     */
    public static MovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new ProtocolLinkMovementMethod();
        }
        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts view coordinates to layout coordinates: a tap at x=50 with 10 left padding
            // and 20 horizontal scroll lands on layout x=60.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // A zero-length range returns the spans covering that character offset.
            ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);

            if (links.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    if (!(links[0] instanceof URLSpan)) {
                    }
                } else if (action == MotionEvent.ACTION_DOWN) {
                    // Highlights the full text of the pressed span.
                    Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
                }

                return true;
            } else {
                // Clears a highlight left by an earlier press before the default handling runs.
                Selection.removeSelection(buffer);
            }
        }

        return super.onTouchEvent(widget, buffer, event);
    }
}
