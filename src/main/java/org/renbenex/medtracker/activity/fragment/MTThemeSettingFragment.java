/*
 * Settings screen that shows the available themes in a grid and saves the one the user taps as the
 * preferred theme. Loading is callback driven: the progress bar is shown and the theme manager
 * delivers the list. A second request then fetches the preferred theme before the grid adapter is
 * built. A listener set through setListener is told once the theme list has been handled.
 */
package org.renbenex.medtracker.activity.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import java.util.List;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.adapter.MTThemeSelectionGridViewAdapter;
import org.renbenex.medtracker.analytics.MTEasyTracker;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.model.theme.MTTheme;
import org.renbenex.medtracker.util.MTThemeManager;

public class MTThemeSettingFragment extends MTFragment {
    private ProgressBar progressBar;
    /**
     * Optional, and read inside the themes callback, so it must be set before the themes arrive to
     * be notified.
     */
    private MTAllThemeLoadedListener listener;

    @Override
    public int getLayoutResourceId() {
        return R.layout.home_theme;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        progressBar = (ProgressBar) findViewById(R.id.loading_progressing);
        progressBar.setVisibility(View.VISIBLE);

        final GridView themesView = (GridView) findViewById(R.id.theme_gridview);
        MTThemeManager.getInstance().getThemes(new MTThemeManager.MTAllThemeListener() {
            @Override
            public void onThemesReceived(final List<MTTheme> themes) {
                // Results that arrive after the fragment is no longer visible are dropped, and in
                // that case the listener is not notified.
                if (!isFragmentVisible()) return;

                // With a null or empty list the grid stays empty and the progress bar stays
                // visible, but the listener below is still called.
                if (themes != null && themes.size() >= 1) {
                    MTThemeManager.getInstance().getPreferredTheme(new MTThemeManager.MTPreferredThemeListener() {
                        @Override
                        public void onThemeReceived(MTTheme preferredTheme) {
                            progressBar.setVisibility(View.INVISIBLE);
                            // The adapter receives the preferred theme so it can mark the current
                            // selection.
                            final MTThemeSelectionGridViewAdapter adapter = new MTThemeSelectionGridViewAdapter(getApplicationContext(), themes, preferredTheme);
                            themesView.setAdapter(adapter);

                            themesView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    if(themes != null){
                                        // Positions map straight into the same list the adapter
                                        // was built from. A null entry is not saved as preferred,
                                        // but it is still passed to the adapter.
                                        MTTheme theme = themes.get(position);
                                        if (theme != null) {
                                            MTThemeManager.getInstance().setPreferredTheme(theme);
                                        }
                                        adapter.updatePreferredTheme(theme);
                                    } else {
                                        MTEasyTracker.sendError("MTThemeSettingFragment","OnItemClick got null themes");
                                    }
                                }
                            });
                        }
                    });
                }else{
                    MTDebug.log("Empty themes? What to do?");
                }
                // This runs right after the preferred-theme request is issued, not from inside
                // that request's callback.
                if (listener != null) {
                    listener.onThemeFinishedLoaded();
                }
            }
        });

    }

    public void setListener(MTAllThemeLoadedListener listener) {
        this.listener = listener;
    }

    public interface MTAllThemeLoadedListener {
        void onThemeFinishedLoaded();
    }
}
