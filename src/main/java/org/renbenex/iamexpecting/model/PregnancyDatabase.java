package org.renbenex.iamexpecting.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.BaseColumns;

import java.util.HashMap;

/**
 * Wraps the SQLite file that holds one weight-gain row per pregnancy week.
 */
public final class PregnancyDatabase {
	protected static final String PREGNANCY_DATABASE = "pregnancy_tracker.db";
	/**
	 * onCreate runs only when the database file does not exist yet. On an existing install,
	 * raising this number makes SQLiteOpenHelper call onUpgrade instead.
	 */
	private static final int DATABASE_VERSION = 1;
	
	//Tables
	private static final String WEIGHT_GAIN_TABLE = "weight_gain";
	//Weight gain columns
	protected static final String WG_WEEK = "week"; // INTEGER not null
	protected static final String WG_WEIGHT = "weight"; // TEXT
	protected static final String WG_NORMAL_RANGE = "normal_range"; // TEXT
	
	/**
	 * Used as the SQLiteQueryBuilder projection map. A requested column missing from it makes the
	 * query throw IllegalArgumentException.
	 */
	private static final HashMap<String, String> mColumnMap = buildColumnMap();
	private final PregnancyOpenHelper mDatabaseHelper;
	
	/**
     * Constructor
     * @param context The Context within which to work, used to create the DB
     */
	PregnancyDatabase(Context context)
	{
		mDatabaseHelper = new PregnancyOpenHelper(context);
	}
	
	/**
     * Builds a map for all columns that may be requested, which will be given to the 
     * SQLiteQueryBuilder. It must include all columns, even if the value is the key.
     */
	private static HashMap<String, String> buildColumnMap() 
	{
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(BaseColumns._ID, BaseColumns._ID);
        map.put(WG_WEEK, WG_WEEK);
        map.put(WG_WEIGHT, WG_WEIGHT);
        map.put(WG_NORMAL_RANGE, WG_NORMAL_RANGE);
        return map;
    }
	
	protected Cursor getWeightGainItems(String selection, String[] selectionArgs, String[] columns)
	{
		return weightGainQuery(WEIGHT_GAIN_TABLE, selection, selectionArgs, columns);
	}
	
	protected Cursor getWeightGainItem(String rowId, String[] columns) 
	{
		String selection = BaseColumns._ID + " = ?";
		String[] selectionArgs = new String[] { rowId };
		
		return weightGainQuery(WEIGHT_GAIN_TABLE, selection, selectionArgs, columns);
	}
	
	 /**
     * Performs a database query.
     * @param table The table to query
     * @param selection The selection clause
     * @param selectionArgs Selection arguments for "?" components in the selection
     * @param columns The columns to return from the query
     * @return A Cursor over all rows matching the query, or null if there are none
     */
	private Cursor weightGainQuery(String table, String selection, String[] selectionArgs, String[] columns) 
	{
		// A non-null result is already on its first row, and the caller owns it and must close it.
		// Callers must check for null rather than calling getCount.
		Cursor cursor = null;
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(table);
		builder.setProjectionMap(mColumnMap);
		
		/* This builds a query that looks like:
		* SELECT <columns> FROM <table> WHERE <selection>
		*/
		Cursor queryCursor = builder.query(mDatabaseHelper.getReadableDatabase(),
									columns, selection, selectionArgs, null, null, null);
		
		// keep the cursor only if it has at least one row
		if (queryCursor != null)
		{
			// moveToFirst is false for an empty result. That cursor is closed here, so an empty
			// result and a failed lookup both come back as null.
			if (queryCursor.moveToFirst())
			{
				cursor = queryCursor;
			}
			else
			{
				queryCursor.close();
			}
		}

		return cursor;
	}
	
	/**
	 * Insert a new week to weight gain table.
	 * @param cv the values to insert
	 * @param selection not used
	 * @param selectionArgs not used
	 * @return rowid of newly inserted line
	 */
	protected long insertWeightItem(ContentValues cv, String selection, 
			String[] selectionArgs) 
	{
		// SQLiteDatabase.insert returns -1 instead of throwing when the row cannot be inserted.
		return mDatabaseHelper.getWritableDatabase().insert(WEIGHT_GAIN_TABLE, null, cv);
	}
	
	/**
	 * Updates the db with the weight gain.
	 * @param cv the new values
	 * @param selection the where clause
	 * @param selectionArgs arguments for "?" components in the where clause
	 * @return the number of rows updated
	 */
	protected int updateWeightGainItem(ContentValues cv, String selection, String[] selectionArgs)
	{
		// A null selection updates every week's row.
		return mDatabaseHelper.getWritableDatabase().update(WEIGHT_GAIN_TABLE, cv, selection, selectionArgs);
	}
	
	/**
	 * The helper that creates and manages our database
	 */
	private static class PregnancyOpenHelper extends SQLiteOpenHelper 
	{
		SQLiteDatabase mDatabase;
		
		/**
		 * Constructor.
		 * @param context the Context used to open or create the database
		 */
		public PregnancyOpenHelper(Context context) 
		{
			super(context, PREGNANCY_DATABASE, null, DATABASE_VERSION);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) 
		{
			// Must be set before createWeightGainTable, which reads mDatabase rather than taking
			// db.
			mDatabase = db;

			//Weight Gain table
			createWeightGainTable();
		}
		
		private static final String CREATE_WEIGHT_GAIN_TABLE = 
				"CREATE TABLE IF NOT EXISTS " + WEIGHT_GAIN_TABLE + " (" +
					BaseColumns._ID + " INTEGER primary key autoincrement, " +
					WG_WEEK + " INTEGER not null, " +
					WG_WEIGHT + " TEXT, " +
					WG_NORMAL_RANGE + " TEXT " +
				");";
		
		private void createWeightGainTable()
		{
			mDatabase.execSQL(CREATE_WEIGHT_GAIN_TABLE);
			// Seeds weeks 1 to 40 with weight 0 and range "3 - 6", so a row exists for every week
			// before any entry. On a fresh table the autoincrement ids also run from 1 to 40.
			for (int i = 1; i <= 40; i++) 
			{
				ContentValues cv = new ContentValues();
				cv.put(WG_WEEK, i);
				cv.put(WG_WEIGHT, 0);
				cv.put(WG_NORMAL_RANGE, "3 - 6");
				
				// A failed insert throws, which aborts onCreate. SQLiteOpenHelper runs onCreate
				// inside a transaction, so no partly seeded table is kept.
				mDatabase.insertOrThrow(WEIGHT_GAIN_TABLE, null, cv);
			}
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		{
			// Currently the upgrade not necessary for this version
		}
	}
}
