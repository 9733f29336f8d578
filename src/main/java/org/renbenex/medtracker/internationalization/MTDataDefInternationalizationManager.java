/*
 * Builds one shared lookup table from plain field-name strings, as they appear in data
 * definitions, to Android string resource ids so those names can be shown translated. The first
 * getInstance call creates the single instance under a lock, and its constructor runs initMapping.
 * That method creates a HashMap and hands it to each static init method in a fixed order, and each
 * method adds one group of entries. Most keys are literal strings, but unit and weight-goal keys
 * are the text that MTValues.getString returns for a resource. Lookups return either the mapped
 * resource id or MTInternationalizedString's invalid-resource constant, and the code here writes
 * the map only during construction.
 */
package org.renbenex.medtracker.internationalization;

import java.util.HashMap;
import java.util.Map;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.util.MTValues;

/**
 * Keeps the name-to-resource table for the whole app behind a lazily created singleton; the
 * protected constructor and protected static init methods leave room for a subclass to build or
 * extend the table.
 */
public class MTDataDefInternationalizationManager 
{
	/**
	 * The map that maps between internal data field names
	 * and their corresponding internationalized resources
	 */
	protected Map<String, Integer> mMappedFieldNamesToResource;
	
	/**
	 * The singleton reference of this class
	 */
	protected static MTDataDefInternationalizationManager instance;
	
	/**
	 * An object to synchronize the Singleton
	 */
	protected static final Object mutex = new Object();
	
	
	/**
	 * The constructor
	 */
	protected MTDataDefInternationalizationManager()
	{
		// The table is fully built before the constructor returns, so getInstance never hands out
		// an empty instance. Because initMapping is an overridable instance method called from the
		// constructor, a subclass override runs before that subclass's own field initialisers.
		initMapping();
	}
	
	/**
	 * Returns the only instance of this class
	 * 
	 * @return
	 */
	public static MTDataDefInternationalizationManager getInstance()
	{
		// Both the null check and the construction run while holding mutex, so two threads calling
		// at once still create just one instance and build the map once. Every later call still
		// takes the lock for the check.
		synchronized(mutex)
		{
			// Only the first call pays for building the table, which is several hundred puts plus
			// the MTValues.getString calls for units and goals; later calls find instance set and
			// skip straight to the return.
			if(instance == null)
				instance = new MTDataDefInternationalizationManager();
		}
		// Every caller receives the same object, and nothing shown here ever clears instance, so
		// the table built on the first call lasts as long as the class stays loaded.
		return instance;		
	}

	
	/**
	 * Initializes the units mapping
	 * 
	 * @param mapping
	 */
	protected static void initUnitsMapping(Map<String, Integer> mapping)
	{
		// Each unit entry's key is the text that MTValues.getString returns for a DataDef_Unit
		// resource, not a literal. The value is the resource to display. Because initMapping adds
		// units after meals, a unit text equal to a meal key such as "oz" or "lb" would replace
		// that meal entry's value.
		mapDefaultResourceIntlResource(mapping, R.string.DataDef_Unit_cm, R.string.Settings_cm);
		mapDefaultResourceIntlResource(mapping, R.string.DataDef_Unit_in, R.string.Settings_in);
		mapDefaultResourceIntlResource(mapping, R.string.DataDef_Unit_mi, R.string.Settings_mi);
		mapDefaultResourceIntlResource(mapping, R.string.DataDef_Unit_km, R.string.Settings_km);
		mapDefaultResourceIntlResource(mapping, R.string.DataDef_Unit_lb, R.string.Settings_lb);
		mapDefaultResourceIntlResource(mapping, R.string.DataDef_Unit_kg, R.string.Settings_kg);
		// The display resource is chosen per unit, some from Settings_ and some from
		// Android_Category_, and that choice is exactly what a lookup of the unit's text returns,
		// so changing a value here changes what users see for that unit.
		mapDefaultResourceIntlResource(mapping, R.string.DataDef_Unit_oz, R.string.Android_Category_oz);
		mapDefaultResourceIntlResource(mapping, R.string.DataDef_Unit_fl_oz, R.string.Settings_fl_oz);
		mapDefaultResourceIntlResource(mapping, R.string.DataDef_Unit_mL, R.string.Settings_mL);
		// Singular and plural forms are separate entries with separate display resources, so a
		// lookup succeeds only for the exact form the data stores.
		mapDefaultResourceIntlResource(mapping, R.string.DataDef_Unit_glass, R.string.Android_Category_glass);
		mapDefaultResourceIntlResource(mapping, R.string.DataDef_Unit_glasses, R.string.Settings_glasses);
		mapDefaultResourceIntlResource(mapping, R.string.DataDef_Unit_mgdL, R.string.Settings_mgdL);
		mapDefaultResourceIntlResource(mapping, R.string.DataDef_Unit_mmolL, R.string.Settings_mmolL);
		mapDefaultResourceIntlResource(mapping, R.string.DataDef_Unit_g, R.string.Android_Category_g);
		mapDefaultResourceIntlResource(mapping, R.string.DataDef_Unit_IU, R.string.Android_Category_InsulinIU);
		mapDefaultResourceIntlResource(mapping, R.string.DataDef_Unit_min, R.string.Android_Category_min);
		mapDefaultResourceIntlResource(mapping, R.string.DataDef_Unit_US, R.string.Android_Category_US);
		mapDefaultResourceIntlResource(mapping, R.string.DataDef_Unit_UK, R.string.Android_Category_UK);
	}
	
	/**
	 * Maps the default hard coded english resource string to new 
	 * hard coded intl resource string
	 * 
	 * @param mapping
	 * @param noIntlRes
	 * @param intlRes
	 */
	protected static void mapDefaultResourceIntlResource(Map<String, Integer> mapping, int noIntlRes, int intlRes)
	{
		// The key is resolved eagerly, when the singleton is built, so it reflects the resource
		// text available at that moment. HashMap.put replaces any earlier value stored under an
		// equal key, which makes the order of calls in initMapping decide the winner when two
		// groups produce the same text.
		mapping.put(MTValues.getString(noIntlRes), intlRes);
	}
	
