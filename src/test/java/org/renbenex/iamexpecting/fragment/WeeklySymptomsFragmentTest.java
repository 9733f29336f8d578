package org.renbenex.iamexpecting.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.iamexpecting.AppScreens;
import org.renbenex.iamexpecting.AppTestRunner;
import org.renbenex.iamexpecting.EntryScreens;
import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.util.DateUtil;
import org.renbenex.medtracker.dao.DBQuery;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The symptoms manual from the drawer: the week's top three symptoms, the user's own logged ones
 * first, and the symptom's details page.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class WeeklySymptomsFragmentTest {

    /** The manual's add button opens symptom entry for today; what the user logs there leads the manual. */
    @Test
    public void manualShowsTheUsersOwnSymptomFirst() {
        ActivityController<? extends Activity> main = EntryScreens.home();
        Activity home = main.get();
        assertTrue(EntryScreens.menu(home, "Symptoms Manual"));
        List<String> texts = AppScreens.texts(home.getWindow().getDecorView());
        // No own symptoms yet: the server's three most common for week 22 (45 %, then two of 40 %).
        assertEquals("Food cravings", texts.get(texts.indexOf("Top symptoms for week 22") + 1));
        assertTrue(texts.containsAll(List.of("Back pain", "Constipation")));
        assertTrue(texts.contains("45 % of women report food cravings in week 22."));

        assertTrue(EntryScreens.tap(home, "Add symptoms"));
        Intent entry = AppScreens.nextStarted();
        assertEquals("org.renbenex.iamexpecting.section_input", entry.getAction());
        assertEquals("Symptoms", entry.getStringExtra("section"));
        assertEquals(DateUtil.getTodayMidnightInLocal().getTimeInMillis(), entry.getLongExtra("date", 0));

        Activity symptoms = EntryScreens.open(entry);
        assertTrue(EntryScreens.tap(symptoms, "Nausea"));
        assertTrue(AppScreens.tap(symptoms, "Close"));
        assertTrue(symptoms.isFinishing());
        assertTrue(AppScreens.waitFor(() -> DBQuery.queryAll("Nausea").size() == 1, 5000));

        EntryScreens.back(main);
        texts = AppScreens.texts(home.getWindow().getDecorView());
        int top = texts.indexOf("Top symptoms for week 22") + 1;
        assertEquals(List.of("Nausea", "Experienced 1 days (14%) of this week",
                "20 % of women report nausea in week 22.", "Food cravings"), texts.subList(top, top + 4));
    }

    /** A row of the manual opens the symptom's page: its name, description and article. */
    @Test
    public void symptomRowOpensItsDetails() {
        Activity home = EntryScreens.home().get();
        assertTrue(EntryScreens.menu(home, "Symptoms Manual"));
        assertTrue(EntryScreens.tap(home, "Food cravings"));
        AppScreens.settle(home);

        assertEquals("Food cravings", ((android.widget.TextView) home.findViewById(R.id.information_symptom_title)).getText().toString());
        assertEquals("45 % of women report food cravings in week 22.",
                ((android.widget.TextView) home.findViewById(R.id.information_symptom_desc)).getText().toString());
        // Nobody logged it, so there is no occurrence line.
        assertEquals(android.view.View.INVISIBLE, home.findViewById(R.id.information_symptom_occurrences).getVisibility());
        WebView article = home.findViewById(R.id.symptom_detail_web_view);
        assertEquals(org.renbenex.iamexpecting.C.symptom_url.get("Food cravings"), shadowOf(article).getLastLoadedUrl());
        assertNotNull(shadowOf(article).getLastLoadedUrl());
    }
}
