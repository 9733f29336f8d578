package org.renbenex.medtracker.timeout;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.CountDownTimer;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.auth.http.MTResponseCallback;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.manager.MTPartnerManager;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.loader.MTDataLoader;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTValues;

/**
 * Session time out handling. Only the master app fetches the timeout status
 * and threshold from the server and runs the countdown timer, which reports
 * user activity to the server at intervals. When the session times out, the
 * user is shown a popup and logged out.
 * 
 */

public class MTAuthTimeOutManager {

	/**
	 * Created lazily under the class lock; the fields below are read and written without locking.
	 */
	private static MTAuthTimeOutManager instance;
	private boolean shouldLogOut = false;
	/**
	 * Threshold in seconds; 0 means no timeout applies. In preferences, -1 means no threshold has
	 * been saved yet.
	 */
	private int timeOutThreadHoldInSec = 0;
	private int timeRemaining = 0;
	/**
	 * Zero means never synced, so any recorded touch counts as new activity to send.
	 */
	private long lastSynServerTimeStamp = 0;

	// ----------- private timer and boolean to init clock

	// timer to counter time outs
	private CountDownTimer timer = null;

	// prevents showing the time out popup more than once
	private boolean isTimeOutPopUpAlreadyShown = false;

	// whether the main activity has been reached; logout is only performed
	// after that
	private boolean hasPassedMainActivity = false;

	public static synchronized MTAuthTimeOutManager getInstance() {
		if (instance == null) {
			instance = new MTAuthTimeOutManager();
		}

		return instance;
	}

	private MTAuthTimeOutManager() {
		super();
	}

	private interface MTTimeOutServerStatusCallBack {
		public void hasServerConfirmedLoggedOut(boolean loggedOutAtServer);
	}

	/**
	 * Allows the time out popup to be shown again.
	 */
	public void resetTimeOutPopUp() {
		isTimeOutPopUpAlreadyShown = false;
	}

	/**
	 * True: the next user interaction or app entry will start the logout
	 * process (the real logout only happens if the current activity is not
	 * null). False: the app is okay as long as the timer is not expired.
	 * 
	 * @param shouldLogOut
	 *            whether the user should be logged out
	 */
	public void setShouldLogOut(boolean shouldLogOut) {
		MTDebug.log("TimeOut: setShouldLogOut " + shouldLogOut);
		this.shouldLogOut = shouldLogOut;
	}

	public boolean getShouldLogOut() {
		return shouldLogOut;
	}

	/**
	 * Checks whether the user has already timed out when entering the app;
	 * otherwise records the interaction.
	 */
	public void userEnterIntoApp() {
		boolean shouldAlreadyLogOut = hasUserTimeOutAlready();

		if (shouldAlreadyLogOut) {
			MTDebug.log("TimeOut: user enter into app but has time out already ");
			// if the time expires, set the should log out to true
			// so the next user event logs the user out
			setShouldLogOut(true);
			// log out right away only once the main activity has been reached
			if (hasPassedMainActivity) {
				timeOutAndLogout();
			}
		} else {
			MTDebug.log("TimeOut: user enter into app but either timer is on or time out does not apply ");
			// no timeout, record timestamp
			userDidInteract();
		}
	}

	/**
	 * @return whether the main activity has been reached
	 */
	public boolean hasUserSeenMainActivityForRestart() {
		return hasPassedMainActivity;
	}

	public void setSeenMainActivity(boolean hasSeen) {
		hasPassedMainActivity = hasSeen;
	}

	// ================= ------------------ External Calls

	/**
	 * Records the time of a user interaction, or starts the logout if the user
	 * should already be logged out.
	 */
	public void userDidInteract() {
		// Once a logout is pending, touches are no longer recorded, so timeLeft() cannot grow
		// again.
		if (getInstance().getShouldLogOut()) {
			MTDebug.log("TimeOut: should log out true. No recording on user event");
			// only log out once the main activity has been reached
			if (hasUserSeenMainActivityForRestart()) {
				getInstance().timeOutAndDisplayLogout();
			}
		} else {
			MTPreferenceUtil
					.setLastTouchedEventTimeStamp(new Date().getTime());
		}

	}

	/**
	 * Cancels and discards the running timer.
	 */
	public void cleanAndStopTimer() {
		MTDebug.log("TimeOut: clean up timer");
		if (timer != null) {
			timer.cancel();
		}
		timer = null;
	}

