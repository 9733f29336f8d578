/*
 * Builds the navigation drawer's menu from the module sections that ModuleAPI provides for the
 * menu. Each section becomes an upper-cased header, the debug category is skipped, and each module
 * becomes a menu item whose click navigates to that module. DYNAMIC_MENU modules are expanded
 * through getDynamicMenuItem, which subclasses can override. In a master app the branding logo
 * also navigates home.
 */
package org.renbenex.medtracker.activity.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.model.modules.MTModule;
import org.renbenex.medtracker.model.modules.MTModuleSection;
import org.renbenex.medtracker.model.modules.ModuleAPI;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.view.MTListView;
import org.renbenex.medtracker.view.listview.MTBaseMenuItem;

public class MenuFragment extends MTDrawerFragment {

	private ImageView logoImg;

	public List<MTListView.MTMenuSectionItem> getSectionsFromModules(List<MTModuleSection> moduleSections,
					MenuFragment menuFragment) {

		List<MTListView.MTMenuSectionItem> sections = new ArrayList<MTListView.MTMenuSectionItem>();

		String sectionName;

		for (MTModuleSection moduleSection : moduleSections) {

			sectionName = moduleSection.getTitle();

			// Compared ignoring case against the localized debug category name; a matching section
			// is left out of the menu entirely.
			if (sectionName.equalsIgnoreCase(MTValues.getString(R.string.Android_Category_Debug))) {
				continue;
			}

			// A section whose module list is null is still added, as a header with no items.
			MTListView.MTMenuSectionItem currentSection = new MTListView.MTMenuSectionItem(sectionName.toUpperCase(), null, true);

			List<MTModule> moduleItems = moduleSection.getModules();

			if (moduleItems != null) {

				for (MTModule module : moduleItems) {

					// Matched by enum constant name. getDynamicMenuItem returns null here, so such
					// a module adds nothing unless a subclass supplies items. Example: section
					// "Tools" with module A and a dynamic module B yields header "TOOLS" holding
					// A's item and then B's items.
					if (module.getModuleType().name().equalsIgnoreCase("DYNAMIC_MENU")) {
						List<MTBaseMenuItem> menuItems = getDynamicMenuItem(module);
						if (menuItems != null) {
							for (MTBaseMenuItem item : menuItems) {
								currentSection.addMenuItem(item);
							}
						}
					} else {
						MTBaseMenuItem menuItem = getModuleMenuItem(module, true, menuFragment);
						currentSection.addMenuItem(menuItem);
					}

				}

			}

			sections.add(currentSection);

		}

		MTDebug.log("Sections: " + sections.size());

		return sections;

	}

	protected List<MTBaseMenuItem> getDynamicMenuItem(MTModule module) {
		return null;
	}

	/**
	 * Produces a flat list with one item per module in input order, with no section headers and no
	 * debug or dynamic-menu filtering.
	 */
	public static List<MTListView.MTMenuItem> getMenuItemsFromModules(List<MTModule> modules, MenuFragment menuFragment) {

		List<MTListView.MTMenuItem> menuItems = new ArrayList<MTListView.MTMenuItem>();

		for (MTModule module : modules) {
			menuItems.add(getModuleMenuItem(module, true, menuFragment));
		}

		return menuItems;
	}

	public static MTBaseMenuItem getModuleMenuItem(final MTModule module, boolean headersExist,
					final MenuFragment fragment) {

		View.OnClickListener moduleClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The activity is fetched from the fragment when the click happens, not when the
				// item is built.
				MTNavigation.navigateWithModule(fragment.getActivity(), module, false);
			}
		};

		// With headers, only the name is shown; without them, the item also gets the module's icon
		// URL and a flag set when the module has a parent ID. Both callers here pass true.
		return headersExist ? new MTBaseMenuItem(module.getName(), moduleClickListener) : (new MTBaseMenuItem(module
						.getName(), module.getParentID() != null, module.getMenuIconURL(), moduleClickListener));

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (MTValues.getIsMasterApp()) {

			logoImg = (ImageView) findViewById(R.id.iv_nav_branding_logo);

			logoImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MTNavigation.navigateHome(getActivity(), "Dashboard");
				}
			});
		}

		// Runs after the logo listener is set.
		didOpen();
	}

	public void updateListHeader() {

	}

	@Override
	public List<MTListView.MTMenuSectionItem> getMenuSections() {
		return getSectionsFromModules(ModuleAPI.getInstance().getMenuModules(), this);
	}

	@Override
	public View getListHeader() {
		return null;
	}

}
