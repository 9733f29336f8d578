/*
 * Checks the main container's drawer and its fragment stack. Each test starts the home screen
 * through AppScreens and opens screens from the drawer. It then reads the activity's
 * currentFragment to see what is shown. The cached account is cleared before every test.
 */
package org.renbenex.iamexpecting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.iamexpecting.AppScreens;
import org.renbenex.iamexpecting.AppTestRunner;
import org.renbenex.iamexpecting.fragment.CalendarFragment;
import org.renbenex.iamexpecting.fragment.IAEChartsFragment;
import org.renbenex.iamexpecting.fragment.IAEMenuFragment;
import org.renbenex.iamexpecting.fragment.IAEWeeklyFragment;
import org.renbenex.iamexpecting.fragment.PregnancyFragment;
import org.renbenex.iamexpecting.fragment.WeeklySymptomsFragment;
import org.renbenex.iamexpecting.fragment.settings.NotificationSettingsFragment;
import org.renbenex.iamexpecting.fragment.settings.SettingsFragment;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.activity.fragment.MTFragment;
import org.robolectric.annotation.Config;

/** The main container (action home): the app's drawer and the fragment stack. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h1000dp")
public class IAEMainActivityTest {

    @Before
    public void newInstall() {
        // Clears the account cached by an earlier test, so each test starts signed out as on a
        // fresh install.
        MTAccountManager.getInstance().resetCachedAccount();
    }

    /** The drawer is the app's menu, and each of its items opens its screen. */
    @Test
    public void drawerOpensEachScreen() {
        MTBaseActivity main = AppScreens.home(120).get();
        // The drawer's content is the menu fragment placed in the content_menu container.
        assertTrue(main.getSupportFragmentManager().findFragmentById(org.renbenex.iamexpecting.R.id.content_menu)
                instanceof IAEMenuFragment);
        // Each drawer label with the fragment class it must show; Week by Week and Video Library
        // share a class.
        Object[][] items = {
                {"Week by Week", IAEWeeklyFragment.class}, {"Video Library", IAEWeeklyFragment.class},
                {"Symptoms Manual", WeeklySymptomsFragment.class}, {"Progress Charts", IAEChartsFragment.class},
                {"Calendar", CalendarFragment.class}, {"Notifications", NotificationSettingsFragment.class},
                {"Settings", SettingsFragment.class}, {"Home", PregnancyFragment.class}};
        for (Object[] item : items) {
            // The label is the failure message, so a failing item names itself.
            assertTrue((String) item[0], AppScreens.drawer(main, (String) item[0]));
            // Home comes last, so the loop ends back on the start screen.
            assertEquals((String) item[0], item[1], main.currentFragment.getClass());
        }
        AppScreens.openDrawer(main);
        assertTrue(AppScreens.tap(main, "App Support"));
        // App Support hands off to another app; settle returns the intent it started, which must
        // be a send action.
        Intent support = AppScreens.settle(main);
        assertEquals(Intent.ACTION_SEND, support.getAction());
    }

    /** The drawer's rows show their layout's dark grey text on the drawer's white. */
    @Test
    public void drawerRowsKeepTheirDarkText() {
        MTBaseActivity main = AppScreens.home(120).get();
        AppScreens.openDrawer(main);
        TextView settings = (TextView) AppScreens.find(
                main.findViewById(org.renbenex.iamexpecting.R.id.content_menu), "Settings");
        // Opaque 0x333333, read from the row's text view.
        assertEquals(0xFF333333, settings.getCurrentTextColor());
    }

    /** Back goes to the screen before, down to home. */
    @Test
    public void backPopsTheFragmentStack() {
        MTBaseActivity main = AppScreens.home(120).get();
        // References are kept to check that Back returns the very same fragment instances.
        MTFragment home = main.currentFragment;
        assertTrue(AppScreens.drawer(main, "Week by Week"));
        MTFragment weeks = main.currentFragment;
        assertTrue(AppScreens.drawer(main, "Calendar"));
        assertTrue(main.currentFragment instanceof CalendarFragment);

        // Each Back removes the top fragment: from Calendar to Week by Week, then to home.
        main.onBackPressed();
        assertEquals(weeks, main.currentFragment);
        main.onBackPressed();
        assertEquals(home, main.currentFragment);
    }
}
