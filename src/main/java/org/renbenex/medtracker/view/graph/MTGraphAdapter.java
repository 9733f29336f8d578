package org.renbenex.medtracker.view.graph;

import android.database.DataSetObservable;
import android.database.DataSetObserver;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTViewUtil;

/**
 * This class supplies per-graph values by index and date, keeps its own observable for change
 * notices, and holds the day-range length that controls labelling.
 */
abstract public class MTGraphAdapter {

	private final DataSetObservable mDataSetObservable = new DataSetObservable();

	/**
	 * Shared by all instances; "M/d" formats, for example, the 15th of March as "3/15".
	 */
	private static final SimpleDateFormat mFormatter = MTViewUtil
			.getSimpleDateFormat("M/d");

	private int datesInRange;

	public MTGraphAdapter() {
		super();
	}

	public void registerDataSetObserver(DataSetObserver observer) {
		mDataSetObservable.registerObserver(observer);
	}

	public void unregisterDataSetObserver(DataSetObserver observer) {
		mDataSetObservable.unregisterObserver(observer);
	}

	public void notifyDataSetChanged() {
		mDataSetObservable.notifyChanged();
	}

	public String getLabelForDate(Date date) {
		return defaultLabelForDate(date, datesInRange);
	}

	public int getNumberOfDatesInRange() {
		return datesInRange;
	}

	/**
	 * Observers are notified because labels depend on the range length.
	 */
	public void setNumberOfDatesInRange(int days) {
		this.datesInRange = days;
		notifyDataSetChanged();
	}

	/**
	 * Ranges up to 7 days (including 0 or negative) label every day; 8–31 days label only the 1st
	 * and 15th; over 31 days label only the 1st. Every other day gets "". For example, with a
	 * range of 30, March 15 gives "3/15" and March 16 gives "".
	 */
	private static String defaultLabelForDate(Date date, int datesInRange) {
		Calendar mCalendar = Calendar.getInstance();
		mCalendar.setTime(date);
		String label;
		if (datesInRange > 7 && datesInRange <= 31) {
			int day_of_month = mCalendar.get(Calendar.DAY_OF_MONTH);
			if (day_of_month == 1 || day_of_month == 15)
				label = mFormatter.format(date);
			else
				label = "";
		} else if (datesInRange > 31) {
			int day_of_month = mCalendar.get(Calendar.DAY_OF_MONTH);
			if (day_of_month == 1)
				label = mFormatter.format(date);
			else
				label = "";
		} else {
			label = mFormatter.format(date);
		}

		return label;
	}

	/**
	 * Get how many graphs you wish to have on your graph
	 * 
	 * @return the number of graphs
	 */
	abstract public int getNumberofGraphs();

	/**
	 * Get the color you wish the graph to be drawn with
	 * 
	 * @param graphIndex
	 *            the index for requested graph
	 * @return the color for the graph
	 */
	abstract public int getColorOfGraph(int graphIndex);

	/**
	 * Get the type of graph you want the graphIndex to be
	 * 
	 * @param graphIndex
	 *            the index for requested graph
	 * @return the type of graph
	 */
	abstract public MTGraphView.MTGraphType getTypeOfGraph(int graphIndex);

	/**
	 * Get the value of the graph for the day of date
	 * 
	 * @param graphIndex
	 *            the index for requested graph
	 * @param date
	 * 			  date for which you want to value
	 * @return the value of the graph
	 */
	abstract public Float getValueForGraph(int graphIndex, Date date);

	/**
	 * Get the maximum value of the graph for the day of date
	 * 
	 * @param graphIndex
	 *            the index for requested graph
	 * @param date
	 * 			  date for which you want to value
	 * @return the max value of the graph
	 */
	abstract public Float getMaximumValueForGraph(int graphIndex, Date date);

	/**
	 * Gets if the graph should have a different minimum value than the valueForGraph at the given index
	 * @param graphIndex the index for requested graph
	 * @return if the graph has a custom minimum
	 */
	abstract public boolean graphHasAltMinimumValue(int graphIndex);
	
	/**
	 * Get the minimum value of the graph for the day of date
	 * 
	 * @param graphIndex
	 *            the index for requested graph
	 * @param date
	 * 			  date for which you want to value
	 * @return the min value of the graph
	 */
	abstract public Float getMinimumValueForGraph(int graphIndex, Date date);
	
	/**
	 * Get if the graph is on the left or right axis
	 * 
	 * @param graphIndex
	 *            the index for requested graph
	 * @return if graph is on left axis
	 */
	abstract public boolean isOnLeftAxis(int graphIndex);

	/**
	 * If should display a legend or not
	 * 
	 * @return if should display legend
	 */
	abstract public boolean graphShouldDisplayLegend();

	/**
	 * If the adapter has no data
	 * 
	 * @return if the adapter is empty
	 */
	abstract public boolean isEmpty();
	
	/**
	 * Gets the title label for the given graph index
	 * @param graphIndex the graph index to label
	 * @return the title label
	 */
	abstract public String getTitleForGraph(int graphIndex);

	protected int getTotalItemNumber(String fieldId, Date date) {
		// The query spans the local calendar day containing date, from 00:00:00.000 to
		// 23:59:59.999.
		Date startDay = MTDateUtil.getLocalMidnight(date).getTime();
		Calendar endDay = MTDateUtil.getLocalMidnight(startDay);
		// Adding a calendar day, rather than a fixed 24 hours, keeps the end at the next local
		// midnight on 23- or 25-hour days. The -1 ms keeps that midnight itself out of the range.
		endDay.add(Calendar.DATE, 1);
		endDay.add(Calendar.MILLISECOND, -1);
		/*
		 * call database to get all the query entries
		 */
		List<MTHealthData> allRecords = DBQuery.queryAll(
				fieldId, startDay, endDay.getTime());

		// queryAll must return a list, not null, for the count to work.
		return allRecords.size();
	}
}
