/*
 * Extends the dual-type row with a free-text note. The note field stays unusable until a reading
 * or selector value exists, then becomes editable. Any note edit marks the row changed, and
 * leaving the note field triggers saveData. Its reset also disables the reading and note fields
 * and clears the note text.
 */
package org.renbenex.medtracker.view.dataentry;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.util.MTKeyboardUtil;
import org.renbenex.medtracker.util.MTValues;

public abstract class MTDataEntryDualTypeWithNoteView extends MTDataEntryDualTypeView {
    /**
     * This field initializer runs only after the super constructor returns, so mNotes is null
     * during that constructor, including while init runs.
     */
    protected EditText mNotes = (EditText) findViewById(R.id.note_edit_text);
    protected TextView title;

    /**
     * The note hint and the note title are set after the base class has finished building the row.
     */
    public MTDataEntryDualTypeWithNoteView(Context context) {
        super(context);
        mNotes.setHint(getNoteHint());

        title = (TextView) findViewById(R.id.note_title);
    }

    /**
     * Empty by default; subclasses can override it to show a hint in the note field.
     */
    protected String getNoteHint() {
        return "";
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.data_entry_number_selector_type_time_note;
    }

    protected String getNoteValue() {
        return mNotes.getText().toString();
    }

    /**
     * The note is enabled, and its title switched from the suggestion colour to normal text
     * colour, only once the reading or selector has text.
     */
    @Override
    protected void setUpNoteListener() {
        if (!TextUtils.isEmpty(mReading.getText().toString()) ||
                !TextUtils.isEmpty(mTypeSelectorLabel.getText())) {

            title.setTextColor(MTValues.getColor(R.color.default_text_color));

            mNotes.setFocusableInTouchMode(true);
            mNotes.setFocusable(true);
            mNotes.setEnabled(true);

            mNotes.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    MTKeyboardUtil.toggleKeyboardForAndroidNougat();
                }
            });

            mNotes.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                        // The note is saved only when the field loses focus, not on every
                        // keystroke.
                        if(!hasFocus) {
                            saveData(mNotes.getText().toString());
                        }
                    }
            });

            mNotes.addTextChangedListener(
                    new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {}

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Only marks the row changed; the write happens on focus loss or a
                            // later saveData call.
                            dataChanged = true;
                        }
                    });
        }
    }

    /**
     * Unlike the base reset, this one also disables the reading and note fields and removes the
     * type container's listener, so the row accepts no input until a selector pick enables it
     * again.
     */
    @Override
    protected void resetDataAndFields() {
        alreadyRecordValue = 0;
        alreadyRecordType = "";
        mTypeLabel.setOnClickListener(null);
        mTimeLabel.setOnClickListener(null);
        mReading.setEnabled(false);
        mReading.setFocusable(false);
        mTypeSelectorLabel.setOnClickListener(null);
        mTypeContainer.setOnClickListener(null);
        mNotes.setEnabled(false);
        mNotes.setFocusable(false);

        mTypeHintTitle.setVisibility(INVISIBLE);
        mTimeHintTitle.setVisibility(INVISIBLE);
        mSelectorHintTitle.setVisibility(INVISIBLE);
        title.setTextColor(MTValues.getColor(R.color.default_suggest_color));


        mTypeSelectorLabel.setText(null);
        mReading.setText(null);
        mTypeLabel.setText(null);
        mTimeLabel.setText(null);
        mNotes.setText(null);
        deleteRecord();
        if (recordChangeListener != null) {
            recordChangeListener.onDataChanged(true);
        }
    }

}
