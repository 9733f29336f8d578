/*
 * Callback that is given the index of an answered survey question.
 */
package org.renbenex.medtracker.survey;

public interface MTSurveyAnswerListener {
    public void onQuestionAnswered(int index);

}
