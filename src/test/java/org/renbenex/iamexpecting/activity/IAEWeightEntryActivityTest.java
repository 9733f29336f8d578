/*
 * Checks the weight entry screen, from the home screen's Weight button through saving and back to
 * the charts. Each test builds a home with 66 in and 140 lb using
 * homeWithHeightAndPrePregnancyWeight, and stores weights on days relative to today with
 * WeightJobs.storedWeight. It then opens IAEWeightEntryActivity, types into tv_value and presses
 * or taps by label, and reads the stored rows back with DBQuery. Weekly gains are checked through
 * IAEWeightChangeDialog.updateWeeklyWeightGainDisplay and WeightGainListAdapter rows, and the
 * kilogram cases check that typed kilograms are stored as pounds. Save finishes the activity, so
 * every save is followed by a wait for isFinishing before the rows are read.
 */
package org.renbenex.iamexpecting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.iamexpecting.AppScreens;
import org.renbenex.iamexpecting.AppTestRunner;
import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.WeightJobs;
import org.renbenex.iamexpecting.adapter.WeightGainListAdapter;
import org.renbenex.iamexpecting.model.WeightGain;
import org.renbenex.iamexpecting.util.PreferenceUtil;
import org.renbenex.iamexpecting.view.IAEWeightChangeDialog;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.model.MTUnits;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.view.MTLoadingDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Weight entry: today's weight, the weekly gain against the pre-pregnancy weight, the change
 * dialog, and the charts on success. Home is in week 22 (the pregnancy began 160 days ago), so
 * week 22 runs from 6 days ago to today and week 21 from 13 to 7 days ago.
 */
@RunWith(AppTestRunner.class)
public class IAEWeightEntryActivityTest {

    /**
     * Builds the home screen and then sets a height of 66 in and a pre-pregnancy weight of 140 lb.
     * These give the BMI of about 22.6 (703 × 140 / 66²) that every expected weekly range below
     * follows from.
     */
    private static Activity homeWithHeightAndPrePregnancyWeight() {
        Activity home = WeightJobs.home();
        PreferenceUtil.setHeightInInches(66);
        PreferenceUtil.setPrePregWeightInLb(140);
        return home;
    }

