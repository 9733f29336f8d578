/*
 * Builds the slide-out drawer menu for an app and leaves the discover, community and extra items,
 * plus the support action, to subclasses. getMenuSections starts from the standard sections:
 * discover, communities when there are any, then "more" with support and rating items appended. It
 * then inserts one section per sponsor at index 1. Sponsors arrive through a callback registered
 * in onActivityCreated, which stores them and calls notifyDataSetChanged so the menu is rebuilt
 * with them. The list header is a text header when getHeaderTitle gives non-empty text, otherwise
 * an image header when getHeaderImgResID is not -1, otherwise none.
 */
package org.renbenex.medtracker.activity.fragment;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.sponsor.MTSponsor;
import org.renbenex.medtracker.sponsor.MTSponsorManager;
import org.renbenex.medtracker.util.MTFeatureFlagsManager;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.view.MTListView;
import org.renbenex.medtracker.view.MTListView.MTMenuItem;
import org.renbenex.medtracker.view.MTListView.MTMenuSectionItem;
import org.renbenex.medtracker.view.MTLoadingDialog;
import org.renbenex.medtracker.view.listview.MTBaseMenuItem;

public abstract class MTAppDrawerFragment extends MTDrawerFragment {

	/**
	 * Stays null until the sponsor callback fires; while null, getMenuSections adds no sponsor
	 * sections.
	 */
	List<MTSponsor> mLocalSponsors = null;
	/**
	 * Handed to onSupportSelected when the support item is tapped, and dismissed in onDestroy when
	 * non-null.
	 */
	private MTLoadingDialog mBaseActivityLoadingDialog;

	public abstract List<MTMenuItem> getCommunityMenuItems();

	public abstract List<MTMenuItem> getDiscoverMenuItems();

	public abstract List<MTMenuItem> getMoreMenuItems();

	public abstract void onSupportSelected(MTLoadingDialog loadingDialog);

	public List<MTMenuSectionItem> getStandardMenuSections() {

		List<MTMenuSectionItem> sectionItems = new ArrayList<MTListView.MTMenuSectionItem>();

		final MTMenuSectionItem discoverSection = new MTMenuSectionItem(
				MTValues.getString(R.string.Menu_DISCOVER),
				getDiscoverMenuItems(), true);

		sectionItems.add(discoverSection);

		List<MTMenuItem> appCommunities = getCommunityMenuItems();

		// An empty community list leaves just the discover and more sections, so the sponsor
		// insert at index 1 lands between those two.
		if (appCommunities.size() > 0) {
			final MTMenuSectionItem communitySection = new MTMenuSectionItem(
					MTValues.getString(R.string.Menu_COMMUNITIES),
					appCommunities, true);

			sectionItems.add(communitySection);
		}

		final List<MTMenuItem> items = getAll_MoreMenuItems();
		final MTMenuSectionItem moreSection = new MTMenuSectionItem(
				MTValues.getString(R.string.Menu_MORE), items, false);

		sectionItems.add(moreSection);

		return sectionItems;
	}

