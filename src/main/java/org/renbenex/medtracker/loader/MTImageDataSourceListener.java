/*
 * Applies loaded image bytes to an image view only when the loaded URL equals the view's current
 * URL, ignoring case, so a response for a URL the view no longer shows is dropped.
 */
package org.renbenex.medtracker.loader;

import android.text.TextUtils;

import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.MTUrlImageView;

/**
 * Listener implementation dedicated to listening for native image data loading.
 */
public class MTImageDataSourceListener implements MTDataLoader.MTDataListener<byte[]> {

	private MTUrlImageView imageView;
	public MTImageDataSourceListener(MTUrlImageView imageView, String url) {
		this.imageView = imageView;
	}
	
	@Override
	public void onNewDataReceived(String url, byte[] data) {
		// An empty or null loaded URL never matches, so nothing is set.
		if( !TextUtils.isEmpty(url) && url.equalsIgnoreCase(imageView.getURL())) {
			MTViewUtil.setImage(imageView, data, url);
		}
	}
	
}
