/*
 * Static helpers for view animations. One is a horizontal bounce driven by an ObjectAnimator on
 * the view's x property. The others are paired fade-and-shrink and fade-and-grow AnimationSets for
 * items leaving or entering. The AnimationSet factories return unstarted animations for the caller
 * to attach to a view, while bounceAnimate starts its animator itself.
 */
package org.renbenex.medtracker.view.animation;

import android.animation.ObjectAnimator;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

public class MTAnimator {

    ///////////////////////
    // Bounce Animations //
    ///////////////////////

    public static void bounceAnimate(View view){
        // Defaults the bounce to 500 ms.
        bounceAnimate(view, 500);
    }

    public static void bounceAnimate(View view, int duration){

        float dest;

        Paint p = new Paint();

        // For a TextView the offset is the full measured width of its text in a default Paint, not
        // half of it. For any other view it is half the view's width, using integer division.
        float center = view instanceof TextView ? p.measureText(((TextView) view).getText().toString()) : view.getWidth() / 2;

        // The keyframes go from the left edge to dest and then to dest + center, which equals
        // getLeft() again. Example: a plain view 200 px wide at left 50 gives center 100, so x
        // runs 50 → -50 → 50.
        dest = 0 + view.getLeft() - (center);

        ObjectAnimator mAnimator = getAnimatorForView(view);

        // Creates and starts a new animator when the lookup yields none or one that is not
        // running.
        if(mAnimator == null || !mAnimator.isRunning()){
            mAnimator = ObjectAnimator.ofFloat(view, "x", view.getLeft(), dest, dest + center);
            mAnimator.setDuration(duration);
            mAnimator.start();
        }
    }

    private static void animate(float... locations){
        ObjectAnimator.ofFloat(null, "blah", locations);
    }

    private static ObjectAnimator getAnimatorForView(View v){
        return null;
    }

    /**
     * Shrinks to 90% about the view's centre while fading to transparent. The true flag makes the
     * set share one decelerate interpolator, and fillAfter keeps the view shrunk and invisible
     * after it ends.
     */
    public static Animation createItemDisappearAnimation(long duration) {
        AnimationSet s = new AnimationSet(true);
        ScaleAnimation scale = new ScaleAnimation(
                1.0f, 0.9f, 1.0f, 0.9f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
        s.addAnimation(scale);
        s.addAnimation(alpha);
        s.setInterpolator(new DecelerateInterpolator());
        s.setDuration(duration);
        s.setFillAfter(true);
        return s;
    }

    /**
     * Mirror of the disappear animation: grows from 90% to full size about the centre while fading
     * in, and fillAfter holds the fully visible end state.
     */
    public static Animation createItemAppearAnimation(long duration) {
        AnimationSet s = new AnimationSet(true);
        ScaleAnimation scale = new ScaleAnimation(
                0.9f, 1.0f, 0.9f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
        s.addAnimation(scale);
        s.addAnimation(alpha);
        s.setInterpolator(new DecelerateInterpolator());
        s.setDuration(duration);
        s.setFillAfter(true);
        return s;
    }
}
