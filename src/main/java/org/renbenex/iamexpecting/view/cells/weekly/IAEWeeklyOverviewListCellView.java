/*
 * Abstract parent for the weekly overview cells that adds nothing to IAEHomeListCellView except
 * its two pass-through constructors.
 */
package org.renbenex.iamexpecting.view.cells.weekly;

import android.content.Context;
import android.util.AttributeSet;

import org.renbenex.iamexpecting.view.cells.home.IAEHomeListCellView;

public abstract class IAEWeeklyOverviewListCellView extends IAEHomeListCellView{

	public IAEWeeklyOverviewListCellView(Context context) {
		super(context);
	}

	public IAEWeeklyOverviewListCellView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
