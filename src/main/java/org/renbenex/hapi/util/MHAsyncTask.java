package org.renbenex.hapi.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/*
 *      Runs doInBackground() on a shared pool of background threads and hands the
 *      result to onPostExecute() on the main thread.
 *
 * 		Usage:
 *
 *		new MHAsyncTask<DataType>() {
 *			public DataType doInBackground() {
 *				// implement
 *			}
 *
 *			public void onPostExecute(DataType data) {
 *				// implement
 *			}
 *		}.execute();
 */
public abstract class MHAsyncTask<T> {

    private T data;

    private Runnable bgTask = new Runnable() {
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            data = doInBackground();
            // Runs on a pool thread. mHandler is already set here because execute() calls
            // getInstance() before queueing this task.
            Message completeMessage = MHTaskManager.mHandler.obtainMessage(
                    -1, MHAsyncTask.this);
            completeMessage.sendToTarget();
        }
    };

    /**
     * Queues the task on the background thread pool.
     */
    public void execute() {
        // The pool has as many threads as there are cores, so extra tasks wait in mBGWorkQueue
        // until a thread frees up.
        MHTaskManager.getInstance().mBGThreadPool.execute(bgTask);
    }

    public abstract T doInBackground();

    public abstract void onPostExecute(T result);

    private static class MHTaskManager {

        // Sets the amount of time an idle thread waits before terminating
        private static final int KEEP_ALIVE_TIME = 1;
        // Sets the Time Unit to seconds
        private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;

        private ThreadPoolExecutor mBGThreadPool;

        private static Handler mHandler;

        private final BlockingQueue<Runnable> mBGWorkQueue;

        private static final Object mutex = new Object();

        private static MHTaskManager singleton = null;

        private MHTaskManager() {

            int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();

            mBGWorkQueue = new LinkedBlockingStack<Runnable>();

            // Core and max sizes are equal, so the pool never grows past one thread per core.
            mBGThreadPool = new ThreadPoolExecutor(NUMBER_OF_CORES,       // Initial pool size
                    NUMBER_OF_CORES,       // Max pool size
                    KEEP_ALIVE_TIME,
                    KEEP_ALIVE_TIME_UNIT,
                    mBGWorkQueue);

            // Defines a Handler object that's attached to the UI thread
            mHandler = new Handler(Looper.getMainLooper()) {

                @SuppressWarnings("unchecked")
                @Override
                public void handleMessage(Message inputMessage) {
                    // Gets the task from the incoming Message object.
                    MHAsyncTask task = (MHAsyncTask)inputMessage.obj;

                    // Runs on the main looper, so onPostExecute may touch UI objects.
                    task.onPostExecute(task.data);
                }
            };
        }

        private static MHTaskManager getInstance() {
            // Builds the manager once on first use, from any thread; later calls return the same
            // instance.
            synchronized (mutex) {
                if (singleton == null) {
                    singleton = new MHTaskManager();
                }
                return singleton;
            }
        }

    }
}
