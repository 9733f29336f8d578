/*
 * Holds one sponsor's display data: name, titles, link, color and image JSON. The fields are
 * filled directly by MTSponsorManager's builder in the same package, and getImageURL resolves the
 * image JSON through MTBrandUtil on each call.
 */
package org.renbenex.medtracker.sponsor;

import org.json.JSONObject;
import org.renbenex.medtracker.branding.MTBrandUtil;

public class MTSponsor {

    protected String mName;
    protected String mTitle;
    protected String mMenuTitle;
    protected String mURL;
    protected JSONObject mImageJSON;
    protected int mColor;

    public String getName() {
        return this.mName;
    }

    public String getTitle() {
        return this.mTitle;
    }

    public String getMenuTitle() {
        return this.mMenuTitle;
    }

    public String getURL() {
        return this.mURL;
    }

    public int getColor() {
        return this.mColor;
    }

    public String getImageURL() {
        return MTBrandUtil.getURLForImage(mImageJSON)
                .mURL;
    }
}
