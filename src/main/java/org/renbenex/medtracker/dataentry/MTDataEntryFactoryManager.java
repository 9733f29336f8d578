/*
 * Lazily created singleton that picks and builds the MTDataEntryView subclass for each data
 * definition on the data entry screen. A class is looked up in one of three tables: multi-entry
 * views by definition id, or else by field name first and definition type second. Every registered
 * class also gets a sequential integer in a static reuse map, which serves as the list adapter
 * view type. getDataEntryViewByDataDef either builds the class reflectively through its Context
 * constructor or rebinds the recycled view. It also supplies header, see-all and separator rows,
 * with section header icons and colors.
 */
package org.renbenex.medtracker.dataentry;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.renbenex.hapi.datadef.MHDataDef;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.factory.MTViewFactory;
import org.renbenex.medtracker.internationalization.MTDataDefInternationalizationManager;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsErrorEvent;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.view.dataentry.MTDataEntryBooleanView;
import org.renbenex.medtracker.view.dataentry.MTDataEntryCarbsView;
import org.renbenex.medtracker.view.dataentry.MTDataEntryComboHeaderView;
import org.renbenex.medtracker.view.dataentry.MTDataEntryEmptyRowSeparatorView;
import org.renbenex.medtracker.view.dataentry.MTDataEntryHeaderView;
import org.renbenex.medtracker.view.dataentry.MTDataEntryHorizontalPickerView;
import org.renbenex.medtracker.view.dataentry.MTDataEntryMultiEntriesSleepView;
import org.renbenex.medtracker.view.dataentry.MTDataEntryMultiEntriesView;
import org.renbenex.medtracker.view.dataentry.MTDataEntrySeeAllView;
import org.renbenex.medtracker.view.dataentry.MTDataEntrySingleLineNameNumberView;
import org.renbenex.medtracker.view.dataentry.MTDataEntrySingleLineNumberTextFieldView;
import org.renbenex.medtracker.view.dataentry.MTDataEntrySingleSelectView;
import org.renbenex.medtracker.view.dataentry.MTDataEntrySleepView;
import org.renbenex.medtracker.view.dataentry.MTDataEntryTextFieldView;
import org.renbenex.medtracker.view.dataentry.MTDataEntryView;

/**
 * 
 * Manages the generation of all MTDataEntryView subclasses.
 * 
 */
public class MTDataEntryFactoryManager extends MTViewFactory {

	/**
	 * Created on first getInstance call; the constructor is private, so this is the only way to
	 * obtain the manager.
	 */
	private static MTDataEntryFactoryManager instance;

	// mapping of which class should be used for names
	private Map<String, Class<? extends MTDataEntryView>> mFieldIDMapping = new HashMap<String, Class<? extends MTDataEntryView>>();

	// mapping of which class should be used for multi entries
	private Map<String, Class<? extends MTDataEntryView>> mMultiEntriesMapping = new HashMap<String, Class<? extends MTDataEntryView>>();

	// mapping of which class should be used for types
	private Map<String, Class<? extends MTDataEntryView>> mTypeMapping = new HashMap<String, Class<? extends MTDataEntryView>>();

	// View Reuse Mapping
	static private Map<String, Integer> mReuseViewMapping = new HashMap<String, Integer>();

	private List<String> allSection = new ArrayList<String>(); 
		

	public int getAllSectionCount() {
		return allSection.size();

	}

	/**
	 * Registration order fixes the reuse ids: separator 0, see-all 1, multi-entry 2, multi-entry
	 * sleep 3, single-line number 4, sleep 5, horizontal picker 6, carbs 7, single select 8,
	 * boolean 9, name-number 10, text field 11. getViewTypeForDataDef hard-codes 1 for the see-all
	 * row, so these first two calls must stay in this order.
	 */
	private MTDataEntryFactoryManager() {

		registerDataEntryViewForReuseMapping(MTDataEntryEmptyRowSeparatorView.class.getName());
		registerDataEntryViewForReuseMapping(MTDataEntrySeeAllView.class.getName());

		registerViewTypeForMultiEntries("Insulin", MTDataEntryMultiEntriesView.class);
		registerViewTypeForMultiEntries("Sleep Session", MTDataEntryMultiEntriesSleepView.class);
		registerViewTypeForFieldNames();
		registerViewTypeForDataDefType();
	}

	/**
	 * Synchronized so that two threads calling this for the first time cannot each construct a
	 * manager and register views twice.
	 */
	public synchronized static MTDataEntryFactoryManager getInstance() {
		if (instance == null) {
			instance = new MTDataEntryFactoryManager();
		}

		return instance;
	}

