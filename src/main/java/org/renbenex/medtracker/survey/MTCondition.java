/*
 * Holds a survey number and a comma-separated string of accepted answers.
 */
package org.renbenex.medtracker.survey;

public class MTCondition {
	private int survey_id;

	private String answers;

	public MTCondition(int survey_id, String answers) {
		this.survey_id = survey_id;
		this.answers = answers;
	}

	public int getSurvey_id() {
		return survey_id;
	}

	/**
	 * For "1,3" this returns ["1","3"].
	 */
	public String[] getAnswers() {
		return answers.split(",");
	}
}
