/*
 * Drives the home screen and the symptoms manual through the shared EntryScreens and AppScreens
 * helpers, then checks what the manual and the home card print for a week. Each test logs symptoms
 * either through the entry screen or straight into the database with log. It then opens the manual
 * from the drawer and reads the screen's texts in order, finding a week heading and taking the
 * lines after it. Own symptoms count whole days out of seven, and the server's weekly statistics
 * supply the percentage lines and fill the list up to three.
 */
package org.renbenex.iamexpecting.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.iamexpecting.AppScreens;
import org.renbenex.iamexpecting.AppTestRunner;
import org.renbenex.iamexpecting.C;
import org.renbenex.iamexpecting.EntryScreens;
import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.util.DateUtil;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.hd.MTHealthData;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The symptoms manual from the drawer: the week's top three symptoms, the user's own logged ones
 * first, and the symptom's details page.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class WeeklySymptomsFragmentTest {

    /**
     * JUnit runs this after every test, passed or failed, so screens opened through EntryScreens
     * do not carry over into the next test.
     */
    @After
    public void closeScreens() {
        EntryScreens.closeAll();
    }

    /** The manual's add button opens symptom entry for today; what the user logs there leads the manual and the home card. */
    @Test
    public void manualShowsTheUsersOwnSymptomFirst() {
        ActivityController<? extends Activity> main = EntryScreens.home();
        Activity home = main.get();
        assertTrue(AppScreens.drawer(home, "Symptoms Manual"));
        AppScreens.settle(home);
        List<String> texts = AppScreens.texts(home.getWindow().getDecorView());
        // No own symptoms yet: the server's three most common for week 22 (45 %, then two of 40 %).
        assertEquals("Food cravings", texts.get(texts.indexOf("Top symptoms for week 22") + 1));
        assertTrue(texts.containsAll(List.of("Back pain", "Constipation")));
        assertTrue(texts.contains("45 % of women report food cravings in week 22."));

        assertTrue(AppScreens.press(home, "Add symptoms"));
        Intent entry = AppScreens.nextStarted();
        assertEquals("org.renbenex.iamexpecting.section_input", entry.getAction());
        assertEquals("Symptoms", entry.getStringExtra("section"));
        assertEquals(DateUtil.getTodayMidnightInLocal().getTimeInMillis(), entry.getLongExtra("date", 0));

        Activity symptoms = EntryScreens.open(entry);
        assertTrue(AppScreens.press(symptoms, "Nausea"));
        assertTrue(AppScreens.tap(symptoms, "Close"));
        assertTrue(symptoms.isFinishing());
        // Waits up to 5000 ms for exactly one Nausea row, so the manual is read only after the
        // entry is stored; a second row would also fail this check.
        assertTrue(AppScreens.waitFor(() -> DBQuery.queryAll("Nausea").size() == 1, 5000));

        EntryScreens.back(main);
        texts = AppScreens.texts(home.getWindow().getDecorView());
        int top = texts.indexOf("Top symptoms for week 22") + 1;
        // One logged day of seven is 1/7 ≈ 14.3 %, printed as 14%. The own symptom now leads and
        // pushes Food cravings, the server's former first, down to the fourth text.
        assertEquals(List.of("Nausea", "Experienced 1 days (14%) of this week",
                "20 % of women report nausea in week 22.", "Food cravings"), texts.subList(top, top + 4));

        // Home, four days back: that day's card shows the week's top symptom.
        assertTrue(AppScreens.drawer(home, "Home"));
        AppScreens.settle(home);
        // Four days back is still inside week 22, so Nausea, logged today, remains that week's top
        // symptom.
        for (int i = 0; i < 4; i++) {
            assertTrue(AppScreens.tap(home, "Previous"));
        }
        AppScreens.settle(home);
        texts = AppScreens.texts(home.getWindow().getDecorView());
        assertEquals("20 % of women report nausea in week 22.", texts.get(texts.indexOf("Nausea") + 1));
    }

    /** A symptom logged twice on a day that also has another symptom still counts one day. */
    @Test
    public void aSymptomCountsOncePerDayBesideAnother() {
        Activity home = EntryScreens.home().get();
        // All three rows fall on today, so the second Heartburn row adds no day and Heartburn
        // stays at 1 of 7 days.
        log("Heartburn", 0, true);
        log("Itching", 0, true);
        log("Heartburn", 0, true);
        assertTrue(AppScreens.drawer(home, "Symptoms Manual"));
        AppScreens.settle(home);
        assertEquals(List.of("Heartburn", "Experienced 1 days (14%) of this week"),
                topOfWeek(home, "Top symptoms for week 22").subList(0, 2));
    }

    /** A row of the manual opens the symptom's page: its name, how often the user had it, description and article. */
    @Test
    public void symptomRowOpensItsDetails() {
        ActivityController<? extends Activity> main = EntryScreens.home();
        Activity home = main.get();
        EntryScreens.logToday(main, "Heartburn");
        assertTrue(AppScreens.drawer(home, "Symptoms Manual"));
        AppScreens.settle(home);
        assertTrue(AppScreens.press(home, "Heartburn"));
        AppScreens.settle(home);

        assertEquals(List.of("Heartburn", "Experienced 1 days (14%) of this week", "35 % of women report heartburn in week 22."),
                List.of(text(home, R.id.information_symptom_title), text(home, R.id.information_symptom_occurrences),
                        text(home, R.id.information_symptom_desc)));
        WebView article = home.findViewById(R.id.symptom_detail_web_view);
        // Checked first so the next assertion cannot pass by comparing a null URL with a WebView
        // that loaded nothing.
        assertNotNull(C.symptom_url.get("Heartburn"));
        assertEquals(C.symptom_url.get("Heartburn"), shadowOf(article).getLastLoadedUrl());
    }

    /**
     * Reads a view's text by id; the view must be a TextView or the cast throws.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Writes one row at local midnight daysAgo days before today, so 0 is today and 7 lands in the
     * previous week; the value is stored as given, and false marks an unchecked symptom.
     */
    private static void log(String symptom, int daysAgo, Object value) {
        Calendar day = DateUtil.getTodayMidnightInLocal();
        day.add(Calendar.DATE, -daysAgo);
        new MTHealthData(day.getTime(), symptom, value).saveToDBOnly();
    }

    /**
     * Returns the seven texts after the heading: two own symptoms at three lines each, plus the
     * first server symptom. A missing heading makes indexOf return -1, so the list starts at the
     * screen's first text; fewer than seven texts after the heading make subList throw.
     */
    private static List<String> topOfWeek(Activity home, String week) {
        List<String> texts = AppScreens.texts(home.getWindow().getDecorView());
        int top = texts.indexOf(week) + 1;
        return texts.subList(top, top + 7);
    }

    /**
     * Own symptoms count one per logged day of the chosen week, an unchecked one not at all; they
     * lead the manual and the home card; a week the server has no statistics for is an error.
     */
    @Test
    public void ownSymptomsCountPerLoggedDayOfTheWeek() {
        Activity home = EntryScreens.home().get();
        // Today is the last day of week 22; seven days ago is the last day of week 21.
        log("Heartburn", 0, true);
        // Days 0 and 1 give Heartburn two days of week 22, 2/7 ≈ 28.6 %, which is shown as 28%;
        // the day-7 row counts only for week 21.
        log("Heartburn", 1, true);
        log("Heartburn", 7, true);
        log("Itching", 3, true);
        // Saved as false, Nausea is not counted, so the third symptom comes from the server's
        // statistics.
        log("Nausea", 0, false);

        // The home screen four days back (a day of the week that shows the top symptom card).
        for (int i = 0; i < 4; i++) {
            assertTrue(AppScreens.tap(home, "Previous"));
        }
        AppScreens.settle(home);
        List<String> texts = AppScreens.texts(home.getWindow().getDecorView());
        assertEquals("35 % of women report heartburn in week 22.", texts.get(texts.indexOf("Heartburn") + 1));

        assertTrue(AppScreens.drawer(home, "Symptoms Manual"));
        AppScreens.settle(home);
        assertEquals(List.of("Heartburn", "Experienced 2 days (28%) of this week", "35 % of women report heartburn in week 22.",
                "Itching", "Experienced 1 days (14%) of this week", "20 % of women report itching in week 22.",
                "Food cravings"), topOfWeek(home, "Top symptoms for week 22"));

        // Previous on the manual moves to week 21, where only the day-7 Heartburn row counts.
        assertTrue(AppScreens.tap(home, "Previous"));
        AppScreens.settle(home);
        assertEquals(List.of("Heartburn", "Experienced 1 days (14%) of this week"),
                topOfWeek(home, "Top symptoms for week 21").subList(0, 2));

        // Removing week 23's document from the server's store makes that week's load fail; the two
        // taps of Next go from week 21 through 22 to 23.
        AppScreens.server().store().removeDocument("/resources/mobile-apps/ie/symptoms_data/week_23");
        assertTrue(AppScreens.tap(home, "Next"));
        assertTrue(AppScreens.tap(home, "Next"));
        AppScreens.settle(home);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error.isShowing());
        assertTrue(AppScreens.texts(error.getWindow().getDecorView())
                .contains("The top symptoms could not be loaded. Please check your connection and try again."));
    }
}
