/*
 * Turns one JSON module description into a navigation model. The constructor copies fields out of
 * the object, maps the type string to a ModuleType, and builds each nested submodule recursively
 * with the same widget array. Menu and dashboard visibility combine the JSON flags with the
 * Android flag and ModuleFilter, and the child-list helpers apply them to direct submodules. Two
 * modules are equal when their ids are equal. The JSON object given to the constructor is kept for
 * toString and toJSON.
 */
package org.renbenex.medtracker.model.modules;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.medtracker.branding.MTBrandUtil;
import org.renbenex.medtracker.util.ModuleFilter;

public class MTModule {

	public enum ModuleType {
		INTERNAL_LINK, EXTERNAL_LINK, QR, APP, EMAIL, CALL, INTERNAL_APP, TRACKER, HOME, WIDGETS, HEADER, DYNAMIC_MENU
	}

	/**
	 * The object passed to the constructor, returned unchanged by toString and toJSON.
	 */
	private JSONObject mJsonRepresention;

	private String menuIconURL;
	private String dashboardIconURL;
	private String name;
	private ModuleType moduleType;
	private String identifier;
	private String parentIdentifier;
	private boolean isMenuModule;
	private boolean isDashboardModule;
	private JSONObject parameters;
	private boolean isAndroidModule;
	private long timeCreated;
	private String description = "";
	private String tabPngIconURL;
	private String tabSvgIconURL;

	private List<MTModule> submodules;

	public static final String menuIconURLKey = "menu_icon";
	public static final String dashboardIconURLKey = "icon";
	public static final String nameKey = "name";
	public static final String moduleTypeKey = "type";
	public static final String identifierKey = "id";
	public static final String parentIdentifierKey = "parent_id";
	public static final String isMenuModuleKey = "visible_in_side_menu";
	public static final String isDashboardModuleKey = "visible_in_dashboard";
	public static final String parametersKey = "parameters";
	public static final String enabledForAndroidKey = "enabled_for_android";
	private static final String time_created_key = "created_at";
	private static final String descriptionKey = "description";
	public static final String submodulesKey = "submodules";
	/**
	 * Shares the "icon" key with dashboardIconURLKey: the dashboard URL is read as a string, while
	 * tab icons are read only when the value is a JSON object.
	 */
	public static final String tabIconKey = "icon";
	public static final String svgKey = "svg";

	public static final String EXTERNAL_APP_STRING = "external_app";
	public static final String EXTERNAL_LINK_STRING = "external_link";
	public static final String INTERNAL_APP_STRING = "internal_app";
	public static final String INTERNAL_LINK_STRING = "internal_link";
	public static final String CALL_STRING = "click_to_call";
	public static final String EMAIL_STRING = "email";
	public static final String TRACKER_STRING = "tracker";
	public static final String HOME_STRING = "home";
	public static final String HEADER_STRING = "header";
	public static final String DYNAMIC_MENU_STRING = "dynamic_menu";

	public MTModule(JSONObject jsonModule) {
		this(jsonModule, null);
	}

