/*
 * Builds or recycles the cell views of the weekly overview list, so a list adapter can pass in a
 * view it is about to reuse. Each method keeps the supplied view when it already has the class
 * needed for the requested content, and otherwise creates a fresh one from the context. Each
 * method then attaches a click listener that forwards taps to the cell's own performClickAction.
 * The view comes back typed as IAEHomeListCellView.
 */
package org.renbenex.iamexpecting.util;

import android.content.Context;
import android.view.View;

import org.renbenex.iamexpecting.C;
import org.renbenex.iamexpecting.view.cells.home.IAEHomeListCellView;
import org.renbenex.iamexpecting.view.cells.weekly.IAESponsorView;
import org.renbenex.iamexpecting.view.cells.weekly.IAEWeeklyArticleView;
import org.renbenex.iamexpecting.view.cells.weekly.IAEWeeklyBabyProgressView;
import org.renbenex.iamexpecting.view.cells.weekly.IAEWeeklyBodyProgressView;
import org.renbenex.iamexpecting.view.cells.weekly.IAEWeeklyFetalVideoView;
import org.renbenex.iamexpecting.view.cells.weekly.IAEWeeklyHealthTipView;
import org.renbenex.iamexpecting.view.cells.weekly.IAEWeeklyPregnancyVideoView;
import org.renbenex.iamexpecting.view.cells.weekly.IAEWeeklyToDoView;
import org.renbenex.iamexpecting.view.cells.weekly.IAEWeeklyTopSymptomsView;
import org.renbenex.medtracker.sponsor.MTSponsor;

public class IAEWeeklyOverviewListViewFactory implements C.info_data_type {

	/**
	 * The sponsor is set on every call, whether or not the view was recycled, so a reused cell
	 * never keeps the previous sponsor.
	 */
	public static IAEHomeListCellView getViewForSponsor(Context context,
			View oldView, final MTSponsor sponsor) {
		if (!(oldView instanceof IAESponsorView))
			oldView = new IAESponsorView(context);
		((IAESponsorView) oldView).setSponsor(sponsor);
		// The listener needs a final reference, and oldView is reassigned above. Setting the
		// listener on each call replaces whatever listener the recycled view carried from its
		// earlier use.
		final View clickView = oldView;
		oldView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((IAEHomeListCellView) clickView).performClickAction();
			}
		});
		return (IAEHomeListCellView) oldView;
	}

	public static IAEHomeListCellView getViewByType(Context context,
			String nameDataType, View oldView) {
		// The type string picks the required cell class, compared with equals so a null type
		// matches no branch. When no branch matches, oldView passes through exactly as given. A
		// view of the right class is reused without being reset here.
		if ("baby_progress".equals(nameDataType)) {
			if (!(oldView instanceof IAEWeeklyBabyProgressView))
				oldView = new IAEWeeklyBabyProgressView(context);
		} else if ("fetal_video".equals(nameDataType)) {
			if (!(oldView instanceof IAEWeeklyFetalVideoView))
				oldView = new IAEWeeklyFetalVideoView(context);
		} else if ("body_progress".equals(nameDataType)) {
			if (!(oldView instanceof IAEWeeklyBodyProgressView))
				oldView = new IAEWeeklyBodyProgressView(context);
		} else if ("pregnancy_video".equals(nameDataType)) {
			if (!(oldView instanceof IAEWeeklyPregnancyVideoView))
				oldView = new IAEWeeklyPregnancyVideoView(context);
		} else if ("pregnancy_article".equals(nameDataType)) {
			if (!(oldView instanceof IAEWeeklyArticleView))
				oldView = new IAEWeeklyArticleView(context);
		} else if ("todo_list".equals(nameDataType)) {
			if (!(oldView instanceof IAEWeeklyToDoView))
				oldView = new IAEWeeklyToDoView(context);
		} else if ("health_tip".equals(nameDataType)) {
			if (!(oldView instanceof IAEWeeklyHealthTipView))
				oldView = new IAEWeeklyHealthTipView(context);
		} else if ("top_symptoms".equals(nameDataType)) {
			if (!(oldView instanceof IAEWeeklyTopSymptomsView))
				oldView = new IAEWeeklyTopSymptomsView(context);
		}
		final View clickView = oldView;
		oldView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((IAEHomeListCellView) clickView).performClickAction();
			}
		});
		return (IAEHomeListCellView) oldView;
	}
}
