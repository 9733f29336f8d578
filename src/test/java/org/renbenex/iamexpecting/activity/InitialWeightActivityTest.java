/*
 * Checks the first-time weight set-up, which the home screen opens from the weight card's text or
 * the Weight fan entry while height or pre-pregnancy weight is unset. Each test types a height in
 * feet and inches or in centimetres, a pre-pregnancy weight and a current weight, then taps Save.
 * It reads the stored height and pre-pregnancy weight from PreferenceUtil and the current weight
 * from IAEDAO. Refused input shows a toast, keeps the activity open and stores nothing. A
 * successful save finishes with RESULT_OK, which home turns into the weight charts.
 */
package org.renbenex.iamexpecting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.iamexpecting.AppScreens;
import org.renbenex.iamexpecting.AppTestRunner;
import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.WeightJobs;
import org.renbenex.iamexpecting.model.IAEDAO;
import org.renbenex.iamexpecting.util.PreferenceUtil;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.model.MTUnits;
import org.renbenex.medtracker.util.MTPreferenceUtil;

/**
 * Initial weight set-up: height, pre-pregnancy weight and current weight, from the home screen's
 * weight card or "+" button while height or pre-pregnancy weight is missing.
 */
@RunWith(AppTestRunner.class)
public class InitialWeightActivityTest {

