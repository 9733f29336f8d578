/*
 * Debug screen that lists every trigger held by the shared MTTriggerManager, using its trigger ID
 * as the row text. Tapping a row runs that trigger's runnable at once against the manager's
 * current app state. Long-pressing shows a prompt with the trigger, the state and its recorded
 * history. Both listeners look up the trigger by list position in getTriggers(), so rows match the
 * right trigger only while that list keeps the order it had when the screen was built.
 */
package org.renbenex.medtracker.debug;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.fragment.MTFragment;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.trigger.MTTrigger;
import org.renbenex.medtracker.trigger.MTTriggerManager;
import org.renbenex.medtracker.util.MTValues;

public class MTDebugTriggerFragment extends MTFragment {

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_list;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ListView listview = (ListView) findViewById(R.id.list);

        // The IDs are copied once here, so triggers added later do not appear until the screen is
        // built again.
        String[] triggerTitles = new String[MTTriggerManager.getSharedManager().getTriggers().size()];
        for (int i = 0; i < triggerTitles.length; i++) {
            String triggerID = MTTriggerManager.getSharedManager().getTriggers().get(i).mTriggerID;
            triggerTitles[i] = triggerID;
        }

        final ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, triggerTitles);

        listview.setAdapter(listAdapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Calls the runnable directly with the manager's state, without going through any
                // scheduling by the manager.
                MTDebugTriggerFragment.runTrigger(MTTriggerManager.getSharedManager().getTriggers().get(position));
            }
        });

        listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                MTTrigger trigger = MTTriggerManager.getSharedManager().getTriggers().get(position);
                MTDebugTriggerFragment.displayTriggerInfo(trigger);
                // Returning true consumes the long press, so the tap listener does not also run
                // the trigger.
                return true;
            }
        });
    }

    /**
     * Passes the manager's live mState object, so the trigger works on the same state the manager
     * holds.
     */
    private static void runTrigger(MTTrigger trigger) {
        MTTriggerManager.MTTriggerManagerAppState state = MTTriggerManager.getSharedManager().mState;
        trigger.getRunnable().run(state);
    }

    private static void displayTriggerInfo(MTTrigger trigger) {
        MTTriggerManager.MTTriggerManagerAppState state = MTTriggerManager.getSharedManager().mState;

        // The trigger, the state and the history are separated by blank lines built from two
        // "\n\r" pairs.
        String msg = trigger.toString() +
                "\n\r\n\r" +
                state.toString() +
                "\n\r\n\r" +
                getHistoricalTriggerInfo(trigger);

        MTNavigation.prompt(trigger.mTriggerID, msg, MTValues.getString(R.string.General_OK), null);
    }

    /**
     * Builds four labelled lines from the manager's records for this trigger ID, joined with
     * "\n\r". Each value is printed as whatever text its getter returns.
     */
    private static String getHistoricalTriggerInfo(MTTrigger trigger){

        String lastTriggeredAppLaunchStr = "Last Triggered on App Launch: " +
                MTTriggerManager.getSharedManager().getTriggersAppLaunchNumber(trigger.mTriggerID);

        String lastTriggeredScreenNumStr = "Last Triggered Screen View Num: " +
                MTTriggerManager.getSharedManager().getTriggersScreenViewNumber(trigger.mTriggerID);

        String lastTriggeredDateStr = "Last Triggered at: " +
                MTTriggerManager.getSharedManager().getTriggersDate(trigger.mTriggerID);

        String numTimesTriggeredStr = "Times Triggered: " +
                MTTriggerManager.getSharedManager().getTriggersNumTriggered(trigger.mTriggerID);





        return lastTriggeredAppLaunchStr + "\n\r" +
               lastTriggeredScreenNumStr + "\n\r" +
               lastTriggeredDateStr + "\n\r" +
               numTimesTriggeredStr;
    }

}