	/**
	 * Initializes the exercises mapping
	 * 
	 * @param mapping
	 */
	protected static void initExerciseMapping(Map<String, Integer> mapping)
	{
		
		// HashMap matches keys exactly and case-sensitively, so every spelling or capitalisation
		// that stored data may hold needs its own entry. For example, "Cross-Country skiing" and
		// "Cross-Country Skiing" are two keys that both lead to Exercise_Cross_Country_Skiing.
		mapping.put("Generic Exercise", R.string.Android_Category_Generic_Exercise);
		mapping.put("Abdominal Exercises", R.string.Exercise_Abdominal_Exercises);
		mapping.put("Aerobics", R.string.Exercise_Aerobics);
		mapping.put("Backpacking", R.string.Exercise_Backpacking);
		mapping.put("Badminton", R.string.Exercise_Badminton);
		mapping.put("Baseball", R.string.Exercise_Baseball);
		mapping.put("Basketball", R.string.Exercise_Basketball);
		mapping.put("Bicep Exercises", R.string.Exercise_Bicep_Exercises);
		mapping.put("Bike, stationary", R.string.Exercise_Bike_stationary);
		mapping.put("Biking", R.string.Exercise_Biking);
		mapping.put("Boot Camp", R.string.Exercise_Boot_Camp);
		mapping.put("Bowling", R.string.Exercise_Bowling);
		mapping.put("Boxing", R.string.Exercise_Boxing);
		mapping.put("Calisthenics", R.string.Exercise_Calisthenics);
		mapping.put("Calf Exercises", R.string.Exercise_Calf_Exercises);
		mapping.put("Canoeing", R.string.Exercise_Canoeing);
		mapping.put("Cheerleading", R.string.Exercise_Cheerleading);
		mapping.put("Chest Exercises", R.string.Exercise_Chest_Exercises);
		mapping.put("Chinups", R.string.Exercise_Chinups);
		mapping.put("Circuit Training", R.string.Exercise_Circuit_Training);
		mapping.put("Cross-Country skiing", R.string.Exercise_Cross_Country_Skiing);
		mapping.put("Cross-Country Skiing", R.string.Exercise_Cross_Country_Skiing);
		mapping.put("Crunches", R.string.Exercise_Crunches);
		mapping.put("Dancing", R.string.Exercise_Dancing);
		mapping.put("Dips", R.string.Exercise_Dips);
		mapping.put("Elliptical", R.string.Exercise_Elliptical);
		mapping.put("Exercise Video Workout", R.string.Exercise_Exercise_Video_Workout);
		// "Field hockey" and "Field Hockey" both yield Exercise_Field_Hockey. The lower-case form
		// is put again further down with the same value, so the repeat leaves the entry unchanged.
		mapping.put("Field hockey", R.string.Exercise_Field_Hockey);
		mapping.put("Field Hockey", R.string.Exercise_Field_Hockey);
		mapping.put("Flutter kicks", R.string.Exercise_Flutter_kicks);
		mapping.put("Football", R.string.Exercise_Football);
		mapping.put("Frisbee", R.string.Exercise_Frisbee);
		mapping.put("Gardening", R.string.Exercise_Gardening);
		mapping.put("Golf", R.string.Exercise_Golf);
		mapping.put("Gym", R.string.Exercise_Gym);
		mapping.put("Gymnastics", R.string.Exercise_Gymnastics);
		mapping.put("Handball", R.string.Exercise_Handball);
		mapping.put("Hiking", R.string.Exercise_Hiking);
		mapping.put("Hockey", R.string.Exercise_Hockey);
		mapping.put("Horseback Riding", R.string.Exercise_Horseback_Riding);
		mapping.put("Housecleaning", R.string.Exercise_Housecleaning);
		mapping.put("Ice Skating", R.string.Exercise_Ice_Skating);
		mapping.put("Jogging", R.string.Exercise_Jogging);
		mapping.put("Jump Rope", R.string.Exercise_Jump_Rope);
		mapping.put("Jumping Jacks", R.string.Exercise_Jumping_Jacks);
		mapping.put("Kayaking", R.string.Exercise_Kayaking);
		mapping.put("Kickball", R.string.Exercise_Kickball);
		mapping.put("Lacrosse", R.string.Exercise_Lacrosse);
		mapping.put("Lower Back", R.string.Exercise_Lower_Back);
		mapping.put("Lunges", R.string.Exercise_Lunges);
		mapping.put("Martial Arts", R.string.Exercise_Martial_Arts);
		mapping.put("Mountain Biking", R.string.Exercise_Mountain_Biking);
		mapping.put("Personal Training", R.string.Exercise_Personal_Training);
		mapping.put("Pilates", R.string.Exercise_Pilates);
		mapping.put("Pullups", R.string.Exercise_Pullups);
		mapping.put("Pushups", R.string.Exercise_Pushups);
		mapping.put("Racquetball", R.string.Exercise_Racquetball);
		mapping.put("Rock Climbing", R.string.Exercise_Rock_Climbing);
		mapping.put("Rollerblading", R.string.Exercise_Rollerblading);
		mapping.put("Roller Skating", R.string.Exercise_Roller_Skating);
		mapping.put("Rowing", R.string.Exercise_Rowing);		
		// Both capitalisations of the stationary-rowing name resolve to one resource, and the
		// lower-case key is written again in the second block with the same id.
		mapping.put("Rowing, Stationary", R.string.Exercise_Rowing_Stationary);
		mapping.put("Rowing, stationary", R.string.Exercise_Rowing_Stationary);
		mapping.put("Rugby", R.string.Exercise_Rugby);
		mapping.put("Running", R.string.Exercise_Running);
		mapping.put("Scuba Diving", R.string.Exercise_Scuba_Diving);
		mapping.put("Shoulders", R.string.Exercise_Shoulders);
		mapping.put("Situps", R.string.Exercise_Situps);
		mapping.put("Skateboarding", R.string.Exercise_Skateboarding);
		mapping.put("Ski Machine", R.string.Exercise_Ski_Machine);
		mapping.put("Skiing", R.string.Exercise_Skiing);
		mapping.put("Snorkeling", R.string.Exercise_Snorkeling);
		mapping.put("Snow Shoeing", R.string.Exercise_Snow_Shoeing);
		mapping.put("Snow Shoveling", R.string.Exercise_Snow_Shoveling);
		mapping.put("Snowboarding", R.string.Exercise_Snowboarding);
		mapping.put("Soccer", R.string.Exercise_Soccer);
		mapping.put("Softball", R.string.Exercise_Softball);
		mapping.put("Squash", R.string.Exercise_Squash);
		mapping.put("Stairs", R.string.Exercise_Stairs);
		mapping.put("Stairmaster", R.string.Exercise_Stairmaster);
		mapping.put("Step Aerobics", R.string.Exercise_Step_Aerobics);
		mapping.put("Stretching", R.string.Exercise_Stretching);
		mapping.put("Surfing", R.string.Exercise_Surfing);
		mapping.put("Swimming", R.string.Exercise_Swimming);
		mapping.put("Table Tennis", R.string.Exercise_Table_Tennis);
		mapping.put("Tai Chi", R.string.Exercise_Tai_Chi);
		mapping.put("Tennis", R.string.Exercise_Tennis);
		mapping.put("Therapeutic Exercise Ball", R.string.Exercise_Therapeutic_Exercise_Ball);
		mapping.put("Track and Field", R.string.Exercise_Track_and_Field);
		mapping.put("Treadmill", R.string.Exercise_Treadmill);
		mapping.put("Triceps", R.string.Exercise_Triceps);
		mapping.put("Upper Back", R.string.Exercise_Upper_Back);
		mapping.put("Upper Leg", R.string.Exercise_Upper_Leg);
		mapping.put("Volleyball", R.string.Exercise_Volleyball);
		mapping.put("Walking", R.string.Exercise_Walking);
		mapping.put("Water Aerobics", R.string.Exercise_Water_Aerobics);
		mapping.put("Water Polo", R.string.Exercise_Water_Polo);
		mapping.put("Water Skiing", R.string.Exercise_Water_Skiing);
		mapping.put("Water Volleyball", R.string.Exercise_Water_Volleyball);
		mapping.put("Weight Lifting", R.string.Exercise_Weight_Lifting);
		mapping.put("Whitewater Sports", R.string.Exercise_Whitewater_Sports);
		mapping.put("Video Games", R.string.Exercise_Video_Games);
		mapping.put("Wrestling", R.string.Exercise_Wrestling);
		mapping.put("Yard Work", R.string.Exercise_Yard_Work);
		mapping.put("Yoga", R.string.Exercise_Yoga);
		
		// A second set of names, many ending in "2", maps onto the same resources as the block
		// above. For example, "Biceps2" and "Bicep Exercises" both resolve to
		// Exercise_Bicep_Exercises. Names repeated exactly from the first block, such as
		// "Backpacking" or "Gym", replace the earlier entry with an identical value, so the final
		// table is the same whichever put runs last.
		mapping.put("Abdominal2", R.string.Exercise_Abdominal_Exercises);
		mapping.put("Aerobics2", R.string.Exercise_Aerobics);
		mapping.put("Backpacking", R.string.Exercise_Backpacking);
		mapping.put("Badminton", R.string.Exercise_Badminton);
		mapping.put("Baseball", R.string.Exercise_Baseball);
		mapping.put("Basketball2", R.string.Exercise_Basketball);
		mapping.put("Biceps2", R.string.Exercise_Bicep_Exercises);
		mapping.put("Bike, stationary2", R.string.Exercise_Bike_stationary);
		mapping.put("Biking2", R.string.Exercise_Biking);
		mapping.put("Boot Camp", R.string.Exercise_Boot_Camp);
		mapping.put("Bowling2", R.string.Exercise_Bowling);
		mapping.put("Boxing2", R.string.Exercise_Boxing);
		mapping.put("Calisthenics2", R.string.Exercise_Calisthenics);
		mapping.put("Calves2", R.string.Exercise_Calf_Exercises);
		mapping.put("Canoeing", R.string.Exercise_Canoeing);
		mapping.put("Cheerleading", R.string.Exercise_Cheerleading);
		mapping.put("Chest2", R.string.Exercise_Chest_Exercises);
		mapping.put("Chinups2", R.string.Exercise_Chinups);
		mapping.put("Circuit Training2", R.string.Exercise_Circuit_Training);
		mapping.put("Cross-country skiing", R.string.Exercise_Cross_Country_Skiing);
		mapping.put("Crunches2", R.string.Exercise_Crunches);
		mapping.put("Dancing2", R.string.Exercise_Dancing);
		mapping.put("Dips2", R.string.Exercise_Dips);
		mapping.put("Elliptical2", R.string.Exercise_Elliptical);
		mapping.put("Exercise Video Workout", R.string.Exercise_Exercise_Video_Workout);
		mapping.put("Field hockey", R.string.Exercise_Field_Hockey);
		mapping.put("Flutter kicks2", R.string.Exercise_Flutter_kicks);
		mapping.put("Football2", R.string.Exercise_Football);
		mapping.put("Frisbee", R.string.Exercise_Frisbee);
		mapping.put("Gardening2", R.string.Exercise_Gardening);
		mapping.put("Golf2", R.string.Exercise_Golf);
		mapping.put("Gym", R.string.Exercise_Gym);
		mapping.put("Gymnastics2", R.string.Exercise_Gymnastics);
		mapping.put("Handball2", R.string.Exercise_Handball);
		mapping.put("Hiking2", R.string.Exercise_Hiking);
		mapping.put("Hockey2", R.string.Exercise_Hockey);
		mapping.put("Horseback Riding", R.string.Exercise_Horseback_Riding);
		mapping.put("Housecleaning2", R.string.Exercise_Housecleaning);
		mapping.put("Ice Skating2", R.string.Exercise_Ice_Skating);
		mapping.put("Jogging2", R.string.Exercise_Jogging);
		mapping.put("Jump Rope2", R.string.Exercise_Jump_Rope);
		mapping.put("Jumping Jacks2", R.string.Exercise_Jumping_Jacks);
		mapping.put("Kayaking2", R.string.Exercise_Kayaking);
		mapping.put("Kickball", R.string.Exercise_Kickball);
		mapping.put("Lacrosse", R.string.Exercise_Lacrosse);
		mapping.put("Lower Back2", R.string.Exercise_Lower_Back);
		mapping.put("Lunges2", R.string.Exercise_Lunges);
		mapping.put("Martial Arts2", R.string.Exercise_Martial_Arts);
		// This suffixed key is not the base name plus "2"; "Biking Mountain Biking2" and "Mountain
		// Biking" both resolve to Exercise_Mountain_Biking, so the lookup depends on the stored
		// text matching this exact string.
		mapping.put("Biking Mountain Biking2", R.string.Exercise_Mountain_Biking);
		mapping.put("Personal Training2", R.string.Exercise_Personal_Training);
		mapping.put("Pilates", R.string.Exercise_Pilates);
		mapping.put("Pullups2", R.string.Exercise_Pullups);
		mapping.put("Pushups2", R.string.Exercise_Pushups);
		mapping.put("Racquetball2", R.string.Exercise_Racquetball);
		mapping.put("Rock Climbing2", R.string.Exercise_Rock_Climbing);
		mapping.put("Roller Skating", R.string.Exercise_Roller_Skating);
		// Lookups succeed only for the key exactly as written here, whatever its spelling; this
		// one leads to the same resource as "Rollerblading".
		mapping.put("Rollerbladding2", R.string.Exercise_Rollerblading);
		mapping.put("Rowing2", R.string.Exercise_Rowing);		
		mapping.put("Rowing, stationary", R.string.Exercise_Rowing_Stationary);
		mapping.put("Rugby", R.string.Exercise_Rugby);
		mapping.put("Running2", R.string.Exercise_Running);
		mapping.put("Scuba Diving2", R.string.Exercise_Scuba_Diving);
		mapping.put("Shoulders2", R.string.Exercise_Shoulders);
		mapping.put("Situps2", R.string.Exercise_Situps);
		mapping.put("Skateboarding2", R.string.Exercise_Skateboarding);
		mapping.put("Ski Machine2", R.string.Exercise_Ski_Machine);
		mapping.put("Skiing2", R.string.Exercise_Skiing);
		mapping.put("Snorkeling", R.string.Exercise_Snorkeling);
		mapping.put("Snow Shoeing2", R.string.Exercise_Snow_Shoeing);
		mapping.put("Snow Shoveling2", R.string.Exercise_Snow_Shoveling);
		mapping.put("Snowboarding", R.string.Exercise_Snowboarding);
		mapping.put("Soccer2", R.string.Exercise_Soccer);
		// The combined name maps only to Exercise_Softball, so a lookup of this key never yields
		// the baseball resource.
		mapping.put("Softball/Baseball2", R.string.Exercise_Softball);
		mapping.put("Squash2", R.string.Exercise_Squash);
		mapping.put("Stairs2", R.string.Exercise_Stairs);
		mapping.put("Stairmaster2", R.string.Exercise_Stairmaster);
		mapping.put("Step Aerobics2", R.string.Exercise_Step_Aerobics);
		mapping.put("Stretching2", R.string.Exercise_Stretching);
		mapping.put("Surfing", R.string.Exercise_Surfing);
		mapping.put("Swimming2", R.string.Exercise_Swimming);
		mapping.put("Table Tennis", R.string.Exercise_Table_Tennis);
		mapping.put("Tai Chi2", R.string.Exercise_Tai_Chi);
		mapping.put("Tennis2", R.string.Exercise_Tennis);
		mapping.put("Therapeutic Exercise Ball", R.string.Exercise_Therapeutic_Exercise_Ball);
		mapping.put("Track and Field", R.string.Exercise_Track_and_Field);
		mapping.put("Treadmill2", R.string.Exercise_Treadmill);
		mapping.put("Triceps2", R.string.Exercise_Triceps);
		mapping.put("Upper Back2", R.string.Exercise_Upper_Back);
		mapping.put("Upper Leg2", R.string.Exercise_Upper_Leg);
		mapping.put("Volleyball2", R.string.Exercise_Volleyball);
		mapping.put("Walking2", R.string.Exercise_Walking);
		mapping.put("Water Aerobics2", R.string.Exercise_Water_Aerobics);
		mapping.put("Water Polo2", R.string.Exercise_Water_Polo);
		mapping.put("Water Skiing2", R.string.Exercise_Water_Skiing);
		// The key is matched character for character as written; it resolves to the same resource
		// as "Water Volleyball".
		mapping.put("Water vollyeball", R.string.Exercise_Water_Volleyball);
		mapping.put("Weight Lifting", R.string.Exercise_Weight_Lifting);
		mapping.put("Whitewater Sports", R.string.Exercise_Whitewater_Sports);
		mapping.put("Video Games", R.string.Exercise_Video_Games);
		mapping.put("Wrestling", R.string.Exercise_Wrestling);
		mapping.put("Yard Work", R.string.Exercise_Yard_Work);
		mapping.put("Yoga", R.string.Exercise_Yoga);
			
		// Intensity Exercise Types
		mapping.put("General", R.string.Exercise_General);
		// Intensity and subtype labels share the one flat map with the exercise names, so a label
		// can have only one translation. "Walking" and "Dancing" are added again below with the
		// same resources they got as exercise names, so those keys keep one meaning.
		mapping.put("Light/Moderate", R.string.Exercise_Light_Moderate);
		mapping.put("Heavy/Vigorous", R.string.Exercise_Heavy_Vigorous);
		// Case variants here are not all merged. "light" and "Light" map to two distinct
		// resources, Exercise_light and Exercise_Light, while the impact labels below put every
		// capitalisation onto one shared resource.
		mapping.put("light", R.string.Exercise_light);
		mapping.put("heavy", R.string.Exercise_heavy);
		mapping.put("Light", R.string.Exercise_Light);
		mapping.put("Light-moderate", R.string.Exercise_Lightmoderate);
		mapping.put("Moderate", R.string.Exercise_Moderate);
		mapping.put("Vigorous", R.string.Exercise_Vigorous);
		mapping.put("Drills or practice", R.string.Exercise_Drills_or_practice);
		mapping.put("Game", R.string.Exercise_Game);
		mapping.put("Shooting baskets", R.string.Exercise_Shooting_baskets);
		mapping.put("RPM/spin bike class", R.string.Exercise_RPMspin_bike_class);
		// The bracketed wattage ranges are part of the key, so stored data must carry the whole
		// string, for example "Very light (30-50 watts)", or the lookup returns the invalid
		// constant.
		mapping.put("Very light (30-50 watts)", R.string.Exercise_Very_light_3050_watts);
		mapping.put("Light-moderate (51-89 watts)", R.string.Exercise_Lightmoderate_5189_watts);
		mapping.put("Moderate (90-100 watts)", R.string.Exercise_Moderate_90100_watts);
		mapping.put("Vigorous (101-160 watts)", R.string.Exercise_Vigorous_101160_watts);
		mapping.put("Moderately Vigorous (161-200 watts)", R.string.Exercise_Moderately_Vigorous_161200_watts);
		mapping.put("Very Vigorous (201-270 watts)", R.string.Exercise_Very_Vigorous_201270_watts);
		mapping.put("In ring", R.string.Exercise_In_ring);
		mapping.put("Punching bag", R.string.Exercise_Punching_bag);
		mapping.put("Sparring", R.string.Exercise_Sparring);
		mapping.put("Adults > 60 years", R.string.Exercise_Adults__60_years);
		mapping.put("Hiking, organized walk with daypack", R.string.Exercise_Hiking_organized_walk_with_daypack);
		mapping.put("Playing, general", R.string.Exercise_Playing_general);
		mapping.put("Ultimate", R.string.Exercise_Ultimate);
		mapping.put("Beach", R.string.Exercise_Beach);
		mapping.put("Vigorous Laps", R.string.Exercise_Vigorous_Laps);
		mapping.put("Competitive", R.string.Exercise_Competitive);
		mapping.put("Playing catch", R.string.Exercise_Playing_catch);
		mapping.put("Touch/flag - general", R.string.Exercise_Touchflag__general);
		mapping.put("Touch/flag - light", R.string.Exercise_Touchflag__light);
		mapping.put("High Impact", R.string.Exercise_High_Impact);
		mapping.put("Low Impact", R.string.Exercise_Low_Impact);
		// Three capitalisations of each impact label resolve to one resource each: "High Impact",
		// "High impact" and "high impact" all give Exercise_High_Impact.
		mapping.put("High impact", R.string.Exercise_High_Impact);
		mapping.put("Low impact", R.string.Exercise_Low_Impact);
		mapping.put("high impact", R.string.Exercise_High_Impact);
		mapping.put("low impact", R.string.Exercise_Low_Impact);
		mapping.put("Touch, non-competitive", R.string.Exercise_Touch_non_competitive);
		mapping.put("Touch Flag", R.string.Exercise_Touch_Flag);
		mapping.put("Moderate (100 watts)", R.string.Exercise_Moderate__100watts_);
		mapping.put("Vigorous (150 watts)", R.string.Exercise_Vigorous__150watts_);
		mapping.put("Very vigorous (200 watts)", R.string.Exercise_Very_vigorous__200watts_);
		mapping.put("Casual", R.string.Exercise_Casual);
		mapping.put("Canter or gallop", R.string.Exercise_Canter_or_gallop);
		mapping.put("Jumping", R.string.Exercise_Jumping);
		mapping.put("Trotting", R.string.Exercise_Trotting);
		mapping.put("Conditioning class", R.string.Exercise_Conditioning_class);
		mapping.put("Gym/weight training in one visit", R.string.Exercise_Gym_weight_training_in_one_visit);
		// Unlike the impact labels, these pairs stay apart: "Using Cart" and "Using cart" map to
		// Exercise_Using_Cart and Exercise_Using_cart, and the two club labels likewise map to two
		// resources.
		mapping.put("Using Cart", R.string.Exercise_Using_Cart);
		mapping.put("Using cart", R.string.Exercise_Using_cart);
		mapping.put("Carrying Clubs", R.string.Exercise_Carrying_Clubs);
		mapping.put("Carrying clubs", R.string.Exercise_Carrying_clubs);
		mapping.put("Miniature", R.string.Exercise_Miniature);
		// "Walking" was already put with this same resource among the exercise names; this put
		// overwrites it with an equal value.
		mapping.put("Walking", R.string.Exercise_Walking);
		mapping.put("Cross country", R.string.Exercise_Cross_country);
		mapping.put("Organized walk with daypack", R.string.Exercise_Organized_walk_with_daypack);
		mapping.put("Through fields and hillsides at normal pace", R.string.Exercise_Through_fields_and_hillsides_at_normal_pace);
		mapping.put("Dancing", R.string.Exercise_Dancing);
		mapping.put("Speed, competitive", R.string.Exercise_Speed_competitive);
		mapping.put("In place", R.string.Exercise_In_place);
		mapping.put("Less than 10 min", R.string.Exercise_Less_than_10_min);
		// The pace ranges inside the brackets are part of the key, so a lookup must match them
		// exactly.
		mapping.put("Slow pace (<100 skips/min)", R.string.Exercise_Slow_pace_100_skipsmin);
		mapping.put("Moderate pace (100-120 skips/min)", R.string.Exercise_Moderate_pace_100120_skipsmin);
		mapping.put("Fast pace (120-160 skips/min)", R.string.Exercise_Fast_pace_120160_skipsmin);
		mapping.put("High difficulty", R.string.Exercise_High_difficulty);
		mapping.put("Low-moderate difficulty", R.string.Exercise_Lowmoderate_difficulty);
		mapping.put("Mountain", R.string.Exercise_Mountain);
		mapping.put("Rappelling", R.string.Exercise_Rappelling);
		mapping.put("Light (2 - 3.9 mph)", R.string.Exercise_Light_2__39_mph);
		mapping.put("Moderate (4 - 5.9 mph)", R.string.Exercise_Moderate_4__59_mph);
		mapping.put("Competition (>6 mph)", R.string.Exercise_Competition_6_mph);
		mapping.put("4-inch step", R.string.Exercise_4inch_step);
		mapping.put("6-8 inch step", R.string.Exercise_68_inch_step);
		mapping.put("10-12 inch step", R.string.Exercise_1012_inch_step);
		mapping.put("Open water", R.string.Exercise_Open_water);
		mapping.put("Synchronized", R.string.Exercise_Synchronized);
		mapping.put("Treading water - moderate", R.string.Exercise_Treading_water__moderate);
		mapping.put("Treading water - vigorous", R.string.Exercise_Treading_water__vigorous);
		mapping.put("Singles", R.string.Exercise_Singles);
		mapping.put("Doubles", R.string.Exercise_Doubles);
		mapping.put("Non-game play, moderate", R.string.Exercise_Nongame_play_moderate);
		mapping.put("Light or moderate", R.string.Exercise_Light_or_moderate);
		mapping.put("Slow or explosive effort", R.string.Exercise_Slow_or_explosive_effort);
		mapping.put("8-15 reps at different resistance", R.string.Exercise_815_reps_at_different_resistance);
		mapping.put("Hatha", R.string.Exercise_Hatha);
		mapping.put("Nadisodhana", R.string.Exercise_Nadisodhana);
		mapping.put("Power", R.string.Exercise_Power);
		mapping.put("Surya namaskar", R.string.Exercise_Surya_namaskar);
		mapping.put("Team", R.string.Exercise_Team);
		mapping.put("BMX, general", R.string.Exercise_BMX_general);
		mapping.put("Competitive, racing", R.string.Exercise_Competitive_racing);
		mapping.put("Uphill, vigorous", R.string.Exercise_Uphill_vigorous );
		mapping.put("Slow", R.string.Exercise_Slow);
		mapping.put("Fast", R.string.Exercise_Fast);
		mapping.put("Belly Dancing", R.string.Exercise_Belly_Dancing);
		mapping.put("Hip Hop", R.string.Exercise_Hip_Hop);
		mapping.put("Disco", R.string.Exercise_Disco);
		mapping.put("Waltz", R.string.Exercise_Waltz);
		mapping.put("Foxtrot", R.string.Exercise_Foxtrot);
		mapping.put("Ballet", R.string.Exercise_Ballet);
		mapping.put("Ballroom", R.string.Exercise_Ballroom);
		mapping.put("Twist", R.string.Exercise_Twist);
		mapping.put("Square", R.string.Exercise_Square);
		mapping.put("Aerobic - with 10-15 lb weights", R.string.Exercise_Aerobic__with_1015_lb_weights);
		mapping.put("Ballroom - competitive", R.string.Exercise_Ballroom__competitive);
		mapping.put("Bench step class", R.string.Exercise_Bench_step_class);
		mapping.put("Caribbean dance", R.string.Exercise_Caribbean_dance);
		mapping.put("Tap", R.string.Exercise_Tap);
		mapping.put("Ballet, modern, or jazz", R.string.Exercise_Ballet_modern_or_jazz);
		mapping.put("Ballroom - fast", R.string.Exercise_Ballroom__fast);
		mapping.put("Ethnic or cultural dancing", R.string.Exercise_Ethnic_or_cultural_dancing);
		mapping.put("General dancing", R.string.Exercise_General_dancing);
		mapping.put("Ballroom - slow", R.string.Exercise_Ballroom__slow);
		mapping.put("Camping trip", R.string.Exercise_Camping_trip);
		mapping.put("For pleasure", R.string.Exercise_For_pleasure);
		mapping.put("In competition", R.string.Exercise_In_competition);
		mapping.put("Portaging", R.string.Exercise_Portaging);
		mapping.put("Pitching", R.string.Exercise_Pitching);
		mapping.put("Practice", R.string.Exercise_Practice);

	}
	
	
	/**
	 * Initializes the profile mapping
	 * 
	 * @param mapping
	 */
	protected static void initProfileMapping(Map<String, Integer> mapping)
	{
		// Profile keys are literal display names; "Date of birth" takes its translation from a
		// Settings_ resource rather than a UserProfile_ one.
		mapping.put("Gender", R.string.UserProfile_Gender);
		mapping.put("Date of birth", R.string.Settings_Date_of_Birth);
	}
	
	
	/**
	 * Initializes the misc mapping
	 * 
	 * @param mapping
	 */
	protected static void initMiscMapping(Map<String, Integer> mapping)
	{
		// Two different names for the same reading, "Blood glucose" and "Blood Sugar", both
		// resolve to Calendar_Blood_Sugar.
		mapping.put("Blood glucose", R.string.Calendar_Blood_Sugar);
		mapping.put("Blood Sugar", R.string.Calendar_Blood_Sugar);
		// "A1c" and "A1C" differ only in case and resolve to two different resources, Section_A1C
		// and Calendar_A1c, so the capitalisation of the stored name selects which one is shown.
		mapping.put("A1c", R.string.Section_A1C);
		mapping.put("A1C", R.string.Calendar_A1c);
		mapping.put("Insulin", R.string.Calendar_Insulin);
		mapping.put("Water", R.string.Android_Category_water);
		mapping.put("Note", R.string.Calendar_Note);
		mapping.put("Carbs", R.string.Calendar_Carbs);
		mapping.put("Weight", R.string.Calendar_Weight);
		mapping.put("Symptoms", R.string.Calendar_Symptoms);
		mapping.put("Treatments", R.string.Calendar_Treatments);
		mapping.put("Events", R.string.Calendar_Events);
		// These three labels draw on Exercise_ and Treatments_ resources. Since the map is flat,
		// each label returns the same resource wherever it is looked up.
		mapping.put("Recent", R.string.Exercise_Recent);
		mapping.put("All", R.string.Exercise_All);
		mapping.put("Popular", R.string.Treatments_Popular);
	}
	
