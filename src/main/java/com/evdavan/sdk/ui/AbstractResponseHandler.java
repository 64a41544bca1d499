/*
 * Base handler for an asynchronous API request. Before the request runs, it checks connectivity
 * and may show a cancellable loading dialog, but only when the dialog is enabled and the context
 * is a valid Activity. When the result arrives, it closes that dialog and routes the ApiResponse2
 * by its code to hooks that subclasses override. The context is held weakly, so most steps re-read
 * it and stop quietly once it is gone. Callers start the work with execute.
 */
package com.evdavan.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;

import com.evdavan.pay.task.BaseAsyncTask;
import com.evdavan.sdk.AccountManager;
import com.evdavan.sdk.bean.ApiResponse2;
import com.evdavan.sdk.common.CommonParams;
import com.evdavan.sdk.util.ActivityUtil;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.DialogFactory;
import com.evdavan.sdk.util.Logger;
import com.evdavan.sdk.util.NetworkUtils;

import java.lang.ref.WeakReference;

public abstract class AbstractResponseHandler extends BaseAsyncTask
{
    public static final String TAG = "e";

    /**
     * Held weakly so a pending request does not keep a closed Activity alive; it may read null at
     * any later step.
     */
    protected WeakReference<Context> contextRef;

    private String message;

    /**
     * Created lazily by the first prepareRequest that finds a valid Activity, and reused on later
     * calls.
     */
    private Dialog dialog;

    private boolean dialogEnabled;

    /**
     * Consulted only for response code 12004, where it decides whether onRetry runs.
     */
    private boolean retryOnError = false;

    /**
     * Shows the loading dialog and does not retry, the same as passing true and false.
     */
    public AbstractResponseHandler(Context context, String message)
    {
        this(context, message, true);
    }

    public AbstractResponseHandler(Context context, String message, boolean dialogEnabled)
    {
        this(context, message, dialogEnabled, false);
    }

    public AbstractResponseHandler(Context context, String message, boolean dialogEnabled, boolean retryOnError)
    {
        contextRef = new WeakReference<Context>(context);
        this.message = message;
        this.dialogEnabled = dialogEnabled;
        this.retryOnError = retryOnError;
    }

    @Override
    protected void handleResult(Object result)
    {
        // Casts without checking, so the result must be an ApiResponse2 or null; any other type
        // throws ClassCastException here.
        dispatchResponse((ApiResponse2<?>)result);
    }


