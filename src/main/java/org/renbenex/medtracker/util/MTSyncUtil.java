/*
 * Builds cache keys for date-range field queries and keeps a minimum last-updated timestamp in
 * preferences.
 */
package org.renbenex.medtracker.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.renbenex.hapi.util.MHDateUtil;

public class MTSyncUtil {
	
	private static final String LAST_UPDATED_AT_DURING_MIGRATION = "last_updated_at_during_migration";
	
	/**
	 * Sorts a copy, so the caller's list is left untouched and field order does not change the
	 * key. Example: ["steps","sleep"] becomes "sleepsteps", giving start_end_2_ followed by the
	 * hashCode of "sleepsteps".
	 */
	public static String generateQueryHash(Date startDate, Date endDate,
			List<String> fields) {
		List<String> fields_mutable_copy = new ArrayList<String>(fields);
		Collections.sort(fields_mutable_copy);
		StringBuffer sb = new StringBuffer();
		for (String str : fields_mutable_copy) {
			sb.append(str);
		}
		return MHDateUtil.formatDateToLocal(startDate, "yyyy-MM-dd") + "_"
				+ MHDateUtil.formatDateToLocal(endDate, "yyyy-MM-dd") + "_"
				+ fields_mutable_copy.size() + "_" + sb.toString().hashCode();
	}
	
	/**
	 * Returns 0 when no value has been stored.
	 */
	public static long getMinLastUpdatedAtForQuery() {
		return MTPreferenceUtil.getLongForKey(LAST_UPDATED_AT_DURING_MIGRATION, 0);
	}
	
	public static void setMinLastUpdatedAtForQuery(long lastUpdatedAt) {
		MTPreferenceUtil.setLongForKey(lastUpdatedAt, LAST_UPDATED_AT_DURING_MIGRATION);
	}
	
}
