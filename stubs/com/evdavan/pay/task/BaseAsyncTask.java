// Stand-in for the pay module's task helper (the companion com.evdavan.pay module is not part of
// this project): an AsyncTask whose pre and post steps are prepareRequest and handleResult.
package com.evdavan.pay.task;

import android.os.AsyncTask;

public abstract class BaseAsyncTask extends AsyncTask<Object, Object, Object> {

    protected abstract void prepareRequest();

    protected abstract void handleResult(Object result);

    @Override
    protected final void onPreExecute() {
        prepareRequest();
    }

    @Override
    protected final void onPostExecute(Object result) {
        handleResult(result);
    }

    public final void executeDefault(Object... params) {
        execute(params);
    }
}
