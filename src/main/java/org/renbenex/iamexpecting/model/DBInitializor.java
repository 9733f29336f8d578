/*
 * Fills the weekly_symptoms_stats table from the raw JSON resource weekly_symptoms_stats through
 * the shared DBHelper. A single initializer is shared by all callers. A typical sequence is to
 * check getWeeklySymptomsCount, call emptyWeeklySymptoms and then call insertData. The table has
 * no unique constraint, so insertData appends rows and running it twice without emptying
 * duplicates every entry. createDB only forces the database to open so that onCreate or onUpgrade
 * runs.
 */
package org.renbenex.iamexpecting.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.iamexpecting.R;

/**
 * 
 * A helper class to initialize symptoms data in db.
 * 
 */

public class DBInitializor {

	private static DBInitializor initializor = null;
	private DBHelper dbHelper;

	public static synchronized DBInitializor getInstance(Context ctx) {
		if (initializor == null) {
			initializor = new DBInitializor(ctx);
		}

		return initializor;
	}

	private DBInitializor(Context context) {
		dbHelper = DBHelper.getInstance(context);
	}

	public void close() {
		dbHelper.close();
	}

	public synchronized void createDB() {
		dbHelper.getWritableDatabase();
	}

	/**
	 * Returns -1 when the cursor is null or has no row, which is distinct from a real count of 0.
	 */
	public synchronized int getWeeklySymptomsCount() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "select count(*) as count from " + DBHelper.TABLE_WEEKLY_SYMPTOMS
				+ ";";
		Cursor cur = db.rawQuery(sql, null);
		int count = -1;
		if (cur != null) {
			if (cur.moveToFirst()) {
				count = cur.getInt(cur.getColumnIndex("count"));
			}
			cur.close();
		}
		return count;
	}

	public void emptyWeeklySymptoms() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.beginTransaction();
			// AUTOINCREMENT ids start at 1, so "_id > 0" matches every row; the transaction makes
			// the delete commit as a whole.
			db.delete(DBHelper.TABLE_WEEKLY_SYMPTOMS, DBHelper._ID + " > ?", new String[] { "0" });
			db.setTransactionSuccessful();
		}finally{
			db.endTransaction();
		}

	}

	/**
	 * The JSON must be an object whose keys are symptom ids mapping to arrays indexed by week. For
	 * example, {"s":[0.1,-1,0.25]} yields rows (s,0,"10.00") and (s,2,"25.00"), with the -1 at
	 * week 1 skipped.
	 */
	public void insertData(Context context) {

		// fetch content from raw file ...
		String jsonMessage = "";

		try {
			InputStream inputStream = context.getResources().openRawResource(
					R.raw.weekly_symptoms_stats);

			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(inputStream));

			StringBuilder stringBuilder = new StringBuilder();

			String line;

			try {
				while ((line = bufferedReader.readLine()) != null) {
					stringBuilder.append(line).append("\n");
				}
			} finally {
				bufferedReader.close();
			}

			jsonMessage = stringBuilder.toString();

			// US symbols keep '.' as the decimal separator, so the stored text stays numeric
			// whatever the device locale is.
			DecimalFormat formatter = new DecimalFormat("##0.00",
					new DecimalFormatSymbols(Locale.US));

			if (jsonMessage != null) {
				JSONObject json = new JSONObject(jsonMessage);

				Iterator keys = json.keys();

				SQLiteDatabase db = dbHelper.getWritableDatabase();

				try {
					db.beginTransaction();

					while (keys.hasNext()) {
						String key = (String) keys.next();
						JSONArray array = json.optJSONArray(key);
						if (array != null && array.length() > 0) {
							for (int i = 0; i < array.length(); ++i) {
								double d = array.optDouble(i);
								// optDouble gives NaN for a missing or non-numeric entry; NaN
								// fails this test, so such entries are skipped along with negative
								// ones.
								if (d >= 0) {
									ContentValues cv = new ContentValues();
									cv.put(DBHelper.WS_SYMPTOM_ID, key);
									cv.put(DBHelper.WS_WEEK, i);
									cv.put(DBHelper.WS_PERCENT,
											formatter.format(d * 100));
									db.insert(DBHelper.TABLE_WEEKLY_SYMPTOMS,
											null, cv);
								}
							}
						}
					}

					// All inserts commit together. If an exception escapes the loop,
					// endTransaction rolls them all back. A read or parse failure happens before
					// the database is touched and leaves the method silently with nothing
					// inserted.
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}

		} catch (JSONException je) {
		} catch (IOException ie) {

		}
	}
}
