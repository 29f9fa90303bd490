/*
 * Shows EvaluationGuideDialog on a plain activity, chooses a star count and checks which activity
 * the confirm button starts. setUp sets the theme-set count to 2 before building and showing the
 * dialog. Each test calls rate, which sets the bar, confirms, and requires the dialog to close.
 * The five-star path also has to record the evaluation in CallerPreference.
 */
package com.renrafen.callerlive.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.net.Uri;
import android.widget.RatingBar;

import com.renrafen.callerlive.lite.R;
import com.renrafen.callerlive.utils.CallerPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J21: the rating prompt sends five stars to the store page and fewer to the feedback mail. */
@RunWith(RobolectricTestRunner.class)
public class RatingDialogTest {

    private Activity activity;
    private EvaluationGuideDialog dialog;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        CallerPreference.updateThemeSetTimes(activity, 2); // the third theme set is the one that asks
        dialog = new EvaluationGuideDialog(activity);
        dialog.show();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void fiveStarsOpenStorePage() {
        rate(5);
        Intent market = shadowOf(activity).getNextStartedActivity();
        // Five stars open the store page for this package's own name and mark the app as
        // evaluated.
        assertEquals(Uri.parse("market://details?id=" + activity.getPackageName()), market.getData());
        assertTrue(CallerPreference.isAppHasEvaluated(activity));
    }

    @Test
    public void fewerStarsComposeFeedbackMail() {
        // the host has a mail app
        IntentFilter mail = new IntentFilter(Intent.ACTION_SENDTO);
        // The mailto scheme and the DEFAULT category let an implicit SENDTO intent resolve to the
        // added compose activity. Without that, the host would have no mail app to resolve to.
        mail.addDataScheme("mailto");
        mail.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName app = new ComponentName("mail.app", "mail.app.Compose");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(app, mail);
        rate(3);
        Intent compose = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, compose.getAction());
        assertArrayEquals(new String[]{"support@mail.example"}, compose.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // RatingBar holds a float, so three stars show up in the mail text as "3.0".
        assertTrue(compose.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("3.0"));
    }

    private void rate(int stars) {
        ((RatingBar) dialog.findViewById(R.id.ratingBarView)).setRating(stars);
        dialog.findViewById(R.id.confirmView).performClick();
        assertTrue(!dialog.isShowing());
    }
}
