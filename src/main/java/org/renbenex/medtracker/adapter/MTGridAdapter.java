/*
 * Lays a flat run of cells out as rows of square cells: the list view sees one item per row, and
 * each row is a LinearLayout whose children are swapped for cells built by the subclass.
 * Subclasses supply the cell count, the column count, a per-cell view builder given the child it
 * replaces, and a click handler that receives the flat cell index. Cell size comes from the screen
 * width in pixels, captured once at construction.
 */
package org.renbenex.medtracker.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.util.MTViewUtil;

public abstract class MTGridAdapter extends BaseAdapter {

	public abstract int getTotalCount();

	public abstract int getNumColumns();

	public abstract View getView(int position, View reusableView);

	public abstract void onItemClick(int postion);

	private LayoutInflater mInflater;
	private float width;

	/**
	 * Reads the inflater and display width from the application context, so the grid assumes it
	 * spans the full screen width.
	 */
	public MTGridAdapter() {
		mInflater = (LayoutInflater) MTApp.getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		DisplayMetrics dm = MTApp.getContext().getResources()
				.getDisplayMetrics();
		int screenWidth = dm.widthPixels;

		width = screenWidth;

	}

	@Override
	public int getCount() {
		int totalCount = getTotalCount();
		int numColumns = getNumColumns();

		// Rounds up so a partial last row still counts: 7 cells in 3 columns gives 7 / 3 = 2 with
		// remainder 1, so 3 rows. The column count must be above zero, since 0 makes the division
		// throw.
		int rowCount = totalCount / numColumns;
		if (totalCount % numColumns != 0)
			rowCount++;

		return rowCount;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0L;
	}

	@Override
	public View getView(final int row, View convertView, ViewGroup parent) {
		final int numColumns = getNumColumns();
		final int totalCount = getTotalCount();
		final int margin = MTViewUtil.getDensityDependentPixels(3);

		// Splits the screen width evenly and makes each cell as tall as it is wide: a 1080 px
		// screen with 3 columns gives 360 by 360 cells, plus a 3 dp margin on each side.
		final float item_width = width / numColumns;
		final int item_height = (int) item_width;

		// Anything other than a LinearLayout cannot hold a row, so a fresh row layout is inflated.
		if (convertView == null || !(convertView instanceof LinearLayout)) {
			convertView = mInflater.inflate(R.layout.listitem_grid_row,
					parent, false);

			// empty cells, inflated but not attached to the row
			for (int col_index = 0; col_index < numColumns; col_index++) {
				View view = mInflater.inflate(R.layout.griditem_empty, null);
				LinearLayout.LayoutParams params = new TableLayout.LayoutParams(
						(int) item_width, item_height);
				params.weight = 1f;
				params.setMargins(margin, margin, margin, margin);
				view.setLayoutParams(params);
			}
		}

		LinearLayout ll_row = (LinearLayout) convertView;

		for (int col_index = 0; col_index < numColumns; col_index++) {
			// Maps row and column back to the flat index: in row 2 with 3 columns, columns 0 to 2
			// cover cells 6, 7 and 8.
			final int index = row * numColumns + col_index;
			View original_view = ll_row.getChildAt(col_index);

			View view = original_view;
			// Positions past the cell count, such as 7 and 8 when there are 7 cells, get a freshly
			// inflated empty placeholder with no click handler.
			if (index < totalCount) {
				// The subclass gets the row's current child to reuse or replace; index is final so
				// the click listener reports this exact cell.
				view = getView(index, original_view);

				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onItemClick(index);
					}
				});
			} else {
				// empty cell
				view = mInflater.inflate(R.layout.griditem_empty, null);
			}

			// Size, equal weight and margins are reapplied to every cell, subclass views included,
			// so each stays square and evenly spaced.
			LinearLayout.LayoutParams params = new TableLayout.LayoutParams(
					(int) item_width, item_height);
			params.weight = 1f;
			params.setMargins(margin, margin, margin, margin);
			view.setLayoutParams(params);

			// Puts the new cell into the row in place of the old child at this column.
			MTViewUtil.replaceView(ll_row, original_view, view);
		}

		return ll_row;
	}
}
