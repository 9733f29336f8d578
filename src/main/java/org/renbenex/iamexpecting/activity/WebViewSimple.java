package org.renbenex.iamexpecting.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import org.renbenex.iamexpecting.R;

/**
 * The Class WebViewSimple.
 */
public class WebViewSimple extends BaseActivity{

	/** The m web view. */
	WebView mWebView;
	
	/** The progress layout. */
	LinearLayout	progressLayout;
	
	/* (non-Javadoc)
	 * @see org.renbenex.iamexpecting.activity.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		progressLayout = (LinearLayout)findViewById(R.id.progressLayout);
		mWebView = (WebView) findViewById(R.id.webview);
		// JavaScript is turned on for the forum pages loaded below. Zoom controls are built in.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new SimpleWebViewClient());
		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.loadUrl("https://www.healthsite.example/forums/list?app=preg");
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
    public synchronized boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back button and if there's history
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
        	mWebView.goBack();
            return true;
        }
        // If it wasn't the Back key or there's no web page history, bubble up to the default
        // system behavior
        return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * The Class SimpleWebViewClient.
	 */
	private class SimpleWebViewClient extends WebViewClient {
		
		/* (non-Javadoc)
		 * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView, java.lang.String)
		 */
		@Override
        public synchronized boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets this WebView load every link itself instead of handing it to
			// another app.
			return false;
		}

		/* (non-Javadoc)
		 * @see android.webkit.WebViewClient#onPageFinished(android.webkit.WebView, java.lang.String)
		 */
		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
			// The indicator is hidden on every finished page and shown again on every page start,
			// so it also follows link navigation inside the view.
			progressLayout.setVisibility(View.GONE);
		}
		
		/* (non-Javadoc)
		 * @see android.webkit.WebViewClient#onPageStarted(android.webkit.WebView, java.lang.String, android.graphics.Bitmap)
		 */
		@Override
		public void onPageStarted(WebView view, String url,Bitmap favicon)
		{
			progressLayout.setVisibility(View.VISIBLE);
			super.onPageStarted(view, url, favicon);
		}
	}
}
