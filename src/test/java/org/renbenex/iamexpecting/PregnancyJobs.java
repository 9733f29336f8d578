package org.renbenex.iamexpecting;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.Toast;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Proxy;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.renbenex.iamexpecting.activity.IAEMainActivity;
import org.renbenex.iamexpecting.util.PreferenceUtil;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ActivityController;

/**
 * The way the pregnancy-life-cycle tests reach the home screen and tap rows: a first start of the
 * launcher, a due date and a finished set-up (as StartApp), then the launcher again, whose splash
 * routes to home.
 */
public final class PregnancyJobs {

    private PregnancyJobs() {
    }

    /** Home (IAEMainActivity, as the splash starts it) with the due date this many days ahead. */
    public static ActivityController<IAEMainActivity> home(int dueInDays) {
        AppScreens.server();
        AppScreens.settle(AppScreens.start(AppScreens.launcher()));
        while (AppScreens.nextStarted() != null) {
            // the fresh install's routing is not what the test is about
        }
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DAY_OF_YEAR, dueInDays);
        PreferenceUtil.setDueDate(due.get(Calendar.YEAR), due.get(Calendar.MONTH), due.get(Calendar.DAY_OF_MONTH));
        PreferenceUtil.setSetupDone(true);
        Intent next = AppScreens.settle(AppScreens.start(AppScreens.launcher()));
        if (next == null) {
            throw new IllegalStateException("the splash started nothing");
        }
        ActivityController<IAEMainActivity> home = Robolectric.buildActivity(IAEMainActivity.class, next).setup();
        AppScreens.settle(home.get());
        return home;
    }

    /** The user opens the drawer and picks Settings. */
    public static void openSettings(Activity home) {
        AppScreens.tap(home, "Menu");
        if (!tapItem(home, "Settings")) {
            throw new IllegalStateException("no Settings in the drawer");
        }
        AppScreens.settle(home);
    }

    /** Taps the row or button that holds the shown text (the nearest clickable view); false if none. */
    public static boolean tapRow(Activity activity, String label) {
        View view = AppScreens.find(activity.getWindow().getDecorView(), label);
        while (view != null && !view.isClickable()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return view != null && view.performClick();
    }

    /**
     * Taps the row of a list on the screen (the drawer's too, which a host without drawing leaves
     * closed) whose text is label, as the list's item-click does; false if no list has one.
     */
    public static boolean tapItem(Activity activity, String label) {
        return tapItem(activity.getWindow().getDecorView(), label);
    }

    /** The same, for the lists under root (a dialog's window, say). */
    public static boolean tapItem(View view, String label) {
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (hasText(row, label)) {
                    return list.performItemClick(row, i, list.getAdapter().getItemId(i));
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tapItem(((ViewGroup) view).getChildAt(i), label)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean hasText(View view, String label) {
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), label)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The text of the last toast (the app's own toast view's message too), or null. */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null || toast.getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        TextView message = (TextView) toast.getView().findViewById(org.renbenex.medtracker.R.id.tv_message);
        return message.getText().toString();
    }

    /**
     * From now on, the widget contents the app hands to the platform for each provider (class name
     * to the last views), as the home-screen host receives them.
     */
    public static Map<String, RemoteViews> widgetUpdates() throws ClassNotFoundException {
        final Map<String, RemoteViews> updates = new HashMap<>();
        Class<?> service = Class.forName("com.android.internal.appwidget.IAppWidgetService");
        Object host = Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[] {service}, (proxy, method, args) -> {
            if (method.getName().equals("updateAppWidgetProvider")) {
                updates.put(((ComponentName) args[0]).getClassName(), (RemoteViews) args[1]);
            }
            Class<?> type = method.getReturnType();
            if (type == boolean.class) {
                return false;
            }
            return type == int.class ? (Object) 0 : type == long.class ? (Object) 0L : null;
        });
        ReflectionHelpers.setField(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()), "mService", host);
        return updates;
    }
}
