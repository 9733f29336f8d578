/*
 * Stand-in for the AdGear SDK's ad spot view (no registry serves the SDK). It is a plain View of
 * the spot's size (0 x 0 when none is given) that shows nothing: it keeps its targeting parameters
 * and listeners, and fetches no ad, so no ad event is ever reported.
 */
package com.adgear.sdk;

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;

import com.adgear.sdk.model.AGCGSize;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AGSpotView extends View {

    public interface AGSpotEventListener {
        void onReceiveAd(AGSpotView ad);

        void onFailedToReceiveAd(AGSpotView ad, int res);

        void onMetadataReceive(String metadata);

        boolean shouldStartUrlLoading(AGSpotView ad, String url);

        void onAdRemovedFromSuperView();

        void onFinishLoadingAd(AGSpotView ad);

        boolean onShowCustomView(View view, WebChromeClient.CustomViewCallback callBack);

        boolean onHideCustomView();

        void onRequestGeolocationComplete(AGSpotView ad, Location location);

        void onCallRegEvent(AGSpotView ad, String id, String lp);

        boolean shouldStartRegEvent(AGSpotView ad, String id, String lp);

        void onAdExpand(AGSpotView ad);

        void onReceiveUnrecognizedAdType();

        String onHtmlReady(String html);
    }

    private final List<AGSpotEventListener> mListeners = new ArrayList<AGSpotEventListener>();
    private final Map<String, String> mTargeting = new HashMap<String, String>();
    private AGCGSize mSize = new AGCGSize(0, 0);

    public AGSpotView(Context context) {
        super(context);
    }

    public AGSpotView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AGSpotView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AGSpotView(Context context, AGCGSize sizeDip, String spotId, boolean geolocated) {
        super(context);
        mSize = sizeDip;
    }

    public AGSpotView(Context context, String jsonString, AGCGSize sizeDip, boolean geolocated) {
        super(context);
        mSize = sizeDip;
    }

    public AGSpotView(Context context, String spotName, String editionName, AGCGSize sizeDip) {
        super(context);
        mSize = sizeDip;
    }

    public AGSpotView(Context context, URL adUrl, AGCGSize sizeDip, boolean geolocated) {
        super(context);
        mSize = sizeDip;
    }

    public void set(AGCGSize sizeDip, String spotId, boolean geolocated) {
        mSize = sizeDip;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(Math.round(mSize.width * density), Math.round(mSize.height * density));
    }

    public void addEventListener(AGSpotEventListener listener) {
        mListeners.add(listener);
    }

    public void removeEventListener(AGSpotEventListener listener) {
        mListeners.remove(listener);
    }

    public void setTargetingParameter(String parameter, String value) {
        mTargeting.put(parameter, value);
    }

    public void removeTargetingParameter(String parameter) {
        mTargeting.remove(parameter);
    }

    public void registerProtocol(String protocol) {
    }

    public void startUpdate() {
    }

    public void resumeAutoupdate() {
    }

    public void stopAutoupdate() {
    }

    public void resetSpot() {
    }

    /**
     * The variables of the ad shown; there is never one, so this is empty.
     */
    public Map<String, String> getAdVariables() {
        return new HashMap<String, String>();
    }
}
