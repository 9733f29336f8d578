/*
 * Builds a serializable survey from a JSON array in which each element becomes one question. Each
 * question stores its id, format, text and permitted answers. It also keeps a response that the UI
 * sets later and can map back to the answer's position.
 */
package org.renbenex.medtracker.survey;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.medtracker.debug.MTDebug;

public class MTSurvey implements Serializable {
    private int id;
    private String surveyName;
    private List<MTSurveyQuestion> questionList = new ArrayList<MTSurveyQuestion>();

    public MTSurvey(String surveyName, int survey_id, JSONArray data) throws JSONException {
        // Rejects a null or empty array, so every survey built here has at least one question.
        if (data == null || data.length() == 0) {
            throw new JSONException("Survey: empty json data");
        }
        this.id = survey_id;
        this.surveyName = surveyName;

        for (int i = 0; i < data.length(); i++) {
            MTSurveyQuestion q = new MTSurveyQuestion(data.getJSONObject(i));
            questionList.add(q);
        }
    }

    public int getId() {
        return id;
    }

    public String getSurveyName() {
        return surveyName;
    }

    public List<MTSurveyQuestion> getSurveyQuestions() {
        return questionList;
    }

    /**
     * This is a non-static inner class, so each question keeps a reference to its enclosing
     * survey, and that survey is serialised along with it.
     */
    public class MTSurveyQuestion implements Serializable {
        /**
         * Stays null until setResponse is called.
         */
        private String response = null;
        private int id;
        private String format;
        private String question;
        private String[] answers;

        public MTSurveyQuestion(JSONObject data) throws JSONException {
            if (data == null) {
                throw new JSONException("json data is null for survey question");
            }
            id = data.getInt("id");
            format = data.getString("format");
            question = data.getString("question_text");

            // parse answer
            JSONArray jsonArr = data.getJSONArray("supported_values");
            answers = new String[jsonArr.length()];
            for (int i = 0; i < jsonArr.length(); i++) {
                // Each supported value is cast to String, so a number in the array throws
                // ClassCastException rather than JSONException.
                answers[i] = (String) jsonArr.get(i);
                MTDebug.log("Survey: answer " + answers[i]);
            }

        }

        public int getId() {
            return id;
        }

        public String getFormat() {
            return format;
        }

        /**
         * Same value as getFormat.
         */
        public String getType() {
            return getFormat();
        }

        public String getQuestion() {
            return question;
        }

        public String[] getAnswers() {
            return answers;
        }

        public void setResponse(String response) {
            this.response = response;
        }

        public String getResponse() {
            return response;
        }

        /**
         * With answers ["Yes","No"] and response "No" this returns "1". A null or unmatched
         * response returns null.
         */
        public String getResponseIndex() {
            for (int i = 0; i < answers.length; i++) {
                if (answers[i].equals(response)) {
                    return Integer.toString(i);
                }
            }
            return null;
        }

    }

}
