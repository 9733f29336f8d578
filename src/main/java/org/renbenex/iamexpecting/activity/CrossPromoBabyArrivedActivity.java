/*
 * Congratulation screen shown after the birth, whose image and download text both open the
 * promoted diet app. The app is launched directly when the device can start it; otherwise its
 * store page opens. Each tap also logs one analytics event.
 */
package org.renbenex.iamexpecting.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.iamexpecting.R;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;

public class CrossPromoBabyArrivedActivity extends MTBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cross_promo_baby_arrived);
		setTitle(R.string.congrats_mama);
		findViewById(R.id.cross_promo_mdd_image).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onClickPromoMDD();
					}
				});
		findViewById(R.id.cross_promo_mdd_text_download).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onClickPromoMDD();
					}
				});
	}

	/**
	 * getLaunchIntentForPackage returns null when the package has no launchable activity, so
	 * addCategory throws NullPointerException. The catch turns that into a market URL view intent.
	 * The ACTION_MAIN intent built first is always replaced, and startActivity runs before the
	 * analytics event is sent.
	 */
	private void onClickPromoMDD() {
		Intent mIntent = new Intent(Intent.ACTION_MAIN);
		String mdd = "org.renbenex.mydiet";
		PackageManager manager = getPackageManager();
		try {
			mIntent = manager.getLaunchIntentForPackage(mdd);
			mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		} catch (NullPointerException e) {
			String marketUrl = "market://details?id=org.renbenex.mydiet";
			Uri uri = Uri.parse(marketUrl);
			mIntent = new Intent(Intent.ACTION_VIEW, uri);
		}
		startActivity(mIntent);
		List<Object> eventData = new ArrayList<Object>();
		eventData.add(new GoogleAnalyticsEvent(
				"ui_action",
				"click", "childbirth_promo_mdd"));
		MTInternalEventManager.getInstance().sendInternalEvent(
				MTInternalEventManager.EVENT_NAME.GA_IE_CHILD_BIRTH_PROMO_MDD,
				eventData);
	}



}
