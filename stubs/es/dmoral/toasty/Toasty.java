// Stand-in for Toasty (es.dmoral.toasty), not served by any registry: only the members this app calls.
package es.dmoral.toasty;

import android.content.Context;
import android.widget.Toast;

/** A plain Toast with the message; icon and tint are not drawn. */
public class Toasty {

    public static Toast custom(Context context, CharSequence message, int iconRes, int tintColor,
                               int duration, boolean withIcon, boolean shouldTint) {
        return Toast.makeText(context, message, duration);
    }
}
