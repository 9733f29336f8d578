/*
 * Robolectric tests of the progress charts, opened from the menu or through
 * IAENavigation.showCharts on a home that WeightJobs sets up in week 22. Stored weights and steps
 * go straight to the database for chosen days, counted from today. The tests then read the values
 * the graph draws for a day through WeightJobs.lineValues and barValues. The expected range comes
 * from MTCalculator with the same inputs as the screen. So only the offsets added to the 140 lb
 * pre-pregnancy weight are checked, not their numbers.
 */
package org.renbenex.iamexpecting.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.iamexpecting.AppScreens;
import org.renbenex.iamexpecting.AppTestRunner;
import org.renbenex.iamexpecting.WeightJobs;
import org.renbenex.iamexpecting.navigation.IAENavigation;
import org.renbenex.iamexpecting.util.PreferenceUtil;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTCalculator;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.view.graph.subviews.date.MTGraphDateView;

/**
 * Progress charts: the weight tab with the recommended range around the stored weights, and the
 * steps tab with each day's stored steps. Home is in week 22; height 66 in and 140 lb before
 * the pregnancy give a BMI of 22.6.
 */
@RunWith(AppTestRunner.class)
public class IAEChartsFragmentTest {

    private static Activity home() {
        // Height and pre-pregnancy weight are stored after the home exists; the charts read them
        // when opened later.
        Activity home = WeightJobs.home();
        PreferenceUtil.setHeightInInches(66);
        PreferenceUtil.setPrePregWeightInLb(140);
        return home;
    }

    private static void storedSteps(int fromToday, float steps) {
        // Builds a step count as device data from this app's source id under Total Steps, and
        // saves it to the local database only.
        MTHealthData data = new MTHealthData();
        data.setOrigin("device");
        data.setSourceId(MTValues.getAppID());
        data.setFieldId("Total Steps");
        data.setDate(WeightJobs.day(fromToday));
        data.setValue(steps);
        data.saveToDBOnly();
    }

    @Test
    public void menuOpensTheWeightRangeChartThenTheStepsTab() {
        Activity home = home();
        WeightJobs.storedWeight(-3, 150);
        WeightJobs.storedWeight(-1, 152);
        storedSteps(-1, 4000);
        storedSteps(0, 2500);

        assertTrue(AppScreens.tapItem(home.getWindow().getDecorView(), "Progress Charts"));
        AppScreens.settle(home);
        View charts = home.getWindow().getDecorView();
        List<String> shown = AppScreens.texts(charts);
        // The title value is the latest weight minus the pre-pregnancy one: 152 - 140 = 12, inside
        // week 22's range, hence Normal.
        assertTrue(shown.toString(), shown.containsAll(List.of("Weight gain - Normal   ", "12", "(lb)",
                "Normal Weight Range", "My Weight")));
        // the weights stored, a day without one at the weight before it, and week 22's range
        double[] range = MTCalculator.calculateNormalRange(22, MTCalculator.calculateBMIUS(140, 66));
        assertTrue(WeightJobs.lineValues(charts, WeightJobs.day(-3)).contains(150f));
        // Day -2 has no stored weight, so the line carries 150 from day -3.
        assertTrue(WeightJobs.lineValues(charts, WeightJobs.day(-2)).contains(150f));
        List<Float> today = WeightJobs.lineValues(charts, WeightJobs.day(0));
        // Today holds three values: 152 carried from day -1, and the range's low and high ends
        // added to 140.
        assertEquals(3, today.size());
        assertTrue(today.toString(), today.containsAll(List.of(152f, 140 + (float) range[0], 140 + (float) range[1])));
        // MONTH, then WEEK again: the chart starts at the day each asks for, half its range before today
        assertTrue(AppScreens.press(home, "MONTH"));
        AppScreens.settle(home);
        // MONTH starts 15 days before today, and WEEK starts 3 days before.
        assertEquals(WeightJobs.day(-15), AppScreens.views(charts, MTGraphDateView.class).get(0).getDate());
        assertTrue(AppScreens.press(home, "WEEK"));
        AppScreens.settle(home);
        assertEquals(WeightJobs.day(-3), AppScreens.views(charts, MTGraphDateView.class).get(0).getDate());

        assertTrue(AppScreens.press(home, "Steps"));
        AppScreens.settle(home);
        assertTrue(AppScreens.texts(charts).contains("Daily average steps"));
        assertEquals(List.of(4000f), WeightJobs.barValues(charts, WeightJobs.day(-1)));
        assertEquals(List.of(2500f), WeightJobs.barValues(charts, WeightJobs.day(0)));
        // A day without steps draws a bar of 0 rather than carrying a value forward, unlike the
        // weight line.
        assertEquals(List.of(0f), WeightJobs.barValues(charts, WeightJobs.day(-2)));
    }

    @Test
    public void weightGainTitleFollowsTheRangeAndAfterBirthTheArrival() {
        Activity home = home();
        WeightJobs.storedWeight(-3, 160);
        WeightJobs.storedWeight(-1, 145);
        IAENavigation.showCharts((MTBaseActivity) home);
        AppScreens.settle(home);
        List<String> shown = AppScreens.texts(home.getWindow().getDecorView());
        // 145 - 140 = 5 lb, below week 22's range, so the title reads Low.
        assertTrue(shown.toString(), shown.containsAll(List.of("Weight gain - Low   ", "5")));

        // born two days ago: the change since the last weight before the birth, no range drawn
        Calendar arrival = Calendar.getInstance();
        arrival.setTime(WeightJobs.day(-2));
        PreferenceUtil.setArrivalDate(arrival.get(Calendar.YEAR), arrival.get(Calendar.MONTH),
                arrival.get(Calendar.DAY_OF_MONTH));
        // Both the arrival date and the CHILDBIRTH status are stored before the charts are
        // reopened.
        PreferenceUtil.setPregnancyStatus(PreferenceUtil.PREG_FINAL_STATUS.CHILDBIRTH);
        IAENavigation.showCharts((MTBaseActivity) home);
        AppScreens.settle(home);
        View charts = home.getWindow().getDecorView();
        shown = AppScreens.texts(charts);
        // The last weight before the birth on day -2 is 160 from day -3, so 145 - 160 = -15.
        assertTrue(shown.toString(), shown.containsAll(List.of("Weight gain   ", "-15")));
        // After the birth only the weight line is drawn, so today holds a single value.
        assertEquals(List.of(145f), WeightJobs.lineValues(charts, WeightJobs.day(0)));
    }
}
