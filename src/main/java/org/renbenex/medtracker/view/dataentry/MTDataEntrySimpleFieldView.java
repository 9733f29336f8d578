/*
 * Data-entry row that shows one name. The constructor looks up the name TextView. setName stores
 * the string and shows it, so getName returns the last value set, or null before any call.
 */
package org.renbenex.medtracker.view.dataentry;

import android.content.Context;
import android.widget.TextView;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;

public class MTDataEntrySimpleFieldView extends MTRelativeLayout {

    TextView mTextName;

    /**
     * Kept apart from the TextView so getName returns exactly what was passed in.
     */
    String nameValue;

    public MTDataEntrySimpleFieldView(Context context) {
        super(context);
        setUpUI();
    }

    private void setUpUI() {
        mTextName = (TextView) findViewById(R.id.data_entry_simple_field_name);
    }

    public void setName(String name) {
        nameValue = name;
        mTextName.setText(name);
    }

    public String getName(){
        return nameValue;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.data_entry_simple_field_view;
    }
}
