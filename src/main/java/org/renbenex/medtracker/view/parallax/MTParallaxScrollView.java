/*
 * Extends MTScrollLayout with two reactions to content scrolling. At layout time the background is
 * given its measured size, and on each scroll change it is translated up by a share of the offset
 * before the listener is told.
 */
package org.renbenex.medtracker.view.parallax;

import android.content.Context;
import android.util.AttributeSet;

import org.renbenex.medtracker.viewgroup.MTScrollLayout;

/**
 * Parallax host (background first, observable scroll view last): the background moves up by the
 * share of the content's scroll that MTScrollLayout works out, so it scrolls slower than the
 * content, and the listener gets the content's vertical scroll offset in pixels.
 */
public class MTParallaxScrollView extends MTScrollLayout {

	/**
	 * Public and optional: when null, scrolling still moves the background but reports nothing.
	 */
	public MTParallaxScrollViewListener listener;

	public MTParallaxScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The background keeps the taller size it was measured with in MTScrollLayout.
		if (mBackground != null) {
			// Lays the background out again at its current left and top, but with its own measured
			// width and height, replacing the bounds super.onLayout gave it.
			mBackground.layout(mBackground.getLeft(), mBackground.getTop(),
					mBackground.getLeft() + mBackground.getMeasuredWidth(),
					mBackground.getTop() + mBackground.getMeasuredHeight());
		}
	}

	@Override
	public void onScrollChanged(int vertical, int horizontal, int prevVertical, int prevHorizontal) {
		super.onScrollChanged(vertical, horizontal, prevVertical, prevHorizontal);
		// At the top the background rests in place (the ratio is not a number when nothing scrolls).
		if (mBackground != null) {
			// With mScrollDiff at 0.5, a content offset of 200 moves the background up 100 pixels.
			mBackground.setTranslationY(vertical > 0 ? -vertical * mScrollDiff : 0);
		}
		if (listener != null) {
			// Gets the raw content offset after the background has already been moved.
			listener.onParallaxScroll(vertical);
		}
	}
}