    @Override
    protected void prepareRequest()
    {
        final Context context = contextRef.get();

        if (context == null)
        {
            cancel(true);
        }

        // On failure the connectivity check cancels the task itself, so returning here just skips
        // the dialog setup.
        if (isNetworkUnavailable())
        {
            return;
        }

        // A context that is not an Activity, such as an application context, never gets a dialog,
        // because the dialog needs an owner Activity.
        if (dialogEnabled && context instanceof Activity)
        {
            Activity activity = (Activity)context;
            if (ActivityUtil.isActivityValid(activity))
            {
                if (dialog == null)
                {
                    dialog = DialogFactory.createLoadingDialog(context, message, new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // The button dismisses the dialog, cancels the request, and then calls
                            // onDialogCancel.
                            dialog.dismiss();
                            cancel(true);
                            onDialogCancel();
                        }
                    });
                    // The factory result may be null; with no dialog, showDialog below does
                    // nothing.
                    if (dialog != null)
                    {
                        // dismissDialog later checks this owner Activity for validity.
                        dialog.setOwnerActivity(activity);
                    }
                }
                showDialog();
            }
        }
    }

    protected boolean isNetworkUnavailable()
    {
        NetworkUtils networkUtils = NetworkUtils.getInstance(contextRef.get());
        if (!networkUtils.isConnected())
        {
            cancel(true);
            return true;
        }
        return false;
    }

    protected void showDialog()
    {
        if (dialog != null && !dialog.isShowing())
        {
            dialog.show();
        }
    }

    protected void dismissDialog()
    {
        // Dismisses only while the owner Activity is still valid, and the try block keeps a failed
        // dismiss from stopping response dispatch.
        if (dialog != null && dialog.isShowing() && ActivityUtil.isActivityValid(dialog.getOwnerActivity()))
        {
            try
            {
                dialog.dismiss();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    protected void dispatchResponse(ApiResponse2<?> response)
    {

        final Context context = contextRef.get();
        if (context == null)
        {
            return;
        }
        // The dialog is closed before any branch, so every outcome, a null response included,
        // hides it.
        dismissDialog();

        if (response == null)
        {
            // A null response is shown as an account error and reaches no hook.
            showAccountError();
            return;
        }

        switch (response.getCode())
        {
            case 10004:
                Logger.info(TAG, "HttpResponseCode.INVALID_TOKEN");
                // The relogin toast appears only if an account was signed in; logout and
                // onInvalidToken run either way.
                if (AccountManager.getInstance().getCurrentAccount(context) != null)
                {
                    ToastUtil.show(context, CommonParams.getStringValue(context, "lib_login_error_and_relogin"));
                }
                AccountManager.getInstance().logout(context);
                onInvalidToken(response);
                break;
            case 10017:
                // This code reaches onError without any toast, unlike code 1 and the default
                // branch.
                Logger.info(TAG, "HttpResponseCode.WEIBO_NOT_EXIT_OR_TOKEN_INVALID");
                onError(response);
                break;
            case 1:
                Logger.info(TAG, "HttpResponseCode.FAILED");
                showErrorMessage(response);
                onError(response);
                break;
            case 0:
                Logger.info(TAG, "HttpResponseCode.SUCCEED");
                onSuccess(response);
                break;
            case 302:
                onRedirect(response);
                break;
            case 12004:
                // With retryOnError false, code 12004 shows nothing and calls no hook.
                if (retryOnError)
                {
                    onRetry();
                }
                break;
            // A network error shows a fixed localized string instead of the server message.
            case -1:
                Logger.info(TAG, "HttpResponseCode.NETWORK_ERROR");
                ToastUtil.show(context,
                        CommonParams.getStringValue(context, "lib_login_network_error"));
                onError(response);
                break;
            default:
                Logger.info(TAG, "HttpResponseCode.default");
                showErrorMessage(response);
                onError(response);
                break;
        }
    }

    protected void showErrorMessage(ApiResponse2<?> response)
    {
        final Context context = contextRef.get();
        // Nothing is shown when the server message is null or empty.
        if (context == null || response == null || TextUtils.isEmpty(response.getMessage()))
        {
            return;
        }

        ToastUtil.show(context, response.getMessage());
    }

    protected void showAccountError()
    {
        final Context context = contextRef.get();
        if (context == null)
        {
            return;
        }
        ToastUtil.show(context, CommonParams.getStringValue(context, "lib_login_account_error"));
    }

    protected void onSuccess(ApiResponse2<?> response)
    {
    }

    protected void onError(ApiResponse2<?> response)
    {
    }

    protected void onInvalidToken(ApiResponse2<?> response)
    {
    }

    protected void onRedirect(ApiResponse2<?> response)
    {

    }

    protected void onRetry()
    {

    }

    protected void onDialogCancel()
    {

    }

    public void execute()
    {
        // On API level 11 (HONEYCOMB) and above the task goes to THREAD_POOL_EXECUTOR; on older
        // levels it goes through executeDefault.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            executeOnExecutor(THREAD_POOL_EXECUTOR);
        }
        else
        {
            executeDefault();
        }
    }

    /**
     * Returns this so it can be chained before execute; the flag is read only by a later
     * prepareRequest.
     */
    public AbstractResponseHandler setDialogEnabled(boolean enabled)
    {
        dialogEnabled = enabled;
        return this;
    }

}
