/*
 * Wraps an MTAsyncHandler in an MHAsyncTask, so a caller supplies background work and its result
 * handling as one object; the value from runOnBackground is handed to runOnPostExecute.
 */
package org.renbenex.medtracker.util;

import org.renbenex.hapi.util.MHAsyncTask;

public class MTAsyncTaskUtil {

    public static <T> MHAsyncTask<T> generateAsyncTaskForHandler(MTAsyncHandler<T> handler) {
        return new MTGenericAsyncTask<T>(handler);
    }

    /**
     * The handler is held for the task's lifetime and called from both phases.
     */
    private static class MTGenericAsyncTask<T> extends MHAsyncTask<T> {
        private MTAsyncHandler<T> handler;

        private MTGenericAsyncTask(MTAsyncHandler<T> _handler) {
            this.handler = _handler;
        }

        @Override
        public T doInBackground() {
            return handler.runOnBackground();
        }

        @Override
        public void onPostExecute(T result) {
            handler.runOnPostExecute(result);
        }
    }

    public interface MTAsyncHandler<T> {
        T runOnBackground();

        void runOnPostExecute(T result);
    }
}
