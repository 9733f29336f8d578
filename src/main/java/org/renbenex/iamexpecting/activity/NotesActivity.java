/*
 * Edits the note for one day. The date arrives as a key in the intent that is resolved through
 * TransientDataStore, or, after the system relaunches the activity, as epoch milliseconds from the
 * saved instance state. The stored KeyValueDayData for that date is loaded, or a new one is
 * created, and Save writes the edited text back through the DAO before finishing.
 */
package org.renbenex.iamexpecting.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Date;

import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.model.KeyValueDayData;
import org.renbenex.iamexpecting.model.KeyValueDayDataDAO;
import org.renbenex.iamexpecting.model.TransientDataStore;

public class NotesActivity extends Activity implements View.OnClickListener {
	public static final String EXTRA_DATE = "date";
	public static final String SAVED_INSTANCE_DATE = "date";
	
	private EditText notesView;
	private KeyValueDayData keyValueDayData = null;
	private KeyValueDayDataDAO keyValDAO = null;
	private Date date = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.note_editor);
		
		notesView = (EditText) findViewById(R.id.et_notes);
		
		findViewById(R.id.btn_save).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		
		// The intent extra is a lookup key into TransientDataStore, not the date itself.
		date = (Date) TransientDataStore.retrieveData(getIntent().getStringExtra(
				EXTRA_DATE));
		
		if(date == null) {
			//ACTIVITY RELAUNCHED BY SYSTEM/KILLED BY LOW MEMORY
			long savedDate = savedInstanceState.getLong(SAVED_INSTANCE_DATE);
			// Only a positive stored time is accepted; getLong returns 0 when the key is absent,
			// and in that case the activity finishes.
			if(savedDate > 0) {
				date = new Date(savedDate);
			} else {
				//SOMETHING IS WRONG FINISH THE ACTIVITY
				finish();
			}
		}
		
		keyValDAO = KeyValueDayDataDAO.getInstance(this);
		keyValueDayData = keyValDAO.getKeyValueDayData(date);
		if (keyValueDayData == null) {
			keyValueDayData = new KeyValueDayData(date);
		}
		
		notesView.setText(keyValueDayData.getNote());
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.btn_save:
			saveNotes();
			break;
		case R.id.btn_cancel:
			finish();
			break;
		}
	}
	
	private void saveNotes() {
		if(keyValDAO == null) {
			keyValDAO = KeyValueDayDataDAO.getInstance(this);
		}

		// Reads the record again just before saving, so the note is set on the currently stored
		// row rather than on the copy loaded in onCreate.
		keyValueDayData = keyValDAO.getKeyValueDayData(date);
		if (keyValueDayData == null) {
			keyValueDayData = new KeyValueDayData(date);
		}
		
		keyValueDayData.setNote(this.notesView.getText().toString());
		keyValDAO.saveOrUpdateKeyValueDayData(keyValueDayData);
		
		Toast.makeText(this, "Note saved.", Toast.LENGTH_SHORT).show();
		
		finish();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stored as epoch milliseconds so that onCreate or onRestoreInstanceState can rebuild the
		// Date after a restart.
		outState.putLong(SAVED_INSTANCE_DATE, date.getTime());
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		date = new Date(savedInstanceState.getLong(SAVED_INSTANCE_DATE));
	}
}
