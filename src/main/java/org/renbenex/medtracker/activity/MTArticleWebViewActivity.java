/*
 * Shows one article in a web view. The article comes from the serialized "article" extra, or else
 * from the content manager by the "title" and "position" extras; with neither, the plain "url"
 * extra is shown. A bar at the bottom is shown when the user scrolls up or a page finishes
 * loading, and hidden when scrolling down. When browsing in order and a successor exists, tapping
 * the bar opens it in a new instance of this activity; otherwise the tap finishes with a success
 * result, and each earlier instance in the chain then finishes as well.
 */
package org.renbenex.medtracker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.content.MTArticle;
import org.renbenex.medtracker.content.MTContentManager;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.http.MTWebViewClient;
import org.renbenex.medtracker.http.MTWebViewClientFinishedLoadingListener;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.util.MTHttpUtil;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.MTSVGImageView;
import org.renbenex.medtracker.view.MTWebView;

/**
 * Special form of the webview activity dedicated to articles.
 */
public class MTArticleWebViewActivity extends MTWebViewActivity {

	private MTSVGImageView mArrowImage;
	private TextView mNextArticle;
	private RelativeLayout mNextArticleContainer;
	private String title;
	private MTArticle currentArticle;
	private int position;
	private boolean isRandomArticle;
	private boolean useBackArrow;

	private String url;

	@Override
	protected int getLayoutResourceID() {
		return R.layout.article_webview;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Only the direction matters: scrolling up asks for the bar and any other scroll hides it.
		// displayNextArticleBar still keeps the bar hidden when there is no article.
		mWebView.setOnScrollChangedCallback(new MTWebView.OnScrollChangedCallback() {
			@Override
			public void onScroll(boolean isScrollingUp) {
				if (isScrollingUp) {
					displayNextArticleBar(true);
				} else {
					displayNextArticleBar(false);
				}
			}
		});
		// These views must be assigned before updateNextArticleBar runs at the end of onCreate,
		// because it sets their text, visibility and click listener.
		mNextArticleContainer = (RelativeLayout) findViewById(R.id.article_link_container);
		mNextArticle = (TextView) findViewById(R.id.next_article);
		mArrowImage = (MTSVGImageView) findViewById(R.id.next_article_arrow);
		setCookies();

		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		if (title != null && !TextUtils.isEmpty(title)) {
			setTitle(title);
		}
		// isRandomArticle defaults to true when the extra is absent, which puts the health guide
		// link on the bar instead of a next-article link.
		isRandomArticle = intent.getBooleanExtra("isRandomArticle", true);
		useBackArrow = intent.getBooleanExtra("useBackArrow", false);
		// The previous button is only restyled when it is an SVG view; it gets the back-button
		// image and a 24 by 24 size, converted through MTViewUtil.getDensityDependentPixels.
		if (useBackArrow) {
			View previousBtn = getPreviousButton();
			if (previousBtn instanceof MTSVGImageView) {
				MTSVGImageView svgPrevBtn = (MTSVGImageView) previousBtn;
				svgPrevBtn.setSVG(R.raw.icn_back_button);
				ViewGroup.LayoutParams params = svgPrevBtn.getLayoutParams();
				params.height = MTViewUtil.getDensityDependentPixels(24);
				params.width = MTViewUtil.getDensityDependentPixels(24);
				svgPrevBtn.setLayoutParams(params);
			}
		}

		@SuppressWarnings("unused")
		Bundle bundle = new Bundle();
		// The intent must carry at least one extra, since getExtras() is dereferenced without a
		// null check.
		currentArticle = (MTArticle) intent.getExtras().getSerializable("article");
		if (currentArticle == null) {
			// -1 marks a missing position, and in that case no lookup is made. The article is only
			// assigned when the lookup finds one.
			position = intent.getIntExtra("position", -1);
			if (position != -1) {
				if (MTContentManager.getInstance().getArticle(title, position) != null) {
					currentArticle = MTContentManager.getInstance().getArticle(title, position);
				}
			}
		}
		// Without an article, the "url" extra given by MTNavigation.openArticle is shown.
		url = currentArticle != null ? currentArticle.getUrl() : intent.getStringExtra("url");
		// url must be set before this call, because getUrl returns this field.
		refreshURL();
		// When isRandomArticle is false, currentArticle must be non-null here, because
		// updateNextArticleBar calls getNextArticle on it.
		updateNextArticleBar();
	}