	/**
	 * Initializes the symptoms mapping
	 * 
	 * @param mapping
	 */
	protected static void initSymptoms(Map<String, Integer> mapping)
	{
		// A symptom key and its resource name need not match word for word; "Breathing issues"
		// resolves to Calendar_Breathing_issue.
		mapping.put("Appetite", R.string.Calendar_Appetite);
		mapping.put("Blurred vision", R.string.Calendar_Blurred_vision);
		mapping.put("Breathing issues", R.string.Calendar_Breathing_issue);
		mapping.put("Confusion", R.string.Calendar_Confusion);
		mapping.put("Convulsions", R.string.Calendar_Convulsions);
		mapping.put("Dizziness", R.string.Calendar_Dizziness);
		mapping.put("Double vision", R.string.Calendar_Double_vision);
		mapping.put("Drowsiness", R.string.Calendar_Drowsiness);
		mapping.put("Excessive thirst", R.string.Calendar_Excessive_thirst);
		mapping.put("Fatigue", R.string.Calendar_Fatigue);
		mapping.put("Headache", R.string.Calendar_Headache);
		mapping.put("Impotence", R.string.Calendar_Impotence);
		mapping.put("Nausea", R.string.Calendar_Nausea);
		mapping.put("Numbness/tingling", R.string.Calendar_Numbnesstingling);
		mapping.put("Sweet breath", R.string.Calendar_Sweet_breath);
		mapping.put("Unconsciousness", R.string.Calendar_Unconsciousness);
		mapping.put("Vomiting", R.string.Calendar_Vomiting);
		mapping.put("Weakness", R.string.Calendar_Weakness);
		mapping.put("Weight change", R.string.Calendar_Weight_change);
	}
	
