/*
 * Shows an older settings screen whose rows are fixed views from a layout, not a generated list.
 * The fragment itself is the click listener for most views and dispatches on the view id in
 * onClick, while units, devices and about get their own anonymous listeners. The love button may
 * take a subclass listener instead, the share button builds an ACTION_SEND chooser directly, and
 * the login row opens the account screen or sign-up, depending on whether the user is anonymous.
 */
package org.renbenex.medtracker.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.auth.activity.MTAuthBaseActivity;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.model.MTUser;
import org.renbenex.auth.route.MTAuthRouter;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.activity.container.MTBaseContainerActivity;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.util.MTThemeManager;
import org.renbenex.medtracker.view.MTLoadingDialog;
import org.renbenex.medtracker.view.brand.MTBrandButton;

public abstract class MTSettingsFragmentOld extends MTFragment implements
		View.OnClickListener {

	TextView mLogin;
	View mAppSettings;
	View mNotifications;
	View mUnits;
	View mDevices;
	View mOtherApps;
	View mAbout;
	MTBrandButton mLove;
	View mShare;
	View mThemeSettings;

	/**
	 * Dismissed in onDestroy when it is non-null.
	 */
	private MTLoadingDialog mBaseActivityLoadingDialog;

	private static final String TRACK_CATEGORY = "ui_action";
	private static final String TRACK_ACTION = "settings_click";
	private static final String TRACK_LOVE = "love";
	private static final String TRACK_SHARE = "share";

	@Override
	public int getLayoutResourceId() {
		return R.layout.settings;
	}

	private MTFragment getCrossPromotionFragment() {
		return new MTOtherAppsFragment();
	}
	
    /**
     * Public and non-final, so subclasses can point the themes row at another fragment.
     */
    public MTFragment getThemeFragment() {
        return new MTThemeSettingFragment();
    }
    
    /**
     * A non-null result replaces the default love prompt on the love button; null keeps the id
     * dispatch in onClick.
     */
    public abstract View.OnClickListener getInviteOnclickListener();
    
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mLogin = (TextView) findViewById(R.id.tv_login_signup);
		mAppSettings = findViewById(R.id.tv_application_settings);
		mNotifications = findViewById(R.id.tv_notification_settings);
		mUnits = findViewById(R.id.tv_unit_settings);
		mDevices = findViewById(R.id.tv_device_settings);
		mAbout = findViewById(R.id.tv_about_settings);
		mOtherApps = findViewById(R.id.tv_more_apps_settings);
		mLove = (MTBrandButton) findViewById(R.id.btn_love);
		// Called twice, so the null check and the installed listener come from separate calls.
		if (getInviteOnclickListener() != null) {
			mLove.setOnClickListener(getInviteOnclickListener());
		} else {
			mLove.setOnClickListener(this);
		}
		mShare = findViewById(R.id.btn_share);
		mThemeSettings = findViewById(R.id.tv_themes_setting);
		
		// When the theme manager hides themes, both the row and its separator are removed from the
		// layout.
		if(!MTThemeManager.getInstance().showThemes()){
			mThemeSettings.setVisibility(View.GONE);
			View themeSeparator = findViewById(R.id.theme_separator);
            themeSeparator.setVisibility(View.GONE);
		}

		// Views wired to this fragment are handled by id in onClick, so their layout ids must
		// match the branches there.
		mLogin.setOnClickListener(this);
		mAppSettings.setOnClickListener(this);
		mNotifications.setOnClickListener(this);
		mUnits.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MTNavigation.navigateToFragment((MTBaseContainerActivity) getActivity(), 
						new MTUnitSettingFragment(), 
						getString(R.string.General_Units), false);
			}
		});
		mDevices.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MTNavigation
						.showManageDevice((MTBaseContainerActivity) getActivity());
			}
		});
		mAbout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MTNavigation.showAbout((MTBaseContainerActivity) getActivity());
			}
		});
		mOtherApps.setOnClickListener(this);
		mShare.setOnClickListener(this);
		mThemeSettings.setOnClickListener(this);
	}

	/**
	 * Resets the login label each time the fragment becomes visible.
	 */
	@Override
	public void onStart() {
		super.onStart();
		refreshAccountText();
	}

	private void refreshAccountText() {
		mLogin.setText(getString(R.string.Login_My_Account));
	}

	@Override
	public void onDestroy() {
		// Dismissed before super.onDestroy so the dialog does not outlive the fragment.
		if (mBaseActivityLoadingDialog != null) {
			mBaseActivityLoadingDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the ACCOUNT request code is handled, refreshing the label on RESULT_OK; other codes
		// are ignored.
		switch (requestCode) {
		case MTC.requestCode.ACCOUNT:
			if (resultCode == Activity.RESULT_OK) {
				refreshAccountText();
			}
			break;
		default:
		}
	}

	@Override
	public void onClick(View v) {
		// Ids without a branch, such as those of views with their own listeners, fall through with
		// no action; btn_love only arrives here when no invite listener was set.
		int viewId = v.getId();
		if (viewId == R.id.tv_login_signup) {
			onClickLogin();
		} else if (viewId == R.id.tv_application_settings) {
			MTNavigation.navigateToFragment((MTBaseContainerActivity) getActivity(), getApplicationSettingsFragment(),
					getString(R.string.Settings_Health_Profile), false);
		} else if (viewId == R.id.tv_notification_settings) {
			MTNavigation.navigateToFragment((MTBaseContainerActivity) getActivity(),
					getNotificationSettingsFragment(),
					getString(R.string.Menu_Reminders), false);
		} else if (viewId == R.id.tv_more_apps_settings) {
			MTNavigation.navigateToFragment((MTBaseContainerActivity) getActivity(),
					getCrossPromotionFragment(),
					getString(R.string.Android_Category_Try_Our_Free_Apps), false);
		} else if (viewId == R.id.btn_love) {
			onClickShowLove();
		} else if (viewId == R.id.btn_share) {
			onClickShare();
		} else if (viewId == R.id.tv_themes_setting) {
		    MTNavigation.navigateToFragment((MTBaseContainerActivity) getActivity(),
		            getThemeFragment(),
		            getString(R.string.Android_Category_Themes), false);
        }

	}

	/**
	 * Non-anonymous users get the account screen and the app relaunches after a successful change;
	 * everyone else gets sign-up with the viaSettings trigger, and its result is ignored.
	 */
	private void onClickLogin() {
		if (isNonAnonymousAccount()) {
			MTAuthRouter.fireAccountIntent(getActivity(),
					new MTBaseActivity.ActivityResultCallback() {
						@Override
						public void onResult(int resultCode, Intent data) {
							// Relaunch the app after the account has changed
							if (resultCode == Activity.RESULT_OK) {
								PackageManager pm = MTApp.getContext().getPackageManager();
							    Intent intent = pm.getLaunchIntentForPackage(MTApp.getContext().getPackageName());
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

	private boolean isNonAnonymousAccount() {
		MTUser user = MTAccountManager.getInstance().getAccount().getUser();
		return (user != null) && !user.isAnonymous();
	}

	private void onClickShowLove() {
		MTNavigation.promptLoveThisApp((MTBaseContainerActivity) getActivity());
		List<Object> eventData = new ArrayList<Object>();
		eventData.add(new GoogleAnalyticsEvent(TRACK_CATEGORY, TRACK_ACTION,
				TRACK_LOVE));
		MTInternalEventManager
				.getInstance()
				.sendInternalEvent(
						MTInternalEventManager.EVENT_NAME.GA_TRACK_LOVE,
						eventData);
	}

	private void onClickShare() {
		// An HTML share intent; FLAG_ACTIVITY_NEW_DOCUMENT opens the chosen target as its own
		// entry in recents.
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/html");

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

		String content = getShareEmailBody();

		// The subject embeds the app_name resource; the body is the subclass HTML, converted by
		// Html.fromHtml into styled text.
		intent.putExtra(
				Intent.EXTRA_SUBJECT,
				"Check out the "
						+ getActivity().getString(R.string.app_name) + " app!");
		intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(content));
		// The chooser asks for a share target every time, not reusing a default.
		startActivity(Intent
				.createChooser(
						intent,
						getString(R.string.Android_Category_How_do_you_want_to_share)));

		List<Object> eventData = new ArrayList<Object>();
		eventData.add(new GoogleAnalyticsEvent(TRACK_CATEGORY, TRACK_ACTION,
				TRACK_SHARE));
		MTInternalEventManager
				.getInstance()
				.sendInternalEvent(
						MTInternalEventManager.EVENT_NAME.GA_TRACK_SHARE,
						eventData);
	}

    public abstract MTFragment getApplicationSettingsFragment();

	public abstract  MTFragment getNotificationSettingsFragment();
	public abstract String getShareEmailBody();
	
}
