/*
 * Hosts a web page in a fragment and wraps the WebView with loading, error and fullscreen-video
 * handling. onActivityCreated finds the views, configures the WebView, installs a WebViewClient
 * built by getWebViewClient and loads the URL set through setURL at most once per view. The
 * client's loading callbacks post the progress panel's slide-in and slide-out onto its view, and a
 * load error swaps the page for a retry panel. The page type picks the authentication trigger
 * passed to the client, and it is saved across recreation so that trigger stays the same.
 */
package org.renbenex.medtracker.activity.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.renbenex.auth.activity.MTAuthBaseActivity;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.http.MTWebChromeClient;
import org.renbenex.medtracker.http.MTWebViewClient;
import org.renbenex.medtracker.http.MTWebViewErrorLoadingListener;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.MTWebView;
import org.renbenex.medtracker.view.brand.MTBrandButton;

public class MTWebViewFragment extends MTFragment{

	public String url;
	
	public MTWebView mWebView;
	protected TextView mDebugTextView;
	LinearLayout mProgressLayout;
 	
 	/**
 	 * Reset in onDestroyView, so a fragment kept across view recreation reloads its URL into the
 	 * new WebView.
 	 */
 	private boolean urlLoaded=false;
 	 	
 	/**
 	 * Read by getWebViewInstance to look up the authentication trigger; the no-argument
 	 * constructor sets Other, so a saved value must be restored before the client is built.
 	 */
 	protected MTWebViewType mType;
 	private static final String STATE_TYPE = "MTWebViewFragment.type";
 	protected final static Map<MTWebViewType, String> titleMapping = new HashMap<MTWebViewType, String>();
 	protected final static Map<MTWebViewType, String> subTitleMapping = new HashMap<MTWebViewType, String>();
 	protected final static Map<MTWebViewType, MTAuthBaseActivity.MTAuthenticationTrigger> triggerMapping = new HashMap<MTWebViewType, MTAuthBaseActivity.MTAuthenticationTrigger>();

 	static{
 		// setupTriggerMapping gives every MTWebViewType value a trigger, so triggerMapping.get
 		// returns non-null for any non-null mType.
 		setupTriggerMapping();
 	}

 	public static enum MTWebViewType{
 		Communities,
 		Devices,
 		Other
 	}
 	
	public MTWebViewFragment(MTWebViewType type){
		mType = type;
	}
	
	/**
	 * Defaults to Other; a fragment rebuilt through this constructor gets its real type back from
	 * the saved state in onActivityCreated.
	 */
	public MTWebViewFragment(){
		this(MTWebViewType.Other);
	}
	
	private static void setupTriggerMapping(){
		
		triggerMapping.put(MTWebViewType.Communities, MTAuthBaseActivity.MTAuthenticationTrigger.viaCommunities);
		triggerMapping.put(MTWebViewType.Devices, MTAuthBaseActivity.MTAuthenticationTrigger.viaManageDevices);
		triggerMapping.put(MTWebViewType.Other, MTAuthBaseActivity.MTAuthenticationTrigger.viaOther);
	}

	public void setURL(String url){
		this.url = url;
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.webview;
	}
	
	public MTWebView getWebView(){
		return (MTWebView) findViewById(R.id.webview);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The type is restored before getWebViewClient runs below, because the client reads the
		// trigger for mType when it is created.
		if (savedInstanceState != null && savedInstanceState.getSerializable(STATE_TYPE) != null) {
			mType = (MTWebViewType) savedInstanceState.getSerializable(STATE_TYPE);
		}

		mProgressLayout = (LinearLayout) findViewById(R.id.progressLayout);
		// Must be looked up before getWebViewClient, which passes this view into the
		// MTWebViewClient constructor.
		mDebugTextView = (TextView) findViewById(R.id.tv_url_debug);
		mDebugTextView.setVisibility(View.GONE);
		
		mWebView = getWebView();
		mWebView.getSettings().setJavaScriptEnabled(true);
		
		mWebView.setWebViewClient(getWebViewClient(mProgressLayout));
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_INSET);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setDomStorageEnabled(true);

		// urlLoaded makes the initial URL load at most once per view; onDestroyView clears it so
		// a recreated view loads it again.
		if (url != null && !urlLoaded) {
			loadUrl(url);
			urlLoaded=true;
		}