	/**
	 * Keys are matched against MHDataDef.getName(). Several names share one class, and that class
	 * gets only one reuse id.
	 */
	private void registerViewTypeForFieldNames() {
		registerViewTypeForFieldID("Weight",
				MTDataEntrySingleLineNumberTextFieldView.class);
		registerViewTypeForFieldID("Sleep Session",
				MTDataEntrySleepView.class);
		registerViewTypeForFieldID("Flow",
				MTDataEntryHorizontalPickerView.class);
		registerViewTypeForFieldID("Mood",
				MTDataEntryHorizontalPickerView.class);
		registerViewTypeForFieldID("BBT",
				MTDataEntrySingleLineNumberTextFieldView.class);
		registerViewTypeForFieldID("A1c",
				MTDataEntrySingleLineNumberTextFieldView.class);
		registerViewTypeForFieldID("Meal",
				MTDataEntryCarbsView.class);

	}

	/**
	 * Keys are matched against the trimmed MHDataDef.getType(). float and integer share the
	 * single-line number view.
	 */
	private void registerViewTypeForDataDefType() {
		registerViewTypeForDataDefType("singleSelect",
				MTDataEntrySingleSelectView.class);

		registerViewTypeForDataDefType("boolean",
				MTDataEntryBooleanView.class);

		registerViewTypeForDataDefType("float",
				MTDataEntrySingleLineNumberTextFieldView.class);

		registerViewTypeForDataDefType("integer",
				MTDataEntrySingleLineNumberTextFieldView.class);

		registerViewTypeForDataDefType("nameFloat",
				MTDataEntrySingleLineNameNumberView.class);

		registerViewTypeForDataDefType("string",
				MTDataEntryTextFieldView.class);

	}

	/**
	 * Builds or recycles the header row for a section and sets its icon, color, title and close
	 * button.
	 */
	public MTDataEntryHeaderView getHeaderView(Context context, Activity mActivity,
			String section, View convertView, boolean displayClose) {

		String sectionName = MTDataDefInternationalizationManager.getInstance().
				getInternationalizedStringForFieldName(section).
				getInternationalizedString();

		// The icon is found from the untranslated section key, while the color is matched on the
		// localized name, because getSectionHeaderIconColor compares against localized string
		// resources.
		int sectionIconId = getSectionHeaderIcon(section);
		int color = getSectionHeaderIconColor(sectionName);
		MTDataEntryHeaderView headerView;
		// A recycled combo header is not reused here; any other non-null convertView is cast and
		// throws ClassCastException if it is not an MTDataEntryHeaderView.
		if (convertView == null || convertView instanceof MTDataEntryComboHeaderView) {
			headerView = new MTDataEntryHeaderView(context, mActivity);
		} else {
			headerView = (MTDataEntryHeaderView) convertView;
		}
		headerView.setUpIconAndTitle(sectionIconId, color, sectionName, displayClose);

		return headerView;

	}

	/**
	 * Reuses convertView when given, relying on the adapter to pass only a view of the see-all
	 * view type.
	 */
	public MTDataEntrySeeAllView getShowAllView(Context context, Date date, Activity activity, String section, View convertView) {

		MTDataEntrySeeAllView view;
		if (convertView == null) {
			view = new MTDataEntrySeeAllView(context);

		} else {
			view = (MTDataEntrySeeAllView) convertView;
		}
		return view;
	}

	/**
	 * Same reuse rule as getShowAllView, for separator rows.
	 */
	public MTDataEntryEmptyRowSeparatorView getEmptyRowView(Context context, Date date, Activity activity, View convertView) {

		MTDataEntryEmptyRowSeparatorView view;
		if (convertView == null) {
			view = new MTDataEntryEmptyRowSeparatorView(context);

		} else {
			view = (MTDataEntryEmptyRowSeparatorView) convertView;
		}
		return view;
	}

	public int getSectionHeaderIcon(String section) {

		String packageName = MTApp.getInstance().getPackageName();
		// Example: "Blood Sugar" becomes "icn_blood_sugar". Locale.ENGLISH keeps the lowercasing
		// independent of the device locale.
		String iconName = "icn_" + section.replace(" ", "_").toLowerCase(Locale.ENGLISH);
		// Android's getIdentifier returns 0 when no raw resource has that name, so an unknown
		// section yields icon id 0.
		int resID = MTApp.getInstance().getResources().getIdentifier("raw/" + iconName,
				"raw", packageName);

		return resID;
	}

