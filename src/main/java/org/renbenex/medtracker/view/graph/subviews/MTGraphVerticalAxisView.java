package org.renbenex.medtracker.view.graph.subviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.viewgroup.MTLinearLayout;

/**
 * View that has the left vertical axis (labels).
 */
public class MTGraphVerticalAxisView extends MTLinearLayout {
	/** The labels on the five horizontal gridlines. */
	private TextView mVerticalAxisLabel1, mVerticalAxisLabel2, mVerticalAxisLabel3, mVerticalAxisLabel4,  mVerticalAxisLabel5;
	/** Format for whole numbers. */
	private DecimalFormat mFormatter = MTViewUtil.getDecimalFormatter("#");
	/** Format for floating point decimals. */
	private DecimalFormat mDecimalFormatter = MTViewUtil.getDecimalFormatter("#.#"); 

	/**
	 * Initialize the view, loading it from XML.
	 * @param context Context.
	 */
	public MTGraphVerticalAxisView(Context context) {
		super(context);
		
		init(context);
	}
	
	/**
	 * Initialize the view, loading it from XML.
	 * @param context Context.
	 * @param attrs Defined attributes.
	 */
	public MTGraphVerticalAxisView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init(context);
	}
	
	/**
	 * Load all of the parts from the layout.
	 * @param context Context.
	 */
	private void init(Context context) {
		setOrientation(LinearLayout.VERTICAL);
		
		mVerticalAxisLabel1 = (TextView)findViewById(R.id.graph_vertical_axis_num1);
		mVerticalAxisLabel2 = (TextView)findViewById(R.id.graph_vertical_axis_num2);
		mVerticalAxisLabel3 = (TextView)findViewById(R.id.graph_vertical_axis_num3);
		mVerticalAxisLabel4 = (TextView)findViewById(R.id.graph_vertical_axis_num4);
		mVerticalAxisLabel5 = (TextView)findViewById(R.id.graph_vertical_axis_num5);
	}
	
	/* Returns the R.id of the class.
	 * @see org.renbenex.medtracker.viewgroup.MTLinearLayout#getLayoutResourceId()
	 */
	@Override
	public int getLayoutResourceId() {
		return R.layout.merge_graph_vertical_axis;
	}
	
	/**
	 * Set the color of the individual numbers.
	 * @param color The new color.
	 */
	public void setColor(int color) {
		mVerticalAxisLabel1.setTextColor(color);
		mVerticalAxisLabel2.setTextColor(color);
		mVerticalAxisLabel3.setTextColor(color);
		mVerticalAxisLabel4.setTextColor(color);
		mVerticalAxisLabel5.setTextColor(color);
	}
	
	/**
	 * Updates the UI with the new minimum and maximum values.
	 * @param minY Data's minimum.
	 * @param maxY Data's maximum.
	 */
	public void updateVerticalAxisValues(float minY, float maxY) {
		// Five labels are set, at minY plus 0 to 4 fifths of the range, so maxY itself is never
		// shown. For minY 0 and maxY 50 the labels read 0, 10, 20, 30 and 40. Equal bounds give
		// five identical labels.
		float difference = maxY - minY;
		float increment = (difference) / 5f;
		mVerticalAxisLabel1.setText(format(minY, difference));
		mVerticalAxisLabel2.setText(format(minY + 1 * increment, difference));
		mVerticalAxisLabel3.setText(format(minY + 2 * increment, difference));
		mVerticalAxisLabel4.setText(format(minY + 3 * increment, difference));
		mVerticalAxisLabel5.setText(format(minY + 4 * increment, difference));
	}
	
	/**
	 * Format a number with k for thousands.
	 * @param number Number to format.
	 * @param totalDifference Difference between min and max.
	 * @return Formatted number.
	 */
	private String format(float number, float totalDifference) {
		String unit = "";
		// Only values of 1000 or more are scaled. 2500 becomes 2.5 before formatting and gets a
		// "K" suffix. Negative values never get the suffix.
		if (number >= 1000f) {
			number = number / 1000f;
			totalDifference = totalDifference / 1000f;
			unit = "K";
		}
		// One decimal is used only when the whole range, in the same unit as the number, is 10 or less. Wider ranges show whole
		// numbers, so every label on an axis uses the same pattern.
		return (totalDifference <= 10f ? mDecimalFormatter.format(number) : mFormatter.format(number)) + unit;
	}
}