	protected List<MTMenuItem> getAll_MoreMenuItems() {

		// The support and rating items are appended to the list the subclass returns. That list
		// must be mutable, or add throws UnsupportedOperationException. It must also be fresh on
		// each call, or the two items repeat on every menu rebuild.
		final List<MTMenuItem> items = getMoreMenuItems();

		items.add(new MTBaseMenuItem(MTValues
				.getString(R.string.Menu_App_Support),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The support action receives the fragment's loading dialog, so onDestroy
						// can dismiss it.
						onSupportSelected(mBaseActivityLoadingDialog);

						// internal events: GA
						List<Object> eventData = new ArrayList<Object>();
						eventData.add(new GoogleAnalyticsEvent("ui_action",
								"Feedback", "SlideoutMenu_Click"));

						MTInternalEventManager
								.getInstance()
								.sendInternalEvent(
										MTInternalEventManager.EVENT_NAME.GA_FEEDBACK_CLICK,
										eventData);
					}
				}));

		items.add(new MTBaseMenuItem(MTValues
				.getString(R.string.Menu_Love_This_App),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Shows the rating prompt, then reports the click in the same way as the
						// support item.
						MTNavigation.promptLoveThisApp(getActivity());

						// internal events: GA
						List<Object> eventData = new ArrayList<Object>();
						eventData.add(new GoogleAnalyticsEvent("ui_action",
								"RateToPrompt", "SlideoutMenu_Click"));

						MTInternalEventManager
								.getInstance()
								.sendInternalEvent(
										MTInternalEventManager.EVENT_NAME.GA_RATE_CLICK,
										eventData);
					}
				}));

		return items;
	}

	@Override
	public void onDestroy() {
		// Dismisses the dialog before the superclass teardown so it does not outlive the fragment.
		if (mBaseActivityLoadingDialog != null)
			mBaseActivityLoadingDialog.dismiss();
		super.onDestroy();
	}

	@Override
	public List<MTMenuSectionItem> getMenuSections() {

		List<MTMenuSectionItem> sections = getStandardMenuSections();

		if (mLocalSponsors != null) {

			// Each sponsor is inserted at index 1, so later sponsors push earlier ones down. With
			// sponsors A then B the order becomes discover, B, A, communities, more.
			for (final MTSponsor localSponsor : mLocalSponsors) {

				final MTMenuItem sponsorMenuItem = new MTBaseMenuItem(
						localSponsor.getMenuTitle(),
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								MTNavigation.showSponsor(
										(MTBaseActivity) getActivity(),
										localSponsor, "viaMenu");
							}
						});
				final List<MTMenuItem> sponsorMenuItems = new ArrayList<MTListView.MTMenuItem>();
				sponsorMenuItems.add(sponsorMenuItem);

				// The section title is the localized prefix, a space and the sponsor name, all
				// upper-cased.
				String sectionTitle = MTValues.getString(R.string.Android_Category_Learn_more_at)
						+ " " + localSponsor.getName();

				sectionTitle = sectionTitle.toUpperCase();
				final MTMenuSectionItem sponsorSection = new MTMenuSectionItem(
						sectionTitle, sponsorMenuItems, true);

				// Add right after the first section
				sections.add(1, sponsorSection);
			}
		}

		return sections;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The sponsor list arrives asynchronously; its callback replaces mLocalSponsors and
		// refreshes the menu.
		MTSponsorManager.getInstance().getSponsors(
				new MTSponsorManager.MTSponsorsListener() {

					@Override
					public void onRecievedSponsors(List<MTSponsor> sponsors) {
						mLocalSponsors = sponsors;
						notifyDataSetChanged();
					}
				});
	}

	@Override
	public View getListHeader() {

		String title = getHeaderTitle();
		View view;
		// TextUtils.isEmpty covers both null and "". The default getHeaderTitle returns null, so
		// the image branch is tried.
		if (!TextUtils.isEmpty(title)) {
			view = getTextHeader(title);
		} else {

			int imgResID = getHeaderImgResID();

			if (imgResID != -1) {
				view = getImgHeader(imgResID);
			} else {
				view = null;
			}
		}
		return view;
	}

	/**
	 * Default of null means no text header; subclasses override it to get one.
	 */
	public String getHeaderTitle() {
		return null;
	}

	/**
	 * -1 signals no header image; any other value is passed to getImgHeader.
	 */
	public int getHeaderImgResID() {
		return -1;
	}

	public View getTextHeader(String title) {
		View headerView = View.inflate(MTApp.getContext(),
				R.layout.menu_header_text, null);
		TextView headerTitle = (TextView) headerView
				.findViewById(R.id.menu_header_tile);
		// With the notification flag off, the alert is INVISIBLE, keeping its space, and the
		// header gets no click listener.
		View view = headerView.findViewById(R.id.notification_alert);

		if (!MTFeatureFlagsManager.getInstance().getFlagForNotification()) {
			view.setVisibility(View.INVISIBLE);
		} else {
			view.setVisibility(View.VISIBLE);

			headerView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					MTNavigation.navigateToFragment((MTBaseActivity) getActivity(),
							new MTGCMNotificationFragment(), MTValues
									.getString(R.string.Reminder_Notifications),
							false);
					// The notifications screen opens for every user. The login toast is added only
					// when there is no user or the user is anonymous.
					if (MTAccountManager.getInstance().getAccount().getUser() == null
							|| MTAccountManager.getInstance().getAccount()
									.getUser().isAnonymous()) {
						Toast.makeText((MTBaseActivity) getActivity(),
								MTValues.getString(R.string.Android_Category_Please_login_or_signup_to_receive_forum_notifications),
								Toast.LENGTH_SHORT).show();
					}
					
					// internal events: GA
					List<Object> eventData = new ArrayList<Object>();
					eventData.add(new GoogleAnalyticsEvent("ui_action",
							"notifications_icon_click"));
					MTInternalEventManager
							.getInstance()
							.sendInternalEvent(
									MTInternalEventManager.EVENT_NAME.GA_NOTIFICATION_CLICK,
									eventData);
				}
			});
		}

		// The title is set only if the inflated layout has the title view.
		if (headerTitle != null) {
			headerTitle.setText(getSpannedTitle(title));
		}

		return headerView;
	}

	/**
	 * Wraps the title with no spans added; subclasses can override it to style the header text.
	 */
	public Spannable getSpannedTitle(CharSequence title) {
		Spannable wordtoSpan = new SpannableString(title);
		return wordtoSpan;
	}

	/**
	 * Returns null, so an image header appears only when a subclass overrides this.
	 */
	public View getImgHeader(int imgResID) {
		return null;
	}

}