	/**
	 * Without an article the bar stays hidden, whatever shouldDisplay says.
	 */
	protected void displayNextArticleBar(boolean shouldDisplay) {
		MTDebug.log("SHOW BAR? " + shouldDisplay);

		if (currentArticle == null || shouldDisplay == false) {
			mNextArticleContainer.setVisibility(View.GONE);
		} else {
			mNextArticleContainer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Ordered browsing with a successor shows the arrow and the next-article text; a tap then
	 * opens the successor and sends GA_ARTICLE_NEXT. A random article, or the last one in order,
	 * shows the health guide text instead; a tap then finishes with success and sends
	 * GA_ARTICLE_HEALTH_GUIDE.
	 */
	protected void updateNextArticleBar() {
		if (isRandomArticle == false && currentArticle.getNextArticle() != null) {
			mArrowImage.setVisibility(View.VISIBLE);
			mNextArticle.setText(getResources().getString(R.string.Tips_Next_Article));
			mNextArticleContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openNextArticle();
					List<Object> data = new ArrayList<Object>();
					data.add(new GoogleAnalyticsEvent("ArticleWebView", "ContentArticleNavigation", "Next"));
					MTInternalEventManager.getInstance().sendInternalEvent(
							MTInternalEventManager.EVENT_NAME.GA_ARTICLE_NEXT, data);
				}
			});
		} else {
			mNextArticle.setText(getResources().getString(R.string.Tips_Health_Guide));
			// INVISIBLE rather than GONE keeps the arrow's space in the layout, so the text does
			// not shift.
			mArrowImage.setVisibility(View.INVISIBLE);
			mNextArticleContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finishWithSuccessResult();
					List<Object> data = new ArrayList<Object>();
					data.add(new GoogleAnalyticsEvent("ArticleWebView", "ContentArticleNavigation", "Health Guide"));
					MTInternalEventManager.getInstance().sendInternalEvent(
							MTInternalEventManager.EVENT_NAME.GA_ARTICLE_HEALTH_GUIDE, data);
				}
			});
		}
	}

	/**
	 * Opens the current article's successor as a new instance of this activity. When that
	 * instance finishes with RESULT_OK, this one finishes too, so a health guide tap unwinds the
	 * whole chain.
	 */
	private void openNextArticle() {

		// The child gets the title, isRandomArticle and the serialized successor, but no position
		// or useBackArrow, so it falls back to the default previous button.
		Intent intent = new Intent(MTArticleWebViewActivity.this, MTArticleWebViewActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("isRandomArticle", isRandomArticle);
		intent.putExtra("article", currentArticle.getNextArticle());
		// Only RESULT_OK closes this instance; any other result leaves it open on its current
		// article.
		startActivityForResult(intent, new ActivityResultCallback() {
			@Override
			public void onResult(int resultCode, Intent data) {
				if (resultCode == RESULT_OK) {
					finishWithSuccessResult();
				}
			}
		});

	}

	@Override
	public WebViewClient getWebViewClient() {

		// Loading start and end drive the progress loader, and a finished page brings up the
		// next-article bar.
		return new MTWebViewClient(this, mURLTextView, new MTWebViewClient.MTWebViewLoadingStatusListener() {
			@Override
			public void onLoadingStarted() {
				postShowProgressLoader();
			}

			@Override
			public void onLoadingFinished() {
				postHideProgressLoader();
			}
		}, new MTWebViewClientFinishedLoadingListener() {
			@Override
			public void onWebPageFinishedLoading() {
				displayNextArticleBar(true);
			}
		});
	}

	/**
	 * App cookies are not copied into WebKit; setCookies sets them for the content host instead.
	 */
	@Override
	public boolean syncApplicationCookiesToWebkit() {
		return false;
	}

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public void setCookies() {
		MTHttpUtil.setCookies(MTC.getAppsContentHost().replace("https://", "").replace("http://", ""));
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
