/*
 * Extends the shared application start-up by running the parent's onCreate first and then
 * registering this app's menu fragment as the drawer type. The registration therefore happens
 * before any activity is created.
 */
package org.renbenex.iamexpecting;

import org.renbenex.iamexpecting.fragment.IAEMenuFragment;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.activity.container.MTContainerStrategyFactory;

/**
 * The app's Application class (manifest android:name): the framework start-up of MTApp, plus the
 * app's own drawer.
 */
public class IAEApplication extends MTApp {

	@Override
	public void onCreate() {
		super.onCreate();

		// The main container builds its drawer from the registered class.
		MTContainerStrategyFactory.getInstance().registerDrawerType(IAEMenuFragment.class);
	}
}
