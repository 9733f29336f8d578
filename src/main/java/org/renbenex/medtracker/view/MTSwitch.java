/*
 * A SwitchCompat subclass that adds no behaviour. Its only constructor is the two-argument one
 * that layout inflation calls.
 */
package org.renbenex.medtracker.view;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

/**
 * On/off switch used in settings rows and cells. Layouts declare it by its full class name.
 */
public class MTSwitch extends SwitchCompat {

    public MTSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
