package org.renbenex.medtracker.tips;

import android.util.Log;

import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.renbenex.hapi.RenbeNex;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.loader.MTDataLoader;

public class MTTipsManager {

	public static final boolean useTipsManager2 = true;
	private HashMap<String, Integer> categoryCount = new HashMap<String, Integer>(); // remember the count so in getTips we can reuse it.
	public static final boolean rotateV2Tips = true;
	/**
	 * 6 * 1000 * 60 * 60 = 21,600,000 ms, which fits in int before widening to long.
	 */
	public static final long V2_TIPS_CACHE_TIMEOUT = 6 * 1000 * 60 * 60; // 6 hours

	/**
	 * Always returns null; callers use a subclass instance instead.
	 */
	public static synchronized MTTipsManager getInstance() {
		MTDebug.log("should not call getInstance on MTTipsManager, should instead instantiate the subclass");
		return null;
	}

	private String createURLString(String category, int count) {
		String baseURL = RenbeNex.getServerURL();
		// URLEncoder leaves "*" as is. Category "sleep" with count 5 gives
		// "...tips.json?categories=sleep&count=5", and null gives categories=*.
		String encodedCategory = URLEncoder.encode((category == null || category.length() == 0) ? "*" : category);
		String url = baseURL + "/microservices/tips.json?categories=" + encodedCategory + "&count=" + count;
		Log.i("MTTipsManager", "url=" + url + " rotateV2Tips=" + rotateV2Tips);
		return url;
	}

	public void downloadTips(final String category, final int count) {
		downloadTips(category, count, null);
	}

	/**
	 * Calls the tips API. A null or empty category requests all categories
	 * ("*"). The count specifies the number of tips to return and is
	 * remembered for later calls to getTips.
	 */
	public void downloadTips(final String category, final int count, final MTTipsListener listener) {
		Log.i("MTTipsManager", "downloadTips: category=" + category + "  count=" + count + " rotateV2Tips=" + rotateV2Tips);
		String url = createURLString(category, count);
		// Keyed by the raw category, so null and "" are separate entries even though both request
		// "*".
		categoryCount.put(category, new Integer(count)); // remember the count so in getTips we can reuse it.
		MTDataLoader.getInstance().getJSONData(url, 0, V2_TIPS_CACHE_TIMEOUT, new MTDataLoader.MTDataListener<JSONObject>() {
			@Override
			public void onNewDataReceived(String url, JSONObject data) {
				Log.i("MTTipsManager", "downloadTips:getJSONData closure: category=" + category + "" + "  count=" + count + " rotateV2Tips=" + rotateV2Tips + "  data=" + data);
				processTipsData(data, category, listener);
			}
		});
	}

	/**
	 * Calls the tips API and passes the result to the listener.
	 * A null or empty category requests all categories ("*").
	 * The count last used in downloadTips for this category is reused, or -1 if there is none.
	 */
	public void getTips(final String category, final MTTipsListener listener) {
		Integer countInteger = categoryCount.get(category);
		// With no earlier downloadTips for this exact category, the request carries count=-1.
		if (countInteger == null)
			countInteger = new Integer(-1);  // this means don't repeat tips.
		final int count = countInteger.intValue();

		String url = this.createURLString(category, count);
		Log.i("MTTipsManager", "getTips: url=" + url + ", rotateV2Tips=" + rotateV2Tips);
		MTDataLoader.getInstance().getJSONData(url, 0, V2_TIPS_CACHE_TIMEOUT, new MTDataLoader.MTDataListener<JSONObject>() {
			@Override
			public void onNewDataReceived(String url, JSONObject data) {
				Log.i("MTTipsManager", "getTips, category=" + category + "" + "  count=" + count + "  data=" + data);
				processTipsData(data, category, listener);
			}
		});
	}

	/**
	 * Passes the tips of all categories to the listener; subclasses pick one tip.
	 */
	public void getTip(MTTipsListener listener) {
		getTips(null, listener);
	}

	/**
	 * Without a per-date rotation in this base class, this is the same as getTip.
	 */
	public void getNextTipForDate(Date date, MTTipsListener listener) {
		getTip(listener);
	}

	/**
	 * Without a listener the data is only logged. A parse failure still reaches the listener, with
	 * a null list.
	 */
	private void processTipsData(JSONObject data, String category, final MTTipsListener listener) {
		if (listener != null) {
			List<MTTip> tipsArray = null;

			try {
				tipsArray = MTTipsFactory.getInstance().buildTipsList(data);
			} catch (Exception e) {
				MTDebug.notifyHandledException("processTipsData", e);
				e.printStackTrace();
			}

			listener.onTipsReceived(tipsArray, category);
		} else
			Log.i("MTTipsManager", "processTipsData: category=" + category + ", data: " + data);
	}
}
