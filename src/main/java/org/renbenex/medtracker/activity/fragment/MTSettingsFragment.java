/*
 * Builds a settings screen as a single-section list of menu rows plus two optional brand buttons,
 * with subclasses choosing rows through the has-flags and supplying the target fragments.
 * onActivityCreated fills the list from getAllSetting, which wraps getMenuItems, which in turn
 * calls one factory per row. Each row's listener navigates through MTNavigation, casting the host
 * activity to MTBaseContainerActivity. The top and bottom buttons prompt a rating or a share and
 * also send an analytics event. The account row runs a login chain: an optional Constelleration
 * login first, then either the account screen or sign-up.
 */
package org.renbenex.medtracker.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.auth.activity.MTAuthBaseActivity;
import org.renbenex.auth.activity.MTConstellerationLoginActivity;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.manager.MTConstellerationAuthManager;
import org.renbenex.auth.model.MTUser;
import org.renbenex.auth.route.MTAuthRouter;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.activity.container.MTBaseContainerActivity;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.view.MTListView;
import org.renbenex.medtracker.view.brand.MTBrandButton;
import org.renbenex.medtracker.view.listview.MTBaseMenuItem;

public abstract class MTSettingsFragment extends MTFragment {

	/**
	 * Filled once in onActivityCreated; until then this and both button fields are null.
	 */
	MTListView list;
	/**
	 * Category, action and labels shared by both button analytics events; the love and share
	 * events differ only in their label.
	 */
	private static final String TRACK_CATEGORY = "ui_action";
	private static final String TRACK_ACTION = "settings_click";
	private static final String TRACK_LOVE = "love";
	private static final String TRACK_SHARE = "share";

	MTBrandButton mTopButton;
	MTBrandButton mBottomButton;
	
