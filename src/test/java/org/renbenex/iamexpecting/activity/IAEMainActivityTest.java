package org.renbenex.iamexpecting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.Calendar;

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
import org.renbenex.iamexpecting.util.PreferenceUtil;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.activity.fragment.MTFragment;
import org.robolectric.annotation.Config;

/** The main container (action home): the app's drawer and the fragment stack. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h1000dp")
public class IAEMainActivityTest {

    @Before
    public void newInstall() {
        MTAccountManager.getInstance().resetCachedAccount();
    }

    /** The drawer is the app's menu, and each of its items opens its screen. */
    @Test
    public void drawerOpensEachScreen() {
        MTBaseActivity main = home(120, null);
        assertTrue(main.getSupportFragmentManager().findFragmentById(org.renbenex.iamexpecting.R.id.content_menu)
                instanceof IAEMenuFragment);
        Object[][] items = {
                {"Week by Week", IAEWeeklyFragment.class}, {"Video Library", IAEWeeklyFragment.class},
                {"Symptoms Manual", WeeklySymptomsFragment.class}, {"Progress Charts", IAEChartsFragment.class},
                {"Calendar", CalendarFragment.class}, {"Notifications", NotificationSettingsFragment.class},
                {"Settings", SettingsFragment.class}, {"Home", PregnancyFragment.class}};
        for (Object[] item : items) {
            choose(main, (String) item[0]);
            assertEquals((String) item[0], item[1], main.currentFragment.getClass());
        }
        openDrawer(main);
        assertTrue(AppScreens.tap(main, "App Support"));
        Intent support = AppScreens.settle(main);
        assertEquals(Intent.ACTION_SEND, support.getAction());
    }

    /** Back goes to the screen before, down to home. */
    @Test
    public void backPopsTheFragmentStack() {
        MTBaseActivity main = home(120, null);
        MTFragment home = main.currentFragment;
        choose(main, "Week by Week");
        MTFragment weeks = main.currentFragment;
        choose(main, "Calendar");
        assertTrue(main.currentFragment instanceof CalendarFragment);

        main.onBackPressed();
        assertEquals(weeks, main.currentFragment);
        main.onBackPressed();
        assertEquals(home, main.currentFragment);
    }

    /** The user opens the drawer and taps the item; the drawer slides shut. */
    public static void choose(MTBaseActivity main, String item) {
        openDrawer(main);
        assertTrue(item, AppScreens.tap(main, item));
        AppScreens.frames(main, 1000);
    }

    /** Opens the drawer as the user does: home's own menu button, elsewhere the bar's drawer icon. */
    static void openDrawer(MTBaseActivity main) {
        if (!AppScreens.tap(main, "Menu")) {
            assertTrue(AppScreens.tap(main, "Open navigation drawer"));
        }
        AppScreens.frames(main, 1000);
    }

    /**
     * The installed app (first start done) with a due date dueInDays ahead and set-up done, started
     * again from the launcher; before runs before that start. Returns the home screen.
     */
    public static MTBaseActivity home(int dueInDays, Runnable before) {
        AppScreens.settle(AppScreens.start(AppScreens.launcher()));
        AppScreens.nextStarted();
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DAY_OF_YEAR, dueInDays);
        PreferenceUtil.setDueDate(due.get(Calendar.YEAR), due.get(Calendar.MONTH), due.get(Calendar.DAY_OF_MONTH));
        PreferenceUtil.setSetupDone(true);
        if (before != null) {
            before.run();
        }
        Intent home = AppScreens.settle(AppScreens.start(AppScreens.launcher()));
        MTBaseActivity main = (MTBaseActivity) AppScreens.start(new Intent(home));
        AppScreens.settle(main);
        return main;
    }
}
