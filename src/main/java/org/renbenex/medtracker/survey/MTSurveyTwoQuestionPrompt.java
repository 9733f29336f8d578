/*
 * Survey prompt with a title, a body text and two buttons, all read from the survey info JSON.
 * "titles" yes/no give the left and right labels, and "actions" yes/no give their click actions.
 * Every text goes through the survey builder's app-specific translation. The constructor fills
 * each field once; any key that fails to parse is logged and leaves its field null, and the
 * getters just return what was stored.
 */
package org.renbenex.medtracker.survey;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.medtracker.debug.MTDebug;

public class MTSurveyTwoQuestionPrompt extends MTSurveyPrompt {

    private String topTitle = null;
    private String centerText = null;
    private String leftButtonText = null;
    private String rightButtonText = null;

    private MTSurveyPromptClickAction leftButtonAction = null;
    private MTSurveyPromptClickAction rightButtonAction = null;

    public MTSurveyTwoQuestionPrompt(String mSurveyId, JSONObject mSurveyDetailData) {
        super(mSurveyId, mSurveyDetailData);

        setTopTitle();
        setCenterText();
        setLeftButtonText();
        setRightButtonText();

        // actions use the button texts, so they are built last
        setLeftButtonAction();
        setRightButtonAction();

    }


    public void setTopTitle() {
        try {
            topTitle = MTSurveyBuilder.getInstance().translateAppSpecificText(mSurveyInfo.getString("title"));
        } catch (JSONException ex) {
            MTDebug.log("Survey: failed to parse top text json " + ex.getMessage());
        }
    }

    public void setCenterText() {
        try {
            centerText = MTSurveyBuilder.getInstance().translateAppSpecificText(mSurveyInfo.getString("text"));
        } catch (JSONException ex) {
            MTDebug.log("Survey: failed to parse center text json " + ex.getMessage());
        }
    }

    public void setLeftButtonText() {
        try {
            // Both labels sit under the same "titles" object, so a missing "titles" leaves both
            // the left and right text null.
            leftButtonText = MTSurveyBuilder.getInstance().translateAppSpecificText(mSurveyInfo.getJSONObject("titles").getString("yes"));
        } catch (JSONException ex) {
            MTDebug.log("Survey: failed to parse left button text json " + ex.getMessage());
        }
    }

    public void setRightButtonText() {
        try {
            rightButtonText = MTSurveyBuilder.getInstance().translateAppSpecificText(mSurveyInfo.getJSONObject("titles").getString("no"));
        } catch (JSONException ex) {
            MTDebug.log("Survey: failed to parse right button text json " + ex.getMessage());
        }
    }

    public void setLeftButtonAction() {
        JSONObject yesJson = null;
        try {
            // If "actions" or its "yes" entry is missing, yesJson stays null.
            yesJson = mSurveyInfo.getJSONObject("actions").getJSONObject("yes");
        } catch (JSONException ex) {
            MTDebug.log("Survey: failed to parse left button listener json " + ex.getMessage());
        }
        // Called even when parsing failed, so buildAction may get a null JSON. It passes true
        // where the right button passes false. The tag is the survey id plus "_banner_action", so
        // id "s1" gives "s1_banner_action".
        leftButtonAction = MTSurveyBuilder.getInstance().buildAction(this, yesJson, true, this.getSurveyId() + "_banner_action", this.getLeftButtonText());
    }

    public void setRightButtonAction() {
        JSONObject noJson = null;
        try {
            noJson = mSurveyInfo.getJSONObject("actions").getJSONObject("no");
        } catch (JSONException ex) {
            MTDebug.log("Survey: failed to parse right button listener json " + ex.getMessage());
        }
        // Uses the same tag as the left action; the two differ only in the false flag, the "no"
        // JSON and the right label.
        rightButtonAction = MTSurveyBuilder.getInstance().buildAction(this, noJson, false, this.getSurveyId() + "_banner_action", this.getRightButtonText());
    }


    public String getTopTitle() {
        return topTitle;
    }

    public String getCenterText() {
        return centerText;
    }

    public String getLeftButtonText() {
        return leftButtonText;
    }

    public String getRightButtonText() {
        return rightButtonText;
    }

    public MTSurveyPromptClickAction getLeftButtonAction() {
        return leftButtonAction;
    }

    public MTSurveyPromptClickAction getRightButtonAction() {
        return rightButtonAction;
    }

}
