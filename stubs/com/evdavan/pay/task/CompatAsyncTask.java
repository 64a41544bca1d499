// Stand-in for the pay module's task helper (the companion com.evdavan.pay module is not part of
// this project): an AsyncTask with start().
package com.evdavan.pay.task;

import android.os.AsyncTask;

/**
 * AsyncTask plus start(), which runs the task on the shared thread pool.
 */
public abstract class CompatAsyncTask<P, Pr, R> extends AsyncTask<P, Pr, R> {

    @SuppressWarnings("unchecked")
    public void start() {
        executeOnExecutor(THREAD_POOL_EXECUTOR);
    }
}
