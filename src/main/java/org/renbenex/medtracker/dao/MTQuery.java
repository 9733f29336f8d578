package org.renbenex.medtracker.dao;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.renbenex.hapi.callbacks.MHCallback;
import org.renbenex.hapi.hd.MHHealthData;
import org.renbenex.hapi.hd.MHQuery;
import org.renbenex.hapi.util.MHAsyncTask;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTAsyncTaskUtil;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTHealthDataUtil;
import org.renbenex.medtracker.util.MTPreferenceUtil;

/**
 * Static helpers that read health data, syncing with the server first, and write single-field
 * values.
 */
public class MTQuery {

	/**
	 * Get health data for field on a date
	 */
	public static void getHealthData( final String fieldName, Date date, final MTHealthDataListener listener ) {
		// The window runs from local midnight to one millisecond before the next midnight, e.g.
		// 00:00:00.000 to 23:59:59.999. Adding a calendar day rather than 24 hours keeps the
		// window to one wall-clock day across daylight-saving changes.
		Calendar dayStart = MTDateUtil.getLocalMidnight( date );
		Calendar dayEnd = Calendar.getInstance();
		dayEnd.setTimeInMillis( dayStart.getTimeInMillis() );
		dayEnd.add( Calendar.DATE, 1 );
		dayEnd.add( Calendar.MILLISECOND, -1 );

		getHealthData( fieldName, dayStart.getTime(), dayEnd.getTime(), listener );
	}
	

	
	/**
	 * Get health data for a field ID over a date range (local)
	 */
	public static void getHealthData( final String fieldId, final Date startDate, final Date endDate, final MTHealthDataListener listener ) {
		MTQuery.getAllHealthData( fieldId, startDate, endDate, new MTHealthDataListListener() {

			@Override
			public void onHealtHData( List<MTHealthData> dataList, boolean new_data ) {
				// A null listener still triggers the sync and merge; only the callback is skipped.
				if( listener != null ) {
					// Return measurement 0 or null if there were none.
					MTHealthData mtHealthData = dataList.size() == 0 ? null : dataList.get( 0 );
					listener.onHealthData( mtHealthData, new_data );
				}
			}
		} );
	}

	/**
	 * Query the server for all available health data for a list of fields for a given day.
	 */
	public static void getAllHealthData( final List<String> fieldIdList, Date date, final MTHealthDataListListener listener ) {
		// Same one-day window as the single-field date overload above.
		Calendar calendarFrom = MTDateUtil.getLocalMidnight( date );
		Calendar calendarTo = Calendar.getInstance();
		calendarTo.setTimeInMillis( calendarFrom.getTimeInMillis() );
		calendarTo.add( Calendar.DATE, 1 );
		calendarTo.add( Calendar.MILLISECOND, -1 );

		getAllHealthData( fieldIdList, calendarFrom.getTime(), calendarTo.getTime(), listener );
	}

	public static void getAllHealthData( String fieldId, Date date, final MTHealthDataListListener listener ) {
		getAllHealthData( Arrays.asList( fieldId ), date, listener );
	}

	public static void getAllHealthData( String fieldId, Date startDate, Date endDate, final MTHealthDataListListener listener ) {
		getAllHealthData( Arrays.asList( fieldId ), startDate, endDate, listener );
	}

	/**
	 * Get all health data for the specified fields over a date range (using local date)
	 */
	public static void getAllHealthData( final List<String> fields, final Date startDate, final Date endDate, final MTHealthDataListListener listener ) {
		// The server sync and the local read run in runOnBackground. The listener is called from
		// runOnPostExecute once both are done.
		MTAsyncTaskUtil.generateAsyncTaskForHandler( new MTAsyncTaskUtil.MTAsyncHandler<MTReadAndMergeResult>() {

			@Override
			public MTReadAndMergeResult runOnBackground() {
				return MTQuery.readAndUpdateData( startDate, endDate, fields );
			}

			@Override
			public void runOnPostExecute( MTReadAndMergeResult mhReadAndMergeResult ) {
				if( listener != null ) {
					MTDebug.log("Returning size: "+mhReadAndMergeResult.mHealthDataList.size());
					listener.onHealtHData( mhReadAndMergeResult.mHealthDataList, mhReadAndMergeResult.mNewData );
				}
			}
		} ).execute();
	}

	public static MTHealthData getDOBData() {
		return DBQuery.queryLatest( "Date of birth" );
	}
	
	/**
	 * Falls back to the default birth date from preferences when no record exists.
	 */
	public static Date getDOB() {
		MTHealthData data = getDOBData();
		if ( data == null ) {
			return MTPreferenceUtil.getDefaultDOB();
		}
		return data.getValueAsDate();		
	}

	public static void setDOB( Date dob, MHCallback callback ) {
		setData( "Date of birth", dob, callback );
	}
	
	public static void setData( String fieldId, Object value, MHCallback callback ) {
		setData( fieldId, value, new Date(), callback );
	}
	
