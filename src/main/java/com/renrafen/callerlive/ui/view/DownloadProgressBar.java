/*
 * Custom View that draws a rounded track, a clipped fill, an outline and a centred label, all
 * derived from mState. Public calls either set fields and redraw at once, or run one ValueAnimator
 * through startAnim; each frame feeds mShownProgress or mCheckFraction and invalidates, and onDraw
 * maps the state to a fill fraction and a label. Every play and set method except setProgress and
 * updateCheck calls cancelAnim first, so at most one animator is live and mAnimator names it.
 */
package com.renrafen.callerlive.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

/**
 * Download button of a store item: a rounded bar that says "Download" (init), fills with the
 * download progress, says "Resume" when paused, "Apply" when done and "Using" (filled) when the
 * theme is checked. The play* methods animate into a state; the listener hears when the end and
 * pause animations are over (also when they are cut short), on a later pass of the main loop:
 * a rebind that cuts an animation short runs inside a RecyclerView layout, where the adapters'
 * notifyItemChanged in the listener is not allowed.
 */
public class DownloadProgressBar extends View {

    /**
     * Values returned by getState and switched on in onDraw; any other value draws as init.
     */
    public static final int STATE_INIT = 0;
    public static final int STATE_PROGRESS = 1;
    public static final int STATE_PAUSE = 2;
    public static final int STATE_DONE = 3;

    /**
     * COLOR_MAIN is used for the outline, the fill and the text on a light background; COLOR_TRACK
     * has the same RGB with a low alpha for the empty track.
     */
    private static final int COLOR_MAIN = 0xFFFF8F00;
    private static final int COLOR_TRACK = 0x33FF8F00;

    /**
     * Both callbacks are posted to MAIN, so they arrive after the end handler has returned.
     */
    public interface OnAnimStateChangeListener {
        void onAnimationEnded();

        void onPauseAnimEnd();
    }

    /**
     * No-op implementation, so a listener can override just one of the two callbacks.
     */
    public static class SimpleAnimCallback implements OnAnimStateChangeListener {
        @Override
        public void onAnimationEnded() {
        }

        @Override
        public void onPauseAnimEnd() {
        }
    }

    /** Read by the adapters to skip taps while an animation runs. */
    public boolean isAnimating;

    /**
     * mProgress is the reported target from 0 to 100; mShownProgress is what is drawn and trails
     * it while an animation runs.
     */
    private int mState = STATE_INIT;
    private int mProgress;
    private float mShownProgress;
    private boolean mChecked;
    /**
     * Fill of the done bar, from 0 to 1; it ends at 1 only when checked.
     */
    private float mCheckFraction;
    private ValueAnimator mAnimator;
    private OnAnimStateChangeListener mListener;
    /**
     * Static and bound to the main looper, so posts from every instance run on the UI thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final float mStroke;

    public DownloadProgressBar(Context context) {
        this(context, null);
    }

    public DownloadProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownloadProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // One dp in pixels, used as the outline width, e.g. 3 px at density 3.0.
        mStroke = getResources().getDisplayMetrics().density;
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnAnimStateChangeListener(OnAnimStateChangeListener listener) {
        mListener = listener;
    }

    public int getState() {
        return mState;
    }

    /** Records whether the bound theme is the checked one, without changing the state. */
    public void updateCheck(boolean checked) {
        mChecked = checked;
        // Jumps the fill straight to its end value; setChecked animates it instead.
        mCheckFraction = checked ? 1f : 0f;
        invalidate();
    }

    public void setCheckedWithoutAnim(boolean checked) {
        // Cancelling first lets a pending end action run before these assignments, so it cannot
        // undo them later.
        cancelAnim();
        mState = STATE_DONE;
        mProgress = 100;
        mShownProgress = 100;
        updateCheck(checked);
    }

    public void setChecked(boolean checked) {
        cancelAnim();
        mState = STATE_DONE;
        mChecked = checked;
        float from = mCheckFraction;
        // Animates from the current fraction, so reversing midway continues from where the fill
        // is; e.g. from 0.4 towards checked, an animated fraction of 0.5 gives 0.4 + 0.6 × 0.5 =
        // 0.7.
        startAnim(250, animation -> mCheckFraction = from + ((checked ? 1f : 0f) - from) * animation.getAnimatedFraction(), null);
    }

    public void showPause() {
        cancelAnim();
        // Shows the paused label with no fill and no animation; playToPause is the animated path.
        mState = STATE_PAUSE;
        invalidate();
    }

    public void setProgress(int progress) {
        // Sets the state without cancelling, so a running animation keeps its end action. Input is
        // clamped, e.g. 150 becomes 100 and -5 becomes 0.
        mState = STATE_PROGRESS;
        mProgress = Math.max(0, Math.min(100, progress));
        // A running manual animation reads mProgress and reaches it by itself.
        if (!isAnimating) {
            mShownProgress = mProgress;
            invalidate();
        }
    }

    public void playToInit() {
        cancelAnim();
        mState = STATE_INIT;
        mProgress = 0;
        mShownProgress = 0;
        invalidate();
    }

