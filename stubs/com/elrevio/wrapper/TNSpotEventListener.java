/*
 * Stand-in for the TN ad wrapper's event listener interface (missing from the tree's
 * com.elrevio.wrapper copy; no registry serves it): the AdGear spot events as TNSpotView sees them,
 * plus onFailedLoadingAd.
 */
package com.elrevio.wrapper;

import android.location.Location;
import android.view.View;
import android.webkit.WebChromeClient;

public interface TNSpotEventListener {
    void onReceiveAd(TNSpotView ad);

    void onFailedToReceiveAd(TNSpotView ad, int res);

    void onMetadataReceive(String metadata);

    boolean shouldStartUrlLoading(TNSpotView ad, String url);

    void onAdRemovedFromSuperView();

    void onFinishLoadingAd(TNSpotView ad);

    void onFailedLoadingAd(TNSpotView ad);

    boolean onShowCustomView(View view, WebChromeClient.CustomViewCallback callBack);

    boolean onHideCustomView();

    void onRequestGeolocationComplete(TNSpotView ad, Location location);

    void onCallRegEvent(TNSpotView ad, String id, String lp);

    boolean shouldStartRegEvent(TNSpotView ad, String id, String lp);

    void onAdExpand(TNSpotView ad);

    void onReceiveUnrecognizedAdType();

    String onHtmlReady(String html);
}
