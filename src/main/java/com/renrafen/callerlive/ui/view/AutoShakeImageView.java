/*
 * Image view that can play a combined shake animation built from the shake_y and shake_z
 * resources. The autoShake flag comes from the autoShake XML attribute and defaults to false. When
 * the flag is set, the combined set starts each time the view attaches to a window, and detaching
 * always clears any running animation. Only the constructors that take attributes build the
 * animations, so a view created in code with just a Context never starts a shake.
 */
package com.renrafen.callerlive.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;

import com.renrafen.callerlive.lite.R;

public class AutoShakeImageView extends AppCompatImageView
{
    private Animation shakeYAnim;
    private Animation shakeZAnim;

    /**
     * Set from XML in init or at runtime by setAutoShake; read on each attach.
     */
    private boolean autoShake;
    AnimationSet animationSet;

    public AutoShakeImageView(Context context)
    {
        super(context);
    }

    public AutoShakeImageView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    public AutoShakeImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs){
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AutoShakeImageView);
        autoShake = typedArray.getBoolean(R.styleable.AutoShakeImageView_autoShake, false);
        typedArray.recycle();
        initAnimation(context);
    }

    private void initAnimation(Context context){

        // With false, each child animation keeps its own interpolator instead of sharing the
        // set's.
        animationSet = new AnimationSet(false);
        shakeYAnim = AnimationUtils.loadAnimation(
                context, R.anim.shake_y);
        shakeZAnim = AnimationUtils.loadAnimation(
                context, R.anim.shake_z);
        animationSet.addAnimation(shakeZAnim);
        animationSet.addAnimation(shakeYAnim);

    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // shakeYAnim is non-null only after init, so this test also tells whether the animations
        // were built.
        if(shakeYAnim != null && autoShake){
            startAnimation(animationSet);
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        clearAnimation();
    }

    public boolean isAutoShake()
    {
        return autoShake;
    }

    /**
     * At runtime, turning on starts only the shake_y animation, not the combined set used on
     * attach; turning off clears whatever animation is running.
     */
    public void setAutoShake(boolean autoShake)
    {
        this.autoShake = autoShake;
        if(shakeYAnim != null){
            if(autoShake){
                startAnimation(shakeYAnim);
            }else{
                clearAnimation();
            }
        }
    }
}
