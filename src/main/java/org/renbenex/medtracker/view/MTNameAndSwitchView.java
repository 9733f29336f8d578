/*
 * Settings row that pairs a name with an MTSwitch, both found in the name_and_switch layout. The
 * setters forward the text, the checked state and the change listener to those views.
 */
package org.renbenex.medtracker.view;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;

public class MTNameAndSwitchView extends MTRelativeLayout {
    TextView mName;
    MTSwitch mSwitch;
    Context context;

    @Override
    public int getLayoutResourceId() {
        return R.layout.name_and_switch;
    }

    public MTNameAndSwitchView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    private void init(){
        mName = ( TextView ) findViewById(  R.id.switch_name );
        mSwitch = ( MTSwitch ) findViewById( R.id.switch_setting );
    }

    public void setName( String name ){
        mName.setText( name );
    }

    public void setSwitchSetting( boolean isChecked ){
        mSwitch.setChecked( isChecked );
    }

    /**
     * Attach the listener after the initial setSwitchSetting call if it should only hear user
     * changes, since a CompoundButton also reports setChecked changes.
     */
    public void setSwitchListener( CompoundButton.OnCheckedChangeListener listener ){
        mSwitch.setOnCheckedChangeListener(listener);
    }
}
