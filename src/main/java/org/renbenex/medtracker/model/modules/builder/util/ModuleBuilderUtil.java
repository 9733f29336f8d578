/*
 * Turns JSON arrays and objects from the modules endpoint into module, module section, widget
 * section and widget models, and can also build an empty container. Each array reader walks the
 * array by index and builds every element with the matching single-object builder. When an element
 * throws JSONException it is reported through MTDebug and skipped, so the remaining elements still
 * load. Module sections can also be built from an existing module list by promoting its header
 * menu modules.
 */
package org.renbenex.medtracker.model.modules.builder.util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.model.modules.MTModule;
import org.renbenex.medtracker.model.modules.MTModuleSection;
import org.renbenex.medtracker.model.modules.MTWidget;
import org.renbenex.medtracker.model.modules.MTWidgetSection;
import org.renbenex.medtracker.model.modules.submodel.MTModuleAPIContainer;

/**
 * Utility class useful to any builder that generates modules and module sections
 */
public class ModuleBuilderUtil {
	
	// the following constants describe server side widget sections
	protected static final String WIDGET_TYPE_KEY = "type";
	protected static final String WIDGET_SECTION_MODULES_KEY = "section_modules";
	protected static final String WIDGET_SECTION_TITLE_KEY = "section_title";
	protected static final String WIDGET_SECTION_ORIENTATION_KEY = "section_orientation";
	protected static final String WIDGET_SECTION_WIDGETS_KEY = "section_widgets";
	protected static final String WIDGET_PARAMS_KEY = "parameters";
	
	/**
	 * Each call builds four new empty lists, so callers never share mutable lists between
	 * containers.
	 */
	public static MTModuleAPIContainer generateEmptyContainer() {
		return new MTModuleAPIContainer(new ArrayList<MTModule>(), 
				new ArrayList<MTModuleSection>(), new ArrayList<MTModule>(),
				new ArrayList<MTWidgetSection>());
	}

	/**
	 * A null array gives an empty list, never null. An element that fails getJSONObject or the
	 * MTModule constructor is logged and dropped, so an array of three whose index 1 is a plain
	 * string yields two modules.
	 */
	public static List<MTModule> getModuleListFromJSONArray(JSONArray jsonModulesArray){
		List<MTModule> modules;

		if (jsonModulesArray == null){
			modules = new ArrayList<MTModule>();
		}
		else {
			modules = new ArrayList<MTModule>();
			for (int i=0; i<jsonModulesArray.length(); i++){
				try {
					JSONObject jsonModule = jsonModulesArray.getJSONObject(i);
					MTModule module = new MTModule(jsonModule);
					modules.add(module);
				} catch (JSONException e) {
					MTDebug.notifyHandledException("Accessing Module at Index: " + i, e);
				}
			}
		}
		return modules;
	}
	
	/**
	 * Retrieves the module sections given a JSON representation of an array of section
	 * objects.
	 */
	public static List<MTModuleSection> getModuleSectionListFromJSONArray(JSONArray jsonSectionsArray) {
		List<MTModuleSection> sections = new ArrayList<MTModuleSection>();
		// jsonSectionsArray must be non-null, because length() is called on it without a check.
		for (int i=0; i<jsonSectionsArray.length(); i++) {
			try {
				JSONObject jsonSection = jsonSectionsArray.getJSONObject(i);
				// getMTModuleSectionFromJson can return null, and that null is added as it is, so
				// the list can hold null entries.
				MTModuleSection section = getMTModuleSectionFromJson(jsonSection);
				sections.add(section);
			} catch (JSONException e) {
				MTDebug.notifyHandledException("Accessing Module at Index: "+i, e);
			}
		}
		return sections;
	}
	
