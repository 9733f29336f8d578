/*
 * Each update builds the views once and applies them to every id passed in. All instances of this
 * size therefore always show identical content.
 */
package org.renbenex.iamexpecting.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

/**
 * Home-screen widget, 2x2: the current pregnancy week. WidgetUtil builds its views, with a tap opening
 * WidgetRedirectActivity.
 */
public class WidgetProvider_2_2 extends AppWidgetProvider
{
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		appWidgetManager.updateAppWidget(appWidgetIds, new WidgetUtil().getRemoteViewsForWidget_2_2());
	}
}
