package com.renrafen.callerlive.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Interpolator;

import com.renrafen.callerlive.lite.R;
import com.renrafen.callerlive.utils.ActivityUtil;
import com.renrafen.lib.statistical.StatisticalManager;

/**
 * Bottom bar holding a tab layout and a separate DIY button. hide() and show() slide it out and
 * back, and mAnimState records which of those animations is running.
 */
public class MainBottomTabView extends ConstraintLayout {

    static final int ANIM_STATE_NONE = 0;
    static final int ANIM_STATE_HIDING = 1;
    static final int ANIM_STATE_SHOWING = 2;
    /**
     * Lets repeated hide() or show() calls return early while the matching animation is still in
     * progress.
     */
    int mAnimState = ANIM_STATE_NONE;
    static final int SHOW_HIDE_ANIM_DURATION = 200;
    private TabLayout tabLayout;

    static final Interpolator LINEAR_OUT_SLOW_IN_INTERPOLATOR = new LinearOutSlowInInterpolator();
    static final Interpolator FAST_OUT_LINEAR_IN_INTERPOLATOR = new FastOutLinearInInterpolator();

    public MainBottomTabView(Context context) {
        this(context, null);
    }

    public MainBottomTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainBottomTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.main_bottom_tab_layout, this, true);
        findViewById(R.id.ib_diy).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticalManager.getInstance().sendAllEvent(MainBottomTabView.this.getContext(),"pv_diy");
                ActivityUtil.goCameraVideoActivity(MainBottomTabView.this.getContext());
            }
        });
        tabLayout = findViewById(R.id.tab_layout);
        // Tab order is fixed: home is index 0 and mine is index 1.
        tabLayout.addTab(tabLayout.newTab().setCustomView(R.layout.layout_tab_item_home));
        tabLayout.addTab(tabLayout.newTab().setCustomView(R.layout.layout_tab_item_mine));
    }

    public TabLayout getTabLayout() {
        return tabLayout;
    }

    public void hide() {
        if (isOrWillBeHidden()) {
            return;
        }

        // The previous animation's listener may reset mAnimState when it is cancelled, so the new
        // state is assigned only after cancel().
        animate().cancel();
        if (shouldAnimateVisibilityChange()) {
            mAnimState = ANIM_STATE_HIDING;

            // Slides 200 px down while fading out over 200 ms. translationY stays at 200 after
            // hiding until show() brings it back to 0.
            animate().alpha(0f).translationY(200)
                    .setDuration(SHOW_HIDE_ANIM_DURATION)
                    .setInterpolator(FAST_OUT_LINEAR_IN_INTERPOLATOR)
                    .setListener(new AnimatorListenerAdapter() {
                        // Set when this hide is interrupted, for example by show(). The end
                        // callback then leaves visibility alone instead of switching to GONE.
                        private boolean mCancelled;

                        @Override
                        public void onAnimationStart(Animator animator) {
                            // Make sure that we are visible
                            MainBottomTabView.this.setVisibility(View.VISIBLE);
                            mCancelled = false;
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                            mCancelled = true;
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // Cleared on both normal end and cancel, so a later call is never
                            // blocked by a stale state.
                            mAnimState = ANIM_STATE_NONE;

                            if (!mCancelled) {
                                MainBottomTabView.this.setVisibility(View.GONE);
                            }
                        }
                    });
        } else {
            // If the view isn't laid out, or we're in the editor, don't run the animation
            setVisibility(View.GONE);
        }
    }

    public void show() {
        if (isOrWillBeShown()) {
            // We either are or will show, so no need to do anything
            return;
        }

        // Cancel any current animator, so we can set the new animator params
        animate().cancel();

        if (shouldAnimateVisibilityChange()) {
            mAnimState = ANIM_STATE_SHOWING;
            // Only a view that is not visible restarts from transparent. A view caught mid-hide
            // fades back in from its current alpha.
            if (getVisibility() != View.VISIBLE) {
                // If the view isn't visible currently, we'll fade it in from fully transparent
                setAlpha(0f);
            }

            animate().alpha(1f)
                    .translationY(0f)
                    .setDuration(SHOW_HIDE_ANIM_DURATION)
                    .setInterpolator(LINEAR_OUT_SLOW_IN_INTERPOLATOR)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            // Make sure that we are visible
                            MainBottomTabView.this.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            mAnimState = ANIM_STATE_NONE;
                        }
                    });
        } else {
            // If the view isn't laid out, or we're in the editor, don't run the animation
            setVisibility(View.VISIBLE);
            // An earlier hide, or an interrupted show, can leave alpha at 0.
            setAlpha(1f);
        }
    }

    /**
     * True when the view is visible and not hiding, or is not visible but a show animation is
     * running.
     */
    boolean isOrWillBeShown() {
        if (getVisibility() != View.VISIBLE) {
            // If the view isn't visible currently, we'll return whether the animation we may have
            // started will finish
            return mAnimState == ANIM_STATE_SHOWING;
        } else {
            // Otherwise if we're visible, we'll return true if we're not animating anyway
            return mAnimState != ANIM_STATE_HIDING;
        }
    }

    /**
     * True when the view is visible but a hide animation is running, or is not visible and no show
     * is running.
     */
    boolean isOrWillBeHidden() {
        if (getVisibility() == View.VISIBLE) {
            // If the view is currently visible, we'll return whether the animation we may have
            // started will finish
            return mAnimState == ANIM_STATE_HIDING;
        } else {
            // Otherwise if we're not visible, we'll return true if we're not animating anyway
            return mAnimState != ANIM_STATE_SHOWING;
        }
    }

    private boolean shouldAnimateVisibilityChange() {
        // Only animate if we've been laid out and are not in the layout editor
        return ViewCompat.isLaidOut(this) && !isInEditMode();
    }
}
