/*
 * Builds prompt configurations in JSON with small string helpers and hands them straight to
 * MTSurveyBuilder and MTSurveyManager, without a served configuration. The first test separates
 * prompts dropped while building from those dropped at registration. Registration is judged after
 * the surveys a prompt names have been fetched from the three documents served for the class. The
 * second test drives markFinished, markDismissed and markSurveyStarted through startSurvey and a
 * re-registration, and watches which banners appear.
 */
package org.renbenex.medtracker.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.iamexpecting.AppScreens;
import org.renbenex.iamexpecting.AppTestRunner;
import org.renbenex.medtracker.FrameworkHost;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

/**
 * The rules on which surveys of a configuration are registered, and which are shown again.
 */
@RunWith(AppTestRunner.class)
public class MTSurveyPromptTest {

    /** A condition no entry of these tests meets. */
    private static final String NEVER = "{\"user_data_1\":{\"field_name\":\"Baby kicks\",\"value\":\"1000\",\"comparison\":\"greater_than\"}}";

    /**
     * A trigger met when the home screen is viewed.
     */
    private static final String HOME = "{\"current_view\":\"home\"}";

    /** An action that opens a module: here a page outside the app. */
    private static final String MODULE = "\"0\":{\"module\":{\"name\":\"Read more\",\"type\":\"external_link\","
            + "\"parameters\":{\"url\":\"https://platform.healthapi.example/more.html\"}}}";

    @BeforeClass
    public static void serve() {
        FrameworkHost.serveBeforeStart();
        AppScreens.server().store().putDocument("/surveys/7.json", survey(7, question(31, "choose one")));
        AppScreens.server().store().putDocument("/surveys/8.json", survey(8, question(41, "choose one") + "," + question(42, "choose one")));
        AppScreens.server().store().putDocument("/surveys/9.json", survey(9, question(51, "free text")));
    }

    /**
     * Questions offer "Yes" and "No" and use "Q" plus the id as their text.
     */
    private static String question(int id, String format) {
        return "{\"id\":" + id + ",\"format\":\"" + format + "\",\"question_text\":\"Q" + id
                + "\",\"supported_values\":[\"Yes\",\"No\"]}";
    }

    private static String survey(int id, String questions) {
        return "{\"data\":{\"id\":" + id + ",\"survey_questions\":[" + questions + "]}}";
    }

    /**
     * yesActions is placed inside the yes object, so an empty string gives a prompt with no yes
     * actions; "no" always has none.
     */
    private static String prompt(int version, String type, String text, String trigger, String yesActions) {
        return "{\"version\":" + version + ",\"trigger\":" + trigger + ",\"survey_info\":{\"type\":\"" + type
                + "\",\"title\":\"Title\",\"text\":\"" + text + "\",\"titles\":{\"yes\":\"Yes\",\"no\":\"No\"},"
                + "\"actions\":{\"yes\":{" + yesActions + "},\"no\":{}}}}";
    }

    /**
     * A server-survey action at position 0 that fetches /surveys/<id>.json.
     */
    private static String serverSurvey(int id) {
        return "\"0\":{\"server_survey\":{\"path\":\"/surveys/" + id + ".json\",\"title\":\"T\"}}";
    }

