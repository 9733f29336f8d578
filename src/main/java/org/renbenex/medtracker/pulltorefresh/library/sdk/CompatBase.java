/*
 * Pre-API-16 fallbacks; postOnAnimation approximates the next frame with a fixed 10 ms delay.
 */
package org.renbenex.medtracker.pulltorefresh.library.sdk;

import android.view.View;

class CompatBase {

    static void postOnAnimation(View view, Runnable run) {
        view.postDelayed(run, 10);
    }

    static void setAlpha(View view, float alpha) {
    }

}