		// The chrome client also needs mProgressLayout and mWebView, so it is set up only after
		// both are assigned.
		setupWebChromeClient();
	}

	public void loadUrl(String url) {

		// Also records the URL, so a retry or a later view recreation uses the most recently
		// loaded address.
		this.url = url;
		mWebView.loadUrl(this.url);
	}

	@Override
	public boolean goBack() {
		
		// Returns true when the WebView consumed the back press by moving back in its own history;
		// otherwise the decision falls to the base fragment.
		boolean result = false;
		
		if(mWebView!=null && mWebView.canGoBack()) {
			mWebView.goBack();
			result = true;
		}else
			result = super.goBack();
		
		return result;
	}
	
	public WebViewClient getWebViewClient(View progressView) {
		
		MTWebViewClient mWebViewClient = getWebViewInstance(progressView);
		// The client is handed back only after the error listener is attached, so a failure on the
		// first load already shows the retry panel.
		setErrorWebViewAction(mWebViewClient);
		
		return mWebViewClient;	
	}
	
	protected MTWebViewClient getWebViewInstance(View progressView){
		final MTAuthBaseActivity.MTAuthenticationTrigger trigger = triggerMapping.get(mType);
		MTWebViewClient mWebViewClient = new MTWebViewClient(getActivity(), mDebugTextView,
																new MTWebViewClient.MTWebViewLoadingStatusListener() {

																	@Override
																	public void onLoadingStarted() {
																		postShowProgressLoader();
																	}

																	@Override
																	public void onLoadingFinished() {
																		postHideProgressLoader();
																	}
																}, trigger);
		return mWebViewClient;
	}
	
	protected void setErrorWebViewAction(MTWebViewClient mWebViewClient){
		mWebViewClient.setErrorLoadingListener(new MTWebViewErrorLoadingListener() {

			@Override
			public void onErrorLoading(WebView view, int errorCode, String description, final String failingUrl) {

				final LinearLayout mNoConnection = (LinearLayout) findViewById(R.id.no_connection);
				MTBrandButton mTryAgain = (MTBrandButton) findViewById(R.id.btn_try_again);
				final WebView webView = (WebView) findViewById(R.id.webview);

				webView.setVisibility(View.INVISIBLE);
				mNoConnection.setVisibility(View.VISIBLE);

				// A new listener replaces the previous one on each error, so a retry always
				// reloads the latest failing URL.
				mTryAgain.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mNoConnection.setVisibility(View.INVISIBLE);
						webView.setVisibility(View.VISIBLE);
						loadUrl(failingUrl);
					}
				});

			}
		});
	}

	public void setupWebChromeClient(){
			
		View nonVideoLayout = findViewById(R.id.nonVideoLayout);
		ViewGroup videoLayout = (ViewGroup) findViewById(R.id.videoLayout);
	
		MTWebChromeClient mWebChromeClient = new MTWebChromeClient(nonVideoLayout, videoLayout, mProgressLayout, mWebView){};
		
		mWebChromeClient.setOnToggledFullscreen(new MTWebChromeClient.ToggledFullscreenCallback(){
			@Override
			public void toggledFullscreen(boolean fullscreen) {
				// Entering fullscreen hides the status bar, keeps the screen on and dims system
				// bars; leaving clears both flags and restores normal system UI, so the two
				// branches undo each other.
				if (fullscreen){
					WindowManager.LayoutParams attrs = getWindow().getAttributes();
					attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
					attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
					getWindow().setAttributes(attrs);
					getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
				}
				else{
					WindowManager.LayoutParams attrs = getWindow().getAttributes();
					attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
					attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
					getWindow().setAttributes(attrs);
					getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
				}
			}
			
		});
		
		mWebView.setWebChromeClient(mWebChromeClient);

	}
	
	/**
	 * The loading callbacks may arrive outside a safe point for view changes, so the animation is
	 * queued on the progress layout and runs on the UI thread.
	 */
	protected void postShowProgressLoader(){
		mProgressLayout.post(new Runnable(){
			public void run(){
				showProgressLoaderAnimated();
			}
		});
	}
	
	protected void postHideProgressLoader(){
		mProgressLayout.post(new Runnable(){
			public void run(){
				hideProgressLoaderAnimated();
			}
		});
	}
	

	protected void showProgressLoaderAnimated() {
		mProgressLayout.setVisibility(View.VISIBLE);
		mProgressLayout.startAnimation(MTViewUtil.getSlideInAnimation(false));
	}

	protected void hideProgressLoaderAnimated() {

		final Animation a = MTViewUtil.getSlideOutAnimation(false);

		// Skipped when the panel is not shown, so a finish without a visible loader starts no
		// animation; otherwise the panel becomes GONE only once the slide-out ends.
		if (mProgressLayout != null && mProgressLayout.isShown()) {
			mProgressLayout.startAnimation(a);
			a.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mProgressLayout.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
		}
	}
	

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onActivityCreated to rebuild the same authentication trigger after the
		// fragment is recreated.
		outState.putSerializable(STATE_TYPE, mType);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		urlLoaded = false;
	}

	@Override
	public void onPause(){
		
		super.onPause();
		
		if(mWebView!=null){
			MTDebug.log("TIEMA-19: Pausing web view!");
			mWebView.onPause();
			// pauseTimers acts on all WebViews in the process, not only this one; onResume resumes
			// them.
			mWebView.pauseTimers();
		}
		
		MTDebug.log("TIEMA-19: MTWebViewFragment paused.");
		
	}
	
	@Override
	public void onResume(){
		
		super.onResume();
		
		if(mWebView!=null){
			MTDebug.log("TIEMA-19: Resuming web view!");
			mWebView.onResume();
			mWebView.resumeTimers();
		}
		
		MTDebug.log("TIEMA-19: MTWebViewFragment resumed.");
		
	}
}
