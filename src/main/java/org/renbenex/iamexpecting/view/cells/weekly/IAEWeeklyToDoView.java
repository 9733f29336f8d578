/*
 * Weekly to-do cell that shows the week's to-do header and text from IAEPregnancyData, plus a
 * check icon whose state is stored per week through PreferenceUtil. setData records the week, sets
 * the icon from the stored flag and fills in the texts. performClickAction flips the icon and
 * writes the new flag for that same week, so setData must run before a tap.
 */
package org.renbenex.iamexpecting.view.cells.weekly;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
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

public class IAEWeeklyToDoView extends IAEWeeklyOverviewListCellView{

	private TextView headerView;
	private TextView detailView;
	private ProgressBar progressBar;
	private ImageView toDoIndicator;

	private ImageView toDoIconView;
	/**
	 * Week passed to the last setData call, and the key under which performClickAction stores the
	 * checked flag.
	 */
	private long week ;

	public IAEWeeklyToDoView(Context context) {
		super(context);
	}

	@Override
	public void setData(long week, Calendar date,
			IAEPregnancyData pregnancyData, IAESymptomData symptomData,
			IAEForumData forumData) {

		this.week = week;
		String header = MTValues.getString(R.string.home_listview_can_not_load_data);
		String detail = "";

		int checked = PreferenceUtil.getToDoItemChecked(week);
		// Only a stored 0 gives the unchecked icon. Any other value, for example 1, shows the
		// checked one.
		if(checked == 0){
			toDoIconView.setImageResource(R.drawable.icn_todo) ;
		}else{
			toDoIconView.setImageResource(R.drawable.icn_todo_check) ;
		}

		// The icon is already set at this point, so it reflects the stored flag even when the JSON
		// read below fails and the fallback text is shown.
		try {

			JSONObject toDoJSONObject = pregnancyData.getToDo();
			header = toDoJSONObject.getString("header");
			detail = toDoJSONObject.getString("text");

		}catch(Exception e){
			e.printStackTrace();
		}

		headerView.setText(header);
		detailView.setText(detail);

		headerView.setVisibility(View.VISIBLE);
		detailView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.INVISIBLE);
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.weekly_overview_todo;
	}

	@Override
	public void setUp() {
		toDoIconView = (ImageView)findViewById(R.id.to_do_icon);
		headerView = (TextView)findViewById(R.id.weekly_to_do_title);
		detailView = (TextView)findViewById(R.id.weekly_to_do_detail);

		toDoIndicator = (ImageView)findViewById(R.id.icnarrow);
		progressBar = (ProgressBar)findViewById(R.id.self_progress_bar);

		toDoIndicator.setVisibility(View.INVISIBLE);
        // Comes after every lookup, since showLoading uses the header, detail and spinner fields.
        showLoading();
	}

	@Override
	public void performClickAction() {

		Drawable currentImg = toDoIconView.getDrawable();

		// Toggle the checked state by comparing against the unchecked icon
		if(currentImg.getConstantState().equals(getResources().getDrawable(R.drawable.icn_todo).getConstantState())){
			toDoIconView.setImageResource(R.drawable.icn_todo_check) ;
			PreferenceUtil.setToDoItemChecked(week, 1);
		}else{
			toDoIconView.setImageResource(R.drawable.icn_todo) ;
			PreferenceUtil.setToDoItemChecked(week, 0);
		}
	}

	@Override
	public void showLoading() {
		headerView.setVisibility(View.INVISIBLE);
		detailView.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.VISIBLE);
	}
}
