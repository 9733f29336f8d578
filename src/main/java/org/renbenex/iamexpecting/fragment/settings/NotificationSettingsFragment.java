/*
 * Lets the user turn five reminder types on or off: pregnancy week, symptoms, prenatal vitamins,
 * medications and baby kicks. Each switch's listener stores the choice through NotificationUtil,
 * calls that type's matching NotificationUtil scheduling method and restyles the switch text. init
 * then sets the switches from the stored flags, or checks them off and disables them when the
 * pregnancy status is not DUE. A feature flag decides whether the extra notification-type view and
 * its separator are shown.
 */
package org.renbenex.iamexpecting.fragment.settings;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.activity.notification.NotificationUtil;
import org.renbenex.iamexpecting.util.PreferenceUtil;
import org.renbenex.medtracker.GCM.MTGCMNotificationTypeView;
import org.renbenex.medtracker.activity.fragment.MTFragment;
import org.renbenex.medtracker.util.MTFeatureFlagsManager;
import org.renbenex.medtracker.view.MTSwitch;

public class NotificationSettingsFragment extends MTFragment {

	/**
	 * Each switch maps to one NotificationUtil flag plus its scheduling call, wired in
	 * onActivityCreated.
	 */
	MTSwitch mPregnancyWeekSwitch, mSymptomsSwitch, mPrenatalVitaminsSwitch, mMedicationsSwitch, mBabyKicksSwitch;
	
	MTGCMNotificationTypeView mNotificationSwitch;

	public int getLayoutResourceId() {
		return R.layout.settings_notifications;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mPregnancyWeekSwitch = (MTSwitch) findViewById(R.id.switch_pregnancy_week);
		mSymptomsSwitch = (MTSwitch) findViewById(R.id.switch_symptoms);
		mPrenatalVitaminsSwitch = (MTSwitch) findViewById(R.id.switch_prenatal_vitamins);
		mMedicationsSwitch = (MTSwitch) findViewById(R.id.switch_medications);
		mBabyKicksSwitch = (MTSwitch) findViewById(R.id.switch_baby_kicks);
		mNotificationSwitch = (MTGCMNotificationTypeView) findViewById(R.id.notification_switch);
		View lastSepView = findViewById(R.id.notification_switch_sep);
		
		// When the notification feature flag is off, the separator is hidden along with the view,
		// so no stray divider is left at the end of the list.
		if(!MTFeatureFlagsManager.getInstance().getFlagForNotification()) {
			mNotificationSwitch.setVisibility(View.GONE);
			lastSepView.setVisibility(View.GONE);
		}

		// Each handler first stores the new flag, then calls the scheduling method for that type,
		// then restyles the text; the same pattern repeats for all five switches.
		mPregnancyWeekSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				NotificationUtil.setNotifyWeekly(isChecked);
				NotificationUtil.setPregnancyWeekNotification();
				updateSwitch(mPregnancyWeekSwitch, isChecked);
			}
		});

		mSymptomsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				NotificationUtil.setNotifySymptoms(isChecked);
				NotificationUtil.setSymptomsNotification();
				updateSwitch(mSymptomsSwitch, isChecked);
			}
		});

		mPrenatalVitaminsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				NotificationUtil.setNotifyPrenatalVitamins(isChecked);
				NotificationUtil.setPrenatalsNotification();
				updateSwitch(mPrenatalVitaminsSwitch, isChecked);
			}
		});

		mMedicationsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				NotificationUtil.setNotifyMedications(isChecked);
				NotificationUtil.setMedicationsNotification();
				updateSwitch(mMedicationsSwitch, isChecked);
			}
		});

		mBabyKicksSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				NotificationUtil.setNotifyBabyKicks(isChecked);
				NotificationUtil.setBabyKicksNotification();
				updateSwitch(mBabyKicksSwitch, isChecked);
			}
		});

		// init runs after the listeners are attached. If MTSwitch reports programmatic changes
		// like a CompoundButton, any setChecked there that changes a switch's state also runs its
		// handler.
		init();
	}
	
	@SuppressLint({ "NewApi", "InlinedApi" })
	private void init() {
		// Outside the DUE status the switches show off and are disabled, but the stored
		// NotificationUtil flags are not changed here.
		if (PreferenceUtil.getPregnancyStatus() == PreferenceUtil.PREG_FINAL_STATUS.DUE) {
			mPregnancyWeekSwitch.setChecked(NotificationUtil.isNotifyWeekly());
			mSymptomsSwitch.setChecked(NotificationUtil.isNotifySymptoms());
			mPrenatalVitaminsSwitch.setChecked(NotificationUtil.isNotifyPrenatalVitamins());
			mMedicationsSwitch.setChecked(NotificationUtil.isNotifyMedications());
			mBabyKicksSwitch.setChecked(NotificationUtil.isNotifyBabyKicks());
		} else {
			mPregnancyWeekSwitch.setChecked(false);
			mPregnancyWeekSwitch.setEnabled(false);

			mSymptomsSwitch.setChecked(false);
			mSymptomsSwitch.setEnabled(false);

			mPrenatalVitaminsSwitch.setChecked(false);
			mPrenatalVitaminsSwitch.setEnabled(false);

			mMedicationsSwitch.setChecked(false);
			mMedicationsSwitch.setEnabled(false);

			mBabyKicksSwitch.setChecked(false);
			mBabyKicksSwitch.setEnabled(false);
		}
	}
	
	/**
	 * Changes only the text style, white when checked and black otherwise; it does not touch the
	 * stored flag or the checked state.
	 */
	public void updateSwitch(MTSwitch notificationSwitch, boolean checked) {
		notificationSwitch.setSwitchTextAppearance(getActivity(), checked ? R.style.SwitchTextWhite
				: R.style.SwitchTextBlack);
	}
}
