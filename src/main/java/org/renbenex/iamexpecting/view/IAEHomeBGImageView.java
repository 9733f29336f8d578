/*
 * Background image for the home screen that takes its picture from a remote JSON description once
 * the view is attached. Each attach issues the request again through the shared MTDataLoader,
 * passing the URL from C.url, 0 and one day in milliseconds, and the listener turns the JSON into
 * an image URL through MTBrandUtil.
 */
package org.renbenex.iamexpecting.view;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;

import org.json.JSONObject;
import org.renbenex.iamexpecting.C;
import org.renbenex.medtracker.branding.MTBrandUtil;
import org.renbenex.medtracker.loader.MTDataLoader;
import org.renbenex.medtracker.view.MTBlurredImageView;

public class IAEHomeBGImageView extends MTBlurredImageView {

    public IAEHomeBGImageView(Context context) {
        super(context);
    }

    public IAEHomeBGImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Skipped in the layout editor preview, so no request is made there.
        if (!isInEditMode()) {
            MTDataLoader.getInstance().getJSONData(C.url.getHomeBgJsonUrl(), 0, DateUtils.DAY_IN_MILLIS,
                    new MTDataLoader.MTDataListener<JSONObject>() {
                        @Override
                        public void onNewDataReceived(String url, JSONObject json) {
                            // A null JSON leaves the current image unchanged.
                            if (json != null) {
                                String image_url = MTBrandUtil.getURLForImage(json).mURL;
                                setImageURL(image_url);
                            }
                        }
                    });
        }
    }
}