	@Override
	public int getLayoutResourceId() {
		return R.layout.new_setting;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		list = (MTListView) findViewById(R.id.setting_listview);
		list.setDivider(null);
		list.setListItems(getAllSetting());
		// Assumes the adapter installed by setListItems is an MTListAdapter, otherwise this cast
		// throws ClassCastException.
		MTListView.MTListAdapter adapter = ((MTListView.MTListAdapter) list
				.getAdapter());
		adapter.setMenuItemColor(MTValues.getColor(R.color.default_text_color));
		
		mTopButton = (MTBrandButton) findViewById(R.id.btn_top);
		mBottomButton = (MTBrandButton) findViewById(R.id.btn_buttom);
		
		// When no buttons are needed, both are hidden and get neither text nor listeners.
		if (isButtonNeeded()) {
			mTopButton.setText(getTopButtonText());
			mBottomButton.setText(getBottomButtonText());
			
			mTopButton.setOnClickListener(getTopButtonOnClickListener());
			mBottomButton.setOnClickListener(getButtomButtonOnClickListener());
		} else {
			mTopButton.setVisibility(View.GONE);
			mBottomButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Subclasses override this to return false and hide both buttons; the default shows them.
	 */
	protected boolean isButtonNeeded() {
		return true;
	}
	
	protected String getTopButtonText() {
		return MTValues.getString(R.string.Settings_Give_Us_5_Stars);
	}
	
	/**
	 * The share string resource is used as a format pattern whose first argument is the app name
	 * from MTValues.
	 */
	protected String getBottomButtonText() {
		String appName = MTValues.getAppName();
		return String.format(
				MTValues.getString(R.string.Android_Category_Share_1s),
				appName);
	}

	protected View.OnClickListener getTopButtonOnClickListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The host activity must be an MTBaseContainerActivity, or the click throws
				// ClassCastException.
				MTNavigation
						.promptLoveThisApp((MTBaseContainerActivity) getActivity());
				// The event data is a one-element list holding a GoogleAnalyticsEvent of
				// ("ui_action", "settings_click", "love"), sent under GA_TRACK_LOVE after the
				// prompt is shown.
				List<Object> eventData = new ArrayList<Object>();
				eventData.add(new GoogleAnalyticsEvent(TRACK_CATEGORY, TRACK_ACTION,
						TRACK_LOVE));
				MTInternalEventManager
						.getInstance()
						.sendInternalEvent(
								MTInternalEventManager.EVENT_NAME.GA_TRACK_LOVE,
								eventData);
			}
		};
	}

	protected View.OnClickListener getButtomButtonOnClickListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The share text comes from the subclass through getShareEmailBody and is fetched
				// again on every click.
				MTNavigation.shareApp(getActivity(),
						getShareEmailBody());
				List<Object> eventData = new ArrayList<Object>();
				eventData.add(new GoogleAnalyticsEvent(TRACK_CATEGORY, TRACK_ACTION,
						TRACK_SHARE));
				MTInternalEventManager
						.getInstance()
						.sendInternalEvent(
								MTInternalEventManager.EVENT_NAME.GA_TRACK_SHARE,
								eventData);
			}
		};
	}

	/**
	 * Puts every row into one section with a null header, so the result is always a one-element
	 * list.
	 */
	protected List<MTListView.MTMenuSectionItem> getAllSetting() {
		List<MTListView.MTMenuSectionItem> sectionItems = new ArrayList<MTListView.MTMenuSectionItem>();
		
		MTListView.MTMenuSectionItem section = new MTListView.MTMenuSectionItem(
				null, getMenuItems(), true);
			sectionItems.add(section);

		return sectionItems;
	}
	
	/**
	 * The click delegates to onClickLogin, so a subclass that overrides onClickLogin changes this
	 * row without rebuilding it.
	 */
	protected MTBaseMenuItem getMyAccount() {
		MTBaseMenuItem item = new MTBaseMenuItem(
				MTValues.getString(R.string.Login_My_Account),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onClickLogin();
					}
				});
		return item;
	}

	protected MTBaseMenuItem getApplicationSetting() {
		MTBaseMenuItem item = new MTBaseMenuItem(
				MTValues.getString(R.string.Settings_Health_Profile),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// MTSettingsFragment.this is needed inside the anonymous listener; a new
						// target fragment is requested from the subclass on every click.
						MTNavigation
								.navigateToFragment(
										(MTBaseContainerActivity) getActivity(),
										MTSettingsFragment.this
												.getApplicationSettingFragment(),
										getString(R.string.Settings_Health_Profile),
										false);
					}
				});

		return item;
	}
	
	protected MTBaseMenuItem getUnit() {
		MTBaseMenuItem item = new MTBaseMenuItem(MTValues.getString(R.string.General_Units), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MTNavigation.navigateToFragment((MTBaseContainerActivity) getActivity(), 
						new MTUnitSettingFragment(), 
						getString(R.string.General_Units), false);
			}
		});
		return item;
	}

	protected MTBaseMenuItem getAbout() {
		MTBaseMenuItem item = new MTBaseMenuItem(
				MTValues.getString(R.string.Settings_About),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MTNavigation
								.showAbout((MTBaseContainerActivity) getActivity());
					}
				});

		return item;
	}
	
	protected MTBaseMenuItem getOtherApps() {
		MTBaseMenuItem item = new MTBaseMenuItem(
				MTValues.getString(R.string.Settings_Other_Apps),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MTNavigation
						.navigateToFragment(
								(MTBaseContainerActivity) getActivity(),
								getCrossPromotionFragment(),
								getString(R.string.Android_Category_Try_Our_Free_Apps),
								false);
					}
				});

		return item;
	}

	protected MTBaseMenuItem getReminders() {
		MTBaseMenuItem item = new MTBaseMenuItem(
				MTValues.getString(R.string.Menu_Reminders),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MTNavigation
								.navigateToFragment(
										(MTBaseContainerActivity) getActivity(),
										MTSettingsFragment.this
												.getNotificationSettingsFragment(),
										getString(R.string.Menu_Reminders),
										false);
					}
				});
		return item;
	}

	/**
	 * Only called when hasWidgetSetting is true; returning null leaves the row out.
	 */
	protected abstract MTBaseMenuItem getWidgets();
	
	protected MTBaseMenuItem getConnectedDevices() {
		MTBaseMenuItem item = new MTBaseMenuItem(
				MTValues.getString(R.string.Android_Category_Connect_Apps_amp_Devices),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MTNavigation
								.showManageDevice((MTBaseContainerActivity) getActivity());
					}
				});
		return item;
	}

	/**
	 * Rows are added in a fixed order: account, application setting if hasApplicationSetting,
	 * connected devices, about, themes if hasThemeSetting, other apps, then widgets if
	 * hasWidgetSetting. A factory that returns null is skipped, so a subclass can drop a row by
	 * overriding its factory. For example, with all three flags false the list holds four rows.
	 */
	public List<MTListView.MTMenuItem> getMenuItems() {
		List<MTListView.MTMenuItem> menuItems = new ArrayList<MTListView.MTMenuItem>();

		MTBaseMenuItem item = getMyAccount();
		if (item != null) {
			menuItems.add(item);
		}

		if (hasApplicationSetting()) {
			item = getApplicationSetting();
			if (item != null) {
				menuItems.add(item);
			}
		}
		
		item = getConnectedDevices();
		if (item != null) {
			menuItems.add(item);
		}
		
		item = getAbout();
		if (item != null) {
			menuItems.add(item);
		}
		
		if (hasThemeSetting()) {
			item = getThemeSetting();
			if (item != null) {
				menuItems.add(item);
			}
		}
		
		item = getOtherApps();
		if (item != null) {
			menuItems.add(item);
		}
		
		if (hasWidgetSetting()) {
			item = getWidgets();
			if (item != null) {
				menuItems.add(item);
			}
		}
		return menuItems;
	}
	
	private MTFragment getCrossPromotionFragment() {
		return new MTOtherAppsFragment();
	}

	/**
	 * If there is no user and the auth manager asks for the Constelleration login, that activity
	 * runs first, and presentAccountOrSignup follows when it returns, whatever its result code.
	 * Otherwise presentAccountOrSignup runs right away.
	 */
	protected void onClickLogin() {
		if (!isLoggedIn()
				&& MTConstellerationAuthManager.getInstance()
						.shouldPresentConstellerationLogin()) {
			// The host must be an MTBaseActivity for the callback form of startActivityForResult.
			Intent intent = new Intent(getActivity(),
					MTConstellerationLoginActivity.class);
			((MTBaseActivity) getActivity())
					.startActivityForResult(
							intent,
							new MTBaseActivity.ActivityResultCallback() {
								@Override
								public void onResult(int resultCode, Intent data) {
									presentAccountOrSignup();
								}
							});
		} else {
			presentAccountOrSignup();
		}
	}

	/**
	 * Only a null user counts as logged out, so an anonymous user counts as logged in here, unlike
	 * in isNonAnonymousAccount.
	 */
	private boolean isLoggedIn() {
		return MTAccountManager.getInstance().getAccount().getUser() != null;
	}

	/**
	 * Users who are present and not anonymous get the account screen; null or anonymous users get
	 * sign-up with the viaSettings trigger, and its result is ignored.
	 */
	private void presentAccountOrSignup() {
		if (isNonAnonymousAccount()) {
			MTAuthRouter.fireAccountIntent(getActivity(),
					new MTBaseActivity.ActivityResultCallback() {
						@Override
						public void onResult(int resultCode, Intent data) {
							// Relaunch the app after the account has changed
							if (resultCode == Activity.RESULT_OK) {
								// After a successful account change, the app's own launch intent
								// is started and the current activity is finished, so the UI
								// restarts under the new account.
								PackageManager pm = MTApp.getContext()
										.getPackageManager();
								Intent intent = pm.getLaunchIntentForPackage(MTApp
										.getContext().getPackageName());
								getActivity().startActivity(intent);
								getActivity().finish();
							}

						}
					});
		} else {
			MTAuthRouter
					.fireSignUpIntent(
							(MTBaseActivity) getActivity(),
							MTAuthBaseActivity.MTAuthenticationTrigger.viaSettings,
							new MTBaseActivity.ActivityResultCallback() {

								@Override
								public void onResult(int resultCode, Intent data) {

								}
							});
		}
	}

	/**
	 * True only when a user exists and that user is not anonymous.
	 */
	private boolean isNonAnonymousAccount() {
		MTUser user = MTAccountManager.getInstance().getAccount().getUser();
		return (user != null) && !user.isAnonymous();
	}
	
	protected abstract String getShareEmailBody();
	
	/**
	 * These flags decide whether getMenuItems asks for the matching optional rows.
	 */
	protected abstract boolean hasApplicationSetting();
	protected abstract boolean hasThemeSetting();
	protected abstract boolean hasWidgetSetting();
	protected abstract boolean hasUnits();
	protected abstract MTFragment getApplicationSettingFragment();
	
	protected MTBaseMenuItem getThemeSetting() {
		MTBaseMenuItem item = new MTBaseMenuItem(
				MTValues.getString(R.string.Android_Category_Themes),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MTNavigation
								.navigateToFragment(
										(MTBaseContainerActivity) getActivity(),
										getThemeSettingFragment(),
										getString(R.string.Android_Category_Themes),
										false);
					}
				});
		return item;
	}
	
	/**
	 * Subclasses may override this to send the themes row to another fragment; a new instance is
	 * made on each click.
	 */
	protected MTFragment getThemeSettingFragment() {
		return new MTThemeSettingFragment();
	}
	
	protected  abstract MTFragment getNotificationSettingsFragment();
}
