/*
 * Declares a single no-argument click callback for survey prompt views.
 */
package org.renbenex.medtracker.survey;

public interface MTSurveyPromptClickAction{
	public void onClick();
}