    /**
     * A banner type, action, question type or version this framework does not know keeps the
     * survey out; a server survey must hold exactly one question.
     */
    @Test
    public void onlySurveysTheAppCanShowAreRegistered() throws Exception {
        // Each prompt differs in one respect: version 99, a "scale" banner, a video action, a
        // two-question survey, a free-text survey, a confirmation only, and a one-question choice
        // survey.
        JSONObject config = new JSONObject("{"
                + "\"newer\":" + prompt(99, "yes_no", "newer", NEVER, "") + ","
                + "\"slider\":" + prompt(1, "scale", "slider", NEVER, "") + ","
                + "\"video\":" + prompt(1, "yes_no", "video", NEVER, "\"0\":{\"video\":{\"path\":\"/v\"}}") + ","
                + "\"two\":" + prompt(1, "yes_no", "two", NEVER, serverSurvey(8)) + ","
                + "\"text\":" + prompt(1, "yes_no", "text", NEVER, serverSurvey(9)) + ","
                + "\"plain\":" + prompt(1, "yes_no", "plain", NEVER, "\"0\":{\"confirmation_message\":{\"text\":\"Ok\",\"duration\":1}}") + ","
                + "\"one\":" + prompt(1, "yes_no", "one", NEVER, serverSurvey(7)) + "}");
        List<MTSurveyPrompt> prompts = MTSurveyBuilder.getInstance().buildSurveyPrompt(config);
        List<String> built = new ArrayList<String>();
        for (MTSurveyPrompt prompt : prompts) {
            built.add(prompt.getSurveyId());
        }
        // "newer" and "slider" are dropped while building; the rest are judged at registration.
        assertFalse(built.contains("newer"));
        assertFalse(built.contains("slider"));

        MTSurveyManager.getSharedManager().registerSurveyTriggers(prompts);
        assertTrue(AppScreens.waitFor(() -> MTSurveyManagerTest.registered("Survey_one"), 10000));
        // Waits until surveys 8 and 9 have been requested, then one more second, so their
        // rejection has had time to happen.
        assertTrue(AppScreens.waitFor(() -> AppScreens.server().store().getRequests().toString().contains("/surveys/9.json")
                && AppScreens.server().store().getRequests().toString().contains("/surveys/8.json"), 10000));
        AppScreens.waitFor(() -> false, 1000);
        // "plain" names no server survey, so nothing has to be fetched before it is registered.
        assertTrue(MTSurveyManagerTest.registered("Survey_plain"));
        assertFalse(MTSurveyManagerTest.registered("Survey_video"));
        // Survey 8 holds two questions, and survey 9's single question is free text.
        assertFalse(MTSurveyManagerTest.registered("Survey_two"));
        assertFalse(MTSurveyManagerTest.registered("Survey_text"));
    }

    /**
     * Only a finished survey stays away: one the user dismissed may show again, and one left
     * started (the banner tapped, the survey page left unanswered) comes back on the home screen,
     * where its "Yes" opens its module and finishes it.
     */
    @Test
    public void anAnsweredSurveyIsNotShownAgain() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        AppScreens.settle(AppScreens.start(AppScreens.launcher()));
        JSONObject config = new JSONObject("{\"left\":" + prompt(1, "yes_no", "left", HOME, MODULE)
                + ",\"done\":" + prompt(1, "yes_no", "done", HOME, "") + "}");
        List<MTSurveyPrompt> prompts = MTSurveyBuilder.getInstance().buildSurveyPrompt(config);
        // The build order is not relied on: each prompt is picked out by its id.
        MTSurveyPrompt left = prompts.get(prompts.get(0).getSurveyId().equals("left") ? 0 : 1);
        MTSurveyPrompt done = prompts.get(prompts.get(0).getSurveyId().equals("done") ? 0 : 1);

        // A finished prompt shows nothing; the 500 ms pass gives it the chance.
        done.markFinished();
        MTSurveyManager.getSharedManager().startSurvey(done);
        FrameworkHost.pass(500);
        assertTrue(FrameworkHost.overlayTexts().isEmpty());

        // A dismissed prompt may be shown again.
        done.markDismissed();
        MTSurveyManager.getSharedManager().startSurvey(done);
        assertTrue(AppScreens.waitFor(() -> FrameworkHost.overlayTexts().contains("done"), 5000));
        // "No" has no actions, so the banner just closes.
        assertTrue(FrameworkHost.tapOverlay("No"));
        FrameworkHost.pass(1500);
        assertTrue(FrameworkHost.overlayTexts().isEmpty());

        // the next download of the configuration (a log-in) registers them again
        left.markSurveyStarted();
        // "done" is finished before re-registration, so only "left" can appear on home.
        done.markFinished();
        MTSurveyManager.getSharedManager().registerSurveyTriggers(prompts);
        // Reporting a "Home" screen view meets the HOME trigger.
        MTNavigation.notifyScreenView(RuntimeEnvironment.getApplication(), "Home");
        assertTrue(AppScreens.waitFor(() -> !FrameworkHost.overlayTexts().isEmpty(), 5000));
        assertEquals(Arrays.asList("Title", "left", "Yes", "No"), FrameworkHost.overlayTexts());
        // "Yes" runs the module action, which opens the external link with ACTION_VIEW on its URL
        // and completes the prompt.
        assertTrue(FrameworkHost.tapOverlay("Yes"));
        FrameworkHost.pass(1500);
        assertTrue(FrameworkHost.overlayTexts().isEmpty());
        Intent page = AppScreens.nextStarted();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://platform.healthapi.example/more.html", page.getDataString());
        assertTrue(left.isAlreadyCompleted());
    }
}
