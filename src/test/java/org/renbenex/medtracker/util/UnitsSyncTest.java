/*
 * Drives the settings UI of a signed-in user and checks the test server's record of that user's
 * units. It marks setup done, starts home through AuthHost, and opens Settings and then Health
 * Profile, where Imperial shows first. Choosing the spinner's second entry is expected to send
 * Metric; the test polls the server store until weight reads kilograms, then checks length and the
 * shown label.
 */
package org.renbenex.medtracker.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.auth.AuthHost;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.iamexpecting.AppScreens;
import org.renbenex.iamexpecting.AppTestRunner;
import org.renbenex.iamexpecting.navigation.IAENavigation;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.MTBaseActivity;

import healthserver.HealthStore;

/**
 * Units chosen in settings (Health Profile) are stored on the server for the user.
 */
@RunWith(AppTestRunner.class)
public class UnitsSyncTest {

    /** The user picks Metric in the units spinner: the server then holds kilograms and centimetres. */
    @Test
    public void metricChosenInSettingsReachesTheServer() {
        HealthStore store = AppScreens.server().store();
        AppScreens.setUpDone(120);
        Activity home = AuthHost.startHome();
        // The store keeps units per user, so it is read back by this id.
        String user = MTAccountManager.getInstance().getUserId();
        IAENavigation.showSettings((MTBaseActivity) home);
        AppScreens.settle(home);
        assertTrue(AppScreens.press(home, "Health Profile"));
        AppScreens.settle(home);
        // Imperial is the starting choice, so the later Metric reading proves a change.
        assertTrue(AppScreens.texts(home.getWindow().getDecorView()).contains("Imperial"));

        Spinner units = (Spinner) home.findViewById(R.id.unit_spinner);
        // Entry 1 is expected to be Metric, after Imperial at 0.
        units.setSelection(1);
        // Polled because the change reaches the server some time after the selection, not within
        // setSelection.
        assertTrue(AppScreens.waitFor(() -> "kilograms".equals(store.getUnits(user).get("weight")), 10000));
        assertEquals("centimeters", store.getUnits(user).get("length"));
        assertTrue(AppScreens.texts(home.getWindow().getDecorView()).contains("Metric"));
    }
}
