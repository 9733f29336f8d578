/*
 * Edits a free-text note for a day and saves it as an MTHealthData record. Saving happens when the
 * field loses focus and when saveDataWhenCallback is called, and both paths go through saveData.
 * The focus listener is registered once the view is attached outside edit mode. saveData deletes
 * the stored record for blank text and otherwise writes the text with mDate and the current time
 * of day.
 */
package org.renbenex.medtracker.view.dataentry;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTKeyboardUtil;

public class MTDataEntryTextFieldView extends MTDataEntryView {

    private EditText note;

    public MTDataEntryTextFieldView(Context context) {
        super(context);
        // Tapping the field focuses it and toggles the keyboard through MTKeyboardUtil.
        note.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                note.requestFocus();
                MTKeyboardUtil.toggleKeyboardForAndroidNougat();
            }
        });
    }

    @Override
    public void setUpUIResources() {
        note = (EditText) findViewById(R.id.input_note);
    }

    @Override
    public void refreshUI() {
        // Clears any earlier note so a reused view starts empty before populateData fills it.
        note.setText("");
    }

    @Override
    public void populateData(MTHealthData data) {
        if (data != null) {
            note.setText(data.getValueAsStringValue());
        }
    }

    @Override
    public void saveDataWhenCallback() {
        this.saveData(note.getText().toString());
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.input_textfield_item;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void setUpListener() {

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Skipped in the layout editor's edit mode, so the preview gets no focus listener.
        if (!isInEditMode()) {
            registerFocusListenr();
        }
    }


    protected void registerFocusListenr() {
        // Saves the note when the field loses focus
        note.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    saveData(note.getText().toString());
                }
            }
        });
    }

    @Override
    public synchronized void saveData(Object changedValue) {
        String noteText = changedValue.toString();
        // Whitespace-only text counts as empty: for example "  " deletes an existing record and
        // clears savedData, and with no record it does nothing.
        if (noteText.trim().length() == 0) {
            if (savedData != null) { //does not save empty value
                savedData.setDeleted(true);
                savedData.deleteInBackground();
                savedData = null;
            }
        } else {
            if (savedData == null) {
                savedData = new MTHealthData();
                savedData.setFieldId(dataDef.getId());
                savedData.setDeleted(false);
            }
            // Each non-blank save rewrites the value, date and time of day, even when the text has
            // not changed.
            savedData.setValue(noteText);
            savedData.setDate(mDate);
            savedData.setTimeOfDay(MTDateUtil.getTimeOfDay() / 1000);
            savedData.setDeleted(false);
            savedData.saveInBackground();
        }
    }
}
