/*
 * Keeps the process-wide list of domains loaded from the domains URL and answers lookups against
 * it. Loading goes through populateDomains, which asks MTDataLoader for JSON, parses it into
 * mDomains with MTDomainUtil and then fires a CompletionListener. The asynchronous getDomains and
 * getDomain overloads and preloadDomains all take that path. The current domain is read from the
 * logged-in user's domain id and written through MTDomainUtil.
 */
package org.renbenex.auth.manager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.renbenex.auth.model.MTAccount;
import org.renbenex.auth.model.MTDomain;
import org.renbenex.auth.model.MTDomainUtil;
import org.renbenex.auth.model.MTUser;
import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.loader.MTDataLoader;
import org.renbenex.medtracker.util.MTHttpUtil;

public class MTDomainManager {

	/**
	 * Replaced with a new list on each load, so readers get whatever list was last parsed.
	 */
	private List<MTDomain> mDomains = new ArrayList<MTDomain>();

	private static MTDomainManager	instance;
	private static final Object		mutex	= new Object();

	private MTDomainManager() {

	}

	/**
	 * Creates the single instance on the first call and returns that same object on every later
	 * call.
	 */
	public static synchronized MTDomainManager getInstance() {
		synchronized (mutex) {
			if (instance == null) {
				instance = new MTDomainManager();
			}
		}

		return instance;
	}

	/**
	 * Returns null when the account has no user. Otherwise it looks up the user's domain id in the
	 * loaded list, so it also returns null until domains have been loaded.
	 */
	public MTDomain getCurrentDomain() {

		MTAccount account = MTAccountManager.getInstance().getAccount();

		MTUser user = account.getUser();

		if (user == null) {
			return null;
		}

		return getDomain(user.getDomainId());

	}

	/**
	 * A null domain is not stored; it falls back to the default domain instead.
	 */
	public void setCurrentDomain(MTDomain domain) {

		if (domain == null) {
			resetCurrentDomain();
		} else {
			MTDomainUtil.setDomain(domain);
		}

	}

	/**
	 * Case-insensitive linear scan where the first match wins; an unknown or null id yields null.
	 */
	public MTDomain getDomain(String domainId) {

		if (mDomains != null) {
			for (MTDomain domain : mDomains) {

				if (domain.getId().equalsIgnoreCase(domainId)) {
					return domain;
				}

			}
		}

		return null;
	}

	public void resetCurrentDomain() {

		MTDomainUtil.setDomain(MTDomainUtil.getDefaultDomain());

	}

	public List<MTDomain> getDomains() {

		// Hands out the current list object itself. A later load assigns a new list, so a
		// reference held from here does not see it.
		return mDomains;

	}

	public void getDomains(final DomainsListener listener) {

		populateDomains(0, new CompletionListener() {

			@Override
			public void onCompletion() {

				listener.onDomainsListener(mDomains);
			}
		});

	}

	public void getDomain(final String domainId, final DomainListener listener) {

		// Passes a time-to-live of 0, where preloadDomains passes MAX_DATA_EXPIRIES_IN. The lookup
		// runs only after the fetched data has been parsed into mDomains.
		populateDomains(0, new CompletionListener() {

			@Override
			public void onCompletion() {

				MTDomain domain = MTDomainManager.this.getDomain(domainId);

				listener.onDomainListener(domain);
			}
		});

	}

	private synchronized void populateDomains(long timeToLive, final CompletionListener listener) {

		MTHttpUtil.setCookies();

		MTDataLoader.getInstance().getJSONData(MTC.url.getDomainsUrl(), 0, timeToLive,
				new MTDataLoader.MTDataListener<JSONObject>() {

					@Override
					public void onNewDataReceived(String url, JSONObject data) {

						MTDebug.log("onNewDataReceived for url " + url);
						MTDebug.log("onNewDataReceived data " + data);

						// Assigned before the listener runs, so completion callbacks read the
						// fresh list.
						mDomains = MTDomainUtil.getDomains(data);

						MTHttpUtil.setCookies();

						if (listener != null) {

							listener.onCompletion();
						}

					}
				});

	}

	public void preloadDomains(final CompletionListener listener) {

		// One year in milliseconds
		populateDomains(MTDataLoader.MAX_DATA_EXPIRIES_IN, listener);

	}

	public static interface DomainListener {
		public void onDomainListener(MTDomain domain);
	}

	public static interface DomainsListener {
		public void onDomainsListener(List<MTDomain> domains);
	}

	public static interface CompletionListener {
		public void onCompletion();
	}

}
