/*
 * Base background task that forwards each UI-thread lifecycle callback to an optional state
 * listener and leaves doInBackground to subclasses. The listener hears pre-execute and progress
 * after the framework step, and cancel and post-execute before it.
 */
package org.renbenex.medtracker.thread;

import android.os.AsyncTask;

public abstract class MTAsyncTask extends AsyncTask<Void, Integer, Object> {

	/**
	 * Each callback fetches this again for the null check and for the call, so it should keep
	 * returning the same listener; null turns off all forwarding.
	 */
	public abstract MTTaskStateListener getTaskStateListener();

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (getTaskStateListener() != null) {
			getTaskStateListener().onPreExecute();
		}
	}
	
	@Override
	protected void onCancelled() {
		if (getTaskStateListener() != null) {
			getTaskStateListener().onCancelled();
		}
		super.onCancelled();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);

		if (getTaskStateListener() != null) {
			getTaskStateListener().onProgressUpdate(values);
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		if (getTaskStateListener() != null) {
			getTaskStateListener().onPostExecute(result);
		}
		super.onPostExecute(result);

	}

}
