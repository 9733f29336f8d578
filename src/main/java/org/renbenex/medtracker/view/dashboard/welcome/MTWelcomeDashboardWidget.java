/*
 * Dashboard widget that creates a new model each time it is attached to a window, wires the got-it
 * button to that model, and then lets the model push a view model back through renderViewModel.
 * Rendering on attach is not animated and only sets the visibility; rendering after a click is
 * animated and only collapses the widget when it is to be hidden.
 */
package org.renbenex.medtracker.view.dashboard.welcome;

import android.content.Context;
import android.view.View;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;

/**
 * MTWelcomeDashboardWidget is a view that is displayed on top of the Dashboard. 
 * It is shown or hidden, and collapses with an animation once dismissed.
 */
public class MTWelcomeDashboardWidget extends MTRelativeLayout implements MTWelcomeDashboardWidgetModel.MTWelcomeDashboardWidgetView
{
	protected MTWelcomeDashboardWidgetModel mModel;
	
	public MTWelcomeDashboardWidget(Context context) {
		super(context);
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.module_welcome_widet;
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		// The model must exist before init(), because the click listener reads mModel;
		// viewDidAttach comes last, so the button is wired before the first render.
		mModel = new MTWelcomeDashboardWidgetModel(this);
		init();
		mModel.viewDidAttach();		
	}
	
	protected void init()
	{
		findViewById(R.id.btn_got_it).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mModel.didClickGotIt();
			}
		});
	}
	
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
	
	@Override
	public void renderViewModel(MTWelcomeDashboardWidgetModel.MTWelcomeDashboardWidgetViewModel viewModel) {
		
		if (viewModel.getAnimated())
			setVisibility_Animated(viewModel.getIsVisible());
		else
			setVisibility_NotAnimated(viewModel.getIsVisible());
	}
	
	protected void setVisibility_NotAnimated(boolean isVisible)
	{
		setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * With animation, a visible request leaves the view as it is.
	 */
	protected void setVisibility_Animated(boolean isVisible)
	{
		if (!isVisible)
			MTViewUtil.collapse(this, null);
	}
}
