/*
 * Feeds a grid of theme cells from a list held by reference, marking the cell whose theme name
 * matches the preferred theme's name. updatePreferredTheme can change the preferred theme later
 * and redraws every cell.
 */
package org.renbenex.medtracker.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import org.renbenex.medtracker.model.theme.MTTheme;
import org.renbenex.medtracker.view.MTThemeItemView;

/**
 * Grid cells for the themes, in list order, with a border on the preferred theme.
 */
public class MTThemeSelectionGridViewAdapter extends BaseAdapter {
	private Context context;
	private List<MTTheme> themes;
	private MTTheme preferredTheme;

	public MTThemeSelectionGridViewAdapter(Context context, List<MTTheme> themes, MTTheme preferredTheme) {
		this.context = context;
		this.themes = themes;
		this.preferredTheme = preferredTheme;
	}

	@Override
	public int getCount() {
		return themes.size();
	}

	@Override
	public Object getItem(int position) {
		return themes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = new MTThemeItemView(context);

		MTTheme theme = themes.get(position);
		MTThemeItemView cell = (MTThemeItemView) convertView;
		cell.setTheme(theme);
		// Themes match by name, not by object, and a null preferred theme leaves every cell
		// unselected.
		if (preferredTheme != null && theme.getThemeName().equals(preferredTheme.getThemeName())) {
			cell.setSelectedBorder();
		} else {
			// A recycled cell may still carry an old border, so the unselected border is set
			// explicitly.
			cell.setUnselectedBorder();
		}
		return convertView;
	}

	/**
	 * Moves the border to the given theme.
	 */
	public void updatePreferredTheme(MTTheme theme) {
		preferredTheme = theme;
		notifyDataSetChanged();
	}
}
