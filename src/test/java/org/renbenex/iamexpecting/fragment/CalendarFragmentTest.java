package org.renbenex.iamexpecting.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.iamexpecting.AppScreens;
import org.renbenex.iamexpecting.AppTestRunner;
import org.renbenex.iamexpecting.EntryScreens;
import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.util.DateUtil;
import org.renbenex.iamexpecting.util.PreferenceUtil;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.view.MTCalendarDayView;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The calendar from the drawer: the icons of each day's entries, swiping months, a day's details,
 * and the legend that says which data item each icon shows.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class CalendarFragmentTest {

    /** Logs a symptom from the home card for today (section entry) and waits until it is stored. */
    private static void logToday(ActivityController<? extends Activity> main, String symptom) {
        assertTrue(EntryScreens.tap(main.get(), "How are you feeling today?"));
        Activity entry = EntryScreens.open(AppScreens.nextStarted());
        assertTrue(EntryScreens.tap(entry, symptom));
        assertTrue(AppScreens.tap(entry, "Close"));
        assertTrue(AppScreens.waitFor(() -> DBQuery.queryAll(symptom).size() == 1, 5000));
        EntryScreens.back(main);
    }

    private static MTCalendarDayView day(Activity activity, int dayOfMonth) {
        return activity.findViewById(R.id.cal_layout).findViewWithTag("current" + dayOfMonth);
    }

    private static boolean[] icons(MTCalendarDayView day) throws ReflectiveOperationException {
        Field field = MTCalendarDayView.class.getDeclaredField("mVisibleIconPositions");
        field.setAccessible(true);
        return (boolean[]) field.get(day);
    }

    private static String month(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_month)).getText().toString();
    }

    /** Today's cell lights the icon of the logged symptom; swipes change the month; a tap opens the day. */
    @Test
    public void calendarShowsTheDaysEntries() throws Exception {
        ActivityController<? extends Activity> main = EntryScreens.home();
        Activity home = main.get();
        logToday(main, "Fatigue");
        assertTrue(EntryScreens.menu(home, "Calendar"));

        Calendar today = DateUtil.getTodayMidnightInLocal();
        String thisMonth = month(home);
        assertEquals(DateUtil.formatDateToLocal(today.getTime(), "MMMM yyyy").toUpperCase(), thisMonth);
        // Icon 2 of the default legend is Fatigue.
        boolean[] lit = new boolean[9];
        lit[1] = true;
        assertArrayEquals(lit, icons(day(home, today.get(Calendar.DATE))));

        View grid = home.findViewById(R.id.cal_layout);
        EntryScreens.swipe(grid, -200);
        AppScreens.settle(home);
        Calendar next = (Calendar) today.clone();
        next.set(Calendar.DATE, 1);
        next.add(Calendar.MONTH, 1);
        assertEquals(DateUtil.formatDateToLocal(next.getTime(), "MMMM yyyy").toUpperCase(), month(home));
        EntryScreens.swipe(grid, 200);
        AppScreens.settle(home);
        assertEquals(thisMonth, month(home));

        EntryScreens.touch(day(home, today.get(Calendar.DATE)));
        Intent details = AppScreens.nextStarted();
        assertEquals("org.renbenex.iamexpecting.day_details", details.getAction());
        assertEquals(today.getTimeInMillis(), details.getLongExtra("date", 0));
    }

    /** The legend's Edit: icon 2 is given Nausea instead of Fatigue, and the calendar shows it. */
    @Test
    public void legendChoiceIsSavedAndShown() throws Exception {
        ActivityController<? extends Activity> main = EntryScreens.home();
        Activity home = main.get();
        logToday(main, "Headache");
        assertTrue(EntryScreens.menu(home, "Calendar"));
        int today = DateUtil.getTodayMidnightInLocal().get(Calendar.DATE);
        assertFalse(icons(day(home, today))[1]);

        assertTrue(AppScreens.tap(home, "Legend"));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View legend = popup.getContentView();
        assertEquals("Fatigue", ((TextView) legend.findViewById(R.id.icon2_text)).getText().toString());
        legend.findViewById(R.id.legend_edit_button).performClick();
        assertFalse(popup.isShowing());

        ActivityController<? extends Activity> slots = EntryScreens.controller(AppScreens.nextStarted());
        assertTrue(AppScreens.tap(slots.get(), "Fatigue"));
        Activity sections = EntryScreens.open(AppScreens.nextStarted());
        assertTrue(AppScreens.tap(sections, "Symptoms"));
        AppScreens.settle(sections);
        AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(choices);
        // Symptoms already on other icons are not offered.
        assertTrue(AppScreens.find(choices.getWindow().getDecorView(), "Back pain") == null);
        assertTrue(EntryScreens.tap(choices.getWindow().getDecorView(), "Headache"));
        choices.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Icon saved as Headache", ShadowToast.getTextOfLatestToast());
        assertTrue(sections.isFinishing());
        assertEquals("Headache", PreferenceUtil.getCalendarIconProperty(1));

        EntryScreens.back(slots);
        assertTrue(AppScreens.texts(slots.get().getWindow().getDecorView()).contains("Headache"));
        slots.get().finish();
        EntryScreens.back(main);
        assertTrue(icons(day(home, today))[1]);
    }

    private static boolean flag(MTCalendarDayView day, String name) throws ReflectiveOperationException {
        Field field = MTCalendarDayView.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.getBoolean(day);
    }

    /** A day's icon lights only for a recorded value (not false); a doctor visit and a note get their own marks. */
    @Test
    public void dayCellMarksOnlyRecordedValues() throws Exception {
        Activity home = EntryScreens.home().get();
        java.util.Date today = DateUtil.getTodayMidnightInLocal().getTime();
        new MTHealthData(today, "Back pain", false).saveToDBOnly();
        new MTHealthData(today, "Fatigue", true).saveToDBOnly();
        new MTHealthData(today, "Doctor visit", true).saveToDBOnly();
        new MTHealthData(today, "PregnancyNotes", "Scan at 10").saveToDBOnly();
        assertTrue(EntryScreens.menu(home, "Calendar"));

        MTCalendarDayView cell = day(home, DateUtil.getTodayMidnightInLocal().get(Calendar.DATE));
        boolean[] lit = new boolean[9];
        lit[1] = true;
        assertArrayEquals(lit, icons(cell));
        assertTrue(flag(cell, "mHasDoctorAppointment"));
        assertTrue(flag(cell, "mHasNotes"));
    }
}
