/*
 * Runs a one-time cleanup of locally stored health records, gated by a version number kept in
 * preferences. The entry method compares the stored version with the class constant. If the stored
 * one is older, it runs a fixed sequence of per-field passes and then records the new version.
 * Each pass loads every record for one field name through DBQuery.queryAll and does nothing when
 * that returns null. It then clamps or deletes out-of-range numbers, or rewrites specific string
 * or JSON values to new ones. A failure on a single record is printed and the loop moves on to the
 * next.
 */
package org.renbenex.medtracker.dao;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.hapi.MHHapiException;
import org.renbenex.medtracker.hd.MTBloodGlucoseData;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTPreferenceUtil;

public class MTHealthDataValidationMigrationHelper {

	/**
	 * Target version; any stored version below it makes the whole migration run, so raising it
	 * makes every pass run again on the next call.
	 */
	private static final int healthDataMigrationVersion = 1;

	public static void healthDataValidationMigration() {
		int migrationVersion = MTPreferenceUtil.getHealthDataValidationMigrationVersion();
		// The stored version is written only after the last pass, so if an unchecked exception
		// escapes part-way, the next call starts again from the first pass.
		if( migrationVersion < healthDataMigrationVersion ) {
			// Height above 100 is lowered to 100; false means clamp rather than delete.
			fixBadNumberMaxValueValueHealthDataForFieldName( "Height", 100, false );
			fixBadNumberMinMaxValueValueHealthDataForFieldName( "Weight", 1, 1500, false );
			// Negative step counts are deleted rather than clamped, since deleteIt is true.
			fixBadNumberMinValueValueHealthDataForFieldName( "Total Steps", 0, true );

			// Each call rewrites one old exercise label to a new one for a single field; several
			// old labels may map to the same new one, as the Dancing2 entries do.
			fixExerciseHealthDataForFieldName( "Aerobics2", "High impact", "high impact" );
			fixExerciseHealthDataForFieldName( "Aerobics2", "Low impact", "low impact" );
			fixExerciseHealthDataForFieldName( "Bike, stationary2", "Vigorous", "Vigorous (101-160 watts)" );
			fixExerciseHealthDataForFieldName( "Bike, stationary2", "Moderate", "Moderate (90-100 watts)" );
			fixExerciseHealthDataForFieldName( "Dancing2", "Slow", "General dancing" );
			fixExerciseHealthDataForFieldName( "Dancing2", "Fast", "General dancing" );
			fixExerciseHealthDataForFieldName( "Dancing2", "Belly Dancing", "General dancing" );
			fixExerciseHealthDataForFieldName( "Dancing2", "Hip Hop", "General dancing" );
			fixExerciseHealthDataForFieldName( "Dancing2", "Disco", "General dancing" );
			fixExerciseHealthDataForFieldName( "Dancing2", "Waltz", "General dancing" );
			fixExerciseHealthDataForFieldName( "Dancing2", "Foxtrot", "General dancing" );
			fixExerciseHealthDataForFieldName( "Dancing2", "Ballet", "Ballet, modern, or jazz" );
			fixExerciseHealthDataForFieldName( "Dancing2", "Ballroom", "Ballroom - fast" );
			fixExerciseHealthDataForFieldName( "Dancing2", "Twist", "General dancing" );
			fixExerciseHealthDataForFieldName( "Dancing2", "Square", "General dancing" );
			
			fixExerciseHealthDataForFieldName( "Football2", "Touch Flag", "Touch/flag - general" );
			
			fixExerciseHealthDataForFieldName( "Golf2", "Using Cart", "Using cart" );
			fixExerciseHealthDataForFieldName( "Golf2", "Carrying Clubs", "Carrying clubs" );
			
			fixExerciseHealthDataForFieldName( "Rowing2", "Vigorous", "Competition (>6 mph)" );
			fixExerciseHealthDataForFieldName( "Rowing2", "Moderate", "Moderate (4 - 5.9 mph)" );
			
			fixExerciseHealthDataForFieldName( "Step Aerobics2", "High Impact", "10-12 inch step" );
			fixExerciseHealthDataForFieldName( "Step Aerobics2", "Low Impact", "4-inch step" );
			
			fixExerciseHealthDataForFieldName( "Swimming2", "General", "Moderate" );
			fixExerciseHealthDataForFieldName( "Swimming2", "Vigorous Laps", "Vigorous" );

			fixExerciseHealthDataForFieldName( "Volleyball2", "Water", "General" );
			
			fixExerciseHealthDataForFieldName( "Weights2", "General", "Light or moderate" );

			fixBadBloodGlucoseTypeHealthData();

			// Generic Exercise values above 1440 * 60 = 86400 are deleted.
			fixBadNumberMaxValueValueHealthDataForFieldName( "Generic Exercise", 1440 * 60, true );


			fixBadDiabetesType( "Type 1", "Type I" );
			fixBadDiabetesType( "Type 2", "Type II" );

			fixSpottingHealthData( "Light", "light" );
			fixSpottingHealthData( "Heavy", "heavy" );

			fixBadNumberMinMaxValueValueHealthDataForFieldName( "Head size", 0, 50, false );
			fixBadNumberMinMaxValueValueHealthDataForFieldName( "Abdominal size", 0, 50, false );
			fixBadNumberMinMaxValueValueHealthDataForFieldName( "Baby kicks", 0, 100, false );
			fixBadNumberMinMaxValueValueHealthDataForFieldName( "BPD", 0, 20, false );
			fixBadNumberMinMaxValueValueHealthDataForFieldName( "Baby's femur", 0, 20, false );
			fixBadNumberMinMaxValueValueHealthDataForFieldName( "Baby's weight", 0, 400, false );
			fixBadNumberMinMaxValueValueHealthDataForFieldName( "Cervix dilation", 0, 10, false );

			// Mood labels stored as strings are replaced with integer levels, from Depressed at 0
			// up to Manic at 6.
			fixBadMoodValueHealthData( "Depressed", 0 );
			fixBadMoodValueHealthData( "Horrible", 1 );
			fixBadMoodValueHealthData( "Bad", 2 );
			fixBadMoodValueHealthData( "Okay", 3 );
			fixBadMoodValueHealthData( "Good", 4 );
			fixBadMoodValueHealthData( "Excellent", 5 );
			fixBadMoodValueHealthData( "Manic", 6 );
			MTPreferenceUtil.setHealthDataValidationMigrationVersion( healthDataMigrationVersion );
		}
	}