	/**
	 * Initializes the events mapping
	 * 
	 * @param mapping
	 */
	protected static void initEvents(Map<String, Integer> mapping)
	{
		// Event keys include short codes such as "OGTT", which are matched exactly like any other
		// key.
		mapping.put("Exercise", R.string.Calendar_Exercise);
		mapping.put("Eye exam", R.string.Calendar_Eye_exam);
		mapping.put("Foot exam", R.string.Calendar_Foot_exam);
		mapping.put("OGTT", R.string.Calendar_OGTT);
		mapping.put("FBS test", R.string.Calendar_FBS_test);
		mapping.put("Ketone test", R.string.Calendar_Ketone_test);
		mapping.put("RBS test", R.string.Calendar_RBS_test);
	}
	
	/**
	 * Initializes the medication mapping
	 * 
	 * @param mapping
	 */
	protected static void initTreatmentsMapping(Map<String, Integer> mapping)
	{
		// initMapping runs this group first, so any later group that reuses a key replaces these
		// values. "Other" here is written again by initCarbsMapping with the same Calendar_Other
		// resource, which leaves its lookup unchanged.
		mapping.put("Actos", R.string.Calendar_Actos);
		mapping.put("Amaryl", R.string.Calendar_Amaryl);
		mapping.put("Avandamet", R.string.Calendar_Avandamet);
		mapping.put("Avandaryl", R.string.Calendar_Avandaryl);
		mapping.put("Avandia", R.string.Calendar_Avandia);
		mapping.put("Byetta", R.string.Calendar_Byetta);
		mapping.put("Conversyl", R.string.Calendar_Conversyl);
		mapping.put("Cozaar", R.string.Calendar_Cozaar);
		mapping.put("Cymbalta", R.string.Calendar_Cymbalta);
		mapping.put("Gabapentin", R.string.Calendar_Gabapentin);
		mapping.put("Gliclazide", R.string.Calendar_Gliclazide);
		mapping.put("Glimepiride", R.string.Calendar_Glimepiride);
		mapping.put("Glipizide", R.string.Calendar_Glipizide);
		mapping.put("Glucagon", R.string.Calendar_Glucagon);
		mapping.put("Glucophage", R.string.Calendar_Glucophage);
		mapping.put("Glucotrol", R.string.Calendar_Glucotrol);
		mapping.put("Glucovance", R.string.Calendar_Glucovance);
		mapping.put("Glyburide", R.string.Calendar_Glyburide);
		mapping.put("Glyset", R.string.Calendar_Glyset);
		mapping.put("Invokana", R.string.Calendar_Invokana);
		mapping.put("Janumet", R.string.Calendar_Janumet);
		mapping.put("Januvia", R.string.Calendar_Januvia);
		mapping.put("Jardiance", R.string.Calendar_Jardiance);
		mapping.put("Jentadueto", R.string.Calendar_Jentadueto);
		mapping.put("Lyrica", R.string.Calendar_Lyrica);
		mapping.put("Metaglip", R.string.Calendar_Metaglip);
		mapping.put("Metformin", R.string.Calendar_Metformin);
		// The alternate spellings "Metaformin" and "Pandin" resolve to the same resources as
		// "Metformin" and "Prandin", so data stored under either spelling displays the same text.
		mapping.put("Metaformin", R.string.Calendar_Metformin);
		mapping.put("Orinase", R.string.Calendar_Orinase);
		mapping.put("Prandin", R.string.Calendar_Prandin);
		mapping.put("Pandin", R.string.Calendar_Prandin);
		mapping.put("Precose", R.string.Calendar_Precose);
		mapping.put("Starlix", R.string.Calendar_Starlix);
		mapping.put("Stigaliptin", R.string.Calendar_Stigaliptin);
		mapping.put("Tolinase", R.string.Calendar_Tolinase);
		mapping.put("Tradjenta", R.string.Calendar_Tradjenta);
		mapping.put("Trulicity", R.string.Calendar_Trulicity);
		mapping.put("Victoza", R.string.Calendar_Victoza);
		mapping.put("Xenical", R.string.Calendar_Xenical);
		mapping.put("Zicron", R.string.Calendar_Zicron);
		mapping.put("Other", R.string.Calendar_Other);
	}
	
