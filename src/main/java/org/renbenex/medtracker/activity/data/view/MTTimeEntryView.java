/*
 * Contract for a view that opens a time picker at a given UTC time and reports changes to a
 * listener.
 */
package org.renbenex.medtracker.activity.data.view;

import org.renbenex.medtracker.util.MTViewUtil;

public interface MTTimeEntryView
{

    void presentTimeDialog(
            long timeInUTC,
            final MTViewUtil.MTDataEntryTimePickerChangeListener listener
    );


}