	/**
	 * If this is the master app, a non-anonymous user is logged in and no timer
	 * is running, fetches the timeout status from the server and starts the
	 * timer.
	 * 
	 */
	public void initTimeOut() {
		// The timer == null check keeps a second fetch and a second timer from starting while one
		// is running.
		if (MTValues.getIsMasterApp()
				&& MTAccountManager.getInstance().isLoggedInNonAnonymous()
				&& timer == null) {
			MTDataLoader.getInstance().getJSONData(
					MTC.url.getTimeOutStatusUrl(), 0, 0L,
					new MTDataLoader.MTDataListener<JSONObject>() {

						public void onNewDataReceived(String url,
								JSONObject response) {
							MTDebug.log("TimeOut:response is " + response);

							// 1. update TO threadhold
							boolean didReceiveServerResponseSuccessfully = false;
							if (response != null) {
								int threadHoldValue = MTAuthTimeOutManagerJsonParser
										.getTimeOutThreashold(response);
								timeRemaining = MTAuthTimeOutManagerJsonParser
										.getTimeRemaining(response);

								boolean isLoggedInAtServer = MTAuthTimeOutManagerJsonParser
										.isLoggedIn(response);

								MTDebug.log("TimeOut: from server threadhold: "
										+ threadHoldValue
										+ " timeRemainng: "
										+ timeRemaining
										+ " and isLoggedIn "
										+ isLoggedInAtServer);

								// -1 means the threshold was missing or not an int. 0 means the
								// server disabled the timeout: stop the timer, save 0, and start
								// no new one.
								if (threadHoldValue != -1) {
									if (threadHoldValue == 0) {
										cleanAndStopTimer();
										timeOutThreadHoldInSec = 0;
										MTPreferenceUtil.setTOThreadHold(0);
										return;
									}

									timeOutThreadHoldInSec = threadHoldValue;
									// threshold is at least 2 mins

									if (timeOutThreadHoldInSec != 0
											&& timeOutThreadHoldInSec < 120) {
										timeOutThreadHoldInSec = 120;
									}

									// allow 2 secs grace time
									timeOutThreadHoldInSec = timeOutThreadHoldInSec - 2;
									didReceiveServerResponseSuccessfully = true;

									MTDebug.log("TimeOut: got value from server for threadhold as "
											+ timeOutThreadHoldInSec + " secs ");
								}

								if (didReceiveServerResponseSuccessfully) {
									// update TO threadhold value in the
									// preference util
									MTDebug.log("TimeOut: Update time out threadhold preference util to "
											+ timeOutThreadHoldInSec + " secs");
									MTPreferenceUtil
											.setTOThreadHold(timeOutThreadHoldInSec);
								} else {
									// check if a threshold was saved before
									int timeOutValueFromPreferenceUtil = MTPreferenceUtil
											.getTOThreadHold();
									// With no threshold from the server and none saved, no timer
									// is started.
									if (timeOutValueFromPreferenceUtil == -1) {
										return;
									}
								}

								timeOutThreadHoldInSec = MTPreferenceUtil
										.getTOThreadHold();

								// A server-side logout is acted on only while a timeout applies.
								if (timeOutThreadHoldInSec != 0
										&& !isLoggedInAtServer) {
									MTDebug.log("TimeOut: server said logged out. Log out now");
									setShouldLogOut(true);
									// log out right away only once the main
									// activity has been reached
									if (hasPassedMainActivity) {
										timeOutAndLogout();
									}
									return;
								}
							}

							// Also reached when the response is null. In that case the saved
							// threshold is used if there is one, and timeRemaining keeps its
							// earlier value.
							int timeOutValueFromPreferenceUtil = MTPreferenceUtil
									.getTOThreadHold();
							if (timeOutValueFromPreferenceUtil != -1) {
								timeOutThreadHoldInSec = MTPreferenceUtil
										.getTOThreadHold();
							}

							if (timeOutThreadHoldInSec > 0
									&& MTAccountManager.getInstance()
									.isLoggedInNonAnonymous()) {

								// The server's remaining time wins when positive. The parser
								// returns -1 when it is missing, which falls back to the full
								// threshold.
								if (timeRemaining > 0) {
									initTimerClock(timeRemaining);
								} else {
									initTimerClock(timeOutThreadHoldInSec);
								}
							}

						}
					});

		}
	}

