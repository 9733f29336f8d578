/*
 * Base for a step that reports status to an observer while it runs and returns whether it
 * succeeded.
 */
package org.renbenex.medtracker.task;

public abstract class MTBlockingTask {

    public abstract boolean run( MTBlockingTaskLStatusObserver listener );

}
