/*
 * Reads rows of the KeyValueDayData table through the shared DBHelper and turns each row into a
 * KeyValueDayDataOld. getKeyValueDayData normalizes both date bounds with DateUtil.getUTCMidnight,
 * queries the inclusive range ordered by date and maps each row with mapCursorRowToObject. That
 * mapper parses the serialized symptom, treatment and event strings, reads the doctor-appointment
 * flag and copies baby info and notes unchanged.
 */
package org.renbenex.iamexpecting.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import org.renbenex.iamexpecting.C;
import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.util.DateUtil;
import org.renbenex.medtracker.util.MTDataUtilOld;

/**
 * Data access class for individual day data.
 * 
 */

public class KeyValueDayDataDAO  extends BaseDAO implements C.data {

	private static final String TABLE_NAME = "KeyValueDayData";
	
	private DBHelper dbHelper;
	private static KeyValueDayDataDAO dao = null;

	private KeyValueDayDataDAO(Context context) {
		super();
		dbHelper = DBHelper.getInstance(context);
	}

	/**
	 * Not synchronized; the first caller's context is the one used to obtain the helper.
	 */
	public static KeyValueDayDataDAO getInstance(Context ctx) {
		if(dao == null) {
			dao = new KeyValueDayDataDAO(ctx);
		}
		return dao;
	}


	public List<KeyValueDayDataOld> getKeyValueDayData(Date startDate, Date endDate) {
		Calendar sCal = new GregorianCalendar();
		Calendar eCal = new GregorianCalendar();
		
		sCal.setTime(startDate);
		eCal.setTime(endDate);
		
		// Both bounds go through the same normalization, so the comparison is made on day values
		// and a row for the end day itself is still included.
		sCal = DateUtil.getUTCMidnight(sCal);
		eCal = DateUtil.getUTCMidnight(eCal);
		
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<KeyValueDayDataOld> retList = new ArrayList<KeyValueDayDataOld>();
		
		// The bounds are numeric millisecond values written straight into the SQL text, compared
		// inclusively on both ends.
		String selection = " date >= " + sCal.getTimeInMillis() + " AND date <= " + eCal.getTimeInMillis();
		// Rows come back sorted ascending by date; an empty range returns an empty list rather
		// than null.
		Cursor cur = SQLiteInstrumentation.query(db, TABLE_NAME, null,
				selection, null, null, null, "date");

		if (cur != null) {
			if (cur.moveToFirst()) {
				do {
					KeyValueDayDataOld kvdata = 
							mapCursorRowToObject(cur);
					retList.add(kvdata);
				} while (cur.moveToNext());
			}
			cur.close();
		}
		return retList;
	}
	
	public static KeyValueDayDataOld mapCursorRowToObject(Cursor cur) {
		
		Date date = new Date(cur.getLong(cur.getColumnIndex("date")));
		Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		cal.setTime(date);
		
		// The stored value is read as a UTC instant and converted by
		// DateUtil.getLocalMidnightCalendarFromUTC before becoming the record's day.
		cal = DateUtil.getLocalMidnightCalendarFromUTC(cal);
		
		KeyValueDayDataOld kvdata = new KeyValueDayDataOld(cal);
		
		Calendar lastUpdateCal = new GregorianCalendar();
		lastUpdateCal.setTimeInMillis(cur.getLong(cur.getColumnIndex("last_update_timestamp")));
		kvdata.lastUpdateTimestamp = lastUpdateCal;
		kvdata.id = cur.getLong(cur.getColumnIndex(DBHelper._ID));
		
		// Each serialized string is parsed into Properties and then passed, with the matching raw
		// resource id, to MTDataUtilOld.getPropertiesToUse.
		kvdata.symptoms = MTDataUtilOld.getPropertiesToUse(
				MTDataUtilOld.getPropertiesFromSerializedString(
						cur.getString(cur.getColumnIndex("symptoms"))), R.raw.symptoms);
		
		kvdata.treatments = MTDataUtilOld.getPropertiesToUse(
				MTDataUtilOld.getPropertiesFromSerializedString(
						cur.getString(cur.getColumnIndex("treatments"))), R.raw.treatments);
		
		kvdata.events = MTDataUtilOld.getPropertiesToUse(
				MTDataUtilOld.getPropertiesFromSerializedString(
						cur.getString(cur.getColumnIndex("events"))), R.raw.events);
		
		kvdata.weight = cur.getDouble(cur.getColumnIndex("weight"));
		String doctorAppointmentText = cur.getString(cur.getColumnIndex("doctor_appointment"));
		kvdata.doctorAppointment = false;
		// Only the exact lowercase text "true" (surrounding spaces ignored) sets the flag; "TRUE"
		// or null leave it false.
		if(doctorAppointmentText != null && doctorAppointmentText.trim().equals("true")) {
			kvdata.doctorAppointment = true;
		}
		 
		kvdata.babyInfoJSONString = cur.getString(cur.getColumnIndex("baby_info"));
		kvdata.notes = cur.getString(cur.getColumnIndex("note"));
		
		return kvdata;
	}
}
