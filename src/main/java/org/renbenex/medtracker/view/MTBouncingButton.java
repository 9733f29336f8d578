/*
 * Shows an image chosen by a subclass that bounces down by half its height and back up, forever,
 * while the view is attached. The image is added as a full-size child during construction.
 * Attaching and every layout pass try to start the animator, and detaching ends it. A static flag
 * shared by every instance, cleared by finishAnimating, stops all later starts.
 */
package org.renbenex.medtracker.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public abstract class MTBouncingButton extends RelativeLayout {

	ImageView bgImageView;

	private ObjectAnimator mAnimator;

	/**
	 * Static, so finishAnimating on one button stops new animations on every button from then on.
	 */
	private static boolean playAnimation = true;

	public MTBouncingButton(Context context) {
		super(context);

		init(context);
	}

	public MTBouncingButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}

	public MTBouncingButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init(context);
	}

	private void init(Context context) {
		bgImageView = new ImageView(context);
		// getImageResource is called during construction, before subclass fields are set, so it
		// must not rely on them.
		bgImageView.setImageResource(getImageResource());
		bgImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		bgImageView.setLayoutParams(params);
		addView(bgImageView);

		// Lets the image draw below the button's bounds while it is moved down.
		setClipChildren(false);
		setClipToPadding(false);
	}

	abstract public int getImageResource();

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startAnimating();
	}

	@Override
	protected void onDetachedFromWindow() {
		stopAnimating();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onLayout(boolean change, int l, int t, int r, int b) {
		super.onLayout(change, l, t, r, b);
		startAnimating();
	}

	public void finishAnimating() {
		playAnimation = false;
		stopAnimating();
	}

	private void stopAnimating() {
		if (mAnimator != null && mAnimator.isRunning()) {
			mAnimator.end();
		}
	}

	private void startAnimating() {
		if( playAnimation ) {
			// Animation time
	 		long duration = 1200;

			// Bounce down by half the image height and back up
			float origin = bgImageView.getY();
			float destination = (bgImageView.getHeight() / 2f) + origin;

			// Skipped before the first layout, while height and y are still 0. For an 80 px image
			// at y 0 it animates 0, 40, 0 over 1200 ms. The running check stops repeated layout
			// passes from stacking animators.
			if( (mAnimator == null || !mAnimator.isRunning()) && destination != 0 ) {
				mAnimator = ObjectAnimator.ofFloat(bgImageView, "y",
						new float[] { origin, destination, origin });

				mAnimator.setDuration(duration);
				mAnimator.setRepeatCount(ValueAnimator.INFINITE);
				mAnimator.start();
			}
		}
	}
}
