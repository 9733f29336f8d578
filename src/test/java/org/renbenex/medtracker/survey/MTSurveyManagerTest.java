/*
 * Tests surveys against the server that AppScreens.server() exposes. Its store holds a
 * configuration and survey 7 before the app starts. The first test follows the log-in that
 * downloads them, the registered trigger, a weight entry that fires it, the overlay banner, the
 * survey page, the posted answer and the thanks banner. The other tests build a survey page, a
 * prompt and a survey directly. Helpers read back the server's posted responses and the shared
 * trigger manager.
 */
package org.renbenex.medtracker.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import java.util.Arrays;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.iamexpecting.AppScreens;
import org.renbenex.iamexpecting.AppTestRunner;
import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.util.PreferenceUtil;
import org.renbenex.medtracker.FrameworkHost;
import org.renbenex.medtracker.activity.MTSurveyActivity;
import org.renbenex.medtracker.trigger.MTTrigger;
import org.renbenex.medtracker.trigger.MTTriggerManager;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

/**
 * Surveys: the configuration the server serves (survey.json) is downloaded once the account logs
 * in, its trigger fires on the user's entry, the banner leads to the survey page whose answer is
 * posted, and the rules that decide which surveys are registered and shown again.
 */
@RunWith(AppTestRunner.class)
public class MTSurveyManagerTest {

    /** Asked once the user has logged a weight above 100 lb; "Sure" opens survey 7, then thanks. */
    private static final String CONFIG = "{\"weigh-in\":{\"version\":1,"
            + "\"trigger\":{\"user_data_1\":{\"field_name\":\"Weight\",\"value\":\"100\",\"comparison\":\"greater_than\"}},"
            + "\"survey_info\":{\"type\":\"yes_no\",\"title\":\"Quick question\",\"text\":\"Week %pregnancy_week%: may we ask?\","
            + "\"titles\":{\"yes\":\"Sure\",\"no\":\"Not now\"},\"actions\":{"
            + "\"yes\":{\"0\":{\"server_survey\":{\"path\":\"/surveys/7.json\",\"title\":\"Your week\"}},"
            + "\"1\":{\"confirmation_message\":{\"text\":\"Thanks!\",\"duration\":1}}},\"no\":{}}}}}";

    /**
     * Runs once before any test, so the store already holds the configuration and survey 7 when a
     * test starts the app.
     */
    @BeforeClass
    public static void serve() {
        FrameworkHost.serveBeforeStart();
        AppScreens.server().store().setSurveyConfig(CONFIG);
        AppScreens.server().store().putDocument("/surveys/7.json", survey(7, question(31, "choose one", "How do you feel?")));
    }

    /**
     * The supported values have fixed positions, 0 for "Great" and 1 for "Tired", which are the
     * positions that MTCondition answers refer to.
     */
    private static String question(int id, String format, String text) {
        return "{\"id\":" + id + ",\"format\":\"" + format + "\",\"question_text\":\"" + text
                + "\",\"supported_values\":[\"Great\",\"Tired\"]}";
    }

    private static String survey(int id, String questions) {
        return "{\"data\":{\"id\":" + id + ",\"survey_questions\":[" + questions + "]}}";
    }