	/**
	 * @return true: we do have a timeout, and no time is left. false: no
	 *         timeout applies or there is still time left
	 */
	public boolean hasUserTimeOutAlready() {
		// Checks run in order and the first match ends with no timeout. Only a master app with a
		// threshold, a logged-in user and a recorded touch can time out, and then only once
		// timeLeft() <= 0.
		boolean hasTimeOutAlready = false;

		if (!MTValues.getIsMasterApp()) {
			MTDebug.log("TimeOut: non master app skip.");
		} else if (timeOutThreadHoldInSec == 0
				&& MTPreferenceUtil.getTOThreadHold() <= 0) {
			MTDebug.log("TimeOut: threadhold is zero.  No time out exists");
		} else if (!MTAccountManager.getInstance().isLoggedInNonAnonymous()) {
			MTDebug.log("TimeOut: user is not logged in. No time out.");
		} else if (MTPreferenceUtil.getLastTouchedEventTimeStamp() <= 0) {
			MTDebug.log("TimeOut: no record of when the user last touched the device. No time out.");
		} else {
			long timeLeft = timeLeft();
			if (timeLeft > 0) {
				MTDebug.log("TimeOut: still have " + timeLeft
						+ " secs left");
			} else {
				MTDebug.log("TimeOut: No time left on time out service. Log out");
				hasTimeOutAlready = true;
			}
		}

		return hasTimeOutAlready;
	}

	/**
	 * 
	 * Called when the timer created by initTimerClock() finishes
	 */
	private void timerIsUp() {
		// The server still reports a login, but the user may have touched the app since the timer
		// started. So the remaining time is recomputed from the last touch, and the timer is
		// restarted rather than logging out.
		checkAndPostUpdate(new MTTimeOutServerStatusCallBack() {
			public void hasServerConfirmedLoggedOut(boolean isLoggedOut) {
				if (isLoggedOut) {
					cleanAndStopTimer();
					timeOutAndLogout();
				} else {
					// if logged in
					// check to see how many seconds left
					// restart time
					boolean timeOut = hasUserTimeOutAlready();
					if (!timeOut) {

						initTimerClock(timeLeft());
					} else {
						cleanAndStopTimer();
						timeOutAndLogout();
					}
				}
			}
		});

	}

	/**
	 * timeLeft is in seconds. Example: 1798 s gives 899000 ms, clamped to 300000. 118 s gives
	 * 59000 ms, raised to 60000.
	 */
	private void initTimerClock(long timeLeft) {
		// tick interval is half the duration, between 1 and 5 mins
		long interval = 1000 * (timeLeft / 2);
		if (interval > 300000)
			interval = 300000;
		if (interval < 60000)
			interval = 60000;
		MTDebug.log("TimeOut: interval init new clock with duration of "
				+ timeLeft + " secs, and timer interval at " + (interval / 1000)
				+ " secs");
		// The timer field is replaced without cancelling the previous timer. Callers reach here
		// only after cleanAndStopTimer() or after the old timer has finished.
		timer = new CountDownTimer(timeLeft * 1000, interval) {

			@Override
			public void onTick(long millisUntilFinished) {
				MTDebug.log("TimeOut: interval tick at "
						+ MTDateUtil.getFormatedTime(new Date())
						+ " and last user clicked event happend at "
						+ MTDateUtil.getFormatedTime(new Date(MTPreferenceUtil.getLastTouchedEventTimeStamp()))
						// indicate how much time left before time out
						+ " and still has " + (millisUntilFinished / 1000)
						+ " secs before the clocks runs out");

				// post an update and log out if the server confirms a logout
				checkAndPostUpdate(new MTTimeOutServerStatusCallBack() {

					public void hasServerConfirmedLoggedOut(boolean isLoggedOut) {
						if (isLoggedOut) {
							MTDebug.log("TimeOut: post update with server response saying that status is lgoutout. Proceed to logout");
							timeOutAndLogout();
						}
					}
				});
			}

			public void onFinish() {
				MTDebug.log("TimeOut: timer finished");
				timerIsUp();
			}
		};

		MTDebug.log("TimeOut: timer starts");
		timer.start();
	}