    @Test
    public void weightButtonSavesTodaysWeightAndOpensTheCharts() {
        Activity home = homeWithHeightAndPrePregnancyWeight();
        // Day -10 falls in week 21 and day -3 in week 22, so each of those weeks has one weight
        // and nothing is stored for today.
        WeightJobs.storedWeight(-10, 151);
        WeightJobs.storedWeight(-3, 153);

        Intent started = AppScreens.fan(home, "Weight");
        assertEquals(IAEWeightEntryActivity.class.getName(), started.getComponent().getClassName());
        Activity entry = WeightJobs.open(started);
        List<String> shown = AppScreens.texts(entry.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Weight"));
        // With nothing stored today, the field starts with the most recent stored weight, 153 from
        // three days ago.
        assertEquals("153", ((TextView) entry.findViewById(R.id.tv_value)).getText().toString());
        // The same formulas give week 21 a range of 8.78 to 14.24, rounded to 9 - 14. Week 20 gets
        // 7.93 to 13.14, rounded to 8 - 13, which is the extra range in the list below.
        assertTrue(shown.contains("lb"));
        // week 22: 153 - 140 within 10 - 15; week 21: 151 - 140 within 9 - 14
        assertTrue(shown.containsAll(List.of("22", "13.0", "10 - 15", "21", "11.0", "9 - 14", "8 - 13")));

        // the description saves the typed weight and shows the weekly gains
        AppScreens.type(entry, R.id.tv_value, "155");
        // The pressed text is the description string followed by three spaces. In the dialog, week
        // 22 shows the typed 155 - 140 = 15.0, which is still inside 10 - 15.
        assertTrue(AppScreens.press(entry, entry.getString(R.string.weight_entry_description) + "   "));
        // Settle lets the save and the dialog's opening finish before the latest dialog is read.
        AppScreens.settle(entry);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(AppScreens.texts(dialog.getWindow().getDecorView()).containsAll(List.of("Weekly weight gain", "22", "15.0", "10 - 15")));
        assertTrue(AppScreens.press(dialog.getWindow().getDecorView(), "Close"));
        assertFalse(dialog.isShowing());

        // Retyping replaces the field, so 156.5 is what Save stores.
        AppScreens.type(entry, R.id.tv_value, "156.5");
        assertTrue(AppScreens.tap(entry, "Save"));
        // Save finishes the activity once the write is done; the wait is bounded at 10000 ms.
        assertTrue(AppScreens.waitFor(entry::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(entry).getResultCode());
        // A single row for today shows that Save replaced the 155 written by the description
        // instead of adding a second row.
        assertEquals(1, DBQuery.queryAll("Weight", WeightJobs.day(0)).size());
        assertEquals(156.5f, DBQuery.query("Weight", WeightJobs.day(0)).getValueAsFloat(), 0.001);

        // the charts: 16.5 lb gained, over week 22's range
        AppScreens.result(home, started, entry);
        // AppScreens.result hands the entry's result back to home, which then shows the charts.
        // 156.5 - 140 = 16.5 lb is above week 22's upper bound of 15.33, hence the Excessive label
        // with its trailing spaces.
        View charts = home.getWindow().getDecorView();
        List<String> chart = AppScreens.texts(charts);
        assertTrue(chart.toString(), chart.contains("16.5") && chart.contains("Weight gain - Excessive   "));
        // Reads the chart line's values at today's date.
        assertTrue(WeightJobs.lineValues(charts, WeightJobs.day(0)).contains(156.5f));
    }

    /** The description with no weight for the day stores none and leaves no loading dialog up. */
    @Test
    public void descriptionWithoutAWeightStoresNone() {
        homeWithHeightAndPrePregnancyWeight();
        // Opened straight from an intent with no weight stored on any day.
        Activity entry = WeightJobs.open(new Intent(RuntimeEnvironment.getApplication(), IAEWeightEntryActivity.class));
        assertTrue(AppScreens.press(entry, entry.getString(R.string.weight_entry_description) + "   "));
        AppScreens.settle(entry);
        // Nothing was typed, so no row for today may be written.
        assertEquals(0, DBQuery.queryAll("Weight", WeightJobs.day(0)).size());
        // Every dialog shown is checked, not just the latest, so a loading dialog left open fails
        // the test even if a later dialog covered it.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof MTLoadingDialog && dialog.isShowing());
        }
    }

    @Test
    public void weeklyGainTakesEachWeeksLatestWeightAgainstTheRange() {
        homeWithHeightAndPrePregnancyWeight();
        // Week 21 gets two weights, on days -12 and -9, and week 22 gets one, on day -2.
        WeightJobs.storedWeight(-12, 150);
        WeightJobs.storedWeight(-9, 148);
        WeightJobs.storedWeight(-2, 160);

        // One entry per week from week 1 to the current week 22, so index i holds week i + 1.
        List<WeightGain> weeks = IAEWeightChangeDialog.updateWeeklyWeightGainDisplay();
        assertEquals(22, weeks.size());
        assertEquals(1, weeks.get(0).week);
        assertEquals(0.0917, weeks.get(0).rangeMin, 0.0001);
        assertEquals(0.3667, weeks.get(0).rangeMax, 0.0001);
        // Week 20 has no weight, and its gain is 0.
        assertEquals(0, weeks.get(19).weightGain, 0);
        // Week 21 takes its latest weight, 148 from day -9, not the earlier 150: 148 - 140 = 8.
        assertEquals(8, weeks.get(20).weightGain, 0.001);
        // Week 22: 160 - 140 = 20.
        assertEquals(20, weeks.get(21).weightGain, 0.001);
        // BMI 22.6 (140 lb, 66 in): week 22 runs 0.85357 * 22 - 9.14284 to 1.09286 * 22 - 8.71432
        assertEquals(9.6357, weeks.get(21).rangeMin, 0.0001);
        assertEquals(15.3286, weeks.get(21).rangeMax, 0.0001);

        // a row: the gain red over the range, blank without a weight, the range rounded
        WeightGainListAdapter adapter = new WeightGainListAdapter(RuntimeEnvironment.getApplication(),
                R.layout.weight_gain_list_item, R.id.tv_my_gain, new ArrayList<>(weeks));
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // Row 21 is week 22. Its 20.0 is over 15.33, so all four characters carry a red
        // ForegroundColorSpan. The range shows each bound rounded: 9.64 to 10 and 15.33 to 15.
        View over = adapter.getView(21, null, parent);
        TextView gain = (TextView) over.findViewById(R.id.tv_my_gain);
        assertEquals("20.0", gain.getText().toString());
        ForegroundColorSpan[] red = ((Spanned) gain.getText()).getSpans(0, 4, ForegroundColorSpan.class);
        assertEquals(Color.RED, red[0].getForegroundColor());
        assertEquals("10 - 15", ((TextView) over.findViewById(R.id.tv_normal_range)).getText().toString());
        // Week 20's gain of 0 with no weight shows as blank, not as 0.0.
        assertEquals("", ((TextView) adapter.getView(19, null, parent).findViewById(R.id.tv_my_gain)).getText().toString());
        assertEquals("8.0", ((TextView) adapter.getView(20, null, parent).findViewById(R.id.tv_my_gain)).getText().toString());

        // in kilograms the gain and the range are converted together
        MTPreferenceUtil.setWeightUnits(MTUnits.Weight.KG);
        // With kilograms set, each value is multiplied by about 0.45359 kg per lb: 20 gives
        // 9.0718, 9.6357 gives 4.3707 and 15.3286 gives 6.9529.
        WeightGain week22 = IAEWeightChangeDialog.updateWeeklyWeightGainDisplay().get(21);
        assertEquals(9.0718, week22.weightGain, 0.0001);
        assertEquals(4.3707, week22.rangeMin, 0.0001);
        assertEquals(6.9529, week22.rangeMax, 0.0001);
    }

    @Test
    public void typedWeightIsTakenInTheUnitsShownBetween50And1500() {
        Activity home = homeWithHeightAndPrePregnancyWeight();
        // Kilograms are set before any entry is opened, so every value typed below is read as kg.
        MTPreferenceUtil.setWeightUnits(MTUnits.Weight.KG);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IAEWeightEntryActivity.class);
        // before any weight is stored the unit shows
        assertEquals("kg", ((TextView) WeightJobs.open(intent).findViewById(R.id.tv_units)).getText().toString());
        // 154.32 lb is 154.32 × 0.45359 = 69.998 kg, which the field shows rounded as 70.
        WeightJobs.storedWeight(-3, 154.32f);

        Activity entry = WeightJobs.open(intent);
        assertEquals("70", ((TextView) entry.findViewById(R.id.tv_value)).getText().toString());
        assertTrue(AppScreens.texts(entry.getWindow().getDecorView()).contains("kg"));
        // 45 is not taken: the shown 70 kg is saved for today
        AppScreens.type(entry, R.id.tv_value, "45");
        // 45 kg is below 50 and is refused. Save therefore writes the 70 kg already shown, stored
        // back as 154.32 lb for today.
        AppScreens.tap(entry, "Save");
        assertTrue(AppScreens.waitFor(entry::isFinishing, 10000));
        assertEquals(154.32f, DBQuery.query("Weight", WeightJobs.day(0)).getValueAsFloat(), 0.01);

        // a second entry the same day changes today's weight
        Activity again = WeightJobs.open(intent);
        // 72 kg is 72 / 0.45359 = 158.73 lb. It overwrites today's row, so the count stays at 1.
        AppScreens.type(again, R.id.tv_value, "72");
        AppScreens.tap(again, "Save");
        assertTrue(AppScreens.waitFor(again::isFinishing, 10000));
        assertEquals(1, DBQuery.queryAll("Weight", WeightJobs.day(0)).size());
        assertEquals(158.73f, DBQuery.query("Weight", WeightJobs.day(0)).getValueAsFloat(), 0.01);

        // from home stepped back three days, the entry shows and changes that day's weight
        for (int i = 0; i < 3; i++) {
            // Each Previous moves home's day back by one, and settle lets it finish before the
            // next tap.
            assertTrue(AppScreens.tap(home, "Previous"));
            AppScreens.settle(home);
        }
        Activity past = WeightJobs.open(AppScreens.fan(home, "Weight"));
        // Day -3 holds 154.32 lb, shown as 70 kg.
        assertEquals("70", ((TextView) past.findViewById(R.id.tv_value)).getText().toString());
        AppScreens.type(past, R.id.tv_value, "71");
        AppScreens.tap(past, "Save");
        assertTrue(AppScreens.waitFor(past::isFinishing, 10000));
        // 71 kg is 156.53 lb and lands on day -3, while today's 158.73 is left untouched.
        assertEquals(156.53f, DBQuery.query("Weight", WeightJobs.day(-3)).getValueAsFloat(), 0.01);
        assertEquals(158.73f, DBQuery.query("Weight", WeightJobs.day(0)).getValueAsFloat(), 0.01);
    }
}
