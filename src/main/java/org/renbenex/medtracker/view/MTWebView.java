/*
 * Forwards vertical scroll changes from the WebView scroll hook to one optional callback as an
 * up-or-down flag. Horizontal-only moves are ignored.
 */
package org.renbenex.medtracker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that tells a listener in which direction its content is being scrolled.
 */
public class MTWebView extends WebView {

	public interface OnScrollChangedCallback {
		public void onScroll(boolean isScrollingUp);
	}

	/**
	 * Only one callback is kept: setting another replaces it, and null stops the reports.
	 */
	private OnScrollChangedCallback mOnScrollChangedCallback;

	public MTWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollChangedCallback(OnScrollChangedCallback callback) {
		mOnScrollChangedCallback = callback;
	}

	@Override
	protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
		super.onScrollChanged(left, top, oldLeft, oldTop);
		// A smaller top offset means the page moved back towards its top.
		if (mOnScrollChangedCallback != null && top != oldTop) {
			// Moving from top 200 to top 150 reports true. A change only in left keeps top equal
			// and is skipped by the check above.
			mOnScrollChangedCallback.onScroll(top < oldTop);
		}
	}
}
