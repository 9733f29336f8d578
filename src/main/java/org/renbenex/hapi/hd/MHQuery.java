/*
 * Reads health-data records from the server and turns the JSON replies into MHResult pages of
 * MHHealthData. Each query overload sends a read through a fresh MHApi from getApi and passes the
 * reply text to handleReadResponse. The queryForAllPages overloads then follow the returned
 * query_id through readNextPages, appending the remaining pages to the first result's list. The
 * queryLatestHealthData and queryUserData helpers report errors and return null or an empty list.
 * Their callback forms run the same work on an MHAsyncTask and pass the result to the callback.
 */
package org.renbenex.hapi.hd;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.hapi.MHC;
import org.renbenex.hapi.MHHapiException;
import org.renbenex.hapi.RenbeNex;
import org.renbenex.hapi.callbacks.MHHealthDataCallback;
import org.renbenex.hapi.callbacks.MHHealthDataListCallback;
import org.renbenex.hapi.util.MHAsyncTask;

public class MHQuery {

	/**
	 * A new MHApiClient is created for every query; no client is kept between calls.
	 */
	protected static MHApi getApi() {
		return new MHApiClient();
	}

	public static MHResult query(Date start_date, Date end_date, Date updated_after, List<String> field_names, int perPage) throws MHHapiException {
		String response = getApi().read(start_date, end_date, updated_after, field_names, perPage);
		return handleReadResponse(response);
	}

	public static MHResult query(Date start_date, Date end_date, Date updated_after, List<String> field_names) throws MHHapiException {
		String response = getApi().read(start_date, end_date, updated_after, field_names);
		return handleReadResponse(response);
	}

	public static MHResult query(Date start_date, Date end_date, List<String> field_names) throws MHHapiException {
		String response = getApi().read(start_date, end_date, field_names);
		return handleReadResponse(response);
	}

	public static MHResult query(List<String> field_names) throws MHHapiException {
		String response = getApi().read(field_names);
		return handleReadResponse(response);
	}

	/**
	 * Fetches a later page of an earlier query, identified by the query_id that the server
	 * returned.
	 */
	public static MHResult query(String query_id, int page_number) throws MHHapiException {
		String response = getApi().readPage(query_id, page_number);
		return handleReadResponse(response);
	}

	/**
	 * Expects a reply of the form {status_code, data: {data: [...], page, per_page, pages, offset,
	 * limit, total, query_id}}. A null response returns an MHResult on which no setter has run,
	 * and a nonzero status_code throws MHHapiException with that code. Malformed JSON is reported
	 * and rethrown with the JSON_EXCEPTION code.
	 */
	public static MHResult handleReadResponse(String response) throws MHHapiException {
		MHResult res = new MHResult();
		if (response != null) {
			try {
				JSONObject rJson = new JSONObject(response);

				int status_code = rJson.getInt("status_code");
				if (rJson.getLong("status_code") != 0) {
					RenbeNex.notifyBreadcrumb("handleReadResponse: " + status_code);
					throw new MHHapiException(status_code); // If there is an error, code should be transparent
				} else {
					// Loop through the data and create objects
					JSONObject resData = rJson.getJSONObject("data");
					JSONArray arrayData = resData.optJSONArray("data");
					ArrayList<MHHealthData> list = new ArrayList<MHHealthData>();

					if (arrayData != null) {
						if (arrayData.length() > 0) {
							int dataLength = arrayData.length();
							for (int i = 0; i < dataLength; i++) {
								try {
									list.add(new MHHealthData(arrayData.getJSONObject(i)));
									// Records built from the reply are marked saved without
									// touching their server updatedAt.
									list.get(i).setSavedWithoutFlags(true);
								} catch (JSONException e) {
									RenbeNex.notifyHandledException("handleReadResponse Individual", e);
									// Parsing stops at the first unreadable entry; entries already
									// added stay in the list.
									break;
								}
							}
						}
					}
					// Pagination info
					res.setDataList(list);
					// Missing pagination keys default to 0, and a missing query_id becomes an
					// empty string, which readNextPages treats as having no further pages.
					res.setPageNumber(resData.optInt("page", 0));
					res.setPerPage(resData.optInt("per_page", 0));
					res.setPages(resData.optInt("pages", 0));
					res.setOffset(resData.optInt("offset", 0));
					res.setLimit(resData.optInt("limit", 0));
					res.setTotal(resData.optInt("total", 0));
					res.setQueryId(resData.optString("query_id"));

				}

			} catch (JSONException e) {
				RenbeNex.notifyHandledException("handleReadResponse - JSON", e);
				throw MHHapiException.getHapiException(e, MHC.statusCode.JSON_EXCEPTION);
			}
		}

		return res;
	}

