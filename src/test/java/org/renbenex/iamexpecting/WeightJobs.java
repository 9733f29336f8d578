package org.renbenex.iamexpecting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.renbenex.iamexpecting.util.PreferenceUtil;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.view.graph.subviews.date.MTGraphDateView;
import org.renbenex.medtracker.view.graph.subviews.date.data.MTBarGraphViewInterface.MTBarValue;
import org.renbenex.medtracker.view.graph.subviews.line.MTGraphLineView;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * What the weight, baby-info, chart and step tests do as the user and the host: reach home (a first
 * start, a due date and a finished set-up, then the launcher again), tap rows and the fan button,
 * type into fields, read toasts, dialogs and what the charts hold for a day.
 */
public final class WeightJobs {

    private WeightJobs() {
    }

    /**
     * Home (the activity the splash starts) with the due date 120 days ahead: week 22. The store
     * starts empty, as on a fresh install (the app's store outlives one test method).
     */
    public static Activity home() {
        AppScreens.server();
        DBQuery.deleteAll();
        AppScreens.settle(AppScreens.start(AppScreens.launcher()));
        while (AppScreens.nextStarted() != null) {
            // the fresh install's routing is not what these tests are about
        }
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DAY_OF_YEAR, 120);
        PreferenceUtil.setDueDate(due.get(Calendar.YEAR), due.get(Calendar.MONTH), due.get(Calendar.DAY_OF_MONTH));
        PreferenceUtil.setSetupDone(true);
        return follow(AppScreens.launcher());
    }

    /** Starts the activity the intent names, then each one it starts on its own; the last one. */
    public static Activity follow(Intent next) {
        Activity activity = null;
        for (int i = 0; next != null && i < 5; i++) {
            activity = AppScreens.start(next);
            next = AppScreens.settle(activity);
        }
        return activity;
    }

    /**
     * Starts what the app started (a copy of the intent is kept for the result); the host reports
     * the view that holds the focus, as a device does.
     */
    public static Activity open(Intent started) {
        Activity activity = AppScreens.start(new Intent(started));
        AppScreens.settle(activity);
        shadowOf(activity).setCurrentFocus(activity.getWindow().getDecorView().findFocus());
        return activity;
    }

    /**
     * Hands the finished activity's result to the one that started it for a result; what the
     * caller starts then, or null.
     */
    public static Intent result(Activity caller, Intent started, Activity finished) {
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        return AppScreens.settle(caller);
    }

    /** Taps the nearest view with a click listener that holds the shown text; false if none. */
    public static boolean press(View root, String label) {
        View view = AppScreens.find(root, label);
        while (view != null && !view.hasOnClickListeners()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return view != null && view.performClick();
    }

    public static boolean press(Activity activity, String label) {
        return press(activity.getWindow().getDecorView(), label);
    }

    /** The user taps the field (it takes the focus) and types the text. */
    public static void type(Activity activity, int id, String text) {
        EditText field = (EditText) activity.findViewById(id);
        field.requestFocus();
        shadowOf(activity).setCurrentFocus(field);
        field.setText(text);
    }

    /** A short touch (down, up) in the middle of the view. */
    public static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Opens home's fan ("+") and touches its item with the title; the intent the app starts. */
    public static Intent fanItem(Activity home, String title) {
        touch(home.findViewById(org.renbenex.medtracker.R.id.iv_add));
        AppScreens.waitFor(() -> false, 300);
        View item = AppScreens.find(home.getWindow().getDecorView(), title);
        while (!item.getClass().getSimpleName().equals("MTFanSubButton")) {
            item = (View) item.getParent();
        }
        touch(item);
        return AppScreens.nextStarted();
    }

    /** Taps the row of a list under root whose text is label, as the list's item click does. */
    public static boolean tapItem(View root, String label) {
        if (root instanceof ListView) {
            ListView list = (ListView) root;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (holds(row, label)) {
                    return list.performItemClick(row, i, list.getAdapter().getItemId(i));
                }
            }
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (tapItem(((ViewGroup) root).getChildAt(i), label)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether the view, or a view under it that is not gone, shows the label (attached or not). */
    private static boolean holds(View view, String label) {
        if (view.getVisibility() == View.GONE) {
            return false;
        }
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (holds(((ViewGroup) view).getChildAt(i), label)) {
                return true;
            }
        }
        return false;
    }

    /** The latest dialog, with its shown texts. */
    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static List<String> texts(Dialog dialog) {
        return AppScreens.texts(dialog.getWindow().getDecorView());
    }

    /** The message of the latest toast (the app's own toast view's too), or null. */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null || toast.getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        return ((TextView) toast.getView().findViewById(org.renbenex.medtracker.R.id.tv_message)).getText().toString();
    }

    /** Local midnight, days from today. */
    public static Date day(int fromToday) {
        Calendar day = MTDateUtil.getTodayMidnightInLocal();
        day.add(Calendar.DATE, fromToday);
        return day.getTime();
    }

    /** A weight (lb) stored earlier for the day, as the store holds entries made before. */
    public static void storedWeight(int fromToday, float lb) {
        MTHealthData data = new MTHealthData();
        data.setFieldId("Weight");
        data.setDate(day(fromToday));
        data.setValue(lb);
        data.saveToDBOnly();
    }

    /** The values the chart's lines hold for the day (a range as its two bounds). */
    public static List<Float> lineValues(View root, Date day) {
        List<Float> values = new ArrayList<>();
        for (View view : views(root, MTGraphLineView.class)) {
            values.addAll(((MTGraphLineView) view).getAllValuesInRange(day, day));
        }
        return values;
    }

    /** The bars the chart draws for the day. */
    public static List<Float> barValues(View root, Date day) {
        List<Float> values = new ArrayList<>();
        for (View view : views(root, MTGraphDateView.class)) {
            MTGraphDateView dateView = (MTGraphDateView) view;
            if (day.equals(dateView.getDate())) {
                for (MTBarValue bar : dateView.getAllBarValues()) {
                    values.add(bar.mValue);
                }
            }
        }
        return values;
    }

    private static List<View> views(View root, Class<?> type) {
        List<View> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}
