/*
 * Shows and edits the pregnancy settings: due date, height and pre-pregnancy weight, plus buttons
 * to reset the pregnancy or record a miscarriage. onActivityCreated binds the views and click
 * handlers. onStart and unit changes both call refreshContentDiplay, which reads PreferenceUtil
 * values into the three summary TextViews. Height and weight dialogs are picked by the units
 * stored in MTPreferenceUtil. They save through unit-specific PreferenceUtil setters and then
 * refresh only the affected summary. The reset and miscarriage dialogs rewrite the pregnancy data
 * and then send the user to the home screen.
 */
package org.renbenex.iamexpecting.fragment.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Calendar;

import org.renbenex.iamexpecting.C;
import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.activity.CrossPromoMiscarriageActivity;
import org.renbenex.iamexpecting.activity.DueDateActivity;
import org.renbenex.iamexpecting.activity.notification.NotificationUtil;
import org.renbenex.iamexpecting.navigation.IAENavigation;
import org.renbenex.iamexpecting.util.PreferenceUtil;
import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.activity.fragment.MTFragment;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.model.MTUnits;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTResourceUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.MTHeightInFeetInputDialog;
import org.renbenex.medtracker.view.MTNumericInputDialog;
import org.renbenex.medtracker.view.MTUnitsSpinnerView;

/**
 * Implementing MTUnitSelectListener lets the units spinner call back into onUnitChanged, so
 * summaries are re-rendered in the newly chosen units.
 */