	/**
	 * Updates the latest record for fieldId whatever its date. The date is used only when no
	 * record exists yet. Saving starts in onPostExecute, after the record is found or built.
	 */
	public static void setData( final String fieldId, final Object value, final Date date, final MHCallback callback ) {
		
		new MHAsyncTask<MTHealthData>() {
			
			@Override
			public MTHealthData doInBackground() {
				
				MTHealthData mtHealthData = DBQuery.queryLatest( fieldId );
				if( mtHealthData == null  ) {					
					//Create a new record if it doesn't exist
					mtHealthData = new MTHealthData( date, fieldId, value );
				} 
				mtHealthData.setValue( value );
				return mtHealthData;
			}
			
			public void onPostExecute( MTHealthData data ) {
				data.saveInBackground( callback );
			}
			
		}.execute();		

	}
	
	/**
	 * Sync data from server and merge with local data storage and then return user data.
	 */
	private static MTReadAndMergeResult readAndUpdateData( Date startDate, Date endDate, List<String> fields ) {
			//Fetch new data from server
			Date lastServerQueryDate = MTAPIDateManager.getLastServerQueryTime( MTApp.getContext(), startDate, endDate, fields );
			// lastServerQueryDate limits the server query to records updated after the previous
			// recorded sync for this same range and field list.
			MTDebug.log("Network Query for: "+fields);
			MTDebug.log("Query Start:       "+startDate);
			MTDebug.log("Query End:         "+endDate);
			MTDebug.log("Updated After:     "+lastServerQueryDate);
			List<MHHealthData> server_user_data = MHQuery.queryUserData( startDate, endDate, fields, lastServerQueryDate, true );
			// A null result leaves local storage as it is. The method still returns the cached
			// local data, with mNewData false.
			if( server_user_data != null ) {
				MTDebug.log("Query Result:      "+server_user_data.size());
				DBQuery.merge( server_user_data );
			}

			//If the server returned some data, it's either new (potentially) or modified, so we should update the local data update time.
			boolean new_data = false;
			if ( server_user_data != null && server_user_data.size() > 0 ) {
				MTHealthDataUtil.updateHealthDataLastUpdatedTime();
				Date currentQueryTimeStamp = new Date();
				// The saved timestamp advances only when the server returned records, so an empty
				// reply makes the next call ask from the same earlier time.
				MTAPIDateManager.setLastServerQueryTime( MTApp.getContext(), startDate, endDate, fields, currentQueryTimeStamp );
				new_data = true;
			}
			// Read back from the local database after merging, so callers see server changes
			// together with local data.
			List<MTHealthData> healthData = DBQuery.queryAll( fields, startDate, endDate );
			MTReadAndMergeResult mMTReadAndMergeResult = new MTReadAndMergeResult();
			mMTReadAndMergeResult.mHealthDataList = healthData;
			mMTReadAndMergeResult.mNewData = new_data;
			return mMTReadAndMergeResult;

	}

	private static class MTReadAndMergeResult {
		List<MTHealthData> mHealthDataList;
		boolean mNewData;
	}

	 /**
	  * Each constant carries the string form that getGender looks up.
	  */
	 public enum Gender {
		 MALE("Male"),
		 FEMALE("Female");
		 	 
		 private static final Map<String, Gender> strValMap;
		 
		 static {
			 Map<String, Gender> tmpMap = new HashMap<String, Gender>();
			 for( Gender en: values() ){
				 tmpMap.put( en.value, en );
			 }
			 strValMap = tmpMap;
		 }
		 
		 private final String value;
		 
		 private Gender(String option){
			 this.value = option;
		 }
		 
		 /**
		  * Lookup is exact and case-sensitive, so "male" or null throws IllegalArgumentException.
		  */
		 public static Gender getGender( String option ) {
			 if ( !strValMap.containsKey( option ) ) {
				 throw new IllegalArgumentException( "Unknown String Value: "+option );
			 }
			 return strValMap.get( option );		 
		 }
		 
		 /**
		  * Returns the same string getGender accepts, so toString and getGender round-trip.
		  */
		 public String toString() {
			 return value;
		 }
	 }


	 
    public void getMostRecentDataForDay( final String fieldId, final Date endDate, final DBQuery.DBHealthDataListener listener ) {
    	
	MTAsyncTaskUtil.generateAsyncTaskForHandler( new MTAsyncTaskUtil.MTAsyncHandler<MTHealthData>() {
			MTHealthData mtHealthData;
			
			@Override
			public MTHealthData runOnBackground() {
			    mtHealthData = DBQuery.queryLatest(fieldId, endDate);
			    return mtHealthData;
		    }

		    @Override
		    public void runOnPostExecute( MTHealthData result ) {
			if( listener != null ) {
			    listener.onHealthData( result );
			}
		    }
		} ).execute();
    
    }
	public interface MTHealthDataListener {

		/**
		 * Called when health data has been fetched from the server.
		 * 
		 * @param data - Health data
		 * @param new_data - If data from the server was new in the local database.
		 */
		public void onHealthData( MTHealthData data, boolean new_data );
	}

	public interface MTHealthDataListListener {

		/**
		 * Called when health data has been fetched from the server.
		 * 
		 * @param dataList - Health data records
		 * @param new_data - If data from the server was new in the local database.
		 */

		public void onHealtHData( List<MTHealthData> dataList, boolean new_data );
	}

}