    /** Played on a tap before the download reports: the bar turns into a progress bar. */
    public void playManualProgressAnimation() {
        cancelAnim();
        mState = STATE_PROGRESS;
        // Grows the shown value from 0 towards mProgress, which is read on every frame; e.g. with
        // mProgress 40, an animated fraction of 0.5 shows 20, and if progress reports 60
        // meanwhile, the last frame shows 60.
        startAnim(300, animation -> mShownProgress = mProgress * animation.getAnimatedFraction(), null);
    }

    /** Fills the bar up, then shows the done state; notifyEnd: tell the listener at the end. */
    public void playToEndAnim(boolean notifyEnd) {
        cancelAnim();
        mState = STATE_PROGRESS;
        // Starts from the value on screen rather than from mProgress, so the fill never jumps
        // back; e.g. from 70, fraction 0.5 shows 85.
        float from = mShownProgress;
        startAnim(300, animation -> mShownProgress = from + (100 - from) * animation.getAnimatedFraction(), () -> {
            // Also runs when the animation is cancelled, so a cut-short fill still lands in the
            // done state unless the caller then overwrites it.
            mState = STATE_DONE;
            mProgress = 100;
            if (notifyEnd && mListener != null) {
                MAIN.post(mListener::onAnimationEnded);
            }
        });
    }

    /** Empties the bar, then shows the paused state and tells the listener. */
    public void playToPause() {
        cancelAnim();
        float from = mShownProgress;
        // Shrinks from the shown value to 0; e.g. from 60, fraction 0.25 shows 45. mState changes
        // only in the end action, so the bar visibly empties only if it was already in
        // STATE_PROGRESS.
        startAnim(200, animation -> mShownProgress = from * (1 - animation.getAnimatedFraction()), () -> {
            mState = STATE_PAUSE;
            if (mListener != null) {
                MAIN.post(mListener::onPauseAnimEnd);
            }
        });
    }

    private void startAnim(long duration, ValueAnimator.AnimatorUpdateListener update, Runnable end) {
        // Always runs from 0 to 1; each caller maps the animated fraction onto its own range in
        // the update lambda.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        // The field is updated before invalidate, so the frame drawn next sees the new value.
        animator.addUpdateListener(animation -> {
            update.onAnimationUpdate(animation);
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Only the animator that is still current clears the fields, so an older animator
                // ending late cannot mark a newer animation as finished.
                if (mAnimator == animation) {
                    mAnimator = null;
                    isAnimating = false;
                }
                if (end != null) {
                    end.run();
                }
                // Redraws after the end action, so the new state and label appear.
                invalidate();
            }
        });
        // Assigned before start, so the end listener can always find this animator current and
        // clear the fields.
        mAnimator = animator;
        isAnimating = true;
        animator.start();
    }

    /** Stops a running animation; its end action still runs (see onAnimationEnd). */
    private void cancelAnim() {
        ValueAnimator animator = mAnimator;
        mAnimator = null;
        isAnimating = false;
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Wraps to 72 × 28 dp unless the parent fixes a size or allows less; e.g. at density 2.0
        // the wanted size is 144 × 56 px.
        setMeasuredDimension(resolveSize((int) (72 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Inset by half the stroke, because the outline is centred on the rect edge and would
        // otherwise be clipped at the view bounds.
        float half = mStroke / 2;
        mRect.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        // A radius of half the height gives fully round ends.
        float radius = mRect.height() / 2;

        float fill;
        String label;
        switch (mState) {
            case STATE_PROGRESS:
                fill = mShownProgress / 100f;
                // The cast truncates, e.g. 42.7 shows as 42%.
                label = (int) mShownProgress + "%";
                break;
            case STATE_PAUSE:
                fill = 0;
                label = "Resume";
                break;
            case STATE_DONE:
                // In the done state the fill follows mCheckFraction, so an unchecked bar is empty
                // and labelled Apply.
                fill = mCheckFraction;
                label = mChecked ? "Using" : "Apply";
                break;
            default:
                fill = 0;
                label = "Download";
                break;
        }

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(COLOR_TRACK);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        if (fill > 0) {
            canvas.save();
            // Clipping a full-size rounded rect, rather than drawing a shorter one, keeps the left
            // end round and the leading edge straight at any fill.
            canvas.clipRect(mRect.left, mRect.top, mRect.left + mRect.width() * fill, mRect.bottom);
            mPaint.setColor(COLOR_MAIN);
            canvas.drawRoundRect(mRect, radius, radius, mPaint);
            canvas.restore();
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mStroke);
        mPaint.setColor(COLOR_MAIN);
        // Drawn last, so the outline stays on top of the fill.
        canvas.drawRoundRect(mRect, radius, radius, mPaint);

        mPaint.setStyle(Paint.Style.FILL);
        // Text size follows the bar: 45% of its height.
        mPaint.setTextSize(mRect.height() * 0.45f);
        // The text turns white once the fill passes the centre, where the text sits; e.g. at 60%
        // progress the label is white.
        mPaint.setColor(fill > 0.5f ? Color.WHITE : COLOR_MAIN);
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // Subtracting half of ascent plus descent centres the glyphs vertically; ascent is
        // negative, so the baseline moves down.
        canvas.drawText(label, mRect.centerX(), mRect.centerY() - (fm.ascent + fm.descent) / 2, mPaint);
    }
}
