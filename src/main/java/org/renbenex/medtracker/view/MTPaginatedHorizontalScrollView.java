/*
 * Scrolls horizontally between full-width pages and snaps to a page when a touch ends. Children
 * live in an inner horizontal LinearLayout that addView and the lookup and removal methods work
 * on, and onLayout stretches every child to this view's width so each page is one view wide. On
 * release a page is picked from the release position plus a multiple of the last movement, and
 * scrollToPage scrolls there and tells the listener. A page lying past the current content width
 * is kept in mNeedsScroll and scrolled to after a later layout.
 */
package org.renbenex.medtracker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class MTPaginatedHorizontalScrollView extends HorizontalScrollView {
	public interface MTPaginatedHorizontalScrollViewListener {
		public void didScrollToPage(int pageIndex);
	}

	private MTPaginatedHorizontalScrollViewListener mListener;
	private LinearLayout mContentLayout;

	/**
	 * Scroll position at the last down or move event, and the page chosen by the previous release.
	 */
	int oldX;
	int oldActiveItem;

	int mWidth = 0;
	
	/**
	 * Page waiting for a layout wide enough to reach it; -1 means none.
	 */
	private int mNeedsScroll = -1;

	public MTPaginatedHorizontalScrollView(final Context context) {
		super(context);
		init(context);
	}

	public MTPaginatedHorizontalScrollView(final Context context,
			final AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}

	public void setListener(final MTPaginatedHorizontalScrollViewListener listener) {
		mListener = listener;
	}

	private void notifyListener(final int page_index) {

		if (mListener != null)
			mListener.didScrollToPage(page_index);
	}

	private void init(final Context context) {
		mContentLayout = new LinearLayout(context);
		mContentLayout.setOrientation(LinearLayout.HORIZONTAL);
		// super.addView is needed because addView is overridden to add into the inner layout
		// instead.
		super.addView(mContentLayout);

		this.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(final View v, final MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN
				        || event.getAction() == MotionEvent.ACTION_MOVE) {
					// Updated on down and every move, so at release oldX is the position from the last
					// down or move event, and the difference gives the final swipe step.
					oldX = getScrollX();

				}

				// Returning true for up and cancel keeps HorizontalScrollView from handling them
				// itself, so its own fling does not compete with the snap.
				boolean handled = false;
				if (event.getAction() == MotionEvent.ACTION_UP
				        || event.getAction() == MotionEvent.ACTION_CANCEL) {

					final int scrollX = getScrollX();

					final double diff = scrollX - oldX;
					final double scroll_multiplier = 5;
					// The last step is weighted five times to give swipes momentum. With mWidth
					// 1000, oldX 300, scrollX 500 and oldActiveItem 0: diff is 200, giving (500 +
					// 1000 + 500) / 1000 = page 2.
					int activeItem = (int) ((scrollX + scroll_multiplier * diff + mWidth / 2) / mWidth);
					// A result more than one page from the previous page is replaced by a snap
					// that rounds at two thirds of a page; in the example, (500 + 666.7) / 1000
					// gives page 1.
					if (Math.abs(activeItem - oldActiveItem) > 1) {
						activeItem = (int) ((scrollX + mWidth / 1.5) / mWidth);
					}
					scrollToPage(activeItem, true);

					oldActiveItem = activeItem;

					handled = true;
				}
				return handled;
			}
		});

	}

	public void scrollToPage(final int page_index, final boolean animated) {

		final int itemWidth = getMeasuredWidth();
		final int x = page_index * itemWidth;

		final View layout = getChildAt(0);
		final int total_width = layout.getMeasuredWidth();

		// When the page lies beyond the content width the scroll is deferred and a layout
		// requested; the listener is still told the page now, and told again when onLayout
		// performs the deferred scroll.
		if (x > total_width) {
			mNeedsScroll = page_index;
			this.requestLayout();
		} else {
			if (animated)
				smoothScrollTo(x, 0);
			else
				scrollTo(x, 0);
		}

		notifyListener(page_index);
	}

	@Override
	public void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {

		super.onLayout(changed, l, t, r, b);

		mWidth = getMeasuredWidth();

		final ViewGroup layout = (ViewGroup) getChildAt(0);
		for (int i = 0; i < layout.getChildCount(); i++) {
			final View child = layout.getChildAt(i);
			final int childWidth = child.getMeasuredWidth();

			// Changing layout params inside onLayout causes a further layout pass, after which the
			// widths match and nothing more changes.
			if (childWidth != mWidth) {
				ViewGroup.LayoutParams params = child.getLayoutParams();
				params.width = mWidth;

				child.setLayoutParams(params);
				child.requestLayout();
			}
		}
		
		if(mNeedsScroll >= 0) {
			// Retries the deferred page only once the content reaches it, then clears the marker
			// so the retry runs once.
			if(mNeedsScroll * mWidth <= layout.getMeasuredWidth()) {
				scrollToPage(mNeedsScroll, true);
				mNeedsScroll = -1;
			}
		}
	}

	@Override
	public void addView(final View child) {
		mContentLayout.addView(child);
	}

	public void removeScrollViewChildAt(final int index) {
		mContentLayout.removeViewAt(index);
	}

	public View getScrollViewChildAt(final int index) {
		return mContentLayout.getChildAt(index);
	}

	public int getScrollViewChildCount() {
		// The null check covers calls made before init has created the inner layout.
		return mContentLayout == null ? 0 : mContentLayout.getChildCount();
	}

	public void removeAllScrollViewChildren() {
		mContentLayout.removeAllViews();
	}

	@Override
	public void removeAllViews() {
		mContentLayout.removeAllViews();
	}
}
