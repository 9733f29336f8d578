/*
 * Builds a week-by-week weight-gain history and shows it in a dialog. displayWeightChangeDialog
 * computes the list off the main thread with updateWeeklyWeightGainDisplay, then passes it to
 * showDialog if the activity is still alive. showDialog sorts the entries newest week first and
 * binds them to the list. Its close button dismisses the dialog and calls the registered
 * DialogCloseListener. Both dialog methods store their dialog in the shared static weightDialog,
 * so the close button acts on whichever dialog was created last.
 */
package org.renbenex.iamexpecting.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Build;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import org.renbenex.hapi.util.MHAsyncTask;
import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.adapter.WeightGainListAdapter;
import org.renbenex.iamexpecting.model.IAEDAO;
import org.renbenex.iamexpecting.model.WeightGain;
import org.renbenex.iamexpecting.util.Calculator;
import org.renbenex.iamexpecting.util.DateUtil;
import org.renbenex.iamexpecting.util.PreferenceUtil;
import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.model.MTUnits;
import org.renbenex.medtracker.util.MTPreferenceUtil;

public class IAEWeightChangeDialog {

    /**
     * Only one listener is held; registerListener replaces any earlier one, and the static field
     * keeps it referenced until then.
     */
    private static DialogCloseListener mListener;

