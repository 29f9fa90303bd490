/*
 * An image tile with rounded corners that can show an applied badge and a dark overlay while
 * pressed. Each draw composites the image, badge and overlay in an offscreen layer. A round-rect
 * mask drawn last with DST_IN then trims the corners before the layer is merged back. setIsUsing
 * and touch events flip the two flags and invalidate, so the next onDraw shows them. onSizeChanged
 * keeps the mask the same size as the view.
 */
package com.renrafen.callerlive.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.renrafen.callerlive.callservice.Utils;
import com.renrafen.callerlive.lite.R;

public class StoreItemImageView extends AppCompatImageView {
    private Path path;
    private boolean mIsUsing;
    private boolean mIsPressing;

    private ShapeDrawable mRoundMaskDrawable;
    private Paint mTempPaint;
    /**
     * Corner radius in pixels, read from the roundRadius attribute and used for all four corners.
     */
    private int mRoundRadius;
    private Context context;


    public StoreItemImageView(Context context) {
        // With null attrs, init reads only defaults, so the radius falls back to 6dp.
        this(context, null);
    }

    public StoreItemImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StoreItemImageView);
        mRoundRadius = a.getDimensionPixelSize(R.styleable.StoreItemImageView_roundRadius, Utils.pxFromDp(6.0F, getResources().getDisplayMetrics()));
        // The TypedArray goes back to the system pool here and must not be read afterwards.
        a.recycle();
        dm = getResources().getDisplayMetrics();
        initPaint();
        initPath();
    }

    private void initPath() {
        path = new Path();
    }

    private void initPaint() {
        // Eight values give the x and y radius of each of the four corners; the null inset means a
        // solid round rectangle with no inner hole.
        mRoundMaskDrawable = new ShapeDrawable(new RoundRectShape(
                new float[]{mRoundRadius, mRoundRadius, mRoundRadius, mRoundRadius, mRoundRadius, mRoundRadius, mRoundRadius, mRoundRadius}, null,
                null));
        Paint drawablePaint = mRoundMaskDrawable.getPaint();
        // Under DST_IN only the mask's alpha counts, so an opaque color keeps the inside fully and
        // anti-aliasing softens the curved edge.
        drawablePaint.setColor(Color.BLACK);
        drawablePaint.setAntiAlias(true);
        // DST_IN keeps existing pixels only where the mask is opaque, so drawing this mask last
        // trims content to the rounded rectangle.
        drawablePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    public void setIsUsing(boolean using) {
        mIsUsing = using;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The mask's bounds must follow the view size, or the trimmed area would not match the
        // drawn image.
        mRoundMaskDrawable.setBounds(0, 0, w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The raw action is compared, so pointer events from a second finger match no case and
        // leave the pressed flag unchanged.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                mIsPressing = false;
                break;
            case MotionEvent.ACTION_DOWN:
                mIsPressing = true;
                break;
            case MotionEvent.ACTION_CANCEL:
                mIsPressing = false;
                break;
        }
        invalidate();
        // The flag is only visual; clicks and long clicks are still handled by the superclass.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Null bounds make the offscreen layer cover the whole canvas. The image, badge and
        // overlay are composited in it, trimmed by the round mask, then merged back by restore().
        canvas.saveLayer(null, null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
                | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        super.onDraw(canvas);

        if (mIsUsing) {
            // "applied" badge in the top-right corner
            int badgeSize = Utils.pxFromDp(20.0F, getResources().getDisplayMetrics());
            Drawable badge = getResources().getDrawable(R.mipmap.ic_applied);
            // With a width of 300px and a badge of 40px, the bounds are (260, 0, 300, 40), the
            // top-right corner.
            badge.setBounds(getWidth() - badgeSize, 0, getWidth(), badgeSize);
            badge.draw(canvas);
        }

        if (mIsPressing) {
            // Drawn after the image and the badge, so the overlay darkens both.
            canvas.drawColor(getResources().getColor(R.color.black_20));
        }
        // This must come after every other draw, or later content would escape the rounded trim.
        mRoundMaskDrawable.draw(canvas);
        // Pops the layer from saveLayer and composites the trimmed result onto the view's canvas.
        canvas.restore();
    }

    private DisplayMetrics dm;

    private Paint getTempPaint() {
        if (mTempPaint == null) {
            mTempPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }
        return mTempPaint;
    }
}
