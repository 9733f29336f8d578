/*
 * Process-wide loader that builds URLs for weekly pregnancy, baby, symptom and forum content and
 * fetches each as JSON through MTDataLoader. Each result is wrapped in its matching data class and
 * handed to the caller's listener. A week outside a method's accepted range is answered at once
 * with null and no request is made, and a null fetch result also reaches the listener as null.
 * getForumTypeByWeekAndDay chooses which forum feed to request, and getDueMonthForumUrl looks up a
 * forum link for the stored due date.
 */
package org.renbenex.iamexpecting.data;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.hapi.RenbeNex;
import org.renbenex.iamexpecting.C;
import org.renbenex.medtracker.loader.MTDataLoader;
import org.renbenex.medtracker.util.MTPreferenceUtil;

public class IAEWeekDataLoader {

	private static IAEWeekDataLoader singleton = null;
	private static final Object mutex = new Object();

	public enum forumType {
		FORUM_HOME, FORUM_PARENTING, FORUM_PPD
	};

	public interface IAEWeekDataLoaderPregnancyListener {
		public void onDataReceived(IAEPregnancyData data);
	}

	public interface IAEWeekDataLoaderSymptomListener {
		public void onDataReceived(IAESymptomData data);
	}

	public interface IAEWeekDataLoaderForumListener {
		public void onDataReceived(IAEForumData data);
	}

	public interface IAEWeekDataLoaderDueMonthForumListener {
		public void onDataReceived(String forumUrl);
	}

	/**
	 * Holding mutex means two threads racing on the first call still create only one instance.
	 */
	public static IAEWeekDataLoader getInstance() {

		synchronized (mutex) {
			if (singleton == null) {
				singleton = new IAEWeekDataLoader();
			}

			return singleton;
		}
	}

	public void getWeeklyPregnancyData(long week,
			final IAEWeekDataLoaderPregnancyListener listener) {

		// The week number is appended to the base URL, so week 12 ends the URL with "12".
		String url = C.url.getPregnancyWeeklyUrl() + week;

		// Only weeks 0 to 40 are fetched; 41 and above, or any negative week, go straight to the
		// listener as null.
		if (week >= 41 || week < 0) {
			listener.onDataReceived(null);
		} else {
			// The third argument is 86,400,000 ms, one day; the forum requests below pass
			// 3,600,000 ms, one hour.
			MTDataLoader.getInstance().getJSONData(url, 0, 86400000L, new MTDataLoader.MTDataListener<JSONObject>() {

						@Override
						public void onNewDataReceived(String url, JSONObject result) {
							if (result != null) {
								IAEPregnancyData data = new IAEPregnancyData(result);
								listener.onDataReceived(data);
							} else {
								listener.onDataReceived(null);
							}
						}
					});
		}
	}

	public void getWeeklyBabyData(long week,
			final IAEWeekDataLoaderPregnancyListener listener) {

		String url = C.url.getBabyWeeklyUrl() + week;

		// Baby weeks up to 45 are fetched, and no lower bound is checked here.
		if (week > 45) {
			listener.onDataReceived(null);
		} else {
			MTDataLoader.getInstance().getJSONData(url, 0, 86400000L, new MTDataLoader.MTDataListener<JSONObject>() {

						@Override
						public void onNewDataReceived(String url, JSONObject result) {
							if (result != null) {
								IAEPregnancyData data = new IAEPregnancyData(result);
								listener.onDataReceived(data);
							} else {
								listener.onDataReceived(null);
							}
						}
					});
		}
	}

	public void getWeeklySymptomData(long week,
			final IAEWeekDataLoaderSymptomListener listener) {

		String url = C.url.getSymptomWeeklyUrl() + week;

		// Weeks above 40 are rejected; negative weeks are still requested.
		if (week >= 41) {
			listener.onDataReceived(null);
		} else {
			MTDataLoader.getInstance().getJSONData(url, 0, 86400000L, new MTDataLoader.MTDataListener<JSONObject>() {

						@Override
						public void onNewDataReceived(String url, JSONObject result) {
							if (result != null) {
								IAESymptomData data = new IAESymptomData(result);
								listener.onDataReceived(data);
							} else {
								listener.onDataReceived(null);
							}
						}
					});
		}
	}

	public void getWeeklyForumData(long week,
			final IAEWeekDataLoaderForumListener listener, forumType type) {

		String url = "";

		// week is not used in building the URL; the feed depends only on type.
		switch (type) {

		case FORUM_HOME:
			url = C.url.getForumsHomescreenUrl();
			break;
		case FORUM_PARENTING:
			url = C.url.getForumsParentingUrl();
			break;
		case FORUM_PPD:
			url = C.url.getForumsPPDUrl();
			break;
		default:
			url = C.url.getForumsHomescreenUrl();
			break;
		}

		MTDataLoader.getInstance().getJSONData(url, 0, 3600000L, new MTDataLoader.MTDataListener<JSONObject>() {

					@Override
					public void onNewDataReceived(String url, JSONObject result) {
						if (result != null) {
							IAEForumData data = new IAEForumData(result);
							listener.onDataReceived(data);
						} else {
							listener.onDataReceived(null);
						}
					}

				});
	}

	/**
	 * Week 3 or later always gives PPD. Earlier than that, days 2 and 5 give PPD, days 3 and 6
	 * give PARENTING, and any other day gives HOME, so week 1 day 6 gives PARENTING.
	 */
	public static forumType getForumTypeByWeekAndDay(long baby_week, long baby_day) {
		if (baby_week >= 3) {
			return forumType.FORUM_PPD;
		}

		if (baby_day == 2 || baby_day == 5) {
			return forumType.FORUM_PPD;
		} else if (baby_day == 3 || baby_day == 6) {
			return forumType.FORUM_PARENTING;
		}

		return forumType.FORUM_HOME;
	}

	public static void getDueMonthForumUrl(final IAEWeekDataLoaderDueMonthForumListener listener) {
		int dueDateYear = MTPreferenceUtil.getDueDateYear();
		final int dueDateMonth = MTPreferenceUtil.getDueDateMonth();

		// The due year is appended to the dashboard URL, and the response is keyed by month.
		String url = C.url.getDashboardForumUrl();
		url += dueDateYear;

		MTDataLoader.getInstance().getJSONData(url, 0, 3600000L, new MTDataLoader.MTDataListener<JSONObject>() {
					@Override
					public void onNewDataReceived(String url, JSONObject result) {
						String finalUrl = null;

						if (result != null) {
							try {
								// The key is the stored month plus one, so a stored 0 reads key
								// "1". The value is a path that gets the server URL prefixed to
								// it.
								finalUrl = result.getString(Integer.toString(dueDateMonth + 1));
								finalUrl = RenbeNex.getServerURL() + finalUrl;
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
						// Called even when the response is null or lacks the month, in which case
						// the listener gets null.
						listener.onDataReceived(finalUrl);
					}
				});

	}

}