	/**
	 * Wraps each Blood glucose record in MTBloodGlucoseData and changes the glucose type Fasting
	 * to Blood Glucose Fasting; records whose JSON cannot be parsed are logged and skipped.
	 */
	private static void fixBadBloodGlucoseTypeHealthData() {
		List<MTHealthData> mtList = DBQuery.queryAll( "Blood glucose" );
		if( mtList != null ) {
			for( MTHealthData mtHealthData : mtList ) {
				MTBloodGlucoseData mtBloodGlucoseData = null;
				try {
					mtBloodGlucoseData = new MTBloodGlucoseData( mtHealthData );
				} catch( JSONException e ) {
					e.printStackTrace();
					continue;
				}
				String type = mtBloodGlucoseData.getGlucoseType();
				if( type.equals( "Fasting" ) ) {
					mtBloodGlucoseData.setGlucoseType( "Blood Glucose Fasting" );
				}
			}
		}
	}

	/**
	 * Checks the lower bound first; a value below minValue is deleted or raised to minValue, and
	 * the continue skips the upper check. For example, Weight 0.5 becomes 1 and 2000 becomes 1500,
	 * while 70 is left as is. Values equal to either bound are kept.
	 */
	private static void fixBadNumberMinMaxValueValueHealthDataForFieldName( String fieldName, float minValue, float maxValue, boolean deleteIt ) {
		List<MTHealthData> mtList = DBQuery.queryAll( fieldName );
		if( mtList != null ) {
			for( MTHealthData mtHealthData : mtList ) {
				float value = mtHealthData.getValueAsFloat();
				if( value < minValue ) {
					if( deleteIt ) {

						try {
							mtHealthData.delete();
						} catch( MHHapiException e ) {
							e.printStackTrace();
						}
					} else {
						mtHealthData.setValue( minValue );
					}
					continue;
				} else if( value > maxValue ) {
					if( deleteIt ) {
						try {
							mtHealthData.delete();
						} catch( MHHapiException e ) {
							e.printStackTrace();
						}
					} else {
						mtHealthData.setValue( maxValue );
					}
				}
			}
		}
	}

