/*
 * A home list cell that shows the week's to-do item with a check icon whose state is stored per
 * week. setData picks the checked or unchecked icon from the saved flag and reads the header and
 * text from the pregnancy data's to-do JSON. On any failure it falls back to a can-not-load header
 * and an empty detail. A click toggles the icon and saves the new flag under the week from the
 * last setData call. setUp hides the arrow indicator and shows loading, and it has to run before
 * the other methods because they use the views it binds.
 */
package org.renbenex.iamexpecting.view.cells.home;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Calendar;

import org.json.JSONObject;
import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.data.IAEForumData;
import org.renbenex.iamexpecting.data.IAEPregnancyData;
import org.renbenex.iamexpecting.data.IAESymptomData;
import org.renbenex.iamexpecting.util.PreferenceUtil;
import org.renbenex.medtracker.util.MTValues;

public class IAEToDoView extends IAEHomeListCellView {
	private TextView headerView;
	private TextView detailView;

	private ImageView toDoIndicator;
	private ImageView toDoIconView;
	private ProgressBar progressBar;

	private long week;

	public IAEToDoView(Context context) {
		super(context);
	}

	@Override
	public void setData(long week, Calendar date, IAEPregnancyData pregnancyData,
			IAESymptomData symptomData, IAEForumData forumData) {
		this.week = week;

		String header = MTValues
				.getString(R.string.home_listview_can_not_load_data);
		String detail = "";

		// Any nonzero value shows the checked icon, although clicks only ever store 0 or 1.
		int checked = PreferenceUtil.getToDoItemChecked(week);

		if (checked == 0) {
			toDoIconView.setImageResource(R.drawable.icn_todo);
		} else {
			toDoIconView.setImageResource(R.drawable.icn_todo_check);
		}

		// The broad catch covers a null pregnancyData, a null to-do object and missing keys. If
		// "header" is read but "text" fails, the JSON header is kept with an empty detail.
		try {
			JSONObject toDoJSONObject = pregnancyData.getToDo();
			header = toDoJSONObject.getString("header");
			detail = toDoJSONObject.getString("text");
		} catch (Exception e) {
			e.printStackTrace();
		}

		headerView.setText(header);
		detailView.setText(detail);
		headerView.setVisibility(VISIBLE);
		detailView.setVisibility(VISIBLE);
		progressBar.setVisibility(INVISIBLE);
	}

	@Override
	public void setUp() {
		toDoIconView = (ImageView) findViewById(R.id.to_do_icon);
		headerView = (TextView) findViewById(R.id.to_do_header);
		detailView = (TextView) findViewById(R.id.to_do_detail);
		toDoIndicator = (ImageView) findViewById(R.id.to_do_arrow);
		progressBar = (ProgressBar) findViewById(R.id.self_progress_bar);
		toDoIndicator.setVisibility(INVISIBLE);

		showLoading();
	}

	@Override
	public void performClickAction() {
		// The checked state is read back from the shown drawable rather than a field. Matching
		// constant states tells whether the icon came from icn_todo, and any other image counts as
		// checked. Example: the unchecked icon plus a click shows icn_todo_check and stores 1 for
		// the week.
		Drawable currentImg = toDoIconView.getDrawable();

		if (currentImg.getConstantState().equals(
				getResources().getDrawable(R.drawable.icn_todo)
						.getConstantState())) {
			toDoIconView.setImageResource(R.drawable.icn_todo_check);
			PreferenceUtil.setToDoItemChecked(week, 1);
		} else {
			toDoIconView.setImageResource(R.drawable.icn_todo);
			PreferenceUtil.setToDoItemChecked(week, 0);
		}

	}

	@Override
	public void showLoading() {
		headerView.setVisibility(INVISIBLE);
		detailView.setVisibility(INVISIBLE);

		progressBar.setVisibility(VISIBLE);
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.listview_todo;
	}

}
