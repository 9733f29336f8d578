/*
 * Registers triggers built from JSON with the shared trigger manager, each counting its runs in
 * its own AtomicInteger, then saves dated entries one at a time and checks the counts. A trigger
 * with no conditions and a huge repeat acts as a progress signal: enter waits until its count
 * rises, so each assertion sees the check that the saved entry started. The entries share static
 * state (checks and daysAgo), so the order of calls in the test matters.
 */
package org.renbenex.medtracker.trigger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.iamexpecting.AppScreens;
import org.renbenex.iamexpecting.AppTestRunner;
import org.renbenex.medtracker.hd.MTHealthData;

/**
 * Triggers built from the server's JSON (as surveys build them) run on the user's entries: each
 * entry saved reaches the trigger manager, which runs a trigger whose conditions the latest
 * entries meet, as often as its repeat allows.
 */
@RunWith(AppTestRunner.class)
public class MTTriggerManagerTest {

    /**
     * The trigger's action only adds one to the returned counter, which is how the test sees
     * whether the manager ran it.
     */
    private static AtomicInteger register(String id, String json) throws Exception {
        final AtomicInteger runs = new AtomicInteger();
        MTTriggerManager.getSharedManager().registerTrigger(MTTriggerManager.generateTriggerFromJSONTrigger(id,
                new JSONObject(json), new MTTrigger.MTTriggerRunnable() {
                    @Override
                    public void run(MTTriggerManager.MTTriggerManagerAppState appState) {
                        runs.incrementAndGet();
                    }
                }));
        return runs;
    }

    /** A trigger without conditions: it runs at the end of every check. */
    private static AtomicInteger checks;

    /** Days before today of the next entry: each entry is a day later than the one before. */
    private static int daysAgo = 30;

    /** Saves an entry as the entry screens do, and waits until the trigger check it starts is done. */
    private static void enter(String field, Object value) {
        // Reading the count before saving means the wait below ends only at a check that ran after
        // this save.
        int before = checks.get();
        Calendar day = Calendar.getInstance();
        // Post-decrement: the first entry is dated 30 days back, the next 29, and so on, so every
        // entry is newer than all saved before it and is the latest one.
        day.add(Calendar.DAY_OF_YEAR, -daysAgo--);
        new MTHealthData(day.getTime(), field, value).saveToDBOnly();
        assertTrue(AppScreens.waitFor(() -> checks.get() > before, 10000));
    }

    private static String userData(String field, String value, String comparison) {
        // Gives one JSON member without braces, e.g.
        // "user_data_1":{"field_name":"Weight","value":"100","comparison":"greater_than"}, so
        // callers wrap it in {} and may append a repeat member.
        return "\"user_data_1\":{\"field_name\":\"" + field + "\",\"value\":\"" + value + "\",\"comparison\":\"" + comparison + "\"}";
    }

    @Test
    public void triggersRunOnEntriesThatMeetThemAsOftenAsTheirRepeatAllows() throws Exception {
        // A million repeats with interval 0 keep this trigger running at every check in the test.
        checks = register("every", "{\"repeat\":{\"count\":1000000,\"interval\":0}}");
        AtomicInteger heavy = register("heavy", "{" + userData("Weight", "100", "greater_than") + "}");
        // Same condition as heavy plus repeat count 1; the test expects two runs from three
        // qualifying entries, against heavy's one.
        AtomicInteger twice = register("twice", "{" + userData("Weight", "100", "greater_than")
                + ",\"repeat\":{\"count\":1,\"interval\":0}}");
        AtomicInteger kicks = register("kicks", "{" + userData("Baby kicks", "10", "less_than") + "}");
        AtomicInteger note = register("note", "{" + userData("PregnancyNotes", "tired", "equal") + "}");

        // 95 is not greater than 100, so no condition-bearing Weight trigger runs.
        enter("Weight", 95f);
        assertEquals(0, heavy.get());
        enter("Weight", 140f);
        enter("Weight", 150f);
        enter("Weight", 160f);
        // Three entries above 100 (140, 150, 160), yet a trigger without repeat ran once.
        assertEquals(1, heavy.get());
        assertEquals(2, twice.get());

        // 12 is not less than 10.
        enter("Baby kicks", 12);
        assertEquals(0, kicks.get());
        enter("Baby kicks", 6);
        assertEquals(1, kicks.get());

        // With equal, the text "happy" does not meet the value "tired"; the next entry does.
        enter("PregnancyNotes", "happy");
        assertEquals(0, note.get());
        enter("PregnancyNotes", "tired");
        assertEquals(1, note.get());
    }
}