public class ApplicationSettingsFragment extends MTFragment implements C.PreferenceData,
		MTUnitsSpinnerView.MTUnitSelectListener {

	View mLLDueDate, mLLHeight, mLLPrePregWeight;
	TextView mTVDueDate, mTVHeight, mTVPrePregWeight;
	Button mResetPregnancyBtn, mMiscageBtn;
	AlertDialog mDialog;

	MTUnitsSpinnerView mUnitSpinner;

	@Override
	public int getLayoutResourceId() {
		return R.layout.settings_application;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mLLDueDate = findViewById(R.id.ll_duedate);
		mLLHeight =findViewById(R.id.ll_height);
		mLLPrePregWeight = findViewById(R.id.ll_pre_preg_weight);

		mTVDueDate = (TextView) findViewById(R.id.tv_duedate);
		mTVHeight = (TextView) findViewById(R.id.tv_height);
		mTVPrePregWeight = (TextView) findViewById(R.id.tv_pre_pregnancy_weight);

		mUnitSpinner = (MTUnitsSpinnerView) findViewById(R.id.units_spinner);

		mResetPregnancyBtn = (Button) findViewById(R.id.reset_pregnancy_btn);
		mMiscageBtn = (Button) findViewById(R.id.miscarriage_btn);

		// The reset and miscarriage actions are offered only while the status is DUE. INVISIBLE
		// hides them but keeps their layout space, so the rest of the screen does not shift.
		if (PreferenceUtil.getPregnancyStatus() == PreferenceUtil.PREG_FINAL_STATUS.DUE) {
			mResetPregnancyBtn.setVisibility(View.VISIBLE);
			mMiscageBtn.setVisibility(View.VISIBLE);
		} else {
			mResetPregnancyBtn.setVisibility(View.INVISIBLE);
			mMiscageBtn.setVisibility(View.INVISIBLE);
		}

		// Click on the due date label opens the due date screen.
		mLLDueDate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), DueDateActivity.class);
				startActivity(i);
			}
		});
		
		mLLHeight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				displayHeightDialog();
			}
		});
		
		mLLPrePregWeight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				displayPrePregnancyWeightDialog();
			}
		});

		mResetPregnancyBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				displayResetDialog();
			}
		});

		mMiscageBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				displayMiscarriageDialog();
			}
		});
		
		// Registered last, after all views are bound, because onUnitChanged reads mTVDueDate,
		// mTVHeight and mTVPrePregWeight.
		mUnitSpinner.setListener(this);
	}

	/**
	 * Refreshing on every start picks up a due date changed in DueDateActivity when the user comes
	 * back to this screen.
	 */
	public void onStart() {
		super.onStart();
		refreshContentDiplay();
	}

	/**
	 * Dismissing before super.onDestroyView keeps an open dialog from outliving the view it was
	 * shown over.
	 */
	public void onDestroyView() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
		super.onDestroyView();
	}

	private void displayResetDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.reset_pregnancy_dialog_title));
		builder.setMessage(getString(R.string.reset_pregnancy_dialog_text));
		builder.setPositiveButton(getString(R.string.General_Yes), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel has a null listener, so it only closes the dialog; Yes resets the stored
				// data and then shows home.
				PreferenceUtil.resetPreferenceDataForNewPregnancy();
				IAENavigation.showHome((MTBaseActivity) getActivity());
			}
		});
		builder.setNegativeButton(getString(R.string.General_Cancel), null);
		builder.create().show();
	}

	private void displayMiscarriageDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.miscarriage_dialog_title));
		builder.setMessage(getString(R.string.miscarriage_dialog_text));
		builder.setPositiveButton(getString(R.string.General_Yes), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Notifications are turned off before the reset. The MISCARRIAGE status is written
				// after resetPreferenceDataForNewPregnancy, so it is the last write to the status.
				NotificationUtil.turnOffAllNotification();
				PreferenceUtil.resetPreferenceDataForNewPregnancy();
				PreferenceUtil.setPregnancyStatus(PreferenceUtil.PREG_FINAL_STATUS.MISCARRIAGE);

				// Records a "Miscarriage" health entry stamped with the current time; the
				// background save is not awaited before navigating.
				MTHealthData hd = new MTHealthData(Calendar.getInstance().getTime(), "Miscarriage", true);
				hd.saveInBackground();

				Intent i = new Intent(getActivity(), CrossPromoMiscarriageActivity.class);

				// Home is shown only when the promo activity reports back, whatever resultCode or
				// data it returns.
				IAENavigation.navigateToActivityWithCallBack((MTBaseActivity) getActivity(), i,
						new MTBaseActivity.ActivityResultCallback() {
							public void onResult(int resultCode, Intent data) {
								IAENavigation.showHome((MTBaseActivity) getActivity());
							}
						});
			}
		});
		builder.setNegativeButton(getString(R.string.General_Cancel), null);
		builder.create().show();
	}

	private void refreshContentDiplay() {
		mTVDueDate.setText(PreferenceUtil.getDueDateString("MMMM dd, yyyy"));
		updateHeightSummary();
		updatePrePregWeightSummary();
	}

	private void updateHeightSummary() {
		String heightString = "";
		// A height of zero or less leaves heightString empty, so the field is cleared rather than
		// showing a zero value.
		float heightInInches = PreferenceUtil.getHeightInInches();
		if (heightInInches > 0) {
			// getViewForValue formats the inch value for the "Height" category, and its toString
			// result is shown as is.
			heightString = MTViewUtil.getViewForValue(heightInInches, "Height").toString();
		}
		if (heightString != null) {
			mTVHeight.setText(heightString);
		}
	}

	private void updatePrePregWeightSummary() {
		MTDebug.log("\n\n ####### ", "updatePrePregWeightSummary");
		
		MTUnits.Weight weightUnits = MTPreferenceUtil.getWeightUnits();
		MTDebug.log("weightUnits " + weightUnits);
		MTDebug.log("MTResourceUtil.getStringForUnits(weightUnits) " + MTResourceUtil.getStringForUnits(weightUnits.toString()));
		String weightString = "";
		// The weight is always read in pounds; getViewForValue with "Weight" yields the value and
		// unit, which are joined with a single space.
		float weight = PreferenceUtil.getPrePregWeightInLb();
		if (weight > 0) {
			MTViewUtil.MTValueUnitView weightValue = MTViewUtil.getViewForValue(weight , "Weight");
			weightString = weightValue.mValue +" "+weightValue.mUnit;
		}
		if (weightString != null) {
			mTVPrePregWeight.setText(weightString);
		}
	}

	/**
	 * Displays the height dialog. Based on the height units ("in" or cm), the
	 * height is entered either in feet and inches or in cm.
	 */
	private void displayHeightDialog() {
		// Any unit string other than "in" falls through to the centimetre dialog.
		if (MTPreferenceUtil.getHeightUnits().equals("in")) {
			displayHeightInFtDialog();
		} else {
			displayHeightInCmDialog();
		}
	}
	
	/**
	 * Display the height dialog in feet and inches
	 */
	private void displayHeightInFtDialog() {
		String title = MTValues.getString(R.string.enter_your_height);
		String heightFeetStr = "";
		String heightInchesStr = "";
		float heightInInches = PreferenceUtil.getHeightInInches();
		// Splits total inches into feet and rounded inches. For example, 65.7 gives 5 ft and
		// round(5.7) = 6 in. For 71.6, round(11.6) = 12, so the check below rolls it over to 6 ft
		// 0 in.
		int heightFeet = (int) (heightInInches / 12);
		int heightInches = Math.round(heightInInches - (heightFeet * 12));
		if (heightInches == 12) {
			heightFeet++;
			heightInches = 0;
		}
		// With no stored height the dialog opens with both fields empty instead of "0".
		if (heightInInches > 0) {
			heightFeetStr = heightFeet + "";
			heightInchesStr = heightInches + "";
		}
		MTHeightInFeetInputDialog.showHeightInputDialog(getActivity(), title, heightFeetStr, heightInchesStr,
				new MTHeightInFeetInputDialog.MTHeightInputListener() {

					@Override
					public void updateHeight(int feet, float inches) {
						// Recombines the dialog's parts into total inches, e.g. 5 ft and 6.5 in
						// gives 66.5.
						float heightInInches = feet * 12.0F + inches;
						PreferenceUtil.setHeightInInches(heightInInches);
						updateHeightSummary();
					}
				});
	}
	
	private void displayHeightInCmDialog() {
		// The dialog is prefilled with the stored height in cm. Cancel leaves the preference
		// untouched and skips the summary refresh.
		float heightInCm = PreferenceUtil.getHeightInCm();
		MTNumericInputDialog.showNumericInputDialog(getActivity(), MTValues.getString(R.string.enter_your_height),
				heightInCm, MTResourceUtil.getStringForUnits("cm"),
				new MTNumericInputDialog.MTNumericInputDialogInterface() {
					
					@Override
					public void dialogDidFinishWithValue(float height) {
						PreferenceUtil.setHeightInCm(height);
						updateHeightSummary();
					}
					
					@Override
					public void dialogDidCancel() {
					}
				});
	}
	
	private void displayPrePregnancyWeightDialog() {
		MTUnits.Weight selectedWeightUnits = MTPreferenceUtil.getWeightUnits();
		// Any unit other than LB is treated as kilograms for both the prefill and the saved value.
		boolean unitIsPounds = (selectedWeightUnits == MTUnits.Weight.LB);
		
		float prePregWeight = (unitIsPounds) ? PreferenceUtil.getPrePregWeightInLb() : PreferenceUtil.getPrePregWeightInKG();
		// A final copy lets the anonymous listener read the unit choice made when the dialog
		// opened.
		final boolean usesPounds = unitIsPounds;
		MTNumericInputDialog.showNumericInputDialog(getActivity(), MTValues.getString(R.string.Android_Category__Weight),
				prePregWeight, selectedWeightUnits.toString(), new MTNumericInputDialog.MTNumericInputDialogInterface() {
					
					@Override
					public void dialogDidFinishWithValue(float weight) {
						if (usesPounds) {
							// Accepts 0 to C.units.MAX_WEIGHT inclusive. An out-of-range entry
							// shows a toast and keeps the previously stored weight.
							if (weight >= 0 && weight <= C.units.MAX_WEIGHT) {
								PreferenceUtil.setPrePregWeightInLb(weight);
							} else {
								MTViewUtil.showToast(getActivity(), R.string.invalid_weight_entry_message);
							}
						} else {
							// Kilograms are converted to pounds only for the range check, so one
							// MAX_WEIGHT limit covers both units; the kg value itself is what gets
							// stored.
							double weightInLb = MTC.units.KG_TO_LB * weight;
							if (weightInLb >= 0 && weightInLb <= C.units.MAX_WEIGHT) {
								PreferenceUtil.setPrePregWeightInKG(weight);
							} else {
								MTViewUtil.showToast(getActivity(), R.string.invalid_weight_entry_message);
							}
						}

						// Runs on both the saved and the rejected path, so the summary always
						// matches what is stored.
						updatePrePregWeightSummary();
					}
					
					@Override
					public void dialogDidCancel() {
					}
				});
	}

	@Override
	public void onUnitChanged(String units) {
		// The units argument is not read; every summary is rebuilt from preferences in the current
		// units.
		refreshContentDiplay();
	}

}
