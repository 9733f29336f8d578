/*
 * Callback invoked once a refresh starts, receiving the view that triggered it.
 */
package org.renbenex.medtracker.pulltorefresh.library.listeners;

import android.view.View;

public interface OnRefreshListener {

    public void onRefreshStarted(View view);

}
