package org.renbenex.medtracker.thread;

/**
 * Callbacks for the state of a running task.
 * 
 */
public interface MTTaskStateListener {
	/**
	 * Varargs: callers may pass zero or more progress values.
	 */
	public void onProgressUpdate(Integer... progress);

	public void onMaxProgressUpdate(int maxProgress);

	public void onStatusUpdate(String status);

	public void onPreExecute();

	public void onCancelled();

	public void onPostExecute(Object o);

}
