/*
 * Fetches the application list JSON through the shared data loader, builds app info objects from
 * it and stores them in the shared app-domain manager, which derives the domain list from them,
 * before notifying an optional listener.
 */
package org.renbenex.auth.http;

import java.util.List;

import org.json.JSONObject;
import org.renbenex.auth.builder.MTAppInfoBuilder;
import org.renbenex.auth.manager.MTAppDomainManager;
import org.renbenex.auth.model.MTAppInfo;
import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.loader.MTDataLoader;

public class MTApplicationDomainDownloader {

	public static void downloadAppInfo(final MTAppDomainManager.CompletionListener listener) {
		// cached for one day
		MTDataLoader.getInstance().getJSONData(MTC.url.getAppInfoUrl(), 0, MTDataLoader.ONE_DAY_EXPIRES_IN, new MTDataLoader.MTDataListener<JSONObject>() {

			@Override
			public void onNewDataReceived(String url, JSONObject data) {
				
				if (data == null) MTDebug.log("Constelleration. Empty Data " + url);
				else MTDebug.log("Constelleration.  Got data for application domain data on " + url + " with data " + data);
				// A null payload is still passed on, so the manager is updated and the listener
				// fires even when nothing arrived.
				List<MTAppInfo> listOfApps = MTAppInfoBuilder.getListOfAppInfo(data);
				MTAppDomainManager.getSharedManager().setAppsAndDomain(listOfApps);

				if (listener != null) {
					listener.onCompletion();
				}
			}
		});
	}

}
