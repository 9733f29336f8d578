/*
 * Keeps one lazily created map of themes keyed by theme name. The map is filled from local themes
 * passed to setDefaultLocalTheme and from a remote JSON object whose top-level entries are each a
 * theme object. getThemes asks the data loader for that JSON, merges whatever parses into the map,
 * and gives the listener the map's themes sorted by name, even when the data is null or parsing
 * stops partway. getPreferredTheme reads the theme name kept in preferences and answers at once if
 * the map has it; otherwise it loads themes first and reports null when nothing matches.
 */
package org.renbenex.medtracker.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.loader.MTDataLoader;
import org.renbenex.medtracker.model.theme.MTRemoteTheme;
import org.renbenex.medtracker.model.theme.MTTheme;

public class MTThemeManager {
	
	public interface MTAllThemeListener {
		public void onThemesReceived(List<MTTheme> allThemes);
	}
	
	public interface MTPreferredThemeListener {
		public void onThemeReceived(MTTheme theme);
	}
	
	private static MTThemeManager instance;
	private static final Object mutex = new Object();
	
	/**
	 * Only written by setHasThemes and read by showThemes; loading themes does not change it.
	 */
	private boolean hasThemes = false;
	/**
	 * Holds local and remote themes together, so a remote theme whose name matches a local one
	 * replaces it when it is parsed later.
	 */
	private HashMap<String, MTTheme> themeMap;
	
	private MTThemeManager() {
		themeMap = new HashMap<String, MTTheme>();
	}

	public static MTThemeManager getInstance() {
		// The check and the creation happen under the lock, so concurrent first calls still
		// produce a single instance.
		synchronized (mutex) {
			if (instance == null) {
				instance = new MTThemeManager();
			}
		}

		return instance;
	}
	
	public void getThemes(final MTAllThemeListener listener) {
		MTDataLoader.getInstance().getJSONData(MTC.url.getThemeUrl(), 0, MTDataLoader.ONE_DAY_EXPIRES_IN, new MTDataLoader.MTDataListener<JSONObject>() {
			@Override
			public void onNewDataReceived(String extra, JSONObject data) {
				if (data != null) {
					try {
						Iterator<String> itr = data.keys();
						if (itr != null) {
							while (itr.hasNext()) {
								String key = itr.next();
								JSONObject themeJSON = data.getJSONObject(key);
								if (themeJSON != null) {
									MTTheme theme = new MTRemoteTheme(key, themeJSON);
									// Keyed by the theme's own name, not by the JSON key, so two
									// entries reporting the same name leave only the one iterated
									// last.
									themeMap.put(theme.getThemeName(), theme);
								}
							}
						}
					} catch (JSONException e) {
						MTDebug.log("Exception in parsing theme json " + e.getMessage());
					} finally {
						// Runs after a JSONException too, so themes parsed before the bad entry,
						// plus any local ones, are still delivered.
						Object[] set = themeMap.keySet().toArray();
						// Natural String order is case-sensitive, so "Blue" sorts before "aqua".
						Arrays.sort(set);

						List<MTTheme> themes = new ArrayList<MTTheme>();

						for (Object key : set) {
							themes.add(themeMap.get(key));
						}

						if (listener != null) {
							listener.onThemesReceived(themes);
						}
					}
				} else {
					// there are no themes available. either local theme
					// will have been set up already or no theme will be set up and we handle the null in getPreferredTheme
					
					Object[] set = themeMap.keySet().toArray();
					Arrays.sort(set);

					List<MTTheme> themes = new ArrayList<MTTheme>();

					for (Object key : set) {
						themes.add(themeMap.get(key));
					}

					if (listener != null) {
						listener.onThemesReceived(themes);
					}
				}
			}
		});
	}
	
	public void getPreferredTheme(final MTPreferredThemeListener listener) {
		final String preferredThemeKey = getPreferredMTThemeKey();
		// With no stored key the listener gets null without touching the map or the network.
		if (preferredThemeKey == null) {
			if (listener != null) {
				listener.onThemeReceived(null);
			}
			return;
		}
		
		final MTTheme theme = themeMap.get(preferredThemeKey);
		if (theme != null) {
			if (listener != null) {
				listener.onThemeReceived(theme);
			}
			return;
		}
		
		// themes are not loaded, let's load
		getThemes(new MTAllThemeListener() {
			@Override
			public void onThemesReceived(List<MTTheme> allThemes) {
				// Looked up again because the load may have added the preferred theme since the
				// first lookup.
				final MTTheme theme = themeMap.get(preferredThemeKey);
				if (theme != null) {
					if (listener != null) {
						listener.onThemeReceived(theme);
					}
					return;
				}
				
				if (listener != null) {
					listener.onThemeReceived(null);
				}
			}
		});
	}
	
	public boolean hasPreferredTheme() {
		return getPreferredMTThemeKey() != null;
	}
	
	private String getPreferredMTThemeKey() {
		return MTPreferenceUtil.getPreferredThemeKey();
	}
	
	public void setPreferredTheme(MTTheme theme) {
		// Only the name is stored, so the preferred theme is found later only if a theme with that
		// name is in the map.
		setPreferredMTThemeKey(theme.getThemeName());
	}
	
	private void setPreferredMTThemeKey(String key) {
		MTPreferenceUtil.setPreferredThemeKey(key);
	}
	
	public void setDefaultLocalTheme(ArrayList<MTTheme> localThemes) {
		if (localThemes != null) {
			for (MTTheme theme : localThemes) {
				String themeKey = theme.getThemeName();

				if (themeKey != null && theme != null) {
					themeMap.put(themeKey, theme);
				}
			}
		}
	}
	
	public void setHasThemes(boolean hasThemes) {
		this.hasThemes = hasThemes;
	}
	
	public boolean showThemes() {
		return hasThemes;
	}
}