	/**
	 * Initializes the insulins sub fields mapping
	 * 
	 * @param mapping
	 */
	protected static void initInsulinSubFieldsMapping(Map<String, Integer> mapping)
	{		
		// Insulin action categories and brand names sit in the same flat map, so a brand name here
		// can't also carry a different translation in another group.
		mapping.put("Rapid-acting", R.string.Calendar_Rapidacting);
		mapping.put("Short-acting", R.string.Calendar_Shortacting);
		mapping.put("Intermediate-acting", R.string.Calendar_Intermediateacting);
		mapping.put("Long-acting", R.string.Calendar_Longacting);
		mapping.put("Mix", R.string.Calendar_Mix);
		mapping.put("Humalog", R.string.Calendar_Humalog);
		mapping.put("Humulin", R.string.Calendar_Humulin);
		mapping.put("Lantus", R.string.Calendar_Lantus);
		mapping.put("Levemir", R.string.Calendar_Levemir);
		mapping.put("Novolin", R.string.Calendar_Novolin);
		mapping.put("Novolog", R.string.Calendar_Novolog);
	}
	
	/**
	 * Initializes the blood sugar sub fields mapping
	 * 
	 * @param mapping
	 */
	protected static void initBloodSugarSubFieldsMapping(Map<String, Integer> mapping)
	{
		mapping.put("Before breakfast", R.string.Calendar_Before_breakfast);
		mapping.put("After breakfast", R.string.Calendar_After_breakfast);
		mapping.put("Before lunch", R.string.Calendar_Before_lunch);
		mapping.put("After lunch", R.string.Calendar_After_lunch);
		mapping.put("Before dinner", R.string.Calendar_Before_dinner);
		mapping.put("After dinner", R.string.Calendar_After_dinner);
		mapping.put("Before snack", R.string.Calendar_Before_snack);
		mapping.put("After snack", R.string.Calendar_After_snack);
		mapping.put("Before exercise", R.string.Calendar_Before_exercise);
		mapping.put("After exercise", R.string.Calendar_After_exercise);
		mapping.put("Fasting", R.string.Calendar_Fasting);
		mapping.put("Bedtime", R.string.Calendar_Bedtime);
		// "Overall" is added with the blood sugar labels but uses a Reports_ resource, so any
		// lookup of "Overall" gets that resource.
		mapping.put("Overall", R.string.Reports_Overall);
	}
	
