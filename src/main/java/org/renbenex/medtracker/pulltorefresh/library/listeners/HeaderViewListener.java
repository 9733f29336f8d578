/*
 * Callback contract reporting a header view's display state, passed as one of the three int
 * constants below.
 */
package org.renbenex.medtracker.pulltorefresh.library.listeners;

import android.view.View;

public interface HeaderViewListener {

    
    public static final int STATE_VISIBLE = 0;
    
    public static final int STATE_MINIMIZED = 1;
    
    public static final int STATE_HIDDEN = 2;
    
    public void onStateChanged(View hv, int state);
}
