/*
 * API 16 path that queues the runnable for the view's next animation frame.
 */
package org.renbenex.medtracker.pulltorefresh.library.sdk;

import android.annotation.SuppressLint;
import android.view.View;

@SuppressLint("NewApi")
class CompatV16 {

    static void postOnAnimation(View view, Runnable run) {
        view.postOnAnimation(run);
    }

}
