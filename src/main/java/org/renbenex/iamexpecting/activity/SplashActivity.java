/*
 * Splash screen that prepares the app before the shared base splash flow decides where to go next.
 * On create it starts New Relic monitoring and gets the Branch instance, and readMetaData then
 * opens a Branch session that may replace the stored due date with one from a link. The persisted
 * from-Branch flag and the instance field isDueDateSame together make isOnBoardingFinished and
 * isLoggedIn return false when a link brought a different due date. Background and preference
 * hooks migrate the old database, preferences, units and notes, each guarded by a persisted flag
 * so it runs once.
 */
package org.renbenex.iamexpecting.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.newrelic.agent.android.FeatureFlag;
import com.newrelic.agent.android.NewRelic;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.activity.notification.NotificationUtil;
import org.renbenex.iamexpecting.model.DBMigrator;
import org.renbenex.iamexpecting.model.KeyValueDayDataDAO;
import org.renbenex.iamexpecting.model.KeyValueDayDataOld;
import org.renbenex.iamexpecting.util.IAEPregnancyStatusManager;
import org.renbenex.iamexpecting.util.PreferenceUtil;
import org.renbenex.medtracker.activity.MTSplashActivity;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.dao.MTHealthDataValidationMigrationHelper;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.model.MTUnits;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTSyncUtil;
import org.renbenex.medtracker.util.MTValues;

public class SplashActivity extends MTSplashActivity {

	/**
	 * Static, so the pregnancy status observer is registered once per process even when this
	 * activity is created again.
	 */
	private static boolean notificationListenersRegistered = false;
	private Branch branch;
	/**
	 * True only after a Branch link supplies a due date equal to the stored one; it stays false
	 * when no link data arrives.
	 */
	private boolean isDueDateSame = false;

