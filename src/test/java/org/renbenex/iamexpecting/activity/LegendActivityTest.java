/*
 * Checks the path from the calendar's legend to a new icon choice. The legend popup's Edit starts
 * the slot list, a slot opens the section list, and a section's dialog offers its items. The pick
 * is saved with PreferenceUtil.setCalendarIconProperty. The calendar reads that property when it
 * draws day cells, so the test logs Headache today and checks the cell's second icon before and
 * after the change. The activity controllers are kept so the test can later go back through the
 * slot list and home.
 */
package org.renbenex.iamexpecting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.iamexpecting.AppScreens;
import org.renbenex.iamexpecting.AppTestRunner;
import org.renbenex.iamexpecting.EntryScreens;
import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.util.DateUtil;
import org.renbenex.iamexpecting.util.PreferenceUtil;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The calendar's legend: which data item each of the nine icons shows, chosen (LegendActivity, then
 * LegendCategoryPickActivity), saved, and shown by the calendar.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class LegendActivityTest {

    /**
     * Reads the drawn day cell's private mVisibleIconPositions flags; index 1 is the legend's
     * second icon.
     */
    private static boolean secondIconLit(Activity home, int day) {
        return ((boolean[]) EntryScreens.drawn(EntryScreens.dayCell(home, day), "mVisibleIconPositions"))[1];
    }

    /** The legend's Edit: icon 2 is given Headache instead of Fatigue, and the calendar shows it. */
    @Test
    public void legendChoiceIsSavedAndShown() {
        ActivityController<? extends Activity> main = EntryScreens.home();
        Activity home = main.get();
        EntryScreens.logToday(main, "Headache");
        assertTrue(AppScreens.drawer(home, "Calendar"));
        AppScreens.settle(home);
        int today = DateUtil.getTodayMidnightInLocal().get(Calendar.DATE);
        // Icon 2 is still Fatigue, so today's Headache lights nothing there yet.
        assertFalse(secondIconLit(home, today));

        assertTrue(AppScreens.tap(home, "Legend"));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View legend = popup.getContentView();
        assertEquals("Fatigue", ((TextView) legend.findViewById(R.id.icon2_text)).getText().toString());
        // Edit closes the popup and starts the slot list.
        legend.findViewById(R.id.legend_edit_button).performClick();
        assertFalse(popup.isShowing());

        ActivityController<? extends Activity> slots = EntryScreens.controller(AppScreens.nextStarted());
        assertTrue(AppScreens.tap(slots.get(), "Fatigue"));
        Activity sections = EntryScreens.open(AppScreens.nextStarted());
        assertTrue(AppScreens.tap(sections, "Symptoms"));
        AppScreens.settle(sections);
        AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
        // Symptoms already on other icons are not offered.
        assertNull(AppScreens.find(choices.getWindow().getDecorView(), "Back pain"));
        assertTrue(AppScreens.press(choices.getWindow().getDecorView(), "Headache"));
        choices.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper's queued work, so the toast and the finish triggered by the
        // positive button have both happened.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Icon saved as Headache", ShadowToast.getTextOfLatestToast());
        assertTrue(sections.isFinishing());
        // Property index 1 is the second icon.
        assertEquals("Headache", PreferenceUtil.getCalendarIconProperty(1));

        EntryScreens.back(slots);
        assertTrue(AppScreens.texts(slots.get().getWindow().getDecorView()).contains("Headache"));
        slots.get().finish();
        EntryScreens.back(main);
        // After going back, the calendar lights icon 2 for today's Headache.
        assertTrue(secondIconLit(home, today));
    }
}
