/*
 * Shared SQLiteOpenHelper that defines the app's SQLite schema (per-day key/value data, weekly
 * symptom statistics and a sync tracker) and runs its SQL through SQLiteInstrumentation.
 * getInstance hands every caller the same helper. The framework calls onCreate the first time the
 * database is opened and onUpgrade when the stored version is below DB_VERSION. Table and column
 * constants are package-visible so the other model classes can build queries against the same
 * names.
 */
package org.renbenex.iamexpecting.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import org.renbenex.iamexpecting.C;

public class DBHelper extends SQLiteOpenHelper implements C.data {

	/**
	 * Every sync column defaults to 0 except last_updated_time, which has no default, so each
	 * insert must supply it.
	 */
	private final String CREATE_SYNC_TRAC_TABLE = 
			"CREATE TABLE IF NOT EXISTS sync_tracker ( " +
					"_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
					"month_year_timestamp INTEGER NOT NULL DEFAULT 0, " +
					"last_sync_time INTEGER NOT NULL DEFAULT 0, " +
					"last_sync_all INTEGER NOT NULL DEFAULT 0, " + 
					"last_sync_symptoms INTEGER NOT NULL DEFAULT 0, " +
					"last_sync_events INTEGER NOT NULL DEFAULT 0, " +
					"last_sync_treatments INTEGER NOT NULL DEFAULT 0, " +
					"last_sync_doc_appointments INTEGER NOT NULL DEFAULT 0, " + 
					"last_sync_notes INTEGER NOT NULL DEFAULT 0, " +
					"last_updated_time INTEGER NOT NULL " + 
					");";

	final String CREATE_DAY_DATA_TABLE = 
			"CREATE TABLE IF NOT EXISTS KeyValueDayData ( " +
					"_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
					"date INTEGER NOT NULL, " +
					"symptoms TEXT, " +
					"treatments TEXT, " +
					"events TEXT, " +
					"weight TEXT, " +
					"doctor_appointment TEXT, " +
					"baby_info TEXT, " +
					"note TEXT, " +
					"last_update_timestamp INTEGER NOT NULL" +
					");";
	
	private static final String DB_NAME = "renbenex_i_am_expecting.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases whose stored
	 * version is lower.
	 */
	private static final int DB_VERSION = 2;
	private static DBHelper dbHelper = null;
	
	protected static final String _ID = BaseColumns._ID;
	
	protected static final String TABLE_WEEKLY_SYMPTOMS = "weekly_symptoms_stats";
	protected static final String WS_PERCENT = "percent";
	protected static final String WS_WEEK = "week";
	protected static final String WS_SYMPTOM_ID = "symptom_id";
	
	final String CREATE_WEEKLY_SYMPTOMS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_WEEKLY_SYMPTOMS + " ( "
			+ _ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
			+ WS_SYMPTOM_ID + " TEXT NOT NULL,"
			+ WS_WEEK + " INTEGER NOT NULL,"
			+ WS_PERCENT + " REAL NOT NULL);";
	

	/**
	 * Synchronized so that two threads calling at once still create only one helper; once the
	 * helper exists, the context argument is ignored.
	 */
	public static synchronized DBHelper getInstance(Context context) {
		if(dbHelper == null) dbHelper = new DBHelper(context);
		return dbHelper;
	}	
	
	private DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}


	@Override
	public void onCreate(SQLiteDatabase db) {
		
		createTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
		// Only an upgrade from version 1 does anything, and it just adds sync_tracker; day data
		// and weekly symptom tables are assumed to exist already at that version.
		if (oldV == 1) {
			if (newV >= 2) {
				SQLiteInstrumentation.execSQL(db, CREATE_SYNC_TRAC_TABLE);
			}
		}
	
	}

	/**
	 * Each statement uses IF NOT EXISTS, so running this again against an existing schema does not
	 * fail.
	 */
	protected void createTables(SQLiteDatabase db) {
		SQLiteInstrumentation.execSQL(db, CREATE_DAY_DATA_TABLE);
		SQLiteInstrumentation.execSQL(db, CREATE_WEEKLY_SYMPTOMS_TABLE);
		SQLiteInstrumentation.execSQL(db, CREATE_SYNC_TRAC_TABLE);
	}

	/**
	 * Passing "1" as the where clause matches every row and makes delete return how many rows it
	 * removed.
	 */
	protected int clearTable(SQLiteDatabase db, String table) {
		return SQLiteInstrumentation.delete(db, table, "1", null);
	}
}