	/**
	 * Initializes the carbs mapping
	 * 
	 * @param mapping
	 */
	protected static void initCarbsMapping(Map<String, Integer> mapping)
	{
		// Several selection lists share this method: meal, amount, place and company. The map is
		// flat, so a label such as "Other" has one translation across all of them.
		mapping.put("Meal", R.string.Section_Meal);
		mapping.put("Breakfast", R.string.Calendar_Breakfast);
		mapping.put("Lunch", R.string.Calendar_Lunch);
		mapping.put("Dinner", R.string.Calendar_Dinner);
		mapping.put("Snack", R.string.Calendar_Snack);
		mapping.put("New Snack", R.string.Meal_New_Snack);
		// "High", "Medium" and "Low" are separate from "Low impact" and the other exercise labels;
		// whole-string matching keeps them apart.
		mapping.put("High", R.string.Calendar_High);
		mapping.put("Medium", R.string.Calendar_Medium);
		mapping.put("Low", R.string.Calendar_Low);
		mapping.put("None", R.string.Calendar_None);
		mapping.put("Home", R.string.Calendar_Home);
		mapping.put("Work", R.string.Calendar_Work);
		mapping.put("School", R.string.Calendar_School);
		mapping.put("Restaurant", R.string.Calendar_Restaurant);
		// "Other" is written twice in this method and once in initTreatmentsMapping, always as
		// Calendar_Other, so its final value does not depend on call order.
		mapping.put("Other", R.string.Calendar_Other);
		mapping.put("No one", R.string.Calendar_No_one);
		mapping.put("Family", R.string.Calendar_Family);
		mapping.put("Friend(s)", R.string.Calendar_Friends);
		mapping.put("Co-worker(s)", R.string.Calendar_Coworkers);
		mapping.put("Other", R.string.Calendar_Other);
	}
	
