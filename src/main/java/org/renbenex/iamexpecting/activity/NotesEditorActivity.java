/*
 * Edits the free-text note stored as the "PregnancyNotes" record for one day. onCreate reads the
 * day from the "date" extra or saved state and queries that field. The callback reuses a
 * non-deleted record or creates a new one, then fills the text box. Save writes the text to that
 * record, marking it deleted when empty, and stores it on a background task. Success returns
 * "data_changed" to the caller, and failure shows a message; both close the screen.
 */
package org.renbenex.iamexpecting.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.renbenex.hapi.MHHapiException;
import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.util.IAEDataUtil;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTViewUtil;

public class NotesEditorActivity extends MTBaseActivity implements
	View.OnClickListener {

    private EditText notesView;

    /**
     * Set only by the query callback, so saveNotes relies on that callback having run.
     */
    private MTHealthData notesData;

    private Date date = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	setContentView(R.layout.notes_editor);
	notesView = (EditText) findViewById(R.id.et_notes);

	findViewById(R.id.btn_save).setOnClickListener(this);
	findViewById(R.id.btn_cancel).setOnClickListener(this);

	// -1 marks a missing extra; the saved instance state supplies the day in that case.
	long dateTime = getIntent().getLongExtra("date", -1);
	if (dateTime == -1) {
	    dateTime = savedInstanceState.getLong("date");
	}
	if (dateTime > 0) {
	    date = new Date(dateTime);
	} else {
	    finish();
	}

	DBQuery.queryAll("PregnancyNotes", date, new DBQuery.DBHealthDataListListener() {

	    @Override
	    public void onHealthData(List<MTHealthData> dataList) {

		Map<String, MTHealthData> mDayDataMap = IAEDataUtil
			.getHealthDataMapWithLatestData(dataList);
		// A deleted note is not edited again: a fresh record for the same field and date starts
		// with empty text.
		if (mDayDataMap.containsKey("PregnancyNotes")
			&& !mDayDataMap.get("PregnancyNotes").isDeleted()) {
		    notesData = mDayDataMap.get("PregnancyNotes");
		} else {
		    notesData = new MTHealthData();
		    notesData.setFieldId("PregnancyNotes");
		    notesData.setDate(date);
		}

		notesView.setText(notesData.getValueAsStringValue());
		getPreviousButton().setVisibility(View.VISIBLE);
		getDrawerButton().setVisibility(View.GONE);
	    }
	});
    }

    @Override
    public void onClick(View v) {

	int vid = v.getId();
	switch (vid) {
	case R.id.btn_save:
	    saveNotes();
	    break;

	case R.id.btn_cancel:
	    finish();
	    break;

	default:
	    break;
	}

    }

    private void saveNotes() {

	notesData.setValue(notesView.getText().toString());

	// An empty note is saved as a deleted record instead of an empty value.
	if (notesData.getValueAsStringValue().equalsIgnoreCase("")) {
	    notesData.setDeleted(true);
	}

	new HealthDataSaveTask().execute(notesData);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

	outState.putLong("date", date.getTime());
	super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

	super.onRestoreInstanceState(savedInstanceState);
	date = new Date(savedInstanceState.getLong("date"));
    }

    /**
     * Runs the save off the main thread. A failure cancels the task, so the cancel callbacks run
     * in place of onPostExecute.
     */
    @SuppressLint("NewApi")
    private class HealthDataSaveTask extends AsyncTask<MTHealthData, Void, Void> {

	@Override
	protected Void doInBackground(MTHealthData... args) {

	    try {
		args[0].save();
	    } catch (MHHapiException e) {
		e.printStackTrace();
		// With cancel(false), onCancelled runs instead of onPostExecute, so a failed save never
		// sets RESULT_OK.
		cancel(false);
	    }
	    return null;
	}

	@Override
	protected void onPostExecute(Void result) {
	    super.onPostExecute(result);
	    MTViewUtil.showToast(NotesEditorActivity.this,
		    getString(R.string.note_saved));
	    Intent resultIntent = new Intent();
	    // Tells the caller that the stored note changed.
	    resultIntent.putExtra("data_changed", true);
	    setResult(RESULT_OK, resultIntent);
	    finish();
	}

	@Override
	protected void onCancelled() {
	    super.onCancelled();

	    finishWhenCancelled();
	}

	@Override
	protected void onCancelled(Void result) {
	    super.onCancelled(result);
	    finishWhenCancelled();

	}

	/**
	 * Reports the failure and closes the screen without setting a result.
	 */
	protected void finishWhenCancelled() {
	    MTViewUtil.showToast(NotesEditorActivity.this,
		    getString(R.string.failed_to_save_note));
	    finish();

	}
    }

}
