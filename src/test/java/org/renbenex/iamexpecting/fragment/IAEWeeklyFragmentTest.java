package org.renbenex.iamexpecting.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.iamexpecting.AppScreens;
import org.renbenex.iamexpecting.AppTestRunner;
import org.renbenex.iamexpecting.util.PreferenceUtil;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.activity.fragment.MTWebViewFragment;
import org.robolectric.annotation.Config;

/** Week by week and the video library (IAEWeeklyFragment), from the drawer. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h1000dp")
public class IAEWeeklyFragmentTest {

    @Before
    public void newInstall() {
        // Drops the account cached in the MTAccountManager singleton so no earlier test's account
        // carries over.
        MTAccountManager.getInstance().resetCachedAccount();
    }

    /**
     * Week by week opens on the current week with its cards from the server and the sponsor cell;
     * the picker steps to the next week, and its label brings the current week back.
     */
    @Test
    public void weekByWeekShowsTheWeeksCards() throws JSONException {
        // 120 days ahead leaves 160 days passed, and 160 / 7 rounds down to week 22.
        MTBaseActivity main = AppScreens.home(120).get();
        assertTrue(AppScreens.drawer(main, "Week by Week"));
        AppScreens.settle(main);
        List<String> texts = texts(main);
        assertTrue(texts.toString(), texts.contains("Week 22 (current)"));
        assertTrue(texts.containsAll(titles("week_22", "video_1", "video_2", "article_1")));
        assertTrue(texts.contains(served("week_22", "todo_1", "text")));
        assertTrue(texts.contains(served("week_22", "tip_1", "text")));
        assertTrue(texts.contains("Top symptoms this week"));
        assertTrue(texts.contains("Pregnancy resources"));

        step(main, "Next");
        assertTrue(texts(main).contains("Week 23"));
        assertTrue(texts(main).contains(served("week_23", "todo_1", "text")));
        // The label of a week that is not the current one takes the picker back to the current
        // week when tapped.
        step(main, "Week 23");
        assertTrue(texts(main).contains("Week 22 (current)"));
        assertTrue(texts(main).contains(served("week_22", "todo_1", "text")));

        assertTrue(AppScreens.tap(main, "Pregnancy resources"));
        AppScreens.settle(main);
        assertTrue(main.currentFragment instanceof MTWebViewFragment);
    }

    /** The video library is the same screen with only the two videos of each week. */
    @Test
    public void videoLibraryShowsOnlyTheVideos() throws JSONException {
        MTBaseActivity main = AppScreens.home(120).get();
        assertTrue(AppScreens.drawer(main, "Video Library"));
        AppScreens.settle(main);
        List<String> texts = texts(main);
        assertTrue(texts.toString(), texts.containsAll(titles("week_22", "video_1", "video_2")));
        // Article and tip cards of the same week must be missing from the video library.
        assertFalse(texts.contains(served("week_22", "article_1", "title")));
        assertFalse(texts.contains(served("week_22", "tip_1", "text")));
        assertFalse(texts.contains("Pregnancy resources"));

        step(main, "Previous");
        assertTrue(texts(main).containsAll(titles("week_21", "video_1", "video_2")));
        // Tapping the first video title of week 21 opens it in a web view fragment.
        assertTrue(AppScreens.tap(main, titles("week_21", "video_1").get(0)));
        AppScreens.settle(main);
        assertTrue(main.currentFragment instanceof MTWebViewFragment);
    }

    /** After the birth the picker goes on into the baby's weeks, up to baby week 2. */
    @Test
    public void babyWeeksFollowThePregnancy() throws JSONException {
        MTBaseActivity main = AppScreens.home(3).get();
        Calendar arrival = Calendar.getInstance();
        // The birth is placed 8 days ago with the due date 3 days ahead, so the baby came 11 days
        // early.
        arrival.add(Calendar.DAY_OF_YEAR, -8);
        PreferenceUtil.setArrivalDate(arrival.get(Calendar.YEAR), arrival.get(Calendar.MONTH), arrival.get(Calendar.DAY_OF_MONTH));
        assertTrue(AppScreens.drawer(main, "Week by Week"));
        AppScreens.settle(main);
        assertTrue(texts(main).toString(), texts(main).contains("Baby week 1"));
        assertTrue(texts(main).contains(served("baby_week_1", "todo_1", "text")));
        step(main, "Next");
        step(main, "Next");
        assertTrue(texts(main).contains("Baby week 2"));
        assertTrue(texts(main).contains(served("baby_week_2", "todo_1", "text")));
        step(main, "Previous");
        step(main, "Previous");
        step(main, "Previous");
        // After the steps back, the picker lands on pregnancy week 40's content.
        assertTrue(texts(main).contains(served("week_40", "todo_1", "text")));
    }

    private static List<String> texts(MTBaseActivity main) {
        return AppScreens.texts(main.getWindow().getDecorView());
    }

    private static void step(MTBaseActivity main, String label) {
        assertTrue(label, AppScreens.tap(main, label));
        AppScreens.settle(main);
    }

    /** The titles the server stand-in serves for the cards of the week's document. */
    private static List<String> titles(String week, String... cards) throws JSONException {
        JSONObject body = new JSONObject(AppScreens.server().store().getDocument("/resources/mobile-apps/ie/pregnancy_data/" + week));
        List<String> titles = new ArrayList<String>();
        for (String card : cards) {
            // A missing card or title throws JSONException, which fails the test.
            titles.add(body.getJSONObject(card).getString("title"));
        }
        return titles;
    }

    private static String served(String week, String card, String key) throws JSONException {
        JSONObject body = new JSONObject(AppScreens.server().store().getDocument("/resources/mobile-apps/ie/pregnancy_data/" + week));
        return body.getJSONObject(card).getString(key);
    }
}
