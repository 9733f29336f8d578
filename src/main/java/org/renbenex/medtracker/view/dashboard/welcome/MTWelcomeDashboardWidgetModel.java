/*
 * Presenter for the welcome widget that reads the stored visibility from the
 * MTWelcomeWidgetManager singleton and hands it to its view as an immutable view model. On attach
 * the state is rendered without animation. On a got-it click the manager is notified first, so the
 * visibility read next is the stored false, and that state is rendered with animation.
 */
package org.renbenex.medtracker.view.dashboard.welcome;

import org.renbenex.medtracker.debug.MTDebug;

public class MTWelcomeDashboardWidgetModel 
{
	/**
	 * Set once by the constructor; every render goes to this view.
	 */
	protected final MTWelcomeDashboardWidgetView mView; 
	
	/**
	 * Non-default constructor enforces passing in the View.
	 * 
	 * @param view
	 */
	protected MTWelcomeDashboardWidgetModel(MTWelcomeDashboardWidgetView view) {
		mView = view;
	}
	
	public void viewDidAttach()
	{
		MTDebug.log("Attached");
		mView.renderViewModel(new MTWelcomeDashboardWidgetViewModel(MTWelcomeWidgetManager.getInstance().getIsWelcomeWidgetVisible(), false));
	}
	
	public void didClickGotIt()
	{
		MTDebug.log("Got It - Notified");
		MTWelcomeWidgetManager.getInstance().notifyWelcomeWidgetManager_GotItClicked();
		mView.renderViewModel(new MTWelcomeDashboardWidgetViewModel(MTWelcomeWidgetManager.getInstance().getIsWelcomeWidgetVisible(), true));
	}
	
	/**
	 * ViewModel for MTWelcomeDashboardWidget
	 *
	 */
	public class MTWelcomeDashboardWidgetViewModel
	{
		protected final boolean mVisible;
		protected final boolean mAnimated;
		
		public MTWelcomeDashboardWidgetViewModel(boolean visible, boolean animated)
		{
			mVisible = visible;
			mAnimated = animated;
		}
		
		public boolean getIsVisible()
		{
			return mVisible;
		}
		
		public boolean getAnimated()
		{
			return mAnimated;
		}
	}

	/**
	 * Interface class for MTWelcomeDashboardWidget
	 *
	 */
	public interface MTWelcomeDashboardWidgetView
	{
		void renderViewModel(MTWelcomeDashboardWidgetViewModel viewModel);
	}
}