	/**
	 * getString and getJSONArray throw when a key is missing or has the wrong type. If the title
	 * lookup throws, the modules lookup is skipped too, so {"section_modules":[...]} with no title
	 * returns null, just as {"section_title":"A"} does.
	 */
	public static MTModuleSection getMTModuleSectionFromJson(JSONObject jsonSection) {
		
		// First retrieve the attributes for this module section
		String title = "";
		JSONArray jsonModulesArray = null;
		try {
			title = jsonSection.getString("section_title");
			jsonModulesArray = jsonSection.getJSONArray("section_modules");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Then process and construct this module section
		return jsonModulesArray==null ? null : new MTModuleSection(title,
				ModuleBuilderUtil.getModuleListFromJSONArray(jsonModulesArray));
	}
	
	
	/**
	 * Builds a list of MTModuleSections from the provided List of MTModules.
	 * Only header modules that are menu modules will be included for each section.
	 */
	public static List<MTModuleSection> getModuleSectionListFromModuleList(List<MTModule> modules) {
		List<MTModuleSection> sections = new ArrayList<MTModuleSection>();
		// modules must be non-null. Only modules flagged as both header and menu become sections,
		// and they keep the order of the input list.
		for (MTModule headerModule : modules) {
			if (headerModule.getIsHeaderModule() && headerModule.getIsMenuModule()) {
				sections.add(buildModuleSectionFromHeaderModule(headerModule));
			}
		}
		return sections;
	}
	
	protected static MTModuleSection buildModuleSectionFromHeaderModule(MTModule module) {
		// The header module's name becomes the section title, and its submodules become the
		// section's modules.
		return new MTModuleSection(module.getName(), module.getSubmodules());
	}

	// METHODS FOR HANDLING WIDGET SECTIONS
	
	public static List<MTWidgetSection> getWidgetSectionListFromJSONArray(JSONArray jsonWidgetSectionsArray) {
		List<MTWidgetSection> widgets;

		// Same null rule as the module list: a missing array yields an empty list instead of null.
		if (jsonWidgetSectionsArray == null){
			widgets = new ArrayList<MTWidgetSection>();
		}
		else {
			widgets = new ArrayList<MTWidgetSection>();
			for (int i=0; i<jsonWidgetSectionsArray.length(); i++){
				try {
					JSONObject jsonWidget = jsonWidgetSectionsArray.getJSONObject(i);
					// getWidgetSectionFromJSONObject reads with opt* calls, so only getJSONObject
					// can throw here.
					widgets.add(getWidgetSectionFromJSONObject(jsonWidget));
				} catch (JSONException e) {
					MTDebug.notifyHandledException("Accessing Widget Section at index: "+i, e);
				}
			}
		}
		
		return widgets;
	}
	
	public static List<MTWidget> getWidgetListFromJSONArray(JSONArray jsonWidgetsArray) {
		List<MTWidget> widgets = new ArrayList<MTWidget>();
		if (jsonWidgetsArray == null) {
			return widgets;
		}
		for (int i=0; i<jsonWidgetsArray.length(); i++) {
			try {
				JSONObject jsonWidget = jsonWidgetsArray.getJSONObject(i);
				widgets.add(getWidgetFromJSONObject(jsonWidget));
			} catch (JSONException e) {
				MTDebug.notifyHandledException("Accessing Widget at index: "+i, e);
			}
		}
		
		return widgets;
	}
	
	/**
	 * optString returns "" for a missing key, so title and orientation are never null. A missing
	 * widgets array becomes an empty widget list through getWidgetListFromJSONArray.
	 */
	public static MTWidgetSection getWidgetSectionFromJSONObject(JSONObject jsonWidgetSection) {
		
		// First retrieve the attributes for this widget section
		String title = jsonWidgetSection.optString(WIDGET_SECTION_TITLE_KEY);
		String orientationString = jsonWidgetSection.optString(WIDGET_SECTION_ORIENTATION_KEY);
		JSONArray jsonWidgets = jsonWidgetSection.optJSONArray(WIDGET_SECTION_WIDGETS_KEY);
		
		// Then process and construct this widget section
		List<MTWidget> widgets = getWidgetListFromJSONArray(jsonWidgets);
		MTWidgetSection.MTWidgetSectionOrientation orientation = MTWidgetSection.MTWidgetSectionOrientation.parseOrientation(orientationString);
				
		return new MTWidgetSection(title, orientation, widgets);
	}
	
	public static MTWidget getWidgetFromJSONObject(JSONObject jsonWidget) {
		// First retrieve the attributes for this widget
		String type = jsonWidget.optString(WIDGET_TYPE_KEY);
		// params is null when the key is absent or not an object.
		JSONObject params = jsonWidget.optJSONObject(WIDGET_PARAMS_KEY);
		
		return new MTWidget(type, params);
	}
}