	/**
	 * Initializes the scheduling mapping
	 * 
	 * @param mapping
	 */
	protected static void initSchedulingMapping(Map<String, Integer> mapping)
	{
		// "Daily" takes a Reports_ resource while the other two take Reminder_ resources; each key
		// is simply paired with whichever resource is listed.
		mapping.put("Daily", R.string.Reports_Daily);
		mapping.put("Weekly", R.string.Reminder_Weekly);
		mapping.put("Monthly", R.string.Reminder_Monthly);
	}
	
	/**
	 * Initializes the single select mapping
	 * 
	 * @param mapping
	 */
	protected static void initSingleSelectMapping(Map<String, Integer> mapping)
	{
		// "None" was already put by initCarbsMapping with the same Calendar_None resource, so
		// running this group later changes nothing for that key.
		mapping.put("None", R.string.Calendar_None);
		mapping.put("Decrease", R.string.Calendar_Decrease);
		mapping.put("Normal", R.string.Calendar_Normal);
		mapping.put("Increase", R.string.Calendar_Increase);
	}
	
	/**
	 * Initializes the activity level and goals mapping
	 * 
	 * @param mapping
	 */
	protected static void initActivityLevelGoals(Map<String, Integer> mapping)
	{
		// Goal keys, like unit keys, are the text of DataDef_Goal resources obtained through
		// MTValues.getString, while the activity levels below use literal keys.
		mapDefaultResourceIntlResource(mapping, R.string.DataDef_Goal_Maintain_Weight, R.string.Android_Category_Maintain_Weight);
		mapDefaultResourceIntlResource(mapping, R.string.DataDef_Goal_Lose_Weight, R.string.Android_Category_Lose_Weight);
		mapDefaultResourceIntlResource(mapping, R.string.DataDef_Goal_Gain_Weight, R.string.Android_Category_Gain_Weight);
		mapping.put("Sedentary", R.string.UserProfile_Sedentary);
		mapping.put("Lightly Active", R.string.UserProfile_Lightly_Active);
		mapping.put("Moderately Active", R.string.UserProfile_Moderately_Active);
		mapping.put("Very Active", R.string.UserProfile_Very_Active);
		mapping.put("Extremely Active", R.string.UserProfile_Extremely_Active);
	}
	
