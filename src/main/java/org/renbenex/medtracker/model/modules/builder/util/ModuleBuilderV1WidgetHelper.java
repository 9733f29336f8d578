/*
 * Turns the V1 dashboard's ordered list of widget type strings into widget sections. Plain types
 * collect into untitled vertical sections. Each "adherence", "static" or "tips" entry closes the
 * pending run and inserts its own titled section, and scanning then restarts on the remaining
 * entries by recursion. The adherence and static sections take their widgets from the separate
 * adherenceContent and staticContent arrays.
 */
package org.renbenex.medtracker.model.modules.builder.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.model.modules.MTWidget;
import org.renbenex.medtracker.model.modules.MTWidgetSection;

/**
 * Builds widget sections from the widget data of the V1 modules endpoint.
 */
public class ModuleBuilderV1WidgetHelper {
	
	
	protected static final String ADHERENCE_TYPE = "adherence";
	protected static final String ADHERENCE_SECTION_TITLE = "To Do";
	protected static final String TIPS_TYPE = "tips";
	protected static final String TIPS_SECTION_TITLE = "Daily Tips";
	protected static final String STATIC_TYPE = "static";
	protected static final String STATIC_SECTION_TITLE = "Helpful Resources";

	/**
	 * dashboardWidgets must be non-null, while adherenceContent is read only when an "adherence"
	 * entry appears.
	 */
	public List<MTWidgetSection> getWidgetSections(JSONArray dashboardWidgets, 
			JSONArray adherenceContent, JSONArray staticContent) {
		List<MTWidgetSection> widgetSections = new ArrayList<MTWidgetSection>();
		
		// Handle the dashboard widgets
		buildWidgetSections(widgetSections, 0, dashboardWidgets, adherenceContent, staticContent);
		
		return widgetSections;
	}
	
	/**
	 * Sections are appended to widgetSections in place, and each recursive call starts a fresh
	 * widgets list at the index after the special entry. For example, ["a","b","tips","c"] yields
	 * an untitled section [a,b], then "Daily Tips", then an untitled section [c]. Recursion goes
	 * one level deeper per special entry.
	 */
	protected void buildWidgetSections(List<MTWidgetSection> widgetSections, int starting_index,
			JSONArray dashboardWidgets, JSONArray adherenceContent, JSONArray staticContent) {
		List<MTWidget> widgets = new ArrayList<MTWidget>();
		for (int i=starting_index; i<dashboardWidgets.length(); i++) {
			try {
				// An entry that getString rejects is logged and skipped without closing the
				// current run.
				String widgetType = dashboardWidgets.getString(i);
				
				// Handle the different widget types
				if (widgetType.equals(ADHERENCE_TYPE)) {
					// handle creation of adherence section
					if (widgets.size() > 0) {
						widgetSections.add(new MTWidgetSection("", MTWidgetSection.MTWidgetSectionOrientation.VERTICAL, widgets));
					}
					widgetSections.add(generateAdherenceSection(adherenceContent));
					
					// parse the rest of the nested widgets in a fresh list
					buildWidgetSections(widgetSections, (i+1), dashboardWidgets, adherenceContent, staticContent);
					// Returning hands the rest of the array to the recursive call; continuing
					// instead would process those entries a second time.
					return;
				} else if (widgetType.equals(STATIC_TYPE)) {
					// handle creation of static content section
					if (widgets.size() > 0) {
						widgetSections.add(new MTWidgetSection("", MTWidgetSection.MTWidgetSectionOrientation.VERTICAL, widgets));
					}
					widgetSections.add(generateStaticContentWidgetSection(staticContent));
					
					// parse the rest of the nested widgets in a fresh list
					buildWidgetSections(widgetSections, (i+1), dashboardWidgets, adherenceContent, staticContent);
					return;
				} else if (widgetType.equals(TIPS_TYPE)) {
					// handle the tips widget
					if (widgets.size() > 0) {
						widgetSections.add(new MTWidgetSection("", MTWidgetSection.MTWidgetSectionOrientation.VERTICAL, widgets));
					}
					widgetSections.add(generateTipsWidgetSection());
					
					// parse the rest of the nested widgets in a fresh list
					buildWidgetSections(widgetSections, (i+1), dashboardWidgets, adherenceContent, staticContent);
					return;
				} else {
					// handle a normal widget
					widgets.add(new MTWidget(widgetType));
				}
	
				
			} catch (JSONException e) {
				MTDebug.notifyHandledException("Accessing Dashboard Widget at index: "+i, e);
			}
		}
		
		// Flushes the trailing run. When the array ends with a special entry, the recursive call
		// finds nothing left and adds no empty section.
		if (widgets.size() > 0) {
			widgetSections.add(new MTWidgetSection("", MTWidgetSection.MTWidgetSectionOrientation.VERTICAL, widgets));
		}
	}
	
	/**
	 * Each string entry becomes a widget type, and non-string entries are logged and skipped. An
	 * empty array still produces a "To Do" section, with no widgets.
	 */
	protected MTWidgetSection generateAdherenceSection(JSONArray adherenceContent) {
		List<MTWidget> sectionWidgets = new ArrayList<MTWidget>();
		// create widgets for each of the adherence sub sections
		for (int i=0; i<adherenceContent.length(); i++) {
			try {
				String adherenceSubSectionType = adherenceContent.getString(i);
				sectionWidgets.add(new MTWidget(adherenceSubSectionType));
			} catch (JSONException e) {
				MTDebug.notifyHandledException("Accessing Adherence Content at index: "+i, e);
			}
		}

		// create an adherence section including these sub sections as widgets
		return new MTWidgetSection(ADHERENCE_SECTION_TITLE, MTWidgetSection.MTWidgetSectionOrientation.VERTICAL, sectionWidgets);
	}
	
	/**
	 * Built from constants only: a single widget of type "tips", with no server data.
	 */
	protected MTWidgetSection generateTipsWidgetSection() {
		return new MTWidgetSection(TIPS_SECTION_TITLE, MTWidgetSection.MTWidgetSectionOrientation.VERTICAL, 
				Arrays.asList(new MTWidget(TIPS_TYPE)));
	}
	
	protected MTWidgetSection generateStaticContentWidgetSection(JSONArray staticContent) {
		// The whole staticContent array is passed under the "modules" parameter of one static
		// widget rather than split into separate widgets.
		JSONObject params = new JSONObject();
		try {
			params.put("modules", staticContent);
		} catch (JSONException e) {
			MTDebug.notifyHandledException("Error constructing Static Content widget params", e);
		}
		return new MTWidgetSection(STATIC_SECTION_TITLE, MTWidgetSection.MTWidgetSectionOrientation.VERTICAL, 
				Arrays.asList(new MTWidget(STATIC_TYPE, params)));
	}
}
