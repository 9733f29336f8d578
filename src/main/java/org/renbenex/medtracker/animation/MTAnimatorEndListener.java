/*
 * Redeclaring onAnimationEnd as abstract forces subclasses to implement it. The other callbacks
 * keep the adapter's empty bodies.
 */
package org.renbenex.medtracker.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Animator listener for callers that only act when the animation ends.
 */
public abstract class MTAnimatorEndListener extends AnimatorListenerAdapter {

	@Override
	public abstract void onAnimationEnd(Animator animation);
}
