/*
 * Abstracts a scrolling container: its view group, smooth scroll to top, viewport filling and
 * scroll callbacks.
 */
package org.renbenex.medtracker.view.parallax;

import android.view.ViewGroup;

public interface MTObservableScrollingView {

	ViewGroup getViewGroup();

    void smoothScrollToTop();

    void setFillViewport(boolean fillViewport);

    void setCallbacks(MTScrollCallbacks scrollCallbacks);
}
