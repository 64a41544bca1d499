/*
 * Completes SDK initialization once a permission request answers. On grant it initializes the
 * database off the main thread, then marks the session initialized and reports code 0 to the init
 * listener. On denial it marks the session uninitialized and reports -1 at once on the calling
 * thread.
 */
package com.evdavan.sdk.login;

import android.content.Context;
import android.os.AsyncTask;

import com.evdavan.sdk.AccountSession;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.db.DatabaseInitializer;
import com.evdavan.sdk.util.ResourceUtil;

public final class InitPermissionCallback implements ResourceUtil.PermissionCallback {
    final LogParams logParams;
    final Context context;
    final EvdavanPlatform.OnInitListener listener;

    public InitPermissionCallback(LogParams logParams, Context context, EvdavanPlatform.OnInitListener listener)
    {
        this.logParams = logParams;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public final void onPermissionResult(boolean granted)
    {
        // doInBackground runs DatabaseInitializer.init on a worker thread and onPostExecute runs
        // on the main thread, so the listener hears of success only after the database call
        // returns. The call's result is not inspected.
        if (granted)
            new AsyncTask()
            {
                @Override
                protected final Object doInBackground(Object[] params)
                {
                    return DatabaseInitializer.init(InitPermissionCallback.this.context);
                }

                @Override
                protected final void onPostExecute(Object result)
                {
                    super.onPostExecute(result);

                    AccountSession.getInstance().setInitialized(true);

                    InitPermissionCallback.this.listener.initFinished(0);

                }
            }
                    .execute();
        else
        {
            AccountSession.getInstance().setInitialized(false);
            this.listener.initFinished(-1);
        }
    }
}
