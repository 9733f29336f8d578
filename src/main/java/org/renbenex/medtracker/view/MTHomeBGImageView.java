/*
 * Blurred background image for the home screen whose source URL comes from a JSON document that
 * the shared MTDataLoader fetches each time the view is attached. The callback picks an image URL
 * from that JSON with MTBrandUtil and hands it to setImageURL.
 */
package org.renbenex.medtracker.view;

import android.content.Context;
import android.util.AttributeSet;

import org.json.JSONObject;
import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.branding.MTBrandUtil;
import org.renbenex.medtracker.loader.MTDataLoader;

public class MTHomeBGImageView extends MTBlurredImageView {
	public MTHomeBGImageView(Context context) {
		super(context);
	}
	
	public MTHomeBGImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void onAttachedToWindow(){
		super.onAttachedToWindow();
		
		// Background is fetched only at runtime, not in the layout editor.
		if ( !this.isInEditMode() ) {
			// Cached for one day
			MTDataLoader.getInstance().getJSONData(MTC.url.getHomeBackgroundUrl(),
					0, 
					MTDataLoader.ONE_DAY_EXPIRES_IN, 
					new MTDataLoader.MTDataListener<JSONObject>() {						
						@Override
						public void onNewDataReceived(String url, JSONObject json) {
							// A null response leaves the current image unchanged.
							if ( json != null ) {
								MTBrandUtil.MTURLImageDensityTuple imageUrl = MTBrandUtil.getURLForImage( json );
								// The outer reference is needed because this runs inside the
								// anonymous listener.
								MTHomeBGImageView.this.setImageURL( imageUrl.mURL );
							}
						}
					} );
		}
	}
}
