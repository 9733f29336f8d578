/*
 * A home-list cell that shows the ask-baby-info layout and opens the baby birth info entry screen
 * when clicked. setData, showLoading and setUp are empty, so the cell displays only its static
 * layout.
 */
package org.renbenex.iamexpecting.view.cells.home;

import android.content.Context;

import java.util.Calendar;

import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.data.IAEForumData;
import org.renbenex.iamexpecting.data.IAEPregnancyData;
import org.renbenex.iamexpecting.data.IAESymptomData;
import org.renbenex.iamexpecting.navigation.IAENavigation;
import org.renbenex.medtracker.activity.MTDrawerActivity;

public class IAEAskBabyInfoView extends IAEHomeListCellView
{

	public IAEAskBabyInfoView(Context context) 
	{
		super(context);
	}
	
	@Override
	public int getLayoutResourceId() 
	{
		return R.layout.listview_ask_baby_info;
	}

	@Override
	public void setData(long weekOfPregnancy, Calendar date, IAEPregnancyData pregnancyData, IAESymptomData symptomData,
			IAEForumData forumData) 
	{
	}

	@Override
	public void showLoading() 
	{
	}

	@Override
	public void setUp() 
	{
	}

	@Override
	public void performClickAction()
	{
		// The cast requires the view's context to be an MTDrawerActivity; any other context makes
		// the click throw ClassCastException.
		IAENavigation.showBabyBirthInfoEntry((MTDrawerActivity)mContext);
	}

}
