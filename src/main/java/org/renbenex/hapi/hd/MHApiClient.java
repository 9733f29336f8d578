/*
 * Sends health data to the server's per-user vitals endpoint over HTTP and reads it back. create
 * and update turn each MHHealthData into JSON and send the array by POST or PUT.
 * handleSaveResponse then writes ids and saved state back into those same items. The read
 * overloads all end in the five-argument read, which adds query parameters to the auth manager's
 * params and returns the raw reply. readPage asks for another page by query id.
 */
package org.renbenex.hapi.hd;

import android.text.TextUtils;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.hapi.MHC;
import org.renbenex.hapi.MHHapiException;
import org.renbenex.hapi.RenbeNex;
import org.renbenex.hapi.debug.MHDebug;
import org.renbenex.hapi.http.MHHttpConnection;
import org.renbenex.hapi.util.MHDateUtil;

public class MHApiClient implements MHApi {

	/**
	 * The URL is built on each call from the server URL and the current user id, so it follows
	 * whichever user is signed in.
	 */
	protected String getDataAccessUrl() throws MHHapiException {
		return RenbeNex.getServerURL() + "/hapi/v1/users/" + RenbeNex.getAuthManager().getUserId() + "/vitals";
	}

	/**
	 * A new connection is made for every request; a subclass can override this to supply a
	 * different connection.
	 */
	protected MHHttpConnection getHttpUrlConnection() {
		return new MHHttpConnection();
	}

	@Override
	public void create(List<MHHealthData> healthDataList) throws MHHapiException {
		// A null or empty list returns without a request. MHBatch.save relies on this, since it
		// calls create and update even when one of its lists is empty.
		if (healthDataList == null || healthDataList.size() == 0) {
			RenbeNex.notifyBreadcrumb("Create err: empty list");
			return;
		}

		// With no user id nothing is sent and nothing is thrown; the only trace is a breadcrumb.
		if (RenbeNex.getAuthManager().getUserId() == null) {
			RenbeNex.notifyBreadcrumb("Create err: No UserID");
			return;
		}

		RenbeNex.notifyBreadcrumb("Create - size: " + healthDataList.size());

		final JSONArray healthDataCreateArray = new JSONArray();

		for (final MHHealthData hd : healthDataList) {
			healthDataCreateArray.put(hd.toJSONObject());
		}

		MHDebug.log("Health Data: " + healthDataCreateArray);

		final MHHttpConnection connection = getHttpUrlConnection();
		// The array must keep the order of healthDataList, because handleSaveResponse pairs reply
		// entries with items by index.
		final String response = connection.doRequest(getDataAccessUrl(), "POST",
				RenbeNex.getAuthManager().getRequestParams(),
				RenbeNex.getAuthManager().getRequestHeaders(), healthDataCreateArray.toString());

		handleSaveResponse(healthDataList, response);
	}

	@Override
	public void update(List<MHHealthData> healthDataList) throws MHHapiException {
		if (healthDataList == null || healthDataList.size() == 0) {
			RenbeNex.notifyBreadcrumb("Update err: empty list");
			return;
		}

		if (RenbeNex.getAuthManager().getUserId() == null) {
			RenbeNex.notifyBreadcrumb("Update err: No UserID");
			return;
		}
		
		RenbeNex.notifyBreadcrumb("Update - size: " + healthDataList.size());

		final JSONArray healthDataUpdateArray = new JSONArray();

		for (final MHHealthData hd : healthDataList) {
			healthDataUpdateArray.put(hd.toJSONObject());
		}

		MHDebug.log("Health Data: " + healthDataUpdateArray);

		final MHHttpConnection connection = getHttpUrlConnection();
		// Same flow as create, but with PUT for items that already have a renbenex id.
		final String response = connection.doRequest(getDataAccessUrl(), "PUT",
				RenbeNex.getAuthManager().getRequestParams(),
				RenbeNex.getAuthManager().getRequestHeaders(), healthDataUpdateArray.toString());

		handleSaveResponse(healthDataList, response);
	}

	@Override
	public String read(List<String> fieldNames) throws MHHapiException {
		return read(null, null, null, fieldNames);
	}

	@Override
	public String read(Date startDate, Date endDate, List<String> fieldNames) throws MHHapiException {
		return read(startDate, endDate, null, fieldNames);
	}

	@Override
	public String read(Date startDate, Date endDate, Date updatedAfter, List<String> fieldNames) throws MHHapiException {
		return read(startDate, endDate, updatedAfter, fieldNames, 0);
	}

