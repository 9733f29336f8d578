/*
 * Callbacks a blocking task uses to report a progress percentage, status texts and an error
 * message.
 */
package org.renbenex.medtracker.task;

public interface MTBlockingTaskLStatusObserver {

    public void setProgressPercentage(float percentage) ;

    public void setProgressStatusMsg( String startMessage, String progressMsg) ;

    public void  notifyError(String errorMsg) ;

}
