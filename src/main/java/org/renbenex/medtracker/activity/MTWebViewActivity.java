/*
 * Hosts a web view that loads a URL passed in as an intent extra, with a sliding progress panel
 * shown while pages load. Callers build the launch intent with the static factory methods, which
 * put the URL and title into the "url_key" and "title" extras. onCreate reads them, configures the
 * web view, and loads the page through refreshURL, which sets cookies for the content host first.
 * The web view client reports loading start and finish, and these calls are posted to the progress
 * panel's queue so the show and hide animations run on its thread. Subclasses can change the
 * layout, title styling, client and URL through the overridable methods.
 */
package org.renbenex.medtracker.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.http.MTWebViewClient;
import org.renbenex.medtracker.util.MTHttpUtil;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.MTWebView;

/**
 * Activity that shows a URL in a web view.
 */
public class MTWebViewActivity extends MTBaseActivity {
    protected MTWebView mWebView;

    protected TextView mURLTextView;

    protected View mProgressLayout;

    /**
     * Set only from the "url_key" extra in onCreate; stays null when the intent has no extras.
     */
    private String mURL = null;

    /**
     * Builds an HTTPS URL on the current account's domain. A slash is added only when the path
     * lacks one, so "profile" and "/profile" both give the same path after the hostname.
     */
    public static Intent getWebViewActivityIntentForEndPoint(Activity context, String url, String title) {
        String hostname = MTAccountManager.getInstance().getAccount().getDomain().getHostname();

        return getWebViewActivityIntentForURL(context, "https://" + hostname + (url.startsWith("/") ? "" : "/") + url,
                title);
    }

    /**
     * Same name as the method above but with a different argument order; here the URL is used as
     * given, without adding a host.
     */
    public static Intent getWebViewActivityIntentForEndPoint(String url, String title, Activity context) {
        return getWebViewActivityIntentForURL(context, url, title);
    }

    public static Intent getWebViewActivityIntentForURL(Activity context, String url, String title) {
        final Intent mIntent = new Intent(context, MTWebViewActivity.class);

        // Extras
        Bundle extras = new Bundle();
        extras.putString("url_key", url);
        extras.putString("title", title);

        mIntent.putExtras(extras);

        return mIntent;
    }

    /**
     * Not read in this class; it returns false here and is overridden by subclasses.
     */
    public boolean syncApplicationCookiesToWebkit() {
        return false;
    }

    /**
     * refreshURL loads whatever this returns, so a subclass that overrides it changes the loaded
     * page; mURL is only the default.
     */
    public String getUrl() {
        return mURL;
    }

    protected int getLayoutResourceID() {
        return R.layout.webview;
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout comes from the overridable getLayoutResourceID, so a subclass layout must
        // still contain the progressLayout, tv_url_debug and webview ids looked up below.
        setContentView(getLayoutResourceID());

        if (this.getIntent().getExtras() != null) {
            mURL = getIntent().getExtras().getString("url_key");
            // This first title is plain; it is replaced below by the spanned version when the
            // title is not empty.
            this.setTitle(getIntent().getExtras().getString("title"));
        }

        mProgressLayout = findViewById(R.id.progressLayout);

        /**
         * For debugging only :-)
         */
        mURLTextView = (TextView) findViewById(R.id.tv_url_debug);

        // The debug text view is still passed to the web view client but is never made visible.
        mURLTextView.setVisibility(View.GONE);

        // Assign the web view.
        mWebView = (MTWebView) findViewById(R.id.webview);

        // JS must be enabled.
        mWebView.getSettings().setJavaScriptEnabled(true);

        // Must follow the lookup of mURLTextView, because getWebViewClient hands that field to the
        // client.
        mWebView.setWebViewClient(getWebViewClient());

        // Scrollbars overlay the content.
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // Let's show the zoom control.
        mWebView.getSettings().setBuiltInZoomControls(true);

        // Read again from the intent so that getSpannedTitle can restyle the title set above.
        String title = getIntent().getStringExtra("title");
        if (title != null && !TextUtils.isEmpty(title))
            this.setTitle(getSpannedTitle(title));


        // URL
        refreshURL();

        FullScreenAdapter.assistActivity(this);
    }

    /**
     * The title as shown in the action bar; subclasses may style parts of it.
     */
    public Spannable getSpannedTitle(CharSequence title) {
        return new SpannableString(title);
    }

    /**
     * Strips either scheme from the content host, so only the host part goes to
     * MTHttpUtil.setCookies.
     */
    public void setCookies() {
        final String clearBase = MTC.getAppsContentHost().replace("https://", "").replace("http://",
                "");
        MTHttpUtil.setCookies(clearBase);
    }

    public WebViewClient getWebViewClient() {
        // The listener only posts to the progress panel, so the client can report loading state
        // without touching the view itself.
        return new MTWebViewClient(this, mURLTextView, new MTWebViewClient.MTWebViewLoadingStatusListener() {

            @Override
            public void onLoadingStarted() {
                postShowProgressLoader();
            }

            @Override
            public void onLoadingFinished() {
                postHideProgressLoader();
            }
        });
    }

    /**
     * Let's use back to go back the the web-view
     */
    @Override
    public synchronized boolean onKeyDown(int keyCode, KeyEvent event) {
        // Let's go back...
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Cookies are set before each load, and an empty or null URL skips loading but still sets
     * cookies.
     */
    public void refreshURL() {
        setCookies();

        // Refresh URL
        if (!TextUtils.isEmpty(getUrl())) {
            MTDebug.log("Loading url: " + getUrl());

            mWebView.loadUrl(getUrl());
        }
    }

    /**
     * Posting through the view queues the animation on the view's thread instead of running it
     * inside the client callback.
     */
    protected void postShowProgressLoader() {
        mProgressLayout.post(new Runnable() {

            @Override
            public void run() {
                showProgressLoaderAnimated();
            }
        });
    }

    protected void postHideProgressLoader() {
        mProgressLayout.post(new Runnable() {

            @Override
            public void run() {
                hideProgressLoaderAnimated();
            }
        });
    }

    protected void showProgressLoaderAnimated() {
        mProgressLayout.setVisibility(View.VISIBLE);
        Animation animation = MTViewUtil.getSlideInAnimation(false);
        mProgressLayout.startAnimation(animation);
    }

    /**
     * Animates only when the panel is showing, and sets it to GONE only when the slide-out ends,
     * so the panel stays visible during the animation.
     */
    protected void hideProgressLoaderAnimated() {

        Animation animation = MTViewUtil.getSlideOutAnimation(false);

        if (mProgressLayout != null && mProgressLayout.isShown()) {
            mProgressLayout.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {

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
}