	/**
	 * Initializes the JSON Notification types mapping
	 * 
	 * @param mapping
	 */
	protected static void initJSONNotificationDefinitionMapping(Map<String, Integer> mapping)
	{
		// Both "COMMUNITIES" and "Communities" resolve to Reminder_COMMUNITIES. "STEPS" and "Steps
		// Goal" are different keys with different resources.
		mapping.put("COMMUNITIES", R.string.Reminder_COMMUNITIES);
		mapping.put("Communities", R.string.Reminder_COMMUNITIES);
		mapping.put("Discussion alerts", R.string.Android_Category_Discussion_alerts);
		mapping.put("STEPS", R.string.Reminder_STEPS);
		mapping.put("Steps Goal", R.string.Reminder_Steps_Goal);		
	}
	
	
	/**
	 * Initializes the meals mapping
	 * 
	 * @param mapping
	 */
	protected static void initMealMapping(Map<String, Integer> mapping)
	{
		// Both capitalisations are listed because matching is case-sensitive; they resolve to the
		// same Meal_Quick_Calorie_Entry resource.
		mapping.put("Quick Calorie Entry", R.string.Meal_Quick_Calorie_Entry);
		mapping.put("quick calorie entry", R.string.Meal_Quick_Calorie_Entry);
		// Serving-size names are all lower case, so a capitalised form such as "Cup" would miss
		// and return the invalid constant.
		mapping.put("cubic inch", R.string.Meal_cubic_inch);
		mapping.put("cup", R.string.Meal_cup);
		mapping.put("cup, chopped", R.string.Meal_cup_chopped);
		mapping.put("cup, chopped or diced", R.string.Meal_cup_chopped_or_diced);
		mapping.put("cup, cubes", R.string.Meal_cup_cubes);
		mapping.put("cup, diced", R.string.Meal_cup_diced);
		mapping.put("cup, shredded", R.string.Meal_cup_shredded);
		mapping.put("cup, sliced", R.string.Meal_cup_sliced);
		mapping.put("fillet", R.string.Meal_fillet);
		// "fl oz", "oz" and "lb" are literal meal keys; initUnitsMapping runs later and would
		// replace any of them whose unit text is equal.
		mapping.put("fl oz", R.string.Meal_fl_oz);
		mapping.put("item", R.string.Meal_item);
		mapping.put("jar", R.string.Meal_jar);
		mapping.put("large", R.string.Meal_large);
		mapping.put("lb", R.string.Meal_lb);
		mapping.put("medium", R.string.Meal_medium);
		mapping.put("oz", R.string.Meal_oz);
		mapping.put("package", R.string.Meal_package);
		mapping.put("packet", R.string.Meal_packet);
		mapping.put("patty", R.string.Meal_patty);
		mapping.put("pie", R.string.Meal_pie);
		mapping.put("piece", R.string.Meal_piece);
		mapping.put("serving", R.string.Meal_serving);
		mapping.put("slice", R.string.Meal_slice);
		mapping.put("small", R.string.Meal_small);
		mapping.put("steak", R.string.Meal_steak);
		mapping.put("tbsp", R.string.Meal_tbsp);
		mapping.put("tsp", R.string.Meal_tsp);
		mapping.put("other", R.string.Meal_other);
		
		// Foods
		mapping.put("Baby Foods", R.string.Meal_Baby_Foods);
		// Food category names are matched as full strings, commas included, for example "Lamb,
		// Veal, and Game Products".
		mapping.put("Baked Products", R.string.Meal_Baked_Products);
		mapping.put("Baking ingredients", R.string.Meal_Baking_ingredients);
		mapping.put("Beef Products", R.string.Meal_Beef_Products);
		mapping.put("Beverages", R.string.Meal_Beverages);
		mapping.put("Breakfast Cereals", R.string.Meal_Breakfast_Cereals);
		mapping.put("Cereal Grains and Pasta", R.string.Meal_Cereal_Grains_and_Pasta);
		mapping.put("Dairy and Egg Products", R.string.Meal_Dairy_and_Egg_Products);
		mapping.put("Ethnic Foods", R.string.Meal_Ethnic_Foods);
		mapping.put("Fast Foods", R.string.Meal_Fast_Foods);
		mapping.put("Fats and Oils", R.string.Meal_Fats_and_Oils);
		mapping.put("Finfish and Shellfish Products", R.string.Meal_Finfish_and_Shellfish_Products);
		mapping.put("Fruits and Fruit Juices", R.string.Meal_Fruits_and_Fruit_Juices);
		mapping.put("Lamb, Veal, and Game Products", R.string.Meal_Lamb_Veal_and_Game_Products);
		mapping.put("Legumes and Legume Products", R.string.Meal_Legumes_and_Legume_Products);
		mapping.put("Meals, Entrees, and Sidedishes", R.string.Meal_Meals_Entrees_and_Sidedishes);
		mapping.put("Nut and Seed Products", R.string.Meal_Nut_and_Seed_Products);
		mapping.put("Pork Products", R.string.Meal_Pork_Products);
		mapping.put("Poultry Products", R.string.Meal_Poultry_Products);
		mapping.put("Restaurants", R.string.Meal_Restaurants);
		mapping.put("Sausages and Luncheon Meats", R.string.Meal_Sausages_and_Luncheon_Meats);
		mapping.put("Snacks", R.string.Meal_Snacks);
		mapping.put("Soups, Sauces, and Gravies", R.string.Meal_Soups_Sauces_and_Gravies);
		mapping.put("Spices and Herbs", R.string.Meal_Spices_and_Herbs);
		mapping.put("Supplements", R.string.Meal_Supplements);
		mapping.put("Sweets", R.string.Meal_Sweets);
		mapping.put("Vegetables and Vegetable Products", R.string.Meal_Vegetables_and_Vegetable_Products);
	}

	/**
	 * Initializes the mapping
	 */
	protected void initMapping()
	{
		// A fresh HashMap replaces whatever the field held, so calling initMapping again would
		// rebuild the table from scratch. The method takes no lock of its own; here it runs only
		// from the constructor, which getInstance calls while holding mutex.
		mMappedFieldNamesToResource = new HashMap<String, Integer>();
		// The call order matters only where two groups produce the same key, because the later put
		// wins. Among the literal keys shared between groups ("Other", "None") the values agree.
		// Collisions with unit or goal keys depend on the resource text those groups look up.
		initTreatmentsMapping( mMappedFieldNamesToResource );
		initProfileMapping( mMappedFieldNamesToResource );
		initMiscMapping( mMappedFieldNamesToResource );
		// Exercises come before meals, symptoms and the rest. The exercise keys "Walking" and
		// "Dancing" appear twice within this one group, and they do so with equal values.
		initExerciseMapping( mMappedFieldNamesToResource );
		initMealMapping( mMappedFieldNamesToResource );
		initSymptoms( mMappedFieldNamesToResource );
		initEvents( mMappedFieldNamesToResource );
		initInsulinSubFieldsMapping( mMappedFieldNamesToResource );
		initBloodSugarSubFieldsMapping( mMappedFieldNamesToResource );
		initCarbsMapping( mMappedFieldNamesToResource );
		initSingleSelectMapping( mMappedFieldNamesToResource );
		// Units are added after meals, so they take precedence for any key both groups produce.
		initUnitsMapping( mMappedFieldNamesToResource );
		initActivityLevelGoals( mMappedFieldNamesToResource );
		initJSONNotificationDefinitionMapping( mMappedFieldNamesToResource );
		initSchedulingMapping( mMappedFieldNamesToResource );
	}
	
	/**
	 * Returns an International String representing the given field name
	 * 
	 * @param fieldName
	 * @return
	 */
	public MTInternationalizedString getInternationalizedStringForFieldName(String fieldName)
	{
		// Builds the result from the resource id, or the invalid constant when the name is not
		// mapped, together with the untouched fieldName. This gives MTInternationalizedString both
		// pieces even when no translation exists.
		return new MTInternationalizedString(getInternationalizedResourceForFieldName(fieldName), fieldName);
	}
	
	/**
	 * If found, returns an Android string resource for the given field name.
	 * For example: "Lunch" maps to R.string.Calendar_Lunch.
	 * The method will return (-1) if no resource was found.
	 * 
	 * @param fieldName
	 * @return
	 */
	protected int getInternationalizedResourceForFieldName(String fieldName)
	{
		// HashMap.get matches the exact, case-sensitive string. A null fieldName finds nothing
		// because no null key is ever put, so it also ends in the invalid constant.
		Integer internationalResource = mMappedFieldNamesToResource.get(fieldName);
		// The conditional yields an int and the null branch never unboxes, so a miss cannot throw.
		// Example: "Lunch" returns R.string.Calendar_Lunch, while "lunch" is absent and returns
		// INVALID_INTERNATIONALIZED_STRING_RESOURCE_FILE.
		return (internationalResource == null)? MTInternationalizedString.INVALID_INTERNATIONALIZED_STRING_RESOURCE_FILE : internationalResource;
	}
}
