/*
 * Helpers for the weight, baby-info, chart and step tests. home clears the store before it reaches
 * the home screen, so each test starts with nothing stored. storedWeight then adds earlier entries
 * dated by day, and lineValues and barValues read back what the charts hold for such a day. follow
 * and open start the intents that the app itself has started.
 */
package org.renbenex.iamexpecting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.view.graph.subviews.date.MTGraphDateView;
import org.renbenex.medtracker.view.graph.subviews.date.data.MTBarGraphViewInterface.MTBarValue;
import org.renbenex.medtracker.view.graph.subviews.line.MTGraphLineView;

/**
 * What the weight, baby-info, chart and step tests do beyond AppScreens: reach home on an empty
 * store, follow what the app starts, store weights made before, read what the charts hold for a day.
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
        // Runs before home is opened, so the home screen reads an empty store.
        DBQuery.deleteAll();
        return AppScreens.home(120).get();
    }

    /** Starts the activity the intent names, then each one it starts on its own; the last one. */
    public static Activity follow(Intent next) {
        Activity activity = null;
        // At most five activities are started, which bounds a chain that keeps starting new ones.
        // With a null intent nothing is started and null is returned.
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
        Activity activity = AppScreens.open(started);
        AppScreens.settle(activity);
        shadowOf(activity).setCurrentFocus(activity.getWindow().getDecorView().findFocus());
        return activity;
    }

    /** Local midnight, days from today. */
    public static Date day(int fromToday) {
        // Every date built here is a local midnight. barValues compares dates with equals, so it
        // matches only a date at that exact instant.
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
        for (MTGraphLineView view : AppScreens.views(root, MTGraphLineView.class)) {
            // Values from every line view are added in view order, so a value held by two lines
            // appears twice.
            values.addAll(view.getAllValuesInRange(day, day));
        }
        return values;
    }

    /** The bars the chart draws for the day. */
    public static List<Float> barValues(View root, Date day) {
        List<Float> values = new ArrayList<>();
        for (MTGraphDateView dateView : AppScreens.views(root, MTGraphDateView.class)) {
            // Exact Date equality: a Date at any other instant than the view's own matches
            // nothing, so pass one built by day.
            if (day.equals(dateView.getDate())) {
                for (MTBarValue bar : dateView.getAllBarValues()) {
                    values.add(bar.mValue);
                }
            }
        }
        return values;
    }
}