	/**
	 * Works like the min/max pass but with only an upper bound; a value equal to maxValue is kept.
	 */
	private static void fixBadNumberMaxValueValueHealthDataForFieldName( String fieldName, float maxValue, boolean deleteIt ) {
		List<MTHealthData> mtList = DBQuery.queryAll( fieldName );
		if( mtList != null ) {
			for( MTHealthData mtHealthData : mtList ) {
				float value = mtHealthData.getValueAsFloat();
				if( value > maxValue ) {
					if( deleteIt ) {
						try {
							mtHealthData.delete();
						} catch( MHHapiException e ) {
							e.printStackTrace();
						}
					} else {
						mtHealthData.setValue( maxValue );
					}
				}
			}
		}
	}

	/**
	 * Applies only a lower bound; with minValue 0, a reading of exactly 0 stays.
	 */
	private static void fixBadNumberMinValueValueHealthDataForFieldName( String fieldName, float minValue, boolean deleteIt ) {
		List<MTHealthData> mtList = DBQuery.queryAll( fieldName );
		if( mtList != null ) {
			for( MTHealthData mtHealthData : mtList ) {
				float value = mtHealthData.getValueAsFloat();
				if( value < minValue ) {
					if( deleteIt ) {
						try {
							mtHealthData.delete();
						} catch( MHHapiException e ) {
							e.printStackTrace();
						}
					} else {
						mtHealthData.setValue( minValue );
					}
				}
			}
		}
	}

	/**
	 * Matches on the types key of the record's JSON value. optString returns null when the key is
	 * absent, so equals is false and such records are left untouched. The changed object is
	 * written back through setValue.
	 */
	private static void fixExerciseHealthDataForFieldName( String fieldName, String valueOld, String valueTo ) {
		List<MTHealthData> mtList = DBQuery.queryAll( fieldName );
		if( mtList != null ) {
			for( MTHealthData mtHealthData : mtList ) {
				JSONObject mtJSON = mtHealthData.getValueAsJSON();
				if( mtJSON != null ) {
					if( valueOld.equals( mtJSON.optString( "types", null ) ) ) {
						try {
							mtJSON.put( "types", valueTo );
							mtHealthData.setValue( mtJSON );
						} catch( JSONException e ) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * The match is exact and case-sensitive, so only Light and Heavy in that casing are lowered.
	 */
	private static void fixSpottingHealthData( String valueOld, String valueTo ) {
		List<MTHealthData> mtList = DBQuery.queryAll( "Spotting" );
		if( mtList != null ) {
			for( MTHealthData mtHealthData : mtList ) {
				String spotting = mtHealthData.getValueAsStringValue();
				if( valueOld.equals( spotting ) ) {
					mtHealthData.setValue( valueTo );
				}
			}
		}
	}

	/**
	 * Compares the string form of each Mood value with the label and, on a match, stores the int
	 * in its place.
	 */
	private static void fixBadMoodValueHealthData( String valueOld, int valueTo ) {
		List<MTHealthData> mtList = DBQuery.queryAll( "Mood" );
		if( mtList != null ) {
			for( MTHealthData mtHealthData : mtList ) {
				String mood = mtHealthData.getValueAsStringValue();
				if( valueOld.equals( mood ) ) {
					mtHealthData.setValue( valueTo );
				}
			}
		}
	}

	/**
	 * Replaces an exact Diabetes Type string with its new spelling; for example, Type 1 becomes
	 * Type I.
	 */
	private static void fixBadDiabetesType( String valueOld, String valueTo ) {
		List<MTHealthData> mtList = DBQuery.queryAll( "Diabetes Type" );
		if( mtList != null ) {
			for( MTHealthData mtHealthData : mtList ) {
				String dbType = mtHealthData.getValueAsStringValue();
				if( valueOld.equals( dbType ) ) {
					mtHealthData.setValue( valueTo );
				}
			}
		}
	}
	

}