	/**
	 * Only send an update to the server if the user touched the app since the
	 * last sync.
	 * 
	 */
	private boolean hasEventToBeSent() {
		boolean sendToServer = false;
		long now = new Date().getTime();
		long lastTouchedUserTimeStamp = MTPreferenceUtil
				.getLastTouchedEventTimeStamp();
		MTDebug.log("TimeOut: now is " + MTDateUtil.getFormatedTime(new Date(now))
				+ " and last touched event is "
				+ MTDateUtil.getFormatedTime(new Date(lastTouchedUserTimeStamp))
				+ " and " + (lastTouchedUserTimeStamp > lastSynServerTimeStamp));

		// Strictly greater: a touch at or before the last successful sync is not sent again.
		if (lastTouchedUserTimeStamp > lastSynServerTimeStamp) {
			sendToServer = true;
		}

		return sendToServer;
	}

	/**
	 * Posts the user activity to the server if there is a new touch event and
	 * reports the server's logout status to the callback.
	 * 
	 * @param callback
	 */
	private void checkAndPostUpdate(MTTimeOutServerStatusCallBack callback){
		// if there is actually a save case, then proceeding to sync 'activity'
		// to server
		if (hasEventToBeSent()) {
			long now = new Date().getTime();
			long lastTouchedUserTimeStamp = MTPreferenceUtil
					.getLastTouchedEventTimeStamp();

			// Whole seconds since the last touch, truncated. A touch 45.9 s ago sends offset=45.
			long offset = (now - lastTouchedUserTimeStamp) / 1000;

			MTDebug.log("TimeOut: About to notify rail on updated activity of " + offset + " secs");
			postUpdate(offset, callback);
		} else {
			MTDebug.log("TimeOut: no new touch since last syn.  Skip syn");
			callback.hasServerConfirmedLoggedOut(false);
		}

	}

	/**
	 * Sends the seconds since the last touch event to the server as the
	 * "offset" query parameter.
	 */
	private void postUpdate(long offset, final MTTimeOutServerStatusCallBack callback) {
		String url = MTC.url.getTimeOutUpdateUrl();

		// An offset of 0 sends the bare URL with no query parameter.
		if (offset != 0) {
			url = url + "?offset=" + offset;
		}

		MTDataLoader.getInstance().getJSONData(url, 0, 0L,
				new MTDataLoader.MTDataListener<JSONObject>() {
					public void onNewDataReceived(String url, JSONObject response) {
						// remember the time of the last successful sync
						if (response != null) {
							lastSynServerTimeStamp = new Date().getTime();
						}
						MTDebug.log("TimeOut: posted and updated and got response back as of " + response);

						// A null or malformed response parses as not logged in, and is passed on
						// as a confirmed logout.
						if (!MTAuthTimeOutManagerJsonParser.isLoggedIn(response)) {
							callback.hasServerConfirmedLoggedOut(true);
						} else {
							callback.hasServerConfirmedLoggedOut(false);
						}
					}
				});

		// Called for every post, whatever the response.
		MTPartnerManager.getInstance().notifyPartnerLoginActive();
	}

	/**
	 * Returns seconds left, negative once expired. Example: threshold 1798 and last touch 1000 s
	 * ago gives 798. This also reloads timeOutThreadHoldInSec from preferences.
	 */
	private long timeLeft() {
		long lastTouchedTimeStamp = MTPreferenceUtil
				.getLastTouchedEventTimeStamp();

		long now = new Date().getTime();
		long timeElapsedSinceUserCausedTouchToNow = now - lastTouchedTimeStamp;
		timeOutThreadHoldInSec = MTPreferenceUtil.getTOThreadHold();
		MTDebug.log("TimeOut8： last touched event is "
				+ MTDateUtil.getFormatedTime(new Date(lastTouchedTimeStamp)));
		MTDebug.log("TimeOut8：now is "
				+ MTDateUtil.getFormatedTime(new Date(now)));
		MTDebug.log("TimeOut8： timeOutThreadHoldInSec is "
				+ timeOutThreadHoldInSec
				+ " and duration is from now to last touched event is "
				+ timeElapsedSinceUserCausedTouchToNow / 1000 + " secs ago");

		return timeOutThreadHoldInSec
				- (timeElapsedSinceUserCausedTouchToNow / 1000);
	}

	private void timeOutAndLogout() {
		// Stopping the timer first keeps later ticks from starting another logout.
		cleanAndStopTimer();
		timeOutAndDisplayLogout();
	}

