/*
 * Sympathy screen after a miscarriage. The image and the Yes button both log a confirm event and
 * open a dialog. The dialog's OK button launches the promoted app, or opens its store page, logs a
 * click and closes the screen. The dialog's Cancel button and the screen's No button just close
 * the screen.
 */
package org.renbenex.iamexpecting.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.iamexpecting.R;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;

public class CrossPromoMiscarriageActivity extends MTBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.we_are_sorry));
		setContentView(R.layout.cross_promo_miscarriage);
		findViewById(R.id.iv_promo_mc).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onClickYes();
					}
				});
		findViewById(R.id.btn_yes).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onClickYes();
					}
				});
		findViewById(R.id.btn_no).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

	}

	/**
	 * Launches the package when the device can start it. A missing package makes
	 * getLaunchIntentForPackage return null, so addCategory throws, and the catch switches to its
	 * market page. finish() runs afterwards, so returning from the opened app does not land back
	 * on this screen.
	 */
	private void onClickPromoMC() {
		Intent mIntent = new Intent(Intent.ACTION_MAIN);
		String mc = "org.renbenex.mc";
		PackageManager manager = getPackageManager();
		try {
			mIntent = manager.getLaunchIntentForPackage(mc);
			mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		} catch (NullPointerException e) {
			String marketUrl = "market://details?id=org.renbenex.mc";
			Uri uri = Uri.parse(marketUrl);
			mIntent = new Intent(Intent.ACTION_VIEW, uri);
		}
		startActivity(mIntent);
		List<Object> eventData = new ArrayList<Object>();
		eventData.add(new GoogleAnalyticsEvent(
				"ui_action",
				"click", "miscarriage_promo_mc"));
		MTInternalEventManager.getInstance().sendInternalEvent(
				MTInternalEventManager.EVENT_NAME.GA_IE_CHILD_BIRTH_PROMO_MC,
				eventData);
		finish();
	}

	/**
	 * The confirm event is sent before the dialog shows, so a confirm counts even when the user
	 * then cancels.
	 */
	private void onClickYes() {
		List<Object> eventData = new ArrayList<Object>();
		eventData.add(new GoogleAnalyticsEvent(
				"ui_action",
				"btn_click", "miscarriage_promo_confirm"));
		MTInternalEventManager.getInstance().sendInternalEvent(
				MTInternalEventManager.EVENT_NAME.GA_IE_CHILD_BIRTH_PROMO_MISCARRIAGE,
				eventData);
		// dialog is final because both button listeners capture it; Cancel dismisses it before
		// finishing.
		final Dialog dialog = new Dialog(this, R.style.Theme_CustomDialog);
		dialog.setContentView(R.layout.dialog_download_mc);
		Button positiveButton = (Button) dialog.findViewById(R.id.btn_ok);
		Button negativeButton = (Button) dialog.findViewById(R.id.btn_cancel);
		positiveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickPromoMC();
			}
		});

		negativeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
		dialog.show();
	}

}
