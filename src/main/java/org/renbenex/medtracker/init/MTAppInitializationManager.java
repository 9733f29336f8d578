package org.renbenex.medtracker.init;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is responsible for managing the order of initialization tasks.
 */
public class MTAppInitializationManager {

	/**
	 * Lazily created singleton; getInstance creates it under mutex.
	 */
	private static MTAppInitializationManager instance;
	private static final Object mutex = new Object();
	
	/**
	 * Contract for task which must be run on the UI thread of the Android application, and so
	 * should not be executed off the main thread.
	 */
	public interface SynchronizedInitTask {
		
		/**
		 * This method should execute the task, and return when the task is complete.
		 */
		public void run();
		/**
		 * This method should return a description of the task which does not contain unnecessary data, 
		 * to be used in logging or analytics.
		 * @return an String description of the task's purpose.
		 */
		public String getDescription();		
	}
	
	/**
	 * Wrapper interface designed to notify the InitTaskManager that we are done with our task.
	 * @see org.renbenex.medtracker.init.MTAppInitializationManager.AsynchronizedInitTask
	 */
	public interface AsynchroizedInitTaskListener {
		
		/**
		 * Notify the listener that the task has finished.
		 */
		public void done();
	}
	
	/**
	 * Contract for task which must <b>not</b> be run on the UI thread.
	 */
	public interface AsynchronizedInitTask {
		
		/**
		 * Use this method to execute your initialization task. 
		 * @param listener An instance of the <code>AsynchroizedInitTaskListener</code> 
		 * which will listen for initialization task completion.
		 */
		public void run( AsynchroizedInitTaskListener listener );

		/**
		 * This method should return a description of the task which does not contain unnecessary data, 
		 * to be used in logging or analytics.
		 * @return an String description of the task's purpose.
		 */
		public String getDescription();
	}
	
	/**
	 * Contract for the caller of MTAppInitializationManager's 
	 * <code>runAllTasks</code> method to receive a callback from the
	 * initialization manager when asynchronous tasks have completed.
	 */
	public interface InitTasksFinishListener {
		/**
		 * This method will be called when all AsynchronousInitTasks have completed
		 */
		public void onAllAsynchronizedInitTaskFinish();
	}
	
	/**
	 * These lists have no locking. Register tasks from one thread before runAllTasks, because
	 * adding while runSynchronizedInitTasks iterates throws ConcurrentModificationException.
	 */
	List<AsynchronizedInitTask> asyncInitTaskList = new ArrayList<AsynchronizedInitTask>();
	List<SynchronizedInitTask> synInitTaskList = new ArrayList<SynchronizedInitTask>();

	public static MTAppInitializationManager getInstance() {
		synchronized( mutex ) {
			if( instance == null ) {
				instance = new MTAppInitializationManager();
			}
		}
		return instance;
	}
	
	/**
	 * Runs tasks in registration order on the calling thread. Each run() must return only once its
	 * task is complete, and a task that throws stops the ones after it.
	 */
	private void runSynchronizedInitTasks() {
		 
		for( SynchronizedInitTask singleSynchInitTask : synInitTaskList ) {
			singleSynchInitTask.run();
		}
	}
	
	/**
	 * Notifies the listener that the asynchronous tasks have finished. Registered asynchronous
	 * tasks are not run yet.
	 * @param listener An instance of an Object implementing the <code>InitTasksFinishListener</code>, 
	 * which receives the callback.
	 * @see org.renbenex.medtracker.init.MTAppInitializationManager.InitTasksFinishListener
	 */
	private void runAsychronizedInitTasks( final InitTasksFinishListener listener ) {
		
		//TODO:Implement asynchronous task running.

		listener.onAllAsynchronizedInitTaskFinish();
	}
	
	/**
	 * Every synchronous task finishes before the asynchronous step begins. The listener is
	 * dereferenced, so it must not be null.
	 */
	public void runAllTasks( final InitTasksFinishListener listener ) {
		
		runSynchronizedInitTasks();
		runAsychronizedInitTasks( listener );
	}
	
	/**
	 * Duplicates are not filtered, so a task registered twice runs twice. A null task is accepted
	 * here but makes runAllTasks throw NullPointerException.
	 */
	public void registerSynchronizedInitTask( SynchronizedInitTask task ) { 
		 synInitTaskList.add( task );
	}
	 
	public void registerAsynchronizedInitTask( AsynchronizedInitTask task ) { 
		asyncInitTaskList.add( task );
	}
	
	/**
	 * Protected so instances come from getInstance while subclasses stay possible.
	 */
	protected MTAppInitializationManager(){}
}
