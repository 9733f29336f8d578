/*
 * Base for parsers that turn a modules API response into a module container. The public entry
 * point checks the response envelope, unwraps its data object and hands that object to the
 * subclass's buildModulesFromJSON. A rejected or malformed envelope yields an empty container
 * instead of an exception.
 */
package org.renbenex.medtracker.model.modules.builder;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.model.modules.builder.util.ModuleBuilderUtil;
import org.renbenex.medtracker.model.modules.submodel.MTModuleAPIContainer;

public abstract class ModuleBuilder {

	/**
	 * Key names for the response's sections, available to subclass parsers.
	 */
	protected static final String MODULES_KEY = "modules";
	protected static final String MENU_MODULES = "menu_modules";
	protected static final String REF_MODULES = "ref_modules";
	protected static final String TAB_MODULES = "tab_modules";

	protected static final String APP_WIDGETS_KEY = "app_widgets";
	protected static final String WIDGETS_KEY = "dashboard_widgets";
	protected static final String STATIC_MODULE_KEY = "static_content";

	protected static final String ADHERENCE_CONTENT_KEY = "adherence_content";

	protected static final String HOME_SCREEN_KEY = "home_screen";

	protected static final String DATA_KEY = "data";

	// Section-scope keys
	protected static final String SECTION_WIDGET_TYPE = "type";
	protected static final String SECTION_ADHERENCE_CONTENT = "adherence_content";

	protected static final String SECTION_MODULES = "section_modules";
	protected static final String SECTION_WIDGETS = "section_widgets";

	protected static final String SECTION_TITLE = "section_title";
	protected static final String SECTION_WIDGET_SECTION_PARAMETER = "parameters";

	protected static final String SECTION_ADHERENCE_TYPE = "adherence";
	protected static final String SECTION_TYPE_STATIC = "static";

	public final MTModuleAPIContainer getModulesFromJSON(JSONObject rawJSON) {

		try {
			// A missing or non-numeric status_code reads as -1, so only an explicit 0 is parsed;
			// status 1, for example, falls straight through to the empty container.
			int statusCode = rawJSON.optInt("status_code", -1);

			if (statusCode == 0) {
				MTDebug.log("Status Code 0, continuing Parsing");
				// Throws JSONException when data is absent or not an object, and the catch below
				// handles it.
				JSONObject data = rawJSON.getJSONObject(DATA_KEY);

				return buildModulesFromJSON(data);
			}

		} catch (JSONException e) {
			MTDebug.notifyHandledException("getModulesFromJSON", e);
		}
		return ModuleBuilderUtil.generateEmptyContainer();
	}

	protected abstract MTModuleAPIContainer buildModulesFromJSON(JSONObject jsonModel);

}
