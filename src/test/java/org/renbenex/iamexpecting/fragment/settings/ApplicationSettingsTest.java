/*
 * Drives the Health Profile screen with typed entries and checks how height and pre-pregnancy
 * weight are validated, stored and shown. openHealthProfile reaches the screen, enter fills a
 * row's dialog through the EditTexts that collect finds, units picks the spinner item, and summary
 * reads a row's text. Values are kept in inches and pounds whatever the units, while the summaries
 * follow the units chosen.
 */
package org.renbenex.iamexpecting.fragment.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.iamexpecting.AppScreens;
import org.renbenex.iamexpecting.AppTestRunner;
import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.activity.DueDateActivity;
import org.renbenex.iamexpecting.util.PreferenceUtil;
import org.renbenex.medtracker.hd.MTHealthData;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Health Profile (application settings): height, pre-pregnancy weight and units, kept in the
 * preferences and shown in the units chosen.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class ApplicationSettingsTest {

    @Test
    public void heightAndWeightAreSavedAndShownInTheChosenUnits() {
        Activity home = openHealthProfile();
        assertEquals(PreferenceUtil.getDueDateString("MMMM dd, yyyy"), summary(home, R.id.tv_duedate));

        // Height takes two fields, feet then inches, in the dialog's view order.
        enter(home, "Height", "5", "6");
        assertEquals("5ft 6in", summary(home, R.id.tv_height));
        enter(home, "Pre-pregnancy weight", "150");
        // Over 1500 lb is refused with a message, and the old weight stays.
        enter(home, "Pre-pregnancy weight", "1600");
        assertEquals("Please enter a valid weight.", AppScreens.toast());
        assertEquals("150 lb", summary(home, R.id.tv_pre_pregnancy_weight));

        units(home, "Metric");
        // 5 ft 6 in is 66 in × 2.54 = 167.64 cm, and 150 lb × 0.4536 ≈ 68.04 kg.
        assertEquals("167.64 cm", summary(home, R.id.tv_height));
        assertEquals("68.04 kg", summary(home, R.id.tv_pre_pregnancy_weight));
        enter(home, "Height", "170");
        enter(home, "Pre-pregnancy weight", "70");
        // 700 kg (over 1500 lb) is refused too.
        ShadowToast.reset();
        // The reset above clears the 1600 lb refusal, so this toast must come from 700 kg, about
        // 1543 lb.
        enter(home, "Pre-pregnancy weight", "700");
        assertEquals("Please enter a valid weight.", AppScreens.toast());
        assertEquals("170 cm", summary(home, R.id.tv_height));
        assertEquals("70 kg", summary(home, R.id.tv_pre_pregnancy_weight));
        // Storage stays in inches and pounds: 170 / 2.54 ≈ 66.93 in, and 70 kg × 2.2046 ≈ 154.32
        // lb.
        assertEquals(66.93f, PreferenceUtil.getHeightInInches(), 0.01f);
        assertEquals(154.32f, PreferenceUtil.getPrePregWeightInLb(), 0.01f);

        // The due date row opens the due date screen.
        assertTrue(AppScreens.press(home, "Due date"));
        assertEquals(DueDateActivity.class.getName(), AppScreens.nextStarted().getComponent().getClassName());

        // Elsewhere too the weight shows in kilograms: today's 160 lb on home.
        new MTHealthData(new Date(), "Weight", 160f).saveToDBOnly();
        // Two Back presses leave the Health Profile and Settings and return to home.
        home.onBackPressed();
        AppScreens.frames(home, 680);
        home.onBackPressed();
        AppScreens.frames(home, 680);
        // 160 lb × 0.4536 ≈ 72.57 kg, shown as 72.6 kg; home is polled for up to 5000 ms.
        assertTrue(AppScreens.waitFor(() -> AppScreens.texts(home.getWindow().getDecorView()).stream()
                .anyMatch(text -> text.startsWith("72.6 kg")), 5000));
    }

    private static Activity openHealthProfile() {
        Activity home = AppScreens.home(120).get();
        AppScreens.drawer(home, "Settings");
        assertTrue(AppScreens.press(home, "Health Profile"));
        AppScreens.frames(home, 680);
        assertTrue(AppScreens.shown(home) instanceof ApplicationSettingsFragment);
        return home;
    }

    /** Picks the units in the spinner. */
    private static void units(Activity home, String units) {
        Spinner spinner = (Spinner) home.findViewById(R.id.unit_spinner);
        // Every item is compared, so with duplicates the last match is selected, and no match
        // leaves the selection as it was.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (units.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
            }
        }
        AppScreens.frames(home, 680);
    }

    /** Presses the row, types the values into its dialog's fields and saves. */
    private static void enter(Activity home, String row, String... values) {
        assertTrue(AppScreens.press(home, row));
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<EditText> fields = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), fields);
        // Values fill the first fields in view-tree order; more values than fields throws.
        for (int i = 0; i < values.length; i++) {
            fields.get(i).setText(values[i]);
        }
        AppScreens.find(dialog.getWindow().getDecorView(), "Save").performClick();
        // The wait's result is not asserted, so a refused entry whose dialog stays open does not
        // fail here; callers check the toast and the summary instead.
        AppScreens.waitFor(() -> !dialog.isShowing(), 1000);
    }

    /**
     * Walks the tree depth first and adds an EditText before visiting any children, so fields come
     * out in layout order.
     */
    private static void collect(View view, List<EditText> fields) {
        if (view instanceof EditText) {
            fields.add((EditText) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), fields);
            }
        }
    }

    private static String summary(Activity home, int id) {
        return ((android.widget.TextView) home.findViewById(id)).getText().toString();
    }
}