	/**
	 * Logs the user out due to time out if the app is in the foreground and
	 * there is a current activity.
	 */
	public void timeOutAndDisplayLogout() {
		MTDebug.log("TimeOut: log out attempted called");
		// Nothing is queued here when the logout is skipped. The pending shouldLogOut flag is what
		// makes userEnterIntoApp() or userDidInteract() try again.
		if (MTApp.getInstance().isForeground(MTApp.getContext())) {
			if (MTApp.getCurrentActivity() != null) {
				MTDebug.log("TimeOut: current activity is not null. Process to logout.");
				logoutUserDueToTimeOut();
			} else {
				MTDebug.log("TimeOut: current activity is null. Drop logout");
			}
		} else {
			MTDebug.log("TimeOut: app is not at foreground.  Skip and wait until it comes back to logout during init process");
		}
	}

	/*
	 * Put up the logout message, then log out and restart the app
	 */
	private void logoutUserDueToTimeOut() {
		if (MTAccountManager.getInstance().isLoggedInNonAnonymous()) {
			// The flag is set before show() and cleared only on OK, so repeated triggers meanwhile
			// show a single dialog.
			if (!isTimeOutPopUpAlreadyShown) {
				String title = MTValues
						.getString(R.string.Timeout_Session_Timeout);
				String message = MTValues
						.getString(R.string.Timeout_For_security_reasons_and_protection_of_your_personal_health_information_your_session_timed_out_after_30_minutes_of_inactivity_Please_tap_OK_to_reenter_your_login_information);
				String okButtonStr = MTValues.getString(R.string.General_OK);
				AlertDialog.Builder builder;
				// The Material alert theme exists only from API 21.
				if (Build.VERSION.SDK_INT >= 21) {
					// API 21 onwards
					builder = new AlertDialog.Builder(MTApp
							.getCurrentActivity(),
							android.R.style.Theme_Material_Dialog_Alert);
				} else {
					builder = new AlertDialog.Builder(MTApp
							.getCurrentActivity());
				}
				isTimeOutPopUpAlreadyShown = true;

				builder.setTitle(title)
						.setMessage(message)
						.setNeutralButton(okButtonStr,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.dismiss();
										isTimeOutPopUpAlreadyShown = false;
										MTAccountManager
												.getInstance()
												.logout(new MTResponseCallback() {
													public void onResponse(
															boolean success,
															String string) {
														MTDebug.log("TimeOut: just ran logout. Proceed to restart the app");
														MTNavigation
																.restartApp();
													}

												});

									}
								})
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setCancelable(false).show();
			}

		} else {
			MTDebug.log("TimeOut: skip logout because it seems that user is not logined nonanonymouse");
		}

	}

	public static class MTAuthTimeOutManagerJsonParser {
		private static String STATUS = "status";
		private static String TIMEREMAINING = "timeRemaining";
		private static String TIMEOUTTHRESHOLD = "timeoutThreshold";

		/**
		 * Only the exact status "logged_in" counts. A null json, missing "data" or any other
		 * exception yields false.
		 */
		public static boolean isLoggedIn(JSONObject json) {
			boolean isLoggedIn = false;

			try {
				String status = json.getJSONObject("data").getString(STATUS);

				if ("logged_in".equals(status)) {
					isLoggedIn = true;
				}
			} catch (Exception e) {
				MTDebug.log("TimeOut: MTAuthTimeOutManager: exception at getting status "
						+ e.getMessage());
			}

			return isLoggedIn;

		}

		/**
		 * Returns -1 when "data" or the threshold is missing or not an int.
		 */
		public static int getTimeOutThreashold(JSONObject json) {
			int threshold = -1;

			try {
				threshold = json.getJSONObject("data")
						.getInt(TIMEOUTTHRESHOLD);
			} catch (JSONException e) {
				MTDebug.log("TimeOut: MTAuthTimeOutManager: exception at getting threshold "
						+ e.getMessage());
			}

			return threshold;
		}

		/**
		 * Returns -1 when missing, which callers treat as no remaining time given.
		 */
		public static int getTimeRemaining(JSONObject json) {
			int timeRemaining = -1;

			try {
				timeRemaining = json.getJSONObject("data").getInt(
						TIMEREMAINING);
			} catch (JSONException e) {
				MTDebug.log("TimeOut: MTAuthTimeOutManager: exception at getting time remaining "
						+ e.getMessage());
			}

			return timeRemaining;
		}

	}
}
