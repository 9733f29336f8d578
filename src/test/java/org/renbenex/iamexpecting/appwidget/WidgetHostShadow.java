/*
 * Robolectric shadow of AppWidgetManager that sends an update addressed to a provider's
 * ComponentName to every widget id placed for that provider. Tests can then read views the app
 * pushes by provider rather than by id.
 */
package org.renbenex.iamexpecting.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The home screen's part the host lacks: an update sent for a provider (by its ComponentName)
 * goes to every placed widget of that provider, as the platform's widget service does.
 */
@Implements(AppWidgetManager.class)
public class WidgetHostShadow extends ShadowAppWidgetManager {

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        // getAppWidgetIds matches ids by provider, so only widgets created for this provider class
        // get these views.
        updateAppWidget(getAppWidgetIds(provider), views);
    }
}