	@Override
	public String read(Date startDate, Date endDate, Date updatedAfter, List<String> fieldNames, int perPage)
			throws MHHapiException {

		RenbeNex.notifyBreadcrumb("Read - 1 - StartDate: " + MHDateUtil.formatDate(startDate, "MM/dd/yyyy")
				+ " EndDate: " + MHDateUtil.formatDate(endDate, "MM/dd/yyyy") + " UpdatedAfter: "
				+ MHDateUtil.formatDate(updatedAfter, "MM/dd/yyyy") + " PerPage: " + perPage);
		RenbeNex.notifyBreadcrumb("Read - 2 - Field Names: " + fieldNames);

		// Returns null instead of throwing when there is no user id, so callers must handle a null
		// result.
		if (RenbeNex.getAuthManager().getUserId() == null) {
			RenbeNex.notifyBreadcrumb("Read err: No UserID");
			return null;
		}

		final MHHttpConnection connection = getHttpUrlConnection();

		final Map<String, String> params = RenbeNex.getAuthManager().getRequestParams();
		// Field names go as a single JSON array string, for example ["a","b"].
		params.put("field_names", new JSONArray(fieldNames).toString());
		
		params.put("include_deleted", "true");

		// Send the date range only when both dates are set.
		if (startDate != null && endDate != null) {
			// Only the day is sent in yyyy-MM-dd form, so any time of day in the dates is dropped.
			final String sdstr = MHDateUtil.formatDateToLocal(startDate, "yyyy-MM-dd");
			final String edstr = MHDateUtil.formatDateToLocal(endDate, "yyyy-MM-dd");
			
			params.put("start_date", sdstr);
			params.put("end_date", edstr);
		}

		// Sent in seconds.
		if(updatedAfter != null) {
			final Date lookupDate = (updatedAfter == null) ? MHDateUtil.getBeginningOfTime() : updatedAfter;
			// Milliseconds are cut down to whole seconds, so 1500000000999 ms becomes 1500000000.
			final long updated_after_time = lookupDate.getTime() / 1000;
			params.put("updated_after", "" + updated_after_time);
		}

		// Never send 0 for page size.
		params.put("per_page", "" + ((perPage <= 0) ? 100 : perPage));
		// A fresh query always asks for page 1; readPage requests the other pages.
		params.put("page", "1");

		return connection.doRequest(getDataAccessUrl(),
				"GET",
				params,
				RenbeNex.getAuthManager().getRequestHeaders(),
				null);
	}

	@Override
	public String readPage(String queryId, int pageNumber) throws MHHapiException {
		RenbeNex.notifyBreadcrumb("Read - QueryID: " + queryId + " PageNumber: " + pageNumber);

		final MHHttpConnection connection = getHttpUrlConnection();

		// Only query_id and page are added to the auth params; dates, field names and page size
		// are not sent again.
		final Map<String, String> params = RenbeNex.getAuthManager().getRequestParams();
		params.put("query_id", queryId);
		params.put("page",  "" + pageNumber);

		return connection.doRequest(getDataAccessUrl(),
				"GET",
				params,
				RenbeNex.getAuthManager().getRequestHeaders(),
				null);
	}

	/**
	 * Returns the status only when it is 0, because any other status throws an MHHapiException
	 * that carries that code.
	 */
	protected static int handleSaveResponse(List<? extends MHHealthData> healthDataList,
			String responseFromServer) throws MHHapiException {
		RenbeNex.notifyBreadcrumb("saveResponse");

		try {
			final JSONObject responseObject = JSONObjectInstrumentation.init(responseFromServer);

			final int status = responseObject.getInt("status_code");

			if (status != 0) {
				MHDebug.log("Couldn't handle: " + responseFromServer);
				RenbeNex.notifyBreadcrumb("Error: " + status);
				RenbeNex.notifyBreadcrumb("Response: " + responseFromServer);
				throw new MHHapiException(status);
			}

			final JSONArray data = responseObject.getJSONArray("data");

			// Entry i of data is applied to item i of healthDataList, so the reply must follow the
			// order of the request.
			for (int i = 0, length = data.length(); i < length; i++) {
				final JSONObject obj = data.getJSONObject(i);

				// A non-empty renbenex_id marks the item saved and stores its id, so a later
				// MHBatch.save updates it instead of creating it again.
				final String renbenexId = obj.optString("renbenex_id", null);
				if (!TextUtils.isEmpty(renbenexId)) {
					healthDataList.get(i).setRenbenexId(renbenexId);
					healthDataList.get(i).setSavedState(true, null);
				}

				// The three checks run in order and the last match wins. An entry with an id and
				// errors ends unsaved; one with errors and ignored ends saved.
				final String error = obj.optString("errors");
				if (!TextUtils.isEmpty(error)) {
					healthDataList.get(i).setSavedState(false, error);
					RenbeNex.notifyBreadcrumb("Saving Field ID: " + healthDataList.get(i).getFieldId());
					RenbeNex.notifyBreadcrumb(error);
					RenbeNex.notifyHandledException("Save", new MHHapiException(error));
				}

				// An ignored entry counts as saved but is still reported as a handled exception.
				final String ignored = obj.optString("ignored");
				if (!TextUtils.isEmpty(ignored)) {
					healthDataList.get(i).setSavedState(true, null);
					RenbeNex.notifyBreadcrumb("Saving Field ID: " + healthDataList.get(i).getFieldId());
					RenbeNex.notifyBreadcrumb("ignored");
					RenbeNex.notifyHandledException("Save", new MHHapiException("ignored"));
				}
			}

			return status;

		} catch (JSONException e) {
			// Malformed JSON, or a missing status_code or data field, is reported and then turned
			// into an MHHapiException with the JSON_EXCEPTION status code.
			RenbeNex.notifyHandledException("save", e);

			throw MHHapiException.getHapiException(e, MHC.statusCode.JSON_EXCEPTION);
		}
	}

}
