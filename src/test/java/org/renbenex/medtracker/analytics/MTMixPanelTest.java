/*
 * Starts the widget redirect with no due date set, follows it to the due-date set-up, presses Done
 * and counts the matching event in Mixpanel's own local database. The count comes from the events
 * table where Mixpanel keeps events until it sends them. The test polls because the write finishes
 * in the background.
 */
package org.renbenex.medtracker.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.iamexpecting.AppScreens;
import org.renbenex.iamexpecting.AppTestRunner;
import org.renbenex.iamexpecting.activity.SetUpActivity;
import org.renbenex.iamexpecting.appwidget.WidgetRedirectActivity;
import org.robolectric.RuntimeEnvironment;

/**
 * The Mixpanel event this app sends (through the served Mixpanel package): a home-screen widget
 * tapped before any due date leads to the due-date set-up, whose "Done" is tracked.
 */
@RunWith(AppTestRunner.class)
public class MTMixPanelTest {

    /** How many events Mixpanel has queued under this name (its own store, to be sent). */
    private static int queued(String event) {
        File store = RuntimeEnvironment.getApplication().getDatabasePath("mixpanel");
        // Before Mixpanel has written anything the database file doesn't exist, and that counts as
        // nothing queued.
        if (!store.exists()) {
            return 0;
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(store.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // Matches the event name inside each stored JSON payload, for example "Entered Due Date"
        // as "event":"Entered Due Date".
        try (Cursor cursor = db.rawQuery("SELECT data FROM events WHERE data LIKE ?", new String[] {"%\"event\":\"" + event + "\"%"})) {
            return cursor.getCount();
        } finally {
            // The cursor closes first, through try-with-resources, then the database.
            db.close();
        }
    }

    @Test
    public void theDueDateSetUpFromAWidgetIsTracked() {
        AppScreens.start(new Intent(RuntimeEnvironment.getApplication(), WidgetRedirectActivity.class));
        Intent next = AppScreens.nextStarted();
        // Without a due date, the widget sends the user to set-up.
        assertEquals(SetUpActivity.class.getName(), next.getComponent().getClassName());
        Activity setUp = AppScreens.start(next);
        assertTrue(AppScreens.press(setUp.getWindow().getDecorView(), "Done"));
        assertTrue(AppScreens.waitFor(() -> queued("Entered Due Date") == 1, 10000));
    }
}
