package org.renbenex.medtracker.thread;

/**
 * 
 *         Empty implementation of {@link MTTaskStateListener}; override only
 *         the callbacks that are needed.
 * 
 */
public class MTBasicTaskStateListener implements MTTaskStateListener {
	/**
	 * Every callback is empty; progress may hold any number of values, including none.
	 */
	public void onProgressUpdate(Integer... progress) {
	}

	public void onMaxProgressUpdate(int maxProgress) {

	}

	public void onStatusUpdate(String status) {

	}

	public void onPreExecute() {
	}

	public void onPostExecute(Object o) {
	}

	public void onCancelled() {
	}
}