	/*****************************************
	 * Methods for 'MTSplashActivity'
	 *****************************************/

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Monitoring and the Branch instance are set up before the base class's creation steps
		// run.
		initNewRelic();
		branch = Branch.getInstance(getApplicationContext());
		super.onCreate(savedInstanceState);
	}

	private void initNewRelic() {
		if (MTDebug.isCrashReportingEnabled()) {
			String newRelicAuthToken = MTValues.getNewRelicAuthToken();
			// If the configured token still equals the placeholder resource string, New Relic is
			// not started and a log line is written instead.
			if (newRelicAuthToken.equals((MTValues
					.getString(R.string.newrelic_auth_token_invalid)))) {
				MTDebug.log("SERVICE: Error! New Relic with auth token is not set!");
			} else {
				MTDebug.log("SERVICE: Initializing New Relic...");
				NewRelic.enableFeature(FeatureFlag.DefaultInteractions);
				NewRelic.enableFeature(FeatureFlag.NetworkRequests);
				NewRelic.enableFeature(FeatureFlag.NetworkErrorRequests);
				NewRelic.disableFeature(FeatureFlag.CrashReporting);

				Boolean enableLogging = false;
				int logLevel = 6;
				NewRelic.withApplicationToken(newRelicAuthToken).
						withLoggingEnabled(enableLogging).withLogLevel(logLevel).start(getApplication());
			}
		}
	}


	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public boolean isNeedReadBranchIoData() {
		return true;
	}


	@Override
	public void readMetaData(final MetaDataReadCompletionListener listener) {

		// Reset on every read so an earlier launch's Branch result never carries over; it becomes
		// true only once a positive due date is unmasked below.
		PreferenceUtil.setIsFromBranchIo(false);

		// Reads the current intent's data URI, which onNewIntent keeps up to date when a link
		// arrives while this activity already exists.
		branch.initSession(new Branch.BranchReferralInitListener() {
			@Override
			public void onInitFinished(JSONObject referringParams, BranchError error) {
				if (error == null) {
					try {

						// the due date arrives as XOR-masked seconds since the epoch
						String dueDateStr = referringParams.getString("renbenex_value_1");
						// A missing key throws JSONException; a present but non-numeric value
						// makes parseLong throw NumberFormatException. Both are caught and logged
						// below.
						Long dueDate = Long.parseLong(String.valueOf(dueDateStr));
						dueDate ^= 0x50c16390L;
						// A zero or negative result after unmasking is ignored, so the stored due
						// date and the from-Branch flag stay as they were.
						if (dueDate > 0) {
							PreferenceUtil.setIsFromBranchIo(true);

							Calendar commingDate = Calendar.getInstance();
							// Seconds become milliseconds; the calendar uses the default time
							// zone, so the year, month and day read next are local.
							commingDate.setTimeInMillis(dueDate * 1000);

							// The comparison uses the same zero-based Calendar fields that
							// setDueDate stores below, so a link repeating the stored date sets
							// isDueDateSame.
							if((MTPreferenceUtil.getDueDateYear() == commingDate.get(Calendar.YEAR)) &&
									(MTPreferenceUtil.getDueDateMonth() == commingDate.get(Calendar.MONTH)) &&
									(MTPreferenceUtil.getDueDateDay() == commingDate.get(Calendar.DAY_OF_MONTH))) {
								isDueDateSame = true;
							}

							MTPreferenceUtil.setDueDate(commingDate.get(Calendar.YEAR),
									commingDate.get(Calendar.MONTH),
									commingDate.get(Calendar.DAY_OF_MONTH));
						}

					} catch (JSONException e) {
						MTDebug.log("Branch IO JSON exception: " + e.getMessage());
					} catch (NumberFormatException e) {
						MTDebug.log("Branch IO number format exception: " + e.getMessage());
					}
				} else {
					MTDebug.log("Branch IO error: " + error.toString());
				}

				// Called on the error path and the exception paths too, so the splash flow carries
				// on once Branch calls back, even when the link could not be read.
				if (listener != null) {
					listener.onCompletion();
				}
			}
		}, this.getIntent().getData(), this);
	}

	@Override
	public void onNewIntent(Intent intent) {
		// Without this, getIntent would keep returning the launching intent, and readMetaData and
		// customInit would read its old link data and extras.
		this.setIntent(intent);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Closes the session that readMetaData opened, each time the activity stops.
		branch.closeSession();
	}

	/**
	 * Fills calendar icon slots 0 to 8 with default symptom labels, then marks the first run so
	 * customInit does not call this again.
	 */
	private void doFirstRunInitialization() {
		PreferenceUtil.setCalendarIconProperty(0, "Back pain");
		PreferenceUtil.setCalendarIconProperty(1, "Fatigue");
		PreferenceUtil.setCalendarIconProperty(2, "Constipation");
		PreferenceUtil.setCalendarIconProperty(3, "Cramps");
		PreferenceUtil.setCalendarIconProperty(4, "Urination");
		PreferenceUtil.setCalendarIconProperty(5, "Bloating");
		PreferenceUtil.setCalendarIconProperty(6, "Breast tenderness");
		PreferenceUtil.setCalendarIconProperty(7, "Mood swings");
		PreferenceUtil.setCalendarIconProperty(8, "Nausea");

		PreferenceUtil.markFirstRun();
	}

	private void migrateData() {
		// The old database migration repeats until it reports success, while the health data
		// validation migration below runs on every call.
		if (!PreferenceUtil.getMigrationDone()) {
			boolean migrationStatus = migrateData(this
					.getApplicationContext());
			if (migrationStatus) {
				PreferenceUtil.setMigrationDone();
			}
		}
		MTHealthDataValidationMigrationHelper.healthDataValidationMigration();
	}

	/**
	 * Reads every old day record from the epoch up to now, expands each one into health data
	 * entries through DBMigrator, and saves them in the background. It returns true on every path,
	 * including when there is no old database or no records.
	 */
	public boolean migrateData(Context context) {
		DBMigrator dbm = new DBMigrator();
		boolean isOldDBPresent = dbm.isOldDatabasePresent(context);
		if (isOldDBPresent) {
			KeyValueDayDataDAO oldDAO = KeyValueDayDataDAO
					.getInstance(context);
			List<KeyValueDayDataOld> oldDataList = oldDAO
					.getKeyValueDayData(new Date(0), new Date());
			if (oldDataList == null || oldDataList.size() == 0) {
				return true;
			}
			List<MTHealthData> dataList = new ArrayList<MTHealthData>();
			int oldDataSize = oldDataList.size();
			// Holds the newest updatedAt among the migrated entries and stays 0 if none of them
			// has a positive timestamp.
			long lastUpdatedAt = 0;
			for (int i = 0; i < oldDataSize; i++) {
				KeyValueDayDataOld kvData = oldDataList.get(i);
				List<MTHealthData> dayDataList = dbm.getHealthDataList(kvData);
				Iterator<MTHealthData> iterator = dayDataList.iterator();
				while (iterator.hasNext()) {
					MTHealthData hd = iterator.next();
					dataList.add(hd);
					if (hd.getUpdatedAt() > lastUpdatedAt) {
						lastUpdatedAt = hd.getUpdatedAt();
					}
				}

			}
			if (dataList.size() > 0) {
				Iterator<MTHealthData> iterator = dataList.iterator();
				while (iterator.hasNext()) {
					MTHealthData mtHealthData = iterator.next();
					mtHealthData.saveInBackground();
				}
				// The newest timestamp is multiplied by 1000 before it becomes the sync query
				// minimum; for example, 1500 becomes 1500000.
				MTSyncUtil.setMinLastUpdatedAtForQuery(lastUpdatedAt * 1000);
			}

		}
		return true;
	}

	@Override
	public boolean isOnBoardingFinished() {
		// A Branch launch with a different due date makes this false, which forces onboarding
		// again; otherwise the setup-done flag decides. Example: from Branch true and
		// isDueDateSame false gives false even when setup is done.
		return !(PreferenceUtil.getIsFromBranchIo() && !isDueDateSame) && PreferenceUtil
				.isSetupDone();
	}

	@Override
	public boolean isLoggedIn() {
		// Applies the same Branch override as isOnBoardingFinished and then requires a user on the
		// current account.
		return !(PreferenceUtil.getIsFromBranchIo() && !isDueDateSame) && MTAccountManager
				.getInstance().getAccount().getUser() != null;
	}

	@Override
	public MTSplashActivityBackgroundTask getBackgroundTask() {
		return new MTSplashActivityBackgroundTask() {
			@Override
			public void runOnBackground() {
				// The database migration runs inside the base class's background task rather than
				// in the calling method.
				migrateData();
			}
		};
	}

	@Override
	public void migratePreferenceUtils() {
		// Each block copies values into MTPreferenceUtil before it sets its own flag, so an
		// exception before the flag is set makes that block run again on the next launch.
		if (!PreferenceUtil.preferencesMigration()) {
			// preferences migration
			MTPreferenceUtil
					.markFirstRunTracked(PreferenceUtil.isFirstRunTracked());
			MTPreferenceUtil.setUsageCount(PreferenceUtil.getUsageCount());
			PreferenceUtil.setPreferencesMigration(true);
		}

		if (!PreferenceUtil.unitsPreferencesMigration()) {
			doUnitsPreferenceMigration();
		}
	}

	private void doUnitsPreferenceMigration() {
		String weightUnits = PreferenceUtil.getWeightUnits();
		// Weight units are converted through MTUnits.Weight.fromString, while height units are
		// copied as the raw length string.
		MTPreferenceUtil.setWeightUnits(MTUnits.Weight.fromString(weightUnits));

		String heightUnits = PreferenceUtil.getLengthUnits();
		MTPreferenceUtil.setHeightUnits(heightUnits);

		// migrate due date
		int dueDateYear = PreferenceUtil.getDueDateYear();
		int dueDateMonth = PreferenceUtil.getDueDateMonth();
		int dueDateDay = PreferenceUtil.getDueDateDay();
		MTPreferenceUtil.setDueDate(dueDateYear, dueDateMonth, dueDateDay);

		// migrate notes
		migrateNotes();

		PreferenceUtil.setUnitsPreferencesMigration(true);
	}

	private void migrateNotes() {
		// Fetches every note stored under the old field id, with no date limits.
		List<MTHealthData> dataEntryNoteData = DBQuery.queryAll("IaeNotes", (Date) null, (Date) null);

		if (dataEntryNoteData.size() != 0) {
			for (MTHealthData mtHealthData : dataEntryNoteData) {
				String value = mtHealthData.getValueAsStringValue();
				Date date = mtHealthData.getDate();
				long previousUpdateAt = mtHealthData.getUpdatedAt();
				// The saved flag, value, updatedAt and date are captured before the field id is
				// renamed and then written back, so the moved note keeps its original timestamp.
				boolean previousDirtFlag = mtHealthData.isSaved();
				mtHealthData.setFieldId("PregnancyNotes");
				mtHealthData.setSaved(previousDirtFlag);
				mtHealthData.setValue(value);
				mtHealthData.setUpdatedAt(previousUpdateAt);
				mtHealthData.setDate(date);
				mtHealthData.saveInBackground();
			}
		}
	}

	/*****************************************
	 * Methods for 'customInit'
	 *****************************************/

	@Override
	protected void customInit() {
		super.customInit();

		if (!notificationListenersRegistered) {
			// add a pregnancy status observer
			IAEPregnancyStatusManager manager = IAEPregnancyStatusManager.getInstance();
			// The observer reschedules the same five notifications as
			// IAENotificationService.setNotifications.
			manager.registerObserver(new IAEPregnancyStatusManager.PregnancyStatusObserver() {
				@Override
				public void pregnancyStatusUpdated(PreferenceUtil.PREG_FINAL_STATUS updatedStatus) {
					// when pregnancy status is updated, update all pregnancy notifications
					NotificationUtil.setPregnancyWeekNotification();
					NotificationUtil.setSymptomsNotification();
					NotificationUtil.setPrenatalsNotification();
					NotificationUtil.setMedicationsNotification();
					NotificationUtil.setBabyKicksNotification();
				}
			});
			notificationListenersRegistered = true;
		}

		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// getInt returns 0 when the key is absent, so only a positive id, as when launched
			// from a notification, cancels that notification.
			int notificationId = extras.getInt("notification_id");
			if (notificationId > 0) {
				nm.cancel(notificationId);
			}
		}

		if(PreferenceUtil.isFirstRun()){
			doFirstRunInitialization();
		}
	}
}