	public static List<MHHealthData> queryForAllPages(Date start_date, Date end_date, Date updated_after, List<String> field_names) throws MHHapiException {
		MHResult result = query(start_date, end_date, updated_after, field_names);
		return readNextPages(result);
	}

	public static List<MHHealthData> queryForAllPages(Date start_date, Date end_date, List<String> field_names) throws MHHapiException {
		MHResult result = query(start_date, end_date, field_names);
		return readNextPages(result);
	}

	public static List<MHHealthData> queryForAllPages(Date start_date, Date end_date, Date updated_after, List<String> field_names, int per_page) throws MHHapiException {
		MHResult result = query(start_date, end_date, updated_after, field_names, per_page);
		return readNextPages(result);
	}

	/**
	 * With page 1 of 3 in the first result, this requests pages 2 and 3 and appends each page's
	 * list to the first result's list, which is returned. The upper bound comes from the first
	 * reply, while the next page number comes from each later reply.
	 */
	protected static List<MHHealthData> readNextPages(MHResult result) throws MHHapiException {
		String query_id = result.getQueryId();
		// Without a query_id there is no way to request further pages
		if (!TextUtils.isEmpty(query_id)) {
			long number_of_pages = result.getPages();
			int next_page = result.getPageNumber() + 1;
			while (next_page <= number_of_pages) {
				MHResult page_result = query(query_id, next_page); // Next page
				next_page = page_result.getPageNumber() + 1;
				query_id = page_result.getQueryId(); // Always get the query id, just in case
				result.getDataList().addAll(page_result.getDataList());
			}
		}

		return result.getDataList();
	}

	/**
	 * Fetches every page for one field with no date limits and returns the first record, in
	 * whatever order the server sends them. Errors are reported and give null, as does an empty
	 * result.
	 */
	public static MHHealthData queryLatestHealthData(final String field_name) {

		List<String> field_names = new ArrayList<String>();
		field_names.add(field_name);

		List<MHHealthData> health_data;
		try {
			health_data = queryForAllPages(null, null, field_names);
			if (health_data.size() > 0) {
				return health_data.get(0);
			}
		} catch (MHHapiException e) {
			RenbeNex.notifyHandledException("queryLatestHealthData", e);
		}

		return null;
	}

	/**
	 * Runs the lookup off the calling thread, and the callback receives null on error or when no
	 * record exists.
	 */
	public static void queryLatestHealthData(final String field_name, final MHHealthDataCallback callback) {

		new MHAsyncTask<MHHealthData>() {

			@Override
			public MHHealthData doInBackground() {
				return queryLatestHealthData(field_name);
			}

			@Override
			public void onPostExecute(MHHealthData result) {
				if (callback != null) {
					callback.done(result);
				}
			}
		}.execute();

	}

	/**
	 * Delegates with no updated_after filter and include_deleted set to false.
	 */
	public static List<MHHealthData> queryUserData(final Date start_date, final Date end_date, final List<String> field_names) {
		return queryUserData(start_date, end_date, field_names, null, false);
	}

	/**
	 * Runs the three-argument query on an MHAsyncTask and passes the list to the callback, if one
	 * was given.
	 */
	public static void queryUserData(final Date start_date, final Date end_date, final List<String> field_names, final MHHealthDataListCallback callback) {

		new MHAsyncTask<List<MHHealthData>>() {

			@Override
			public List<MHHealthData> doInBackground() {
				return queryUserData(start_date, end_date, field_names);
			}

			@Override
			public void onPostExecute(List<MHHealthData> result) {
				if (callback != null) {
					callback.done(result);
				}
			}
		}.execute();

	}

	/**
	 * Reads all pages through queryForAllPages. On MHHapiException the exception code is reported
	 * and an empty list is returned instead.
	 */
	public static List<MHHealthData> queryUserData(final Date start_date, final Date end_date, final List<String> field_names, final Date updated_after, final boolean include_deleted) {
		List<MHHealthData> health_data_list;
		try {
			health_data_list = queryForAllPages(start_date, end_date, updated_after, field_names);

		} catch (MHHapiException e) {
			RenbeNex.notifyHandledException("queryUserData: " + e.getMHExceptionCode(), e);
			health_data_list = new ArrayList<MHHealthData>();

		}

		return health_data_list;
	}

	/**
	 * Background form of the five-argument queryUserData; the callback receives its list, which is
	 * empty after an error.
	 */
	public static void queryUserData(final Date start_date, final Date end_date, final List<String> field_names, final Date updated_after, final boolean include_deleted, final MHHealthDataListCallback callback) {
		new MHAsyncTask<List<MHHealthData>>() {

			@Override
			public List<MHHealthData> doInBackground() {

				return queryUserData(start_date, end_date, field_names, updated_after, include_deleted);
			}

			@Override
			public void onPostExecute(List<MHHealthData> result) {
				if (callback != null) {
					callback.done(result);
				}
			}
		}.execute();
	}
}
