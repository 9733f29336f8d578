/*
 * Robolectric tests of the calendar screen opened from the drawer, on a 360x1200dp screen. Each
 * test stores entries, opens Calendar and settles. It then reads a day cell's private drawing
 * fields through EntryScreens.drawn and drives swipes and touches on the grid. The expected month
 * titles are built with the same DateUtil formatting, upper-cased, so they follow the device
 * locale.
 */
package org.renbenex.iamexpecting.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.iamexpecting.AppScreens;
import org.renbenex.iamexpecting.AppTestRunner;
import org.renbenex.iamexpecting.EntryScreens;
import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.util.DateUtil;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.view.MTCalendarDayView;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The calendar from the drawer: the icons of each day's entries, swiping months, a day's details.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class CalendarFragmentTest {

    @After
    public void closeScreens() {
        // Closes what EntryScreens opened so the next test does not start with it.
        EntryScreens.closeAll();
    }

    private static String month(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_month)).getText().toString();
    }

    /** Today's cell lights the icon of the logged symptom; swipes change the month; a tap opens the day. */
    @Test
    public void calendarShowsTheDaysEntries() {
        ActivityController<? extends Activity> main = EntryScreens.home();
        Activity home = main.get();
        // The symptom goes in through the entry screens before the calendar opens, so the cell
        // reads it from stored data.
        EntryScreens.logToday(main, "Fatigue");
        assertTrue(AppScreens.drawer(home, "Calendar"));
        AppScreens.settle(home);

        Calendar today = DateUtil.getTodayMidnightInLocal();
        String thisMonth = month(home);
        assertEquals(DateUtil.formatDateToLocal(today.getTime(), "MMMM yyyy").toUpperCase(), thisMonth);
        // Icon 2 of the default legend is Fatigue.
        boolean[] lit = new boolean[9];
        lit[1] = true;
        assertArrayEquals(lit, (boolean[]) EntryScreens.drawn(EntryScreens.dayCell(home, today.get(Calendar.DATE)),
                "mVisibleIconPositions"));

        View grid = home.findViewById(R.id.cal_layout);
        // A negative 200 swipe moves one month forward and a positive one moves back, returning to
        // this month's title.
        EntryScreens.swipe(grid, -200);
        AppScreens.settle(home);
        Calendar next = (Calendar) today.clone();
        // The day is set to 1 before the month is added; only month and year are formatted.
        next.set(Calendar.DATE, 1);
        next.add(Calendar.MONTH, 1);
        assertEquals(DateUtil.formatDateToLocal(next.getTime(), "MMMM yyyy").toUpperCase(), month(home));
        EntryScreens.swipe(grid, 200);
        AppScreens.settle(home);
        assertEquals(thisMonth, month(home));

        AppScreens.touch(EntryScreens.dayCell(home, today.get(Calendar.DATE)));
        Intent details = AppScreens.nextStarted();
        assertEquals("org.renbenex.iamexpecting.day_details", details.getAction());
        // The date extra is today's local midnight in milliseconds; 0 is the default if the extra
        // is missing.
        assertEquals(today.getTimeInMillis(), details.getLongExtra("date", 0));
    }

    /** A day's icon lights only for a recorded value (not false); a doctor visit and a note get their own marks. */
    @Test
    public void dayCellMarksOnlyRecordedValues() {
        Activity home = EntryScreens.home().get();
        Date today = DateUtil.getTodayMidnightInLocal().getTime();
        // Back pain is saved as false, so its icon must stay unlit while Fatigue, saved as true,
        // lights index 1.
        new MTHealthData(today, "Back pain", false).saveToDBOnly();
        new MTHealthData(today, "Fatigue", true).saveToDBOnly();
        // Doctor visit and PregnancyNotes are not legend icons; each sets its own flag on the
        // cell.
        new MTHealthData(today, "Doctor visit", true).saveToDBOnly();
        new MTHealthData(today, "PregnancyNotes", "Scan at 10").saveToDBOnly();
        assertTrue(AppScreens.drawer(home, "Calendar"));
        AppScreens.settle(home);

        MTCalendarDayView cell = EntryScreens.dayCell(home, DateUtil.getTodayMidnightInLocal().get(Calendar.DATE));
        boolean[] lit = new boolean[9];
        lit[1] = true;
        assertArrayEquals(lit, (boolean[]) EntryScreens.drawn(cell, "mVisibleIconPositions"));
        assertTrue((Boolean) EntryScreens.drawn(cell, "mHasDoctorAppointment"));
        assertTrue((Boolean) EntryScreens.drawn(cell, "mHasNotes"));
    }
}
