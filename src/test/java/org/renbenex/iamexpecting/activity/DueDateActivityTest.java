/*
 * Drives the due-date flow end to end under Robolectric and checks the calculator's and the
 * picker's rules. The first test walks home, then Settings, then Health Profile, then the due-date
 * screen, then the calculator. It launches each recorded intent by hand and hands the calculator's
 * result back to the due-date screen. It then checks the stored preference, the widget views the
 * app pushed, and the texts on the home screen. Dates are built from today's local midnight, so
 * every assertion holds whatever day the tests run. widgetUpdates must be installed before the
 * update it is meant to catch.
 */
package org.renbenex.iamexpecting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.iamexpecting.AppScreens;
import org.renbenex.iamexpecting.AppTestRunner;
import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.appwidget.WidgetProvider_2_1;
import org.renbenex.iamexpecting.util.Calculator;
import org.renbenex.iamexpecting.util.DateUtil;
import org.renbenex.iamexpecting.util.PreferenceUtil;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(AppTestRunner.class)
public class DueDateActivityTest {

    /**
     * Settings → Health Profile → Due date → "Calculate due date": the first day of the last period
     * 70 days ago and a 30-day cycle give a due date 211 days ahead (70 − 266 − 15); it is stored,
     * the widget shows week 9, the settings row the new date and home week 9.
     */
    @Test
    public void dueDateFromTheCalculatorIsStoredAndShown() throws Exception {
        // The home controller is kept for the whole test, so it can be stopped while other screens
        // run and restarted afterwards on the same activity instance.
        ActivityController<IAEMainActivity> home = AppScreens.home(120);
        // Installed before any screen saves a due date, so the widget update sent after the
        // calculator result lands in this map.
        Map<String, RemoteViews> widgets = widgetUpdates();
        IAEMainActivity main = home.get();
        AppScreens.tap(main, "Menu");
        assertTrue(AppScreens.tapItem(main, "Settings"));
        AppScreens.settle(main);
        assertTrue(AppScreens.tapItem(main, "Health Profile"));
        AppScreens.settle(main);
        assertTrue(AppScreens.tap(main, "Due date"));
        // Robolectric records started activities without launching them, so each next screen is
        // built from the intent the tap produced.
        Intent next = AppScreens.nextStarted();
        assertEquals(DueDateActivity.class.getName(), next.getComponent().getClassName());
        // Stopping home mirrors what happens when the due-date screen covers it; the restart at
        // the end depends on this state.
        home.pause().stop();

        // Built from the recorded intent, so whatever the settings screen put in it reaches the
        // due-date screen.
        ActivityController<DueDateActivity> due = Robolectric.buildActivity(DueDateActivity.class, next).setup();
        assertTrue(AppScreens.tap(due.get(), "Calculate due date"));
        Intent calcIntent = AppScreens.nextStarted();
        ActivityController<DueDateCalculatorActivity> calc = Robolectric.buildActivity(DueDateCalculatorActivity.class, calcIntent).setup();
        Activity calculator = calc.get();

        Calendar lastPeriod = DateUtil.getTodayMidnightInLocal();
        lastPeriod.add(Calendar.DATE, -70);
        assertTrue(AppScreens.tap(calculator, "First day of last period"));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based like Calendar.MONTH, so the Calendar fields pass
        // through unchanged.
        picker.updateDate(lastPeriod.get(Calendar.YEAR), lastPeriod.get(Calendar.MONTH), lastPeriod.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the positive button posted to the main looper, so the choice is applied before
        // the next tap.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppScreens.tap(calculator, "Average cycle length"));
        AlertDialog cycles = (AlertDialog) ShadowDialog.getLatestDialog();
        // List items in an AlertDialog live in its own window, so the search starts at the
        // dialog's decor view, not the activity's.
        assertTrue(AppScreens.tapItem(cycles.getWindow().getDecorView(), "30 days"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppScreens.tap(calculator, "Done"));
        assertTrue(calculator.isFinishing());

        // Delivers the calculator's result code and data to the due-date screen as the answer to
        // calcIntent, which is how the computed date reaches it; that screen then stores the date
        // and closes.
        shadowOf(due.get()).receiveResult(calcIntent, shadowOf(calculator).getResultCode(), shadowOf(calculator).getResultIntent());
        assertTrue(due.get().isFinishing());
        Calendar expected = DateUtil.getTodayMidnightInLocal();
        // 70 days back plus 266 plus half of 30 gives −70 + 266 + 15 = 211 days from today.
        expected.add(Calendar.DATE, 211);
        assertEquals(expected.getTime(), MTPreferenceUtil.getDueDate().getTime());
        // apply inflates the captured RemoteViews into a real view with no parent, so its text can
        // be read as the home-screen host would show it.
        View widget = widgets.get(WidgetProvider_2_1.class.getName()).apply(RuntimeEnvironment.getApplication(), null);
        // 280 − 211 = 69 days of pregnancy, and 69 / 7 = 9 whole weeks. The picker test below has
        // 70 days showing week 10.
        assertEquals("Week 9", ((TextView) widget.findViewById(R.id.tv_week)).getText().toString());

        // Restarting brings home back to the Health Profile row it was left on; that row must now
        // show the new date.
        home.restart().start().resume();
        AppScreens.settle(main);
        // The row's date is matched in this pattern under the default locale.
        String shownDate = new SimpleDateFormat("MMMM dd, yyyy").format(expected.getTime());
        assertTrue(AppScreens.texts(main.getWindow().getDecorView()).contains(shownDate));
        AppScreens.tap(main, "Menu");
        assertTrue(AppScreens.tapItem(main, "Home"));
        AppScreens.settle(main);
        List<String> texts = AppScreens.texts(main.getWindow().getDecorView());
        // Each value is the text that follows its label in view order, so the label and value must
        // stay adjacent in the layout.
        assertEquals("9", texts.get(texts.indexOf("Week") + 1));
        assertEquals("211", texts.get(texts.indexOf("Days to go") + 1));
    }

    /**
     * The calculator: Done needs a last period; a future one is refused; the cycle list checks the
     * stored length (index = length − 22); the due date is 266 days plus half the cycle after the
     * last period (whole days, so 29 gives what 28 gives).
     */
    @Test
    public void calculatorRules() {
        // Built with no intent and no last period stored yet, so Done has nothing to compute from.
        Activity calculator = Robolectric.buildActivity(DueDateCalculatorActivity.class).setup().get();
        assertTrue(AppScreens.tap(calculator, "Done"));
        // With no date, Done only shows a toast and the screen stays open.
        assertFalse(calculator.isFinishing());
        assertEquals("Please enter the first day of your last period.", AppScreens.toast());

        Calendar tomorrow = DateUtil.getTodayMidnightInLocal();
        tomorrow.add(Calendar.DATE, 1);
        assertTrue(AppScreens.tap(calculator, "First day of last period"));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("The first day of your last period cannot be in the future.", AppScreens.toast());
        // A refused future date is not stored, and the year keeps reading as −1.
        assertEquals(-1, PreferenceUtil.getLastPeriodYear());

        // The stored length decides which list item is checked. By length − 22, 35 days sits at
        // index 13.
        PreferenceUtil.setAverageCycleLength(35);
        assertTrue(AppScreens.tap(calculator, "Average cycle length"));
        AlertDialog cycles = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("35 days", cycles.getListView().getAdapter().getItem(cycles.getListView().getCheckedItemPosition()));

        PreferenceUtil.setLastPeriodDate(2026, Calendar.JANUARY, 1);
        // Integer division: 35 / 2 = 17, and 266 + 17 = 283 days after 1 January 2026, which is 11
        // October.
        assertEquals(new GregorianCalendar(2026, Calendar.OCTOBER, 11).getTime(), Calculator.calculateDueDate().getTime());
        PreferenceUtil.setAverageCycleLength(29);
        // 29 / 2 = 14, and 266 + 14 = 280 days after 1 January 2026, which is 8 October.
        assertEquals(new GregorianCalendar(2026, Calendar.OCTOBER, 8).getTime(), Calculator.calculateDueDate().getTime());
    }

    /**
     * The due date picker takes a date up to 282 days ahead (stored, the screen closes) and refuses
     * one later; the lines above it name the week and the baby's size, and a pregnancy long past
     * (the "new pregnancy" card after a birth) still opens the screen.
     */
    @Test
    public void dueDatePickerRules() {
        Calendar due = DateUtil.getTodayMidnightInLocal();
        // A due date 210 days ahead means 70 days of pregnancy, which the lines above the picker
        // show as week 10.
        due.add(Calendar.DATE, 280 - 70);
        PreferenceUtil.setDueDate(due.get(Calendar.YEAR), due.get(Calendar.MONTH), due.get(Calendar.DAY_OF_MONTH));
        Activity screen = Robolectric.buildActivity(DueDateActivity.class).setup().get();
        List<String> texts = AppScreens.texts(screen.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Congratulations! You are in week 10:"));
        assertTrue(texts.contains("Your baby is about the size of a Kumquat."));

        Calendar late = DateUtil.getTodayMidnightInLocal();
        // 283 days is one past the latest date the picker accepts.
        late.add(Calendar.DATE, 283);
        // The row's label: the date itself sits in a spinner, which leaves the tap to the row.
        assertTrue(AppScreens.tap(screen, "Due date"));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(late.get(Calendar.YEAR), late.get(Calendar.MONTH), late.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please pick a due date within the next 9 months.", AppScreens.toast());
        assertFalse(screen.isFinishing());
        // After the refusal the stored due date is still the one set at the start of the test.
        assertEquals(due.getTime(), MTPreferenceUtil.getDueDate().getTime());

        // The same dialog object is reused for the second pick, now 282 days ahead, which is the
        // last day accepted.
        late.add(Calendar.DATE, -1);
        picker.updateDate(late.get(Calendar.YEAR), late.get(Calendar.MONTH), late.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        assertEquals(late.getTime(), MTPreferenceUtil.getDueDate().getTime());

        Calendar past = DateUtil.getTodayMidnightInLocal();
        // A due date 30 days gone, as after a birth; the screen must still build and offer the
        // calculator.
        past.add(Calendar.DATE, -30);
        PreferenceUtil.setDueDate(past.get(Calendar.YEAR), past.get(Calendar.MONTH), past.get(Calendar.DAY_OF_MONTH));
        screen = Robolectric.buildActivity(DueDateActivity.class).setup().get();
        assertTrue(AppScreens.texts(screen.getWindow().getDecorView()).contains("Calculate due date"));
    }

    /**
     * From now on, the widget contents the app hands to the platform for each provider (class name
     * to the last views), as the home-screen host receives them.
     */
    private static Map<String, RemoteViews> widgetUpdates() throws ClassNotFoundException {
        // Filled by the proxy as the app calls the service and read by the test later. A second
        // update for the same provider replaces the first.
        final Map<String, RemoteViews> updates = new HashMap<>();
        // The service interface is internal to the platform, so it is loaded by name.
        Class<?> service = Class.forName("com.android.internal.appwidget.IAppWidgetService");
        // Every call the widget manager makes through its service reaches this handler, including
        // calls the test does not inspect.
        Object host = Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[] {service}, (proxy, method, args) -> {
            if (method.getName().equals("updateAppWidgetProvider")) {
                // For this call the first argument is the provider's component and the second is
                // the views it gets.
                updates.put(((ComponentName) args[0]).getClassName(), (RemoteViews) args[1]);
            }
            // A proxy that returns null for a primitive return type throws, so boolean, int and
            // long calls get false, 0 and 0L; every other type gets null.
            Class<?> type = method.getReturnType();
            if (type == boolean.class) {
                return false;
            }
            return type == int.class ? (Object) 0 : type == long.class ? (Object) 0L : null;
        });
        // Swaps the service inside the application's widget manager instance, so later widget
        // updates through that manager reach the proxy instead of the platform.
        ReflectionHelpers.setField(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()), "mService", host);
        return updates;
    }
}
