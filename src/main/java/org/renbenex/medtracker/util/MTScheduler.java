/*
 * Runs a Runnable after a delay in milliseconds by having a Timer thread post it to a Handler
 * bound to the thread that first loaded this class.
 */
package org.renbenex.medtracker.util;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

public class MTScheduler {

  private static final Handler mTimerHandler = new Handler();

  public static void scheduleRunnable(long timeInFuture, final Runnable runnable) {
    // Each call starts a new Timer with its own thread.
    Timer timer = new Timer();

    TimerTask task = new TimerTask() {
      @Override
      public void run() {
        mTimerHandler.post(runnable);
      }
    };

    timer.schedule(task, timeInFuture);
  }

}