	public int getSectionHeaderIconColor(String section) {

		// Default for any section title that none of the branches below matches.
		int color = MTValues.getColor(R.color.data_entry_header_text_color);

		// Each comparison is against the localized section title, so section must already be
		// localized. The first equal title decides the color.
		if (section.equals(MTValues.getString(R.string.Section_A1C))) {
			color = MTValues.getColor(R.color.section_a1c_color);
		} else if (section.equals(MTValues.getString(R.string.Section_Baby_Info))) {
			color = MTValues.getColor(R.color.section_baby_info_color);
		} else if (section.equals(MTValues.getString(R.string.Section_Blood_Sugar))) {
			color = MTValues.getColor(R.color.section_blood_sugar_color);
		} else if (section.equals(MTValues.getString(R.string.Section_Carbs))) {
			color = MTValues.getColor(R.color.section_carbs_color);
		} else if (section.equals(MTValues.getString(R.string.Section_Events))) {
			color = MTValues.getColor(R.color.section_events_color);
		} else if (section.equals(MTValues.getString(R.string.Section_Flow))) {
			color = MTValues.getColor(R.color.section_flow_color);

		} else if (section.equals(MTValues.getString(R.string.Section_Insulin))) {
			color = MTValues.getColor(R.color.section_insulin_color);

		} else if (section.equals(MTValues.getString(R.string.Section_Measurements))) {
			color = MTValues.getColor(R.color.section_measurements_color);

		} else if (section.equals(MTValues.getString(R.string.Section_Mood))) {
			color = MTValues.getColor(R.color.section_mood_color);

		} else if (section.equals(MTValues.getString(R.string.Section_Note))) {
			color = MTValues.getColor(R.color.section_note_color);

		} else if (section.equals(MTValues.getString(R.string.Section_Symptoms))) {
			color = MTValues.getColor(R.color.section_symptoms_color);

		} else if (section.equals(MTValues.getString(R.string.Section_Treatments))) {
			color = MTValues.getColor(R.color.section_treatments_color);

		} else if (section.equals(MTValues.getString(R.string.Section_Weight))) {
			color = MTValues.getColor(R.color.section_weight_color);

		} else if (section.equals(MTValues.getString(R.string.Section_Sleep))) {
			color = MTValues.getColor(R.color.section_sleep_color);

		} else if (section.equals(MTValues.getString(R.string.Section_Meal))) {
			color = MTValues.getColor(R.color.section_meal_color);

		} else if (section.equals(MTValues.getString(R.string.Section_Exercise))) {
			color = MTValues.getColor(R.color.section_exercise_color);
		}

		return color;
	}

	/**
	 * Get a view for a given item.
	 * 
	 * 
	 * @param dataDef
	 *            - The data definition to get the view for.
	 * @param date
	 *            - The date for which to get the view for.
	 * @param activity
	 *            - The current activity in which the view will display on.
	 * @param isMutliEntriesView
	 *            - Whether to look the view up among the multi entries views.
	 * @param convertView
	 *            - Old view to reuse, if possible. If it is null, a new view
	 *            is constructed and returned. (optional)
	 * 
	 * @return An view for the specific item
	 * */
	public MTDataEntryView getDataEntryViewByDataDef(MHDataDef dataDef,
			Date date, Activity activity,
			boolean isMutliEntriesView, View convertView) {

		final String name = dataDef.getName();
		// Trimmed so that surrounding whitespace in the definition's type still matches a key
		// registered in mTypeMapping.
		final String type = dataDef.getType().trim();

		Class<? extends MTDataEntryView> clazz = null;
		// Multi-entry views are keyed by definition id, not by name. This flag should agree with
		// dataDef.isMultiEntries(), which getViewTypeForDataDef uses, or the recycled view may not
		// match the chosen class.
		if (isMutliEntriesView) {
			clazz = mMultiEntriesMapping.get(dataDef.getId());
		} else {

			// Name wins over type. A definition named "Meal" gets the carbs view whatever its
			// type, and a "string" definition with an unregistered name gets the text field view.
			clazz = mFieldIDMapping.get(name);
			if (clazz == null) {
				clazz = mTypeMapping.get(type);
			}
		}

		if (clazz != null) {

			try {

				MTDebug.log("Name: " + name + " Type: " + type);
				MTDebug.log("Returned class: " + clazz);

				MTDataEntryView dataEntryView = null;

				if (convertView == null) {
					// Reflection requires the class to declare a public constructor taking a
					// single Context. The activity is passed as that Context.
					Constructor<? extends MTDataEntryView> constructor = clazz
							.getConstructor(Context.class);
					dataEntryView = constructor.newInstance(activity);

				} else {
					// Assumes the adapter recycled a view of the same view type, that is, the same
					// class as chosen above.
					dataEntryView = (MTDataEntryView) convertView;
				}

				// Runs for both new and recycled views, so a recycled row is rebound to this
				// definition and date.
				dataEntryView.setUp(MTApp.getContext(), date, dataDef, activity);

				return dataEntryView;

			} catch (NoSuchMethodException e) {

				MTDebug.log("NoSuchMethodException: " + e.getMessage());
			} catch (InstantiationException e) {

				MTDebug.log("InstantiationException: " + e.getMessage());

			} catch (IllegalAccessException e) {

				MTDebug.log("IllegalAccessException: " + e.getMessage());
			} catch (IllegalArgumentException e) {

				MTDebug.log("IllegalArgumentException: " + e.getMessage());
			} catch (InvocationTargetException e) {

				MTDebug.log("InvocationTargetException: " + e.getMessage());
			}

		}

		// Reached when no class is registered or reflective construction failed. An analytics
		// error naming the type is sent and the caller receives null.
		List<Object> eventData = new ArrayList<Object>();
		eventData.add(new GoogleAnalyticsErrorEvent("MTDataEntryFactoryManager",
				"Unrecognized type " + type));
		MTInternalEventManager.getInstance().sendInternalEvent(
				MTInternalEventManager.EVENT_NAME.GA_ERROR_DATA_ENTRY_UNRECOGNIZED_TYPE,
				eventData);

		return null;
	}

