package org.renbenex.medtracker.loader;

import android.text.TextUtils;
import android.view.View;

import org.renbenex.medtracker.util.MTViewUtil;

/**
 * This class is responsible listening for a background image download and then setting the image
 * as a background.
 */
public class MTViewBackgroundListener implements MTDataLoader.MTDataListener<byte[]> {
	
	private View view;
	private String url;
	
	public MTViewBackgroundListener( View element, String requestingURL) {
		view = element;
		// A null URL is stored as "", so equalsIgnoreCase never sees null. Together with the
		// isEmpty check, an empty requesting URL never matches.
		url = (requestingURL == null ? "" : requestingURL);
	}

	@Override
	public void onNewDataReceived(String url, byte[] data) {
		if (!TextUtils.isEmpty(url) && this.url.equalsIgnoreCase(url)) {
			// The data is applied even when null, but only for the requested URL.
			MTViewUtil.setViewBackground(view, data);
		}
	}
}
