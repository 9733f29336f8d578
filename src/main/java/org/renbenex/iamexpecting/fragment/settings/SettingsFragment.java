/*
 * Fills in the shared MTSettingsFragment through its override hooks. Theme and units entries are
 * off; application settings and widgets are on; it also supplies the notification settings
 * fragment and the share email body. The top button invites contacts. If READ_CONTACTS is denied
 * it requests the permission and waits for onRequestPermissionsResult, otherwise it logs an
 * analytics event and opens ContactsActivity. The widgets item opens a help fragment through
 * MTNavigation.
 */
package org.renbenex.iamexpecting.fragment.settings;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.activity.ContactsActivity;
import org.renbenex.iamexpecting.appwidget.WidgetsHelpFragment;
import org.renbenex.iamexpecting.navigation.IAENavigation;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.activity.fragment.MTFragment;
import org.renbenex.medtracker.activity.fragment.MTSettingsFragment;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.view.listview.MTBaseMenuItem;

public class SettingsFragment extends MTSettingsFragment {

	/**
	 * Request code passed to requestPermissions; onRequestPermissionsResult acts only when this
	 * same value comes back.
	 */
	private static final int mPermissionCheckActivityCode = 99;

	@Override
	protected boolean hasThemeSetting() {
		return false;
	}

	@Override
	protected boolean hasApplicationSetting() {
		return true;
	}

	@Override
	protected MTFragment getApplicationSettingFragment() {
		return new ApplicationSettingsFragment();
	}

	@Override
	protected boolean hasUnits() {
		return false;
	}

	@Override
	protected boolean hasWidgetSetting() {
		return true;
	}

	@Override
	protected String getTopButtonText() {
		return MTValues.getString(R.string.invite_your_loved_ones);
	}

	@Override
	protected View.OnClickListener getTopButtonOnClickListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The permission is checked at each click. When it is denied the invite waits for
				// the request's result; when it is granted the invite opens at once.
				if (ContextCompat.checkSelfPermission(MTApp.getContext(),
						Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_DENIED) {
					requestPermissions(new String[] { Manifest.permission.READ_CONTACTS },
							mPermissionCheckActivityCode);
				} else {
					showInviteDialog();
				}
			}
		};
	}

	// Handle the result after permission
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
		case mPermissionCheckActivityCode: {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				showInviteDialog();
			}
			break;
		}
		default:
			break;
		}
	}

	private void showInviteDialog() {
		// An internal analytics event is sent before navigating, so each invite opening is counted
		// whether or not the user picks a contact.
		List<Object> eventData = new ArrayList<Object>();
		eventData.add(new GoogleAnalyticsEvent("ui_action", "Invite_your_loved_ones_button", "clicked"));
		MTInternalEventManager.getInstance().sendInternalEvent(
				MTInternalEventManager.EVENT_NAME.GA_IE_INVITE_YOUR_LOVED_ONES, eventData);

		Intent intent = new Intent(getActivity(), ContactsActivity.class);
		IAENavigation.navigateToActivity(getActivity(), intent);
	}

	@Override
	protected MTBaseMenuItem getWidgets() {
		// The menu item's handler builds a fresh widget fragment on each tap and titles it with
		// the same widgets string as the item label.
		MTBaseMenuItem item = new MTBaseMenuItem(MTValues.getString(R.string.widgets), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MTNavigation.navigateToFragment((MTBaseActivity) getActivity(), getWidgetFragment(),
						getString(R.string.widgets), false);
			}
		});

		return item;
	}

	/**
	 * Returns a new WidgetsHelpFragment on every call; getWidgets relies on this for each
	 * navigation.
	 */
	protected MTFragment getWidgetFragment() {
		return new WidgetsHelpFragment();
	}

	@Override
	public String getShareEmailBody() {
		// The body is HTML: line breaks, a short recommendation and a download anchor that wraps a
		// badge image, so the share target must render HTML to show it as intended.
		return "<p> Hey! <br><br>Mama to mama, I found an awesome app, "
				+ "I'm Expecting, to learn about my baby's growth and track my symptoms. You should"
				+ " check it out.<br><br> <a href=\"http://play.google.com/store/apps/details?id=" + "org.renbenex.iamexpecting\">Download I'm Expecting <img " + "src=" + "\""
				+ "https://developer.android.com/images/brand/en_app_rgb_wo_45.png" + "\"" + " /></a></p>";
	}

	@Override
	public MTFragment getNotificationSettingsFragment() {
		return new NotificationSettingsFragment();
	}

}
