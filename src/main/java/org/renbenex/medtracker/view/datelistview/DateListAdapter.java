/*
 * Maps list positions to days counted from new Date(0), so position N is the Nth day after the
 * epoch, and forwards each position-based adapter call to a date-based abstract method. Each day's
 * pixel width is computed lazily and cached.
 */
package org.renbenex.medtracker.view.datelistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import it.sephiroth.android.library.widget.HListView;

import java.util.Date;

import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTViewUtil;

public abstract class DateListAdapter  extends BaseAdapter {

	/**
	 * Stays -1 until a width can be computed, so getViewWidth retries updateWidth on each call
	 * while it is negative.
	 */
	private int width_of_day = -1;

	protected HListView mDataView;

	public DateListAdapter(HListView dataView) {
		super();
		mDataView = dataView;
	}

	protected static int positionFromDate(Date date) {
		Date zeroEpoch = new Date(0);
		return (int) MTDateUtil.getDifferenceInDays(date,
				zeroEpoch);
	}

	protected static Date dateFromPosition(int position) {
		Date zeroEpoch = new Date(0);
		return MTDateUtil.getDaysAfter(zeroEpoch, position);
	}

	@Override
	public int getCount() {
		// Twice today's position, so the list runs about as far past today as today is from the
		// epoch; if today is day 20000, the count is 40000.
		return positionFromDate(new Date()) * 2 ;
	}

	@Override
	public Object getItem(int position) {
		return getItem(dateFromPosition(position));
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getView(dateFromPosition(position), convertView, parent);
	}

	public abstract Object getItem(Date date);

	public abstract long getItemId(Date date);

	public abstract View getView(Date date, View convertView,
			ViewGroup parent);

	public abstract int getNumberOfDatesInRange();

	public int getViewWidth() {
		if (width_of_day < 0) {
			updateWidth();
		}
		return width_of_day;
	}

	protected void updateWidth() {
		int view_width = MTViewUtil.width(mDataView);
		// Skipped while the view has no width yet or the range is 0, which also avoids dividing by
		// zero; integer division drops the remainder, e.g. 360 px over 7 days gives 51.
		if (view_width != 0) {
			int num_days = getNumberOfDatesInRange();
			if (num_days != 0)
				width_of_day = view_width / num_days;
		}
	}

	public int getOffsetForDate(Date date) {

		int position = positionFromDate(date) + 1;
		return position * getViewWidth();
	}


}
