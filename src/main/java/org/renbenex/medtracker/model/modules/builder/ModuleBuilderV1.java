package org.renbenex.medtracker.model.modules.builder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.renbenex.medtracker.model.modules.MTModule;
import org.renbenex.medtracker.model.modules.MTModuleSection;
import org.renbenex.medtracker.model.modules.MTWidgetSection;
import org.renbenex.medtracker.model.modules.builder.util.ModuleBuilderUtil;
import org.renbenex.medtracker.model.modules.builder.util.ModuleBuilderV1WidgetHelper;
import org.renbenex.medtracker.model.modules.submodel.MTModuleAPIContainer;

/**
 * Builds every list from the single "modules" array, plus the widget and content arrays.
 */
public class ModuleBuilderV1 extends ModuleBuilder {
	/**
	 * Hides the base constant with the same value.
	 */
	protected static final String MODULES_KEY = "modules";

	protected static final String DASHBOARD_WIDGETS_KEY = "dashboard_widgets";
	protected static final String ADHERENCE_CONTENT_KEY = "adherence_content";
	protected static final String STATIC_CONTENT_KEY = "static_content";

	protected ModuleBuilderV1WidgetHelper mWidgetHelper;

	public ModuleBuilderV1() {
		mWidgetHelper = new ModuleBuilderV1WidgetHelper();
	}

	@Override
	protected MTModuleAPIContainer buildModulesFromJSON(JSONObject jsonModel) {
		JSONArray allModulesJSONArray = jsonModel.optJSONArray(MODULES_KEY);
		JSONArray allWidgetsJSONArray = jsonModel.optJSONArray(DASHBOARD_WIDGETS_KEY);
		JSONArray adherenceContentJSONArray = jsonModel.optJSONArray(ADHERENCE_CONTENT_KEY); // for static content widgets.
		JSONArray staticContentJSONArray = jsonModel.optJSONArray(STATIC_CONTENT_KEY); // for static content widgets

		// Tab modules are always empty in this format.
		List<MTModule> tabModules = new ArrayList<>();
		// The same array is parsed twice, so the menu and reference lists hold separate MTModule
		// objects.
		List<MTModuleSection> menuModuleSections = getMenuModules(allModulesJSONArray);
		List<MTModule> refModules = getReferenceModules(allModulesJSONArray);
		List<MTWidgetSection> widgets = mWidgetHelper.getWidgetSections(allWidgetsJSONArray, adherenceContentJSONArray, staticContentJSONArray);

		return new MTModuleAPIContainer(tabModules, menuModuleSections, refModules, widgets);

	}

	/**
	 * Is simply a list of all modules that were returned by the v1 API
	 *
	 * @param allModules An array of JSONObjects each representing an MTModule.
	 * @return  all modules that were returned by the v1 API
	 */
	protected List<MTModule> getReferenceModules(JSONArray allModules) {
		List<MTModule> modules = ModuleBuilderUtil.getModuleListFromJSONArray(allModules);
		return getAllModulesFromHierarchy(modules);
	}

	/**
	 * Generates a flat list of the given modules and their direct submodules
	 */
	protected List<MTModule> getAllModulesFromHierarchy(List<MTModule> allModules) {
		// Flattens only one level, putting each parent before its direct submodules. For example,
		// A(a1, a2) and B become A, a1, a2, B. Deeper nesting is not included.
		List<MTModule> refModules = new ArrayList<>();

		for(MTModule module : allModules){
			refModules.add(module);
			refModules.addAll(module.getSubmodules());
		}

		return refModules;
	}

	/**
	 * Pulls menu modules from the "modules" array returned by the v1 API
	 *
	 * @return List of MTModuleSections derived from the v1 modules
	 */
	protected List<MTModuleSection> getMenuModules(JSONArray allModules) {
		List<MTModule> flatModulesList = ModuleBuilderUtil.getModuleListFromJSONArray(allModules);

		// if its a header module... stick it in a section
		if (flatModulesList.size() > 0 && flatModulesList.get(0).getIsHeaderModule()) {
			return buildModuleSectionsFromHeaderModules(flatModulesList);
		}

		//TODO what about coalesce single section? What if there's a header module and normal ones?
		return buildSingleSectionMenu(flatModulesList);
	}

	protected List<MTModuleSection> buildSingleSectionMenu(List<MTModule> modules){
		// Arrays.asList gives a fixed-size list holding one section with an empty title, so
		// sections cannot be added or removed later.
		return Arrays.asList(new MTModuleSection("", modules));
	}

	protected List<MTModuleSection> buildModuleSectionsFromHeaderModules(List<MTModule> modules){
		return ModuleBuilderUtil.getModuleSectionListFromModuleList(modules);
	}

}
