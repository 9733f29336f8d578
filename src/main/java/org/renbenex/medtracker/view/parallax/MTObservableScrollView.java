/*
 * Passes each scroll change of a ScrollView to one MTScrollCallbacks object, reordering the
 * arguments so the vertical offset comes first.
 */
package org.renbenex.medtracker.view.parallax;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * ScrollView that reports every scroll change to its MTScrollCallbacks, vertical offset first.
 */
public class MTObservableScrollView extends ScrollView implements MTObservableScrollingView {

	/**
	 * The single receiver; it stays null until setCallbacks is called, and then changes are not
	 * reported.
	 */
	private MTScrollCallbacks mCallbacks;

	public MTObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mCallbacks != null) {
			// ScrollView supplies left before top; the callback takes vertical before horizontal,
			// hence the swap.
			mCallbacks.onScrollChanged(t, l, oldt, oldl);
		}
	}

	@Override
	public ViewGroup getViewGroup() {
		// The scroll view is itself the ViewGroup to hand out.
		return this;
	}

	@Override
	public void smoothScrollToTop() {
		// Scrolls smoothly to offset 0,0, which is the top and left edge.
		smoothScrollTo(0, 0);
	}

	@Override
	public void setCallbacks(MTScrollCallbacks scrollCallbacks) {
		mCallbacks = scrollCallbacks;
	}
}
