/*
 * Asks a scrollable view whether a pull gesture may begin at the given coordinates.
 */
package org.renbenex.medtracker.pulltorefresh.library.viewdelegates;

import android.view.View;

public interface ViewDelegate {

    public boolean isReadyForPull(View scrollView, float x, float y);

}
