/*
 * Data-entry view for one numeric reading with two sub-type selectors and a time-of-day field;
 * subclasses supply the hints, default types, choice lists and record values. Typing a non-empty
 * reading enables the selectors and the time field, fills any blank ones with defaults and
 * installs their click handlers. Clearing the reading disables and blanks them and deletes the
 * stored record. Each type or time pick sets dataChanged and calls saveData, which writes
 * savedData in the background only when the inputs are valid and something differs from the last
 * save. savedData, mDate, dataDef, mActivity and recordChangeListener are inherited from the
 * parent view.
 */
package org.renbenex.medtracker.view.dataentry;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.datadef.MTAlertDialogListViewItem;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.internationalization.MTInternationalizedString;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.MTFloatLabelLayout;

public abstract class MTDataEntryReadingNumberDualSelectorView extends
		MTDataEntryView {
	protected EditText mReading;
	protected TextView mType1Label;
	protected TextView mType2Label;
	protected TextView mTimeLabel;
	protected TextView mReadingUnit;
	protected View mReadingUnitLineBreaker;
	protected LinearLayout mReadingContainer;

	protected MTFloatLabelLayout mdReadingLayout;

	protected TextView mType1HintTitle;
	protected TextView mType2HintTitle;
	protected TextView mTimeHintTitle;

	protected RelativeLayout mType1Container;
	protected RelativeLayout mType2Container;

	/**
	 * Set when a type or time is picked so saveData writes even if the rounded reading is
	 * unchanged; cleared after a successful write.
	 */
	protected boolean dataChanged = false;
	/**
	 * Rounded reading from the last write, compared in saveData to skip repeats; for example,
	 * after saving 5, typing "5.2" rounds to 5 and writes nothing unless dataChanged is set.
	 */
	protected float alreadyRecordValue = 0;


	public MTDataEntryReadingNumberDualSelectorView(Context context) {
		super(context);
	}

	// UI setup
	@Override
	public void setUpUIResources() {
		mReading = (EditText) findViewById(R.id.data_entry_reading);
		mType1Label = (TextView) findViewById(R.id.data_entry_type_one_label);
		mType2Label = (TextView) findViewById(R.id.data_entry_type_two_label);
		mTimeLabel = (TextView) findViewById(R.id.data_entry_time_label);
		mReadingUnit = (TextView) findViewById(R.id.data_entry_reading_unit);
		mReadingContainer = (LinearLayout) findViewById(R.id.data_entry_reading_container);

		mdReadingLayout = (MTFloatLabelLayout) findViewById(R.id.floatLabelLayoutContainer);

		mType1HintTitle = (TextView) findViewById(R.id.data_entry_type_one_header);
		mType2HintTitle = (TextView) findViewById(R.id.data_entry_type_two_header);
		mTimeHintTitle = (TextView) findViewById(R.id.data_entry_time_header);

		mType1Container = (RelativeLayout) findViewById(R.id.data_entry_type_one_container);
		mType2Container = (RelativeLayout) findViewById(R.id.data_entry_type_two_container);
		mReadingUnitLineBreaker = findViewById(R.id.data_entry_reading_unit_line_breaker);
	}

	@Override
	public void setUpListener() {
		// setUpTypeListener and setUpTimeListener install nothing while the reading is blank, so
		// the populate callbacks call them again once the fields get values.
		setUpReadingListener();
		setUpTypeListener();
		setUpTimeListener();
	}


	// UI set up
	@Override
	public void refreshUI() {
		String readingHint = getReadingHint();
		mReading.setHint(readingHint);
		mdReadingLayout.setHint(readingHint);

		String type1Hint = getFirstTypeHint();
		mType1Label.setHint(type1Hint);
		mType1HintTitle.setText(type1Hint);

		String type2Hint = getSecondTypeHint();
		mType2Label.setHint(type2Hint);
		mType2HintTitle.setText(type2Hint);

		String timeHint = getTimeHint();
		mTimeLabel.setHint(timeHint);
		mTimeHintTitle.setText(timeHint);

		// We pass 0 as value so that only the unit is used
		MTViewUtil.MTValueUnitView unitView = MTViewUtil.getViewForValue(0, getIdForViewUnit());
		String unit = unitView.mUnit;
		mReadingUnit.setText(unit);
	}

	public abstract String getReadingHint();

	public abstract String getFirstTypeHint();

	public abstract String getSecondTypeHint();

	public abstract String getTimeHint();

	/**
	 * Key used to look up the unit text; defaults to the definition id, and subclasses may
	 * override it.
	 */
	protected String getIdForViewUnit(){
		return dataDef.getId();
	}


	// UI events
	protected void setUpReadingListener() {
		mReadingContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// A tap anywhere in the container focuses the edit field and forces the soft
				// keyboard open through the input method service.
				mReading.requestFocus();

				InputMethodManager inputManager = (InputMethodManager) MTApp
						.getInstance()
						.getSystemService(Context.INPUT_METHOD_SERVICE);

				if (inputManager != null)
					inputManager
							.toggleSoftInput(InputMethodManager.SHOW_FORCED,
									0);

			}
		});

		// Places the cursor after any existing text so new digits are appended.
		if(mReading.getText()!=null) {
			int textLength = mReading.getText().length();
			mReading.setSelection(textLength, textLength);
		}

		mReading.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
										  KeyEvent event) {
				// Hides the cursor on Done; returning false leaves the event unconsumed, so
				// default editor handling still runs.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					mReading.setCursorVisible(false);
				}
				return false;
			}
		});

		mReading.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mReading.setCursorVisible(true);
				// Shows the cursor again on any touch; returning false lets the EditText handle
				// the touch normally.
				return false;
			}
		});


		mReading.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start,
										  int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before,
									  int count) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Runs after every keystroke. Blank text resets everything and deletes the record;
				// otherwise the populate calls fill only blank labels, so earlier user choices are
				// kept.
				if (TextUtils.isEmpty(editable))
					resetDataAndFields();
				else {
					mType1Container.setEnabled(true);
					mType2Container.setEnabled(true);
					mTimeLabel.setEnabled(true);
					populateType();
					populateTime();
				}

			}
		});
	}

	/**
	 * Each blank label is filled when the subclass answers through its callback, possibly later;
	 * the callback re-installs the type handlers, which were skipped if the reading was blank
	 * earlier.
	 */
	protected void populateType() {
		// Populate first field

		if (TextUtils.isEmpty(mType1Label.getText().toString())) {
			getCurrentDefaultType1Name(new MTDataEntryDefaultSubTypeListener() {
				@Override
				public void onReceiveSubType(String type) {
					mType1Label.setText(type);
					mType1HintTitle.setVisibility(View.VISIBLE);
					setUpTypeListener();
				}
			});
		}

		// Populate second field
		if (TextUtils.isEmpty(mType2Label.getText().toString())) {
			getCurrentDefaultType2Name(new MTDataEntryDefaultSubTypeListener() {
				@Override
				public void onReceiveSubType(String type) {
					mType2Label.setText(type);
					mType2HintTitle.setVisibility(View.VISIBLE);
					setUpTypeListener();
				}
			});
		} else
			mType2HintTitle.setVisibility(View.VISIBLE);

	}

	protected void setUpTypeListener() {
		// Handlers are attached only while there is a reading; resetDataAndFields removes them
		// when the reading is cleared.
		if (!TextUtils.isEmpty(mReading.getText().toString())) {
			mType1Container.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					getType1ListForTypeListener(new MTDataEntrySubTypeListListener() {
						@Override
						public void onReceiveSubTypeList(
								String title,
								final MTAlertDialogListViewItem[] items,
								int preSelectedIndex) {
							AlertDialog dialog = MTViewUtil
									.getSingleSelectAlertDialog(
											mActivity,
											title,
											items,
											preSelectedIndex,
											new MTViewUtil.MTSingleSelectAlertDialogListener() {
												@Override
												public void onItemSelected(
														int position,
														MTInternationalizedString changes) {
													String changesStr = changes
															.getBaseString();
													mType1Label
															.setText(changesStr);
													// Set before saveData so the pick is written even
													// when the reading has not changed.
													dataChanged = true;
													saveData(null);
												}
											});
							dialog.show();
						}
					});
				}

			});

			mType2Container.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					getType2ListForTypeListener(new MTDataEntrySubTypeListListener() {
						@Override
						public void onReceiveSubTypeList(
								String title,
								final MTAlertDialogListViewItem[] items,
								int preSelectedIndex) {
							AlertDialog dialog = MTViewUtil
									.getSingleSelectAlertDialog(
											mActivity,
											title,
											items,
											preSelectedIndex,
											new MTViewUtil.MTSingleSelectAlertDialogListener() {
												@Override
												public void onItemSelected(
														int position,
														MTInternationalizedString changes) {
													String changesStr = changes
															.getBaseString();
													mType2Label
															.setText(changesStr);
													dataChanged = true;
													// Refills the first type label if it is blank before
													// the save is attempted.
													populateType();
													saveData(null);
												}
											});
							dialog.show();
						}
					});
				}
			});
		}
	}

	protected void populateTime() {
		// Only a blank time is filled, with the current hour and minute, so a time the user picked
		// is not overwritten.
		if (TextUtils.isEmpty(mTimeLabel.getText().toString())) {
			String time = getCurrentDefaultTime();
			mTimeLabel.setText(time);
			mTimeHintTitle.setVisibility(View.VISIBLE);
			setUpTimeListener();
		}
	}

	protected String getCurrentDefaultTime() {
		long time = (new Date()).getTime();
		return MTDateUtil.convertHourAndMinuteToString(time);
	}

	protected void setUpTimeListener() {
		if (!TextUtils.isEmpty(mReading.getText())){
			// Starting value for the picker: the label's time converted by MTDateUtil, or 0 when
			// blank. It is captured once, when the listener is built.
			long timeOfToday = 0;
			String timeInStr = mTimeLabel.getText().toString();
			if(!TextUtils.isEmpty(timeInStr))
				timeOfToday = MTDateUtil.convertHourAndMinuteStringToSecondLong(timeInStr);


			mTimeLabel.setOnClickListener(MTViewUtil
					.getDataEntryTimePickerDialog(mActivity, timeOfToday,
							new MTViewUtil.MTDataEntryTimePickerChangeListener() {
								@Override
								public void onTimeChanged(long settingTime) {
									// Places the picked time of day on today's date and formats it
									// back to hour-and-minute text for the label.
									Calendar cal = MTDateUtil
											.getDateFromTimeofDay(settingTime,
													(new Date()));
									String timeInText = MTDateUtil
											.convertDateToHourAndMinuteString(cal
													.getTime());
									mTimeLabel.setText(timeInText);
									dataChanged = true;
									saveData(null);
								}
							}));
		}
	}

	/**
	 * Removing the handlers as well as disabling the fields stops dialogs from opening, and
	 * blanking the labels lets the populate methods refill defaults on the next entry. Listeners
	 * are told with true.
	 */
	protected void resetDataAndFields() {
		alreadyRecordValue = 0;

		mType1Container.setEnabled(false);
		mType2Container.setEnabled(false);
		mTimeLabel.setEnabled(false);

		mType1Container.setOnClickListener(null);
		mType2Container.setOnClickListener(null);
		mTimeLabel.setOnClickListener(null);

		mType1HintTitle.setVisibility(View.INVISIBLE);
		mType2HintTitle.setVisibility(View.INVISIBLE);
		mTimeHintTitle.setVisibility(View.INVISIBLE);

		mType1Label.setText("");
		mType2Label.setText("");
		mTimeLabel.setText("");

		deleteRecord();

		if (recordChangeListener != null)
			recordChangeListener.onDataChanged(true);
	}

	protected void deleteRecord() {
		// Clearing the reference after the background delete makes the next save build a new
		// record.
		if (savedData != null) {
			savedData.deleteInBackground();
			savedData = null;
		}
	}

	@Override
	public void onClick(View v) {

	}

	// Data
	protected boolean hasAllValidInput() {
		// True when the reading is non-empty and each type is optional or filled; for example,
		// with type 2 optional, a reading of "120" and type 1 set is enough.
		return (!TextUtils.isEmpty(mReading.getText()) && (isType1Optional() || !TextUtils
				.isEmpty(mType1Label.getText())))
				&& (isType2Optional() || !TextUtils.isEmpty(mType2Label.getText()));
	}

	@Override
	public synchronized void saveData(Object changedValue) {

		if (hasAllValidInput()) {
			// Non-numeric text parses to 0 and "0.4" rounds to 0; a 0 reading takes the delete
			// branch, but only when it differs from alreadyRecordValue or dataChanged is set.
			int readingValue = Math.round(getReadingValue());
			if (alreadyRecordValue != readingValue || dataChanged) {
				if (readingValue == 0) {
					deleteRecord();
					if (recordChangeListener != null)
						recordChangeListener.onDataChanged(true);
				} else {
					// The record is created once and reused for later saves until deleteRecord
					// clears it.
					if (savedData == null) {
						savedData = getNewHealthData();
						savedData.setFieldId(getFieldId());
					}

					// The subclass copies its own values into savedData before the common date,
					// time and deleted flag are set.
					updateCustomChangesValue();

					savedData.setDate(mDate);
					savedData.setTimeOfDay(getUpdatedTimeValue());
					savedData.setDeleted(false);
					savedData.saveInBackground();

					if (recordChangeListener != null)
						recordChangeListener.onDataChanged(false);

					// Recorded only after a write, so the next call with the same rounded reading
					// and no new pick does nothing.
					alreadyRecordValue = readingValue;
					dataChanged = false;
				}
			}
		}
	}


	protected MTHealthData getNewHealthData() {
		return new MTHealthData();
	}

	protected String getFieldId() {
		return dataDef.getId();
	}


	/**
	 * The raw text of the reading, not parsed or rounded.
	 */
	protected Object getChangedValueForHealthData() {
		return mReading.getText().toString();
	}

	/**
	 * Parse failures are swallowed and yield 0, which saveData handles like a zero reading.
	 */
	protected float getReadingValue() {
		String valueStr = mReading.getText().toString();
		float valueFloat = 0;
		try {
			valueFloat = Float.parseFloat(valueStr);
		} catch (NumberFormatException ignored) {
		}
		return valueFloat;
	}

	protected String getType1Value() {
		return mType1Label.getText().toString();
	}

	protected String getType2Value() {
		return mType2Label.getText().toString();
	}

	/**
	 * Converts the label's current hour-and-minute text with MTDateUtil, so the record gets
	 * whatever time the label shows when saved.
	 */
	protected long getUpdatedTimeValue() {
		return MTDateUtil.convertHourAndMinuteStringToSecondLong(mTimeLabel
				.getText().toString());
	}

	protected abstract boolean isType1Optional();

	protected abstract boolean isType2Optional();

	/**
	 * Implementations deliver the default name through the callback; populateType changes the
	 * label only when it is called.
	 */
	protected abstract void getCurrentDefaultType1Name(
			MTDataEntryDefaultSubTypeListener subTypeListener);

	protected abstract void getCurrentDefaultType2Name(
			MTDataEntryDefaultSubTypeListener subTypeListener);

	/**
	 * Implementations pass the dialog title, the choices and the index to pre-select to the
	 * callback, which builds and shows a single-select dialog.
	 */
	protected abstract void getType1ListForTypeListener(
			MTDataEntrySubTypeListListener typeListener);

	protected abstract void getType2ListForTypeListener(
			MTDataEntrySubTypeListListener typeListener);

	/**
	 * Called from saveData after savedData exists and before it is saved.
	 */
	protected abstract void updateCustomChangesValue();

	public interface MTDataEntryDefaultSubTypeListener {
		public void onReceiveSubType(String type);
	}

	public interface MTDataEntrySubTypeListListener {
		public void onReceiveSubTypeList(String title,
										 MTAlertDialogListViewItem[] items, int preSelectedIndex);
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.data_entry_number_dual_type_time;
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Saving on detach persists a reading that was typed without a later type or time pick,
		// since text changes alone do not call saveData.
		saveData(mReading.getText().toString());
	}

	@Override
	public void saveDataWhenCallback() {
		// Lets the parent trigger the same save path; the argument is ignored by saveData.
		saveData(savedData);
	}
}