    @Test
    public void weightCardSetsUpHeightAndWeightsThenOpensTheCharts() {
        Activity home = WeightJobs.home();
        assertTrue(AppScreens.press(home, "Set your current weight"));
        // The intent that the press started, taken from the started-activity queue.
        Intent started = AppScreens.nextStarted();
        assertEquals(InitialWeightActivity.class.getName(), started.getComponent().getClassName());

        Activity setup = WeightJobs.open(started);
        // 5 ft and 6 in are kept as 5 × 12 + 6 = 66 inches.
        AppScreens.type(setup, R.id.et_ft, "5");
        AppScreens.type(setup, R.id.et_in, "6");
        AppScreens.type(setup, R.id.et_pre_weight, "140");
        AppScreens.type(setup, R.id.et_weight, "150");
        assertTrue(AppScreens.tap(setup, "Save"));
        assertTrue(AppScreens.waitFor(setup::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());

        assertEquals(66f, PreferenceUtil.getHeightInInches(), 0.001);
        assertEquals(140f, PreferenceUtil.getPrePregWeightInLb(), 0.001);
        // The current weight is stored as a health-data row dated today.
        MTHealthData weight = IAEDAO.getInstance().getMostRecentWeight();
        assertEquals(150f, weight.getValueAsFloat(), 0.001);
        assertEquals(WeightJobs.day(0), weight.getDate());

        // home opens the charts: 10 lb gained, the weight drawn on today's date
        AppScreens.result(home, started, setup);
        // Once home has the set-up's RESULT_OK, the charts show 150 - 140 = 10 lb gained.
        View charts = home.getWindow().getDecorView();
        assertTrue(AppScreens.texts(charts).toString(), AppScreens.texts(charts).contains("10"));
        assertTrue(WeightJobs.lineValues(charts, WeightJobs.day(0)).contains(150f));
    }

    @Test
    public void metricEntriesAreKeptInInchesAndPounds() {
        Activity home = WeightJobs.home();
        // With height and pre-pregnancy weight unset, the fan's Weight entry opens this set-up
        // instead of the weight entry screen.
        Intent started = AppScreens.fan(home, "Weight");
        assertEquals(InitialWeightActivity.class.getName(), started.getComponent().getClassName());
        Activity setup = WeightJobs.open(started);

        ((Spinner) setup.findViewById(R.id.unit_spinner)).setSelection(1);
        // Item 1 of the unit spinner is metric. Settle runs the selection, which swaps the height
        // fields to centimetres and the weight label to kg.
        AppScreens.settle(setup);
        assertEquals(View.VISIBLE, setup.findViewById(R.id.height_metric_unit).getVisibility());
        assertEquals(View.GONE, setup.findViewById(R.id.height_us_unit).getVisibility());
        assertTrue(AppScreens.texts(setup.getWindow().getDecorView()).contains("kg"));

        // over 250 cm the field is cleared and no height is taken
        AppScreens.type(setup, R.id.et_cm, "260");
        // 260 cm is over the 250 cm limit, so the field is emptied as soon as it is typed.
        assertEquals("", ((EditText) setup.findViewById(R.id.et_cm)).getText().toString());
        AppScreens.type(setup, R.id.et_pre_weight, "60");
        AppScreens.type(setup, R.id.et_weight, "65");
        AppScreens.tap(setup, "Save");
        // Both weights were given, so only the height is asked for.
        assertEquals("Please enter your height.", AppScreens.toast());
        assertFalse(setup.isFinishing());

        AppScreens.type(setup, R.id.et_cm, "170");
        AppScreens.tap(setup, "Save");
        assertTrue(AppScreens.waitFor(setup::isFinishing, 10000));
        // Metric input is stored in inches and pounds: 170 / 2.54 = 66.929 in, 60 kg = 132.28 lb
        // and 65 kg = 143.30 lb.
        assertEquals(66.929f, PreferenceUtil.getHeightInInches(), 0.001);
        assertEquals(132.28f, PreferenceUtil.getPrePregWeightInLb(), 0.001);
        assertEquals(143.300f, IAEDAO.getInstance().getMostRecentWeight().getValueAsFloat(), 0.001);
        // The metric units chosen here become the app's units.
        assertEquals(MTUnits.Weight.KG, MTPreferenceUtil.getWeightUnits());
        assertEquals("cm", MTPreferenceUtil.getHeightUnits());
    }

    @Test
    public void missingAndOutOfRangeValuesAreRefused() {
        Activity home = WeightJobs.home();
        AppScreens.press(home, "Set your current weight");
        Activity setup = WeightJobs.open(AppScreens.nextStarted());

        // With nothing typed, one message names both missing values.
        AppScreens.tap(setup, "Save");
        assertEquals("Please enter your height and pre-pregnancy weight.", AppScreens.toast());

        // 13 inches is cleared and not counted: the height is the 5 feet shown
        AppScreens.type(setup, R.id.et_ft, "5");
        AppScreens.type(setup, R.id.et_in, "13");
        // 13 inches is out of range, so the inch field is emptied and the height still counts as 5
        // ft.
        assertEquals("", ((EditText) setup.findViewById(R.id.et_in)).getText().toString());
        AppScreens.tap(setup, "Save");
        assertEquals("Please enter your pre-pregnancy weight.", AppScreens.toast());

        // over 1500 lb is no weight
        AppScreens.type(setup, R.id.et_pre_weight, "140");
        // 2000 lb is over 1500, so this current weight is refused; the toast asserted is the
        // pre-pregnancy-weight message.
        AppScreens.type(setup, R.id.et_weight, "2000");
        AppScreens.tap(setup, "Save");
        assertEquals("Please enter your pre-pregnancy weight.", AppScreens.toast());
        assertFalse(setup.isFinishing());
        // A refused save stores nothing: the height stays 0 and no weight row exists.
        assertEquals(0f, PreferenceUtil.getHeightInInches(), 0);
        assertNull(IAEDAO.getInstance().getMostRecentWeight());

        AppScreens.type(setup, R.id.et_weight, "150");
        AppScreens.tap(setup, "Save");
        assertTrue(AppScreens.waitFor(setup::isFinishing, 10000));
        // Once the weights are accepted, the 5 ft alone gives 60 inches.
        assertEquals(60f, PreferenceUtil.getHeightInInches(), 0);
    }

    /** Feet changed after the inches are typed keep those inches: 6 ft 6 in is 78 inches. */
    @Test
    public void feetChangedAfterTheInchesKeepTheInches() {
        Activity home = WeightJobs.home();
        AppScreens.press(home, "Set your current weight");
        Activity setup = WeightJobs.open(AppScreens.nextStarted());

        AppScreens.type(setup, R.id.et_ft, "5");
        AppScreens.type(setup, R.id.et_in, "6");
        // Retyping the feet after the inches keeps the 6 in: 6 × 12 + 6 = 78.
        AppScreens.type(setup, R.id.et_ft, "6");
        AppScreens.type(setup, R.id.et_pre_weight, "140");
        AppScreens.type(setup, R.id.et_weight, "150");
        assertTrue(AppScreens.tap(setup, "Save"));
        assertTrue(AppScreens.waitFor(setup::isFinishing, 10000));
        assertEquals(78f, PreferenceUtil.getHeightInInches(), 0);
    }
}
