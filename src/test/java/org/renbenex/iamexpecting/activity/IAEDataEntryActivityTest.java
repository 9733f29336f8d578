/*
 * Exercises the day-details screen opened from the home screen's "+" fan: its layout, saving on
 * Done, and reading the entries back for a date. Each test opens screens through EntryScreens and
 * lets them settle. It edits the EditTexts by their position in the view tree and taps Done. It
 * then polls DBQuery, because the entries reach the database some time after the screen closes.
 * Field positions are fixed by the data definitions: the weight is at index 2 and the note is the
 * last field. Screens still open at the end are closed after every test.
 */
package org.renbenex.iamexpecting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.iamexpecting.AppScreens;
import org.renbenex.iamexpecting.AppTestRunner;
import org.renbenex.iamexpecting.EntryScreens;
import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.util.DateUtil;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.view.MTCalendarDayView;
import org.renbenex.medtracker.view.dataentry.MTDataEntryHeaderView;
import org.renbenex.medtracker.view.dataentry.MTDataEntryView;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Day details (action day_details): every section of the data definitions for one date, a view per
 * field by its type, entries stored on Done and shown again for the date.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class IAEDataEntryActivityTest {

    /**
     * Runs after each test, so screens left open by one test, such as those from fieldsOf, do not
     * affect the next.
     */
    @After
    public void closeScreens() {
        EntryScreens.closeAll();
    }

    /** The home screen's "+" fan, then its "More": day details for the home screen's date. */
    private static Intent more(Activity home) {
        return AppScreens.fan(home, "More");
    }

    /**
     * Settling lets the screen finish its pending work before anything reads its views.
     */
    private static ActivityController<? extends Activity> open(Intent intent) {
        ActivityController<? extends Activity> screen = EntryScreens.controller(intent);
        AppScreens.settle(screen.get());
        return screen;
    }

    /** Each row as "view class: label" (the label of number and note rows is their hint or nothing). */
    private static List<String> rows(Activity screen) {
        List<String> rows = new ArrayList<>();
        // Rows come back in view-tree order, so the list in the test matches the on-screen order.
        for (MTDataEntryView row : AppScreens.views(screen.getWindow().getDecorView(), MTDataEntryView.class)) {
            TextView label = row.findViewById(org.renbenex.medtracker.R.id.labelText);
            // Rows without a labelText view contribute only their class name.
            rows.add(row.getClass().getSimpleName() + (label != null ? ": " + label.getText() : ""));
        }
        return rows;
    }

    private static boolean checked(Activity screen, String label) {
        // Starts at the view showing the label and takes its parent row's checkbox. A label with
        // no such sibling throws instead of returning false.
        return ((CheckedTextView) ((android.view.View) AppScreens.find(screen.getWindow().getDecorView(), label)
                .getParent()).findViewById(org.renbenex.medtracker.R.id.checkbox)).isChecked();
    }

    /** Done: the screen saves every field and closes. */
    private static void done(ActivityController<? extends Activity> screen) {
        assertTrue(AppScreens.tap(screen.get(), "Done"));
        assertTrue(screen.get().isFinishing());
        // Running the rest of the lifecycle releases the screen, so reopening the same intent
        // builds a fresh one that loads from the database.
        screen.pause().stop().destroy();
    }

    @Test
    public void dayDetailsShowsEverySectionAndKeepsTheEntries() {
        Activity home = EntryScreens.home().get();
        Intent intent = more(home);
        assertEquals("org.renbenex.iamexpecting.day_details", intent.getAction());
        ActivityController<? extends Activity> day = open(intent);
        Activity screen = day.get();
        List<String> headers = new ArrayList<>();
        for (MTDataEntryHeaderView header : AppScreens.views(screen.getWindow().getDecorView(), MTDataEntryHeaderView.class)) {
            headers.add(((TextView) header.findViewById(org.renbenex.medtracker.R.id.header_title)).getText().toString());
        }
        // Section headers, in on-screen order.
        assertEquals(List.of("Symptoms", "Treatments", "Events", "Baby Info", "Measurements", "Note"), headers);
        // Fifteen yes/no rows, three number fields and one free-text note.
        assertEquals(List.of("MTDataEntryBooleanView: Fatigue", "MTDataEntryBooleanView: Nausea", "MTDataEntryBooleanView: Bloating",
                "MTDataEntryBooleanView: Breast tenderness", "MTDataEntryBooleanView: Back pain",
                "MTDataEntryBooleanView: Constipation", "MTDataEntryBooleanView: Cramps", "MTDataEntryBooleanView: Urination",
                "MTDataEntryBooleanView: Mood swings", "MTDataEntryBooleanView: Prenatal vitamins",
                "MTDataEntryBooleanView: Folic acid", "MTDataEntryBooleanView: Iron", "MTDataEntryBooleanView: Doctor visit",
                "MTDataEntryBooleanView: Ultrasound", "MTDataEntryBooleanView: Blood test",
                "MTDataEntrySingleLineNumberTextFieldView", "MTDataEntrySingleLineNumberTextFieldView",
                "MTDataEntrySingleLineNumberTextFieldView", "MTDataEntryTextFieldView"), rows(screen));
        // The pregnancy age for the home screen's date, worked out from the due date EntryScreens
        // sets up.
        assertTrue(AppScreens.texts(screen.getWindow().getDecorView()).contains("22 weeks 6 days"));

        assertTrue(AppScreens.press(screen, "Doctor visit"));
        // Position 0 is Baby kicks, 2 is Weight and 3 is the note. Position 1 is left empty and
        // must not create an entry.
        List<EditText> fields = AppScreens.views(screen.getWindow().getDecorView(), EditText.class);
        fields.get(0).setText("12");
        fields.get(2).setText("150");
        fields.get(3).setText("Felt the first kicks");
        done(day);
        // Saving finishes after the screen closes, so the test polls for up to 5000 ms rather than
        // reading at once.
        assertTrue(AppScreens.waitFor(() -> DBQuery.queryAll("PregnancyNotes").size() == 1, 5000));
        assertTrue(DBQuery.queryAll("Doctor visit").get(0).getValueAsBoolean());
        assertEquals(12, DBQuery.queryAll("Baby kicks").get(0).getValueAsInt());
        assertEquals(150f, DBQuery.queryAll("Weight").get(0).getValueAsFloat(), 0.01f);
        // Entries are stored against the screen's date at local midnight, not the moment of
        // saving.
        assertEquals(DateUtil.getTodayMidnightInLocal().getTime(), DBQuery.queryAll("Weight").get(0).getDate());

        // The same intent reopens the same date, now filled from the stored entries.
        screen = open(intent).get();
        assertTrue(checked(screen, "Doctor visit"));
        List<String> shown = new ArrayList<>();
        for (EditText field : AppScreens.views(screen.getWindow().getDecorView(), EditText.class)) {
            shown.add(field.getText().toString());
        }
        // Baby Info now lists the field the user has used (Baby kicks) and "See all" for the rest.
        assertEquals(List.of("12", "150", "Felt the first kicks"), shown);
    }

    /**
     * A note and a weight written for yesterday (the date picker's Prev) are kept for that day when
     * the user steps on (Next) before Done; the note is marked in the calendar and shown again.
     */
    @Test
    public void pregnancyNoteIsShownAgainForItsDay() {
        ActivityController<? extends Activity> main = EntryScreens.home();
        Activity home = main.get();
        ActivityController<? extends Activity> day = open(more(home));
        // Prev steps the screen back one day, so the age drops by one day from the 6 days seen for
        // today.
        assertTrue(AppScreens.tap(day.get(), "Prev"));
        AppScreens.settle(day.get());
        assertTrue(AppScreens.texts(day.get().getWindow().getDecorView()).contains("22 weeks 5 days"));
        List<EditText> fields = AppScreens.views(day.get().getWindow().getDecorView(), EditText.class);
        fields.get(2).setText("158.6");
        fields.get(fields.size() - 1).setText("Heartburn after dinner");
        // Stepping on to today before Done; the entries typed for yesterday must still be saved
        // under yesterday.
        assertTrue(AppScreens.tap(day.get(), "Next"));
        AppScreens.settle(day.get());
        done(day);
        Calendar yesterday = DateUtil.getTodayMidnightInLocal();
        yesterday.add(Calendar.DATE, -1);
        assertTrue(AppScreens.waitFor(() -> DBQuery.queryAll("PregnancyNotes").size() == 1, 5000));
        assertEquals(yesterday.getTime(), DBQuery.queryAll("PregnancyNotes").get(0).getDate());
        // Waits for both the single row and its value, since the weight is read from the database
        // and compared within 0.01.
        assertTrue(AppScreens.waitFor(() -> DBQuery.queryAll("Weight").size() == 1
                && Math.abs(DBQuery.queryAll("Weight").get(0).getValueAsFloat() - 158.6f) < 0.01f, 5000));
        assertEquals(yesterday.getTime(), DBQuery.queryAll("Weight").get(0).getDate());

        EntryScreens.back(main);
        assertTrue(AppScreens.drawer(home, "Calendar"));
        AppScreens.settle(home);
        // A day-of-month larger than today's means yesterday fell in the previous month (for
        // example, today the 1st and yesterday the 31st), so the calendar is swiped back one month
        // first.
        if (yesterday.get(Calendar.DATE) > DateUtil.getTodayMidnightInLocal().get(Calendar.DATE)) {
            EntryScreens.swipe(home.findViewById(R.id.cal_layout), 200);
            AppScreens.settle(home);
        }
        MTCalendarDayView cell = EntryScreens.dayCell(home, yesterday.get(Calendar.DATE));
        // Reads the cell's drawn note marker, which must be set for a day that has a pregnancy
        // note.
        assertTrue((Boolean) EntryScreens.drawn(cell, "mHasNotes"));
        AppScreens.touch(cell);
        // Touching a cell starts day details for that cell's date; the started intent is opened
        // like any other.
        Activity again = open(AppScreens.nextStarted()).get();
        List<EditText> shown = AppScreens.views(again.getWindow().getDecorView(), EditText.class);
        assertEquals("Heartburn after dinner", shown.get(shown.size() - 1).getText().toString());
    }

    /** The text of the day's fields (Baby Info, Weight, note) after opening the day again. */
    private static List<String> fieldsOf(Intent intent) {
        // Opens a new screen on every call; it stays open until closeAll runs after the test.
        List<String> shown = new ArrayList<>();
        for (EditText field : AppScreens.views(open(intent).get().getWindow().getDecorView(), EditText.class)) {
            shown.add(field.getText().toString());
        }
        return shown;
    }

    /** What each field type refuses or takes as a deletion: a weight outside 1-1500 lb, a blank note, an emptied number. */
    @Test
    public void outOfRangeValuesAreRefusedAndClearedFieldsDeleted() {
        Activity home = EntryScreens.home().get();
        Intent intent = more(home);
        ActivityController<? extends Activity> day = open(intent);
        List<EditText> fields = AppScreens.views(day.get().getWindow().getDecorView(), EditText.class);
        fields.get(2).setText("150");
        fields.get(3).setText("Tired");
        done(day);
        assertTrue(AppScreens.waitFor(() -> DBQuery.queryAll("PregnancyNotes").size() == 1, 5000));

        day = open(intent);
        fields = AppScreens.views(day.get().getWindow().getDecorView(), EditText.class);
        // 2000 is outside the 1–1500 range, so the stored 150 must survive. A note of spaces only
        // counts as blank.
        fields.get(2).setText("2000");
        fields.get(3).setText("   ");
        done(day);
        // A blank note removes the stored note rather than saving spaces.
        assertTrue(AppScreens.waitFor(() -> DBQuery.queryAll("PregnancyNotes").isEmpty(), 5000));
        // The refused weight leaves 150 in its field, and the note field comes back empty.
        assertEquals(List.of("", "", "150", ""), fieldsOf(intent));
        assertEquals(1, DBQuery.queryAll("Weight").size());

        day = open(intent);
        // Emptying a number field that had a value deletes its stored entry.
        AppScreens.views(day.get().getWindow().getDecorView(), EditText.class).get(2).setText("");
        done(day);
        assertTrue(AppScreens.waitFor(() -> DBQuery.queryAll("Weight").isEmpty(), 5000));
    }

    /** A note kept under the old field id (IaeNotes) is moved to the pregnancy notes at start and shown for its day. */
    @Test
    public void notesOfTheOldFieldAreShownAsPregnancyNotes() {
        // Stored directly, before the home screen starts, so the move done at start finds it.
        new MTHealthData(DateUtil.getTodayMidnightInLocal().getTime(), "IaeNotes", "Written before the update").saveToDBOnly();
        Activity home = EntryScreens.home().get();
        List<String> shown = fieldsOf(more(home));
        assertEquals("Written before the update", shown.get(shown.size() - 1));
        // The move leaves no rows under the old field id.
        assertTrue(DBQuery.queryAll("IaeNotes").isEmpty());
    }
}
