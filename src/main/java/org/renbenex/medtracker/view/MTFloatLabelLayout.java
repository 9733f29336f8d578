/*
 * Floating-label field. The constructor adds a small hidden label at the top. The addView override
 * takes the first EditText child, pushes it below the label and copies its hint and hint colour. A
 * text watcher calls updateLabel after every change, so the label shows only while both the field
 * and the label hold text.
 */
package org.renbenex.medtracker.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Wraps the EditText declared inside it in XML and shows the hint as a small label above the
 * field while the field holds text, so the hint stays readable after the user has typed.
 */
public class MTFloatLabelLayout extends FrameLayout {

    private EditText mEditText;
    private TextView mLabel;

    public MTFloatLabelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        mLabel = new TextView(context);
        mLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mLabel.setVisibility(View.INVISIBLE);
        // mLabel must be set before this call, because the overridden addView runs updateLabel.
        // The label is not an EditText, so it is added unchanged and starts hidden.
        addView(mLabel, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Only the first EditText is wrapped; later ones are added as ordinary children.
        if (child instanceof EditText && mEditText == null) {
            // The field sits below the label's line.
            FrameLayout.LayoutParams lp = params instanceof FrameLayout.LayoutParams ? (FrameLayout.LayoutParams) params : new FrameLayout.LayoutParams(params);
            lp.topMargin += mLabel.getLineHeight();
            params = lp;

            mEditText = (EditText) child;
            mLabel.setTextColor(mEditText.getHintTextColors());
            if (mEditText.getHint() != null) {
                mLabel.setText(mEditText.getHint());
            }
            mEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    updateLabel();
                }
            });
        }
        super.addView(child, index, params);
        // Runs for every child, so the label also reflects text the EditText already held when it
        // was added.
        updateLabel();
    }

    public void setHint(String hint) {
        mLabel.setText(hint);
        updateLabel();
    }

    private void updateLabel() {
        boolean show = mEditText != null && !TextUtils.isEmpty(mEditText.getText()) && !TextUtils.isEmpty(mLabel.getText());
        mLabel.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }
}
