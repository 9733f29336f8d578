package org.renbenex.medtracker.thread;

import android.os.AsyncTask;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.renbenex.medtracker.support.MTProblemReport;

/**
 * Sends a Problem report in a background thread.
 * 
 * @see MTProblemReport 
 */
public class MTProblemReportTask extends AsyncTask<Void, Integer, String> {

	JSONArray mArray;
	
	private MTTaskStateListener mListener;
	
	List<File> mFiles;
	
	/**
	 * @param listener
	 * @param files - files to send with the problem report.
	 * @param array - array with data that will be sent with the problem report.
	 */
	public MTProblemReportTask(MTTaskStateListener listener, List<File> files, JSONArray array) {
		mListener = listener;
		mFiles = files;
		mArray = array;
	}
	
	@Override
	protected String doInBackground(Void... params) {
		MTProblemReport pr = new MTProblemReport();
		// mFiles and mArray are passed to MTProblemReport exactly as the constructor received
		// them.
		return pr.send(mFiles, mArray);
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mListener != null) {
			mListener.onPreExecute();
		}
	}
	
	@Override
	protected void onCancelled() {
		if (mListener != null) {
			mListener.onCancelled();
		}
		super.onCancelled();
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);

		if (mListener != null) {
			mListener.onProgressUpdate(values);
		}
	}
	
	@Override
	protected void onPostExecute(String result) {
		if (mListener != null) {
			mListener.onPostExecute(result);
		}
		super.onPostExecute(result);
	}
}
