/*
 * Hands out one shared factory that builds a fresh strategy on each request. It builds the tab
 * strategy when tab modules exist and otherwise a drawer strategy using drawerClass. drawerClass
 * starts as MenuFragment; registerDrawerType replaces it, which affects only strategies created
 * afterwards.
 */
package org.renbenex.medtracker.activity.container;

import org.renbenex.medtracker.activity.container.drawer.MTDrawerContainerStrategy;
import org.renbenex.medtracker.activity.container.tab.MTTabContainerStrategy;
import org.renbenex.medtracker.activity.fragment.MTDrawerFragment;
import org.renbenex.medtracker.activity.fragment.MenuFragment;

public class MTContainerStrategyFactory {

	private static MTContainerStrategyFactory instance = null;
	
	private static final Object mutex = new Object();
	
	protected Class<? extends MTDrawerFragment> drawerClass = MenuFragment.class;
	
	public MTContainerStrategyFactory()  {
	}
	public static MTContainerStrategyFactory getInstance() {
		// Creation happens under the lock so that concurrent first callers receive the same
		// instance.
		synchronized (mutex) {
			if (instance == null) {
				instance = new MTContainerStrategyFactory();
			}
        }
        return instance;
	}
	
	public MTBaseContainerStrategy getStrategy(boolean hasTabModules) {
		return hasTabModules ? new MTTabContainerStrategy() : new MTDrawerContainerStrategy(drawerClass);
	}
	
	public void registerDrawerType(Class<? extends MTDrawerFragment> clazz) {
		drawerClass = clazz;
	}
}