    private static View decor(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    private static Map<String, Object> posted(int surveyId) {
        for (Map<String, Object> response : AppScreens.server().store().getSurveyResponses()) {
            // The survey id is compared as a string, as posted values are (for example, completed
            // is "true"). A null return means not yet posted, so waitFor keeps polling.
            if (String.valueOf(surveyId).equals(response.get("survey_id"))) {
                return response;
            }
        }
        return null;
    }

    static boolean registered(String triggerId) {
        for (MTTrigger trigger : MTTriggerManager.getSharedManager().getTriggers()) {
            // Trigger ids are "Survey_" followed by the configuration key, as "Survey_weigh-in"
            // shows.
            if (trigger.mTriggerID.equals(triggerId)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void weightEntryBringsTheBannerWhoseSurveyAnswerReachesTheServer() {
        // Allowing overlays lets the banner draw over the app.
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<? extends Activity> home = FrameworkHost.reachHome();
        // the network observer and the log-in the start asked for: the account logs in, which
        // downloads the survey configuration and the survey it names
        AppScreens.runServices();
        assertTrue(AppScreens.waitFor(() -> registered("Survey_weigh-in"), 15000));

        // The height and the pre-pregnancy weight are set first, and the entered 140 lb is above
        // the trigger's 100.
        PreferenceUtil.setHeightInInches(65);
        PreferenceUtil.setPrePregWeightInLb(130);
        assertTrue(AppScreens.press(decor(home.get()), "Set your current weight"));
        Intent entry = AppScreens.nextStarted();
        home.pause();
        ActivityController<? extends Activity> weight = AppScreens.launch(entry);
        ((EditText) weight.get().findViewById(R.id.tv_value)).setText("140");
        assertTrue(AppScreens.tap(weight.get(), "Save"));
        assertTrue(AppScreens.waitFor(() -> weight.get().isFinishing(), 10000));
        FrameworkHost.returnTo(home, entry, weight);

        assertTrue(AppScreens.waitFor(() -> !FrameworkHost.overlayTexts().isEmpty(), 10000));
        // The text's %pregnancy_week% placeholder is filled with the current week, here 22.
        assertEquals(Arrays.asList("Quick question", "Week 22: may we ask?", "Sure", "Not now"), FrameworkHost.overlayTexts());

        assertTrue(FrameworkHost.tapOverlay("Sure"));
        Intent page = AppScreens.nextStarted();
        assertEquals(MTSurveyActivity.class.getName(), page.getComponent().getClassName());
        // Home is paused before the survey screen is launched, so only one activity is in front.
        home.pause();
        ActivityController<? extends Activity> survey = AppScreens.launch(page);
        assertEquals(Arrays.asList("Your week", "How do you feel?", "Great", "Tired"), AppScreens.texts(decor(survey.get())));

        assertTrue(AppScreens.press(decor(survey.get()), "Great"));
        assertTrue(AppScreens.waitFor(() -> posted(7) != null, 10000));
        // Each answer is posted under "question_" plus the question id.
        assertEquals("Great", posted(7).get("question_31"));
        assertEquals("true", posted(7).get("completed"));

        FrameworkHost.returnTo(home, page, survey);
        assertTrue(AppScreens.waitFor(() -> FrameworkHost.overlayTexts().contains("Thanks!"), 10000));
        // The thanks banner has a duration of 1 in the configuration; 3000 ms later no overlay
        // remains.
        FrameworkHost.pass(3000);
        assertTrue(FrameworkHost.overlayTexts().isEmpty());
    }

    /** A survey page started without its survey closes. */
    @Test
    public void aSurveyPageWithoutItsSurveyCloses() {
        // An empty intent carries no survey, so the page finishes during setup.
        assertTrue(Robolectric.buildActivity(MTSurveyActivity.class, new Intent()).setup().get().isFinishing());
    }

    /** A survey step whose condition is not met is skipped and the prompt still ends finished. */
    @Test
    public void aSurveyStepWhoseConditionIsNotMetIsSkipped() throws Exception {
        // The step's condition asks about question 99, which has no posted answer, so the left
        // button's action skips it.
        MTSurveyTwoQuestionPrompt prompt = new MTSurveyTwoQuestionPrompt("follow-up", new JSONObject(
                "{\"version\":1,\"survey_info\":{\"type\":\"yes_no\",\"title\":\"One more\",\"text\":\"May we ask?\","
                + "\"titles\":{\"yes\":\"Sure\",\"no\":\"Not now\"},\"actions\":{\"yes\":{\"0\":{\"server_survey\":"
                + "{\"path\":\"/surveys/7.json\",\"title\":\"Your week\","
                + "\"condition\":{\"question_number\":99,\"valid_answers\":\"0\"}}}},\"no\":{}}}}"));
        prompt.getLeftButtonAction().onClick();
        // The prompt still counts as completed even though its only step was skipped.
        assertTrue(prompt.isAlreadyCompleted());
    }

    /**
     * An action with a condition runs only when the posted answer to that question is one of the
     * valid answers (by position).
     */
    @Test
    public void answerConditionsPickTheFollowUps() throws Exception {
        MTSurvey survey = new MTSurvey("check", 17,
                new JSONArray("[" + question(61, "choose one", "How was the visit?") + "]"));
        survey.getSurveyQuestions().get(0).setResponse("Tired");
        // "1" means the answer at position 1, "Tired"; "0" means "Great".
        MTCondition tired = new MTCondition(61, "1");
        MTCondition great = new MTCondition(61, "0");
        // Before any response is sent, no answer is known, so the condition fails.
        assertFalse(MTSurveyManager.getSharedManager().isConditionMet(tired));

        MTSurveyManager.getSharedManager().sendUserSurveyResponse(survey);
        // The condition holds as soon as the send call returns, while the server post is only
        // awaited further down.
        assertTrue(MTSurveyManager.getSharedManager().isConditionMet(tired));
        assertFalse(MTSurveyManager.getSharedManager().isConditionMet(great));
        // A comma-separated list accepts any of its positions.
        assertTrue(MTSurveyManager.getSharedManager().isConditionMet(new MTCondition(61, "0,1")));
        assertTrue(AppScreens.waitFor(() -> posted(17) != null, 10000));
        assertEquals("Tired", posted(17).get("question_61"));
    }
}