	/**
	 * existingWidgets only matters when the type string is "home"; a non-null array turns that
	 * type into WIDGETS, here and in every submodule.
	 */
	public MTModule(JSONObject jsonModule, JSONArray existingWidgets) {

		mJsonRepresention = jsonModule;

		menuIconURL = jsonModule.optString(menuIconURLKey);
		dashboardIconURL = jsonModule.optString(dashboardIconURLKey);
		name = jsonModule.optString(nameKey);
		moduleType = moduleTypeForString(jsonModule.optString(moduleTypeKey),
				existingWidgets);
		// A missing id becomes "-1", so equals treats all modules without an id as the same
		// module.
		identifier = jsonModule.optString(identifierKey, "-1");
		parentIdentifier = jsonModule.optString(parentIdentifierKey, null);

		// A JSON null value is read back as the text "null"; it is folded into a Java null so
		// getParentID reports no parent.
		if (parentIdentifier != null && parentIdentifier.equals("null"))
			parentIdentifier = null;

		isMenuModule = jsonModule.optBoolean(isMenuModuleKey);
		isDashboardModule = jsonModule.optBoolean(isDashboardModuleKey);

		parameters = jsonModule.optJSONObject(parametersKey);
		// Modules are treated as enabled for Android unless the flag is present and false.
		isAndroidModule = jsonModule.optBoolean(enabledForAndroidKey, true);
		// created_at is taken as seconds and scaled to milliseconds, so 1500 becomes 1500000; a
		// missing or zero value falls back to the current time.
		long time = jsonModule.optLong(time_created_key);
		if (time != 0) {
			time = time * 1000l;
		} else {
			time = new Date().getTime();
		}
		timeCreated = time;
		description = jsonModule.optString(descriptionKey);

		JSONObject tabImageUrlJSON = jsonModule.optJSONObject(tabIconKey);
		// Tab icons exist only when "icon" holds an object; otherwise both tab URLs stay null. The
		// PNG URL comes from MTBrandUtil's pick for that object, and the SVG URL from its svg
		// entry.
		if (tabImageUrlJSON != null) {
			MTBrandUtil.MTURLImageDensityTuple tabPngIconTuple = MTBrandUtil
					.getURLForImage(tabImageUrlJSON);
			tabPngIconURL = tabPngIconTuple.mURL;
			tabSvgIconURL = tabImageUrlJSON.optString(svgKey);
		}

		JSONArray jsonSubModules = jsonModule.optJSONArray(submodulesKey);
		if (jsonSubModules == null) {
			jsonSubModules = new JSONArray();
		}
		submodules = new ArrayList<MTModule>();
		// A submodule entry that is not a JSON object is logged and skipped, so the list may be
		// shorter than the JSON array.
		for (int i = 0; i < jsonSubModules.length(); i++) {
			try {
				JSONObject jsonSubModule = jsonSubModules.getJSONObject(i);
				MTModule subModule = new MTModule(jsonSubModule, existingWidgets);
				submodules.add(subModule);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public long getTimeCreated() {
		return timeCreated;
	}

	public String getMenuIconURL() {
		return menuIconURL;
	}

	public String getDashboardIconURL() {
		return dashboardIconURL;
	}

	public String getTabSVGIconURL() {
		return tabSvgIconURL;
	}

	public String getTabPngIconURL() {
		return tabPngIconURL;
	}

	/**
	 * The PNG URL wins when both are set. Any value not starting with "http" counts as local, and
	 * no tab icon at all counts as not local.
	 */
	public boolean isImageLocal() {
		if (tabPngIconURL != null)
			return (!tabPngIconURL.startsWith("http"));
		if (tabSvgIconURL != null)
			return (!tabSvgIconURL.startsWith("http"));
		return false;
	}

	public String getImageLocal() {
		return getTabPngIconURL() == null ? getTabSVGIconURL()
				: getTabPngIconURL();
	}

	public boolean isImagePNG() {
		return getTabPngIconURL() != null;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public ModuleType getModuleType() {
		return moduleType;
	}

	protected void setModuleType(ModuleType type) {
		moduleType = type;
	}

	public String getID() {
		return identifier;
	}

	public String getParentID() {
		return parentIdentifier;
	}

	public boolean getIsMenuModule() {
		// ModuleFilter.isAllowedModule runs only when the JSON flag is true, because && stops at
		// the first false operand.
		return (isMenuModule && ModuleFilter.isAllowedModule(this) && isAndroidModule);
	}

	public boolean getIsDashboardModule() {
		return (isDashboardModule && ModuleFilter.isAllowedModule(this) && isAndroidModule);
	}

	public boolean getIsHeaderModule() {
		return moduleType == ModuleType.HEADER;
	}

	public JSONObject getParameters() {
		return parameters;
	}

	public List<MTModule> getSubmodules() {
		return submodules;
	}

	/**
	 * Filters direct children only; grandchildren are not searched.
	 */
	public List<MTModule> getMenuSubModules() {
		List<MTModule> menuSubModules = new ArrayList<MTModule>();
		for (MTModule module : getSubmodules()) {
			if (module.getIsMenuModule()) {
				menuSubModules.add(module);
			}
		}
		return menuSubModules;
	}

	public List<MTModule> getDashboardSubModules() {
		List<MTModule> dashboardSubModules = new ArrayList<MTModule>();
		for (MTModule module : getSubmodules()) {
			if (module.getIsDashboardModule()) {
				dashboardSubModules.add(module);
			}
		}
		return dashboardSubModules;
	}

	public static ModuleType moduleTypeForString(String moduleTypeString) {
		return moduleTypeForString(moduleTypeString, null);
	}

	/**
	 * Matching ignores case and stops at the first hit; any unrecognised string, including a
	 * missing type, maps to QR.
	 */
	public static ModuleType moduleTypeForString(String moduleTypeString,
			JSONArray existingWidgets) {
		if (moduleTypeString.equalsIgnoreCase(INTERNAL_LINK_STRING))
			return ModuleType.INTERNAL_LINK;
		else if (moduleTypeString.equalsIgnoreCase(TRACKER_STRING))
			return ModuleType.TRACKER;
		else if (moduleTypeString.equalsIgnoreCase(EXTERNAL_LINK_STRING))
			return ModuleType.EXTERNAL_LINK;
		else if (moduleTypeString.equalsIgnoreCase(EXTERNAL_APP_STRING))
			return ModuleType.APP;
		else if (moduleTypeString.equalsIgnoreCase(INTERNAL_APP_STRING))
			return ModuleType.INTERNAL_APP;
		else if (moduleTypeString.equalsIgnoreCase(EMAIL_STRING))
			return ModuleType.EMAIL;
		else if (moduleTypeString.equalsIgnoreCase(CALL_STRING))
			return ModuleType.CALL;
		else if (moduleTypeString.equalsIgnoreCase(HOME_STRING))
			return existingWidgets == null ? ModuleType.HOME
					: ModuleType.WIDGETS;
		else if (moduleTypeString.equalsIgnoreCase(HEADER_STRING))
			return ModuleType.HEADER;
		else if (moduleTypeString.equalsIgnoreCase(DYNAMIC_MENU_STRING))
			return ModuleType.DYNAMIC_MENU;
		else
			return ModuleType.QR;
	}

	@Override
	public String toString() {
		return mJsonRepresention.toString();
	}

	public JSONObject toJSON() {
		return mJsonRepresention;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof MTModule)) {
			return false;
		} else {
			MTModule comparedObj = (MTModule) obj;
			return comparedObj.getID().equals(getID());
		}
	}
}
