/*
 * Parses the second response layout, in which tab modules, menu sections, reference modules and
 * widget sections each come from their own top-level array and are converted by the shared builder
 * utilities.
 */
package org.renbenex.medtracker.model.modules.builder;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.renbenex.medtracker.model.modules.MTModule;
import org.renbenex.medtracker.model.modules.MTModuleSection;
import org.renbenex.medtracker.model.modules.MTWidgetSection;
import org.renbenex.medtracker.model.modules.builder.util.ModuleBuilderUtil;
import org.renbenex.medtracker.model.modules.submodel.MTModuleAPIContainer;

public class ModuleBuilderV2 extends ModuleBuilder {
	protected static final String REF_MODULES_KEY = "ref_modules";
	protected static final String MENU_MODULE_SECTIONS_KEY = "menu_modules";
	protected static final String WIDGET_SECTIONS_KEY = "app_widgets";
	protected static final String TAB_MODULES_KEY = "tab_modules";

	public ModuleBuilderV2() {
	}

	@Override
	protected MTModuleAPIContainer buildModulesFromJSON(JSONObject jsonModel) {
		// optJSONArray returns null for a missing or non-array key, so an absent section reaches
		// the utilities as null rather than failing the parse.
		JSONArray tabModulesJSONArray = jsonModel.optJSONArray(TAB_MODULES_KEY);
		JSONArray menuModuleSectionsJSONArray = jsonModel.optJSONArray(MENU_MODULE_SECTIONS_KEY);
		JSONArray refModulesJSONArray = jsonModel.optJSONArray(REF_MODULES_KEY);
		JSONArray widgetSectionsJSONArray = jsonModel.optJSONArray(WIDGET_SECTIONS_KEY);

		List<MTModule> tabModules = ModuleBuilderUtil.getModuleListFromJSONArray(tabModulesJSONArray);
		List<MTModuleSection> menuModules = ModuleBuilderUtil.getModuleSectionListFromJSONArray(menuModuleSectionsJSONArray);
		// Reference modules are used as given, without flattening their submodules into the list.
		List<MTModule> refModules = ModuleBuilderUtil.getModuleListFromJSONArray(refModulesJSONArray);

		List<MTWidgetSection> appWidgets = ModuleBuilderUtil.getWidgetSectionListFromJSONArray(widgetSectionsJSONArray);

		// The container takes its arguments in the order tab, menu, reference, widgets.
		return new MTModuleAPIContainer(tabModules, menuModules, refModules, appWidgets);
	}
}
