package org.renbenex.medtracker.view.datelistview;

import android.content.Context;
import android.util.AttributeSet;

import it.sephiroth.android.library.widget.AbsHListView;
import it.sephiroth.android.library.widget.AbsHListViewUtil;

import java.util.Calendar;
import java.util.Date;

import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.view.horizontallistview.widget.MTHlistView;

/**
 * A horizontal list where each position is one day counted from Date(0), with scroll callbacks
 * reported as dates.
 */
public class MTHorizontalDateListView extends MTHlistView {

	public static interface OnScrollListener {

		/**
		 * The view is not scrolling.
		 */
		public static int SCROLL_STATE_IDLE = 0;

		/**
		 * The user is scrolling using touch, and their finger is still on the
		 * screen
		 */
		public static int SCROLL_STATE_TOUCH_SCROLL = 1;

		/**
		 * The user had previously been scrolling using touch and had performed
		 * a fling. The animation is now coasting to a stop
		 */
		public static int SCROLL_STATE_FLING = 2;

		/**
		 * Callback method to be invoked when the scroll state changes.
		 * 
		 * @param view
		 *            The view whose scroll state is being reported
		 * @param scrollState
		 *            The current scroll state.
		 */
		public void onScrollStateChanged(AbsHListView view, int scrollState);

		/**
		 * Callback method to be invoked when the list has been scrolled.
		 * 
		 * @param view
		 * @param firstVisibleDate the visible date
		 * @param visibleItemCount
		 * @param scrolledPixelOffset the pixel offset scrolled
		 */
		public void onScroll(AbsHListView view, Date firstVisibleDate,
				int visibleItemCount, int scrolledPixelOffset);
	}

	/**
	 * This stays false until the first attach; scrollToDate calls made before then are kept in
	 * mTmpDateForScroll and replayed on attach.
	 */
	private boolean mAttachedToWindow = false;

	private Date mTmpDateForScroll = null;

	public MTHorizontalDateListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MTHorizontalDateListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MTHorizontalDateListView(Context context) {
		super(context);
	}


	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The default target is local midnight three days before today, unless scrollToDate ran
		// before attach, in which case that date is used.
		Calendar day = MTDateUtil.getLocalMidnight(new Date());
		day.add(Calendar.DATE, -3);
		Date dateToScroll = day.getTime();
		if (mTmpDateForScroll != null) {
			dateToScroll = mTmpDateForScroll;
		}
		scrollToDate(dateToScroll);
		// Also jump directly to the position
		setSelection(DateListAdapter.positionFromDate(dateToScroll));
		// This is set only after the scroll above, so that call stores dateToScroll again and a
		// later re-attach returns to the same date.
		mAttachedToWindow = true;
	}

	public void setAdapter(DateListAdapter adapter, Date beginDate) {
		super.setAdapter(adapter);
		// Both the selected position and the selection are set to beginDate's day position, so the
		// list opens there.
		setSelectedPositionInt(DateListAdapter.positionFromDate(beginDate));
		setSelection(DateListAdapter.positionFromDate(beginDate));
	}

	public void scrollToDate(Date date) {
		// Far-away dates are jumped to directly instead of smooth-scrolling
		if (MTDateUtil.getDifferenceInDays(new Date(), date) >= 10950) {
			// 10950 is 30 × 365 days; beyond that the list jumps without animating.
			setSelectedPositionInt(DateListAdapter.positionFromDate(date));
			setSelection(DateListAdapter.positionFromDate(date));
		} else {
			smoothScrollToPositionFromLeft(DateListAdapter.positionFromDate(date), 0);
		}

		// Before attach the date is only remembered, and onAttachedToWindow scrolls to it.
		if (!mAttachedToWindow)
			mTmpDateForScroll = date;
	}

	/**
	 * The wrapper calls l unconditionally, so l must not be null.
	 */
	public void setOnScrollListener(final OnScrollListener l) {
		super.setOnScrollListener(new AbsHListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsHListView view, int scrollState) {
				l.onScrollStateChanged(view, scrollState);
			}

			@Override
			public void onScroll(AbsHListView view,
					int firstVisibleItem,
					int visibleItemCount,
					int totalItemCount) {
				// firstVisibleItem is a day position, which maps straight back to its date.
				Date firstVisibleDate = DateListAdapter.dateFromPosition(firstVisibleItem);

				// Scale the scrolled offset by the day width
				int totalScrolledPixels = AbsHListViewUtil.computeScrolledPixelOffset(view);
				DateListAdapter adapter = (DateListAdapter)getAdapter();
				if (adapter != null) {
					// ratio = day width / 100, e.g. a 50 px day gives 0.5, so 200 px is reported
					// as 100. The int result is truncated. Until the width is known this is -0.01,
					// and with no adapter the offset passes through unscaled.
					float ratio = (adapter.getViewWidth()/100.0f);
					totalScrolledPixels *= ratio;
				}

				l.onScroll(view, firstVisibleDate, visibleItemCount, totalScrolledPixels);
			}
		});
	}

	@Override
	public void invokeOnItemScrollListener() {
		super.invokeOnItemScrollListener();
	}
}