	// ////// View reuse functions

	public int getSeeAllViewType() {

		// Returns the reuse id assigned in the constructor, which is 1 for the see-all view.
		return mReuseViewMapping.get(MTDataEntrySeeAllView.class.getName());
	}

	public int getEmptyRowViewType() {

		return mReuseViewMapping.get(
				MTDataEntryEmptyRowSeparatorView.class.getName());

	}

	/**
	 * Get the Android specific view type of a data definition.
	 * 
	 * @param dataDef
	 *            - The data definition.
	 * @return The view type, see
	 *         {@link Adapter#getItemViewType(int)} (position) for details.
	 */
	public int getViewTypeForDataDef(MHDataDef dataDef) {

		// 1 matches the reuse id the constructor gives MTDataEntrySeeAllView as the second
		// registration.
		if (dataDef == null) {
			// Placeholder for see all row
			return 1;
		}
		final String name = dataDef.getName();
		final String type = dataDef.getType().trim();

		Class<? extends MTDataEntryView> clazz = null;

		MTDebug.log("Finding view for: " + name + " or: " + type);

		// Uses the same three-table lookup as getDataEntryViewByDataDef, so the adapter's view
		// type matches the view class that method builds.
		if (dataDef.isMultiEntries()) {
			clazz = mMultiEntriesMapping.get(dataDef.getId());
		} else {
			clazz = mFieldIDMapping.get(name);

			if (clazz == null) {
				// Re-runs the default type registrations. Existing classes keep their reuse ids
				// because registerDataEntryViewForReuseMapping skips known names, so only the six
				// default types can be added back.
				if (mTypeMapping.containsKey(type) == false) {
					registerViewTypeForDataDefType();
				}

				clazz = mTypeMapping.get(type);
			}
		}

		Set<String> keysetMulti = mMultiEntriesMapping.keySet();
		Set<String> keysetFieldID = mFieldIDMapping.keySet();
		Set<String> keysetType = mTypeMapping.keySet();

		// Records every key of all three tables alongside the searched name and type.
		MTDebug.breadCrumb("Finding view for: " + name + " or: "
				+ type + "  and keys are "
				+ keysetMulti + " === " + keysetFieldID + " ==== " + keysetType);

		// The view type is the reuse id of the chosen class, so definitions mapped to the same
		// class share a type and their rows can be recycled for each other.
		return mReuseViewMapping.get(clazz.getName());
	}

	/**
	 * Ids run contiguously from 0 to size-1, so the size is the number of adapter view types: 12
	 * after construction.
	 */
	public int getDataEntryViewTypeCount() {
		return mReuseViewMapping.size();
	}

	// ////// Registration Methods

	public void registerViewTypeForFieldID(String fieldId,
			Class<? extends MTDataEntryView> viewClass) {
		// A repeated field id replaces its earlier class. The earlier class keeps its reuse id, so
		// the view type count never shrinks.
		mFieldIDMapping.put(fieldId, viewClass);

		registerDataEntryViewForReuseMapping(viewClass.getName());
	}

	public void registerViewTypeForDataDefType(String type,
			Class<? extends MTDataEntryView> viewClass) {
		mTypeMapping.put(type, viewClass);

		registerDataEntryViewForReuseMapping(viewClass.getName());
	}

	public void registerViewTypeForMultiEntries(String id,
			Class<? extends MTDataEntryView> viewClass) {
		mMultiEntriesMapping.put(id, viewClass);

		registerDataEntryViewForReuseMapping(viewClass.getName());
	}

	/**
	 * Each new class name gets the current map size as its id, so ids stay contiguous from 0.
	 * Because entries are never removed, a given class keeps the same id for the life of the
	 * process.
	 */
	public synchronized void registerDataEntryViewForReuseMapping(String viewClassName) {
		if (!mReuseViewMapping.containsKey(viewClassName))
			this.mReuseViewMapping.put(viewClassName,
					this.mReuseViewMapping.size());
	}
}
