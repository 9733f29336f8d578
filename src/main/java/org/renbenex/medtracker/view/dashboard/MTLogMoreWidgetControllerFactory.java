/*
 * Maps a widget field id to a new controller by exact, case-sensitive match on three ids; any
 * other id gives null.
 */
package org.renbenex.medtracker.view.dashboard;

public class MTLogMoreWidgetControllerFactory
{
	public static MTLogMoreWidgetController getController(String fieldId)
	{
		return fieldId.equals("Meal")?
		new MTMealLogMoreWidgetController():fieldId.equals("Blood glucose")?
				new MTBGLogMoreWidgetController():fieldId.equals("Weight")?
						new MTWeightLogMoreWidgetController():null;
	}
	
}