    public static void displayWeightChangeDialog(final Activity context) {
        new MHAsyncTask<ArrayList<WeightGain>>() {
            @Override
            public ArrayList<WeightGain> doInBackground() {
                return updateWeeklyWeightGainDisplay();
            }

            @Override
            public void onPostExecute(ArrayList<WeightGain> healthData) {
                // Skips the dialog when the activity is finishing, or already destroyed on API 17
                // and later; the version test short-circuits, so older devices never call
                // isDestroyed.
                if (!context.isFinishing()
                        && !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && context.isDestroyed())) {
                    showDialog(context, healthData);
                }
            }

        }.execute();
    }

    static AlertDialog weightDialog;

    /**
     * Attaches no listeners, and overwrites weightDialog just as showDialog does.
     */
    public static void displayWeightDescripDialog(final Activity context) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                context);
        View view = context.getLayoutInflater().inflate(
                R.layout.alert_dialog_baby_arrival_weight, null);
        alertDialogBuilder.setView(view);
        weightDialog = alertDialogBuilder.create();
        weightDialog.show();
    }

    @SuppressLint("InflateParams")
    protected static void showDialog(final Activity context,
            ArrayList<WeightGain> weightGainItems) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                context);
        View view = context.getLayoutInflater().inflate(
                R.layout.alert_dialog_weight_range, null);
        ListView lvWeighGain = (ListView) view
                .findViewById(R.id.lv_weight_gain_list);

        // With a null or empty list the list view gets no adapter, but the dialog and its close
        // button still show.
        if (weightGainItems != null && weightGainItems.size() > 0) {

            // Sorts newest week first and places null entries last; weeks 1, 3, 2 become 3, 2, 1.
            java.util.Collections.sort(weightGainItems,
                    new java.util.Comparator<Object>() {
                        @Override
                        public int compare(Object arg0, Object arg1) {
                            WeightGain weightGain1 = (WeightGain) arg0;
                            WeightGain weightGain2 = (WeightGain) arg1;

                            int score = 0;

                            if (weightGain1 == null)
                                score = 1;
                            else if (weightGain2 == null)
                                score = -1;
                            else if (weightGain1.week > weightGain2.week)
                                score = -1;
                            else if (weightGain1.week >= weightGain2.week)
                                score = 0;
                            else
                                score = 1;

                            return score;
                        }
                    });

            WeightGainListAdapter weightGainAdapter = new WeightGainListAdapter(
                    context, R.layout.weight_gain_list_item, R.id.tv_my_gain,
                    weightGainItems);

            lvWeighGain.setAdapter(weightGainAdapter);
        }

        TextView closeBtn = (TextView) view.findViewById(R.id.close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Guarded because weightDialog may be null or already dismissed; the listener is
                // notified either way.
                if (weightDialog != null && weightDialog.isShowing()) {
                    weightDialog.dismiss();
                }
                if (mListener != null)
                    mListener.updateUI();

            }
        });
        alertDialogBuilder.setView(view);
        weightDialog = alertDialogBuilder.create();
        weightDialog.show();
    }

    /**
     * Synchronized on the class, so concurrent background calls run one at a time.
     */
    public static synchronized ArrayList<WeightGain> updateWeeklyWeightGainDisplay() {
        Calendar pregnancyDate = DateUtil.getLocalMidnight(MTPreferenceUtil.getPregnancyDate()); 
        Calendar todayMidnight;
        // After childbirth the range ends at the arrival date instead of today, so no weeks are
        // added past it.
        if(PreferenceUtil.getPregnancyStatus() == PreferenceUtil.PREG_FINAL_STATUS.CHILDBIRTH){
        	todayMidnight = DateUtil.getLocalMidnight(PreferenceUtil.getArrivalDate());	
        }else{
        	// get today's midnight in local time zone
            todayMidnight = DateUtil.getTodayMidnightInLocal();	
        }
         

        // A missing pregnancy date, or one after the end date, gives an empty list rather than
        // null.
        if (pregnancyDate == null || pregnancyDate.after(todayMidnight)) {
            return new ArrayList<WeightGain>();
        }

        long actualDifferenceInDays = DateUtil.getDifferenceInDays(pregnancyDate, todayMidnight);
        // Only whole weeks count: 20 days gives 2 weeks, and 6 days gives 0, which leaves the list
        // empty.
        int weeksPregnant = (int) actualDifferenceInDays / 7;

        // initialize weight gains array
        ArrayList<WeightGain> weightGainItems = new ArrayList<WeightGain>();

        if (weeksPregnant > 0) {
            // Clones leave pregnancyDate untouched; the two calendars mark the first and last day
            // of a seven-day window, and each loop moves both by 7.
            Calendar weekCalendar = (Calendar) pregnancyDate.clone();
            Calendar weekDateByEndTime = (Calendar) weekCalendar.clone();
            weekDateByEndTime.add(Calendar.DAY_OF_MONTH, 6);

            float BMI = Calculator.calculateBMIUS(PreferenceUtil.getPrePregWeightInLb(), PreferenceUtil.getHeightInInches());
            float preWeight = PreferenceUtil.getPrePregWeightInLb();
            MTUnits.Weight weightUnit = MTPreferenceUtil.getWeightUnits();

            for (int week = 1; week <= weeksPregnant; week++) {

                // Week 1 covers days 7 through 13 after the pregnancy date; with 20 days elapsed,
                // week 2 covers days 14 through 20.
                weekCalendar.add(Calendar.DAY_OF_MONTH, 7);

                weekDateByEndTime.add(Calendar.DAY_OF_MONTH, 7);

                double weekWeight = 0.0;

                // Get the weight for the week
                MTHealthData weightForDate = IAEDAO.getInstance().getMostRecentWeightByDateRange(weekCalendar.getTime(), weekDateByEndTime.getTime());
                if (weightForDate != null) {

                    weekWeight = weightForDate.getValueAsDouble();

                }

                // get normal range
                double[] normalRngArr = Calculator.calculateNormalRange(week, BMI);

                double gainFromPre = 0.0;
                // A week with no stored or positive weight reports a gain of 0, not minus the
                // pre-pregnancy weight.
                if (weekWeight > 0)
                	gainFromPre = weekWeight - preWeight;

                // gain weight in lb by default
                // convert weight gain in kg if needed
                if (weightUnit == MTUnits.Weight.KG) {
                    gainFromPre *= MTC.units.LB_TO_KG;

                    normalRngArr[0] *= MTC.units.LB_TO_KG;
                    normalRngArr[1] *= MTC.units.LB_TO_KG;
                }

                weightGainItems.add(new WeightGain(week, gainFromPre, normalRngArr[0], normalRngArr[1]));

            }
        }

        return weightGainItems;
    }

    public interface DialogCloseListener {
        public void updateUI();
    }

    public static void registerListener(DialogCloseListener listener) {
        mListener = listener;
    }

}
