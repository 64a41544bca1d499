/*
 * Sends requests through AsyncTask-style tasks. Each send method rejects a null context or params
 * and checks the network, then starts a LoginRequestTask, LegacyRequestTask or OpenApiTask.
 * BaseRequestTask handles the shared lifecycle: a weakly held context, an optional cancellable
 * loading dialog and the network-error toast. LoginRequestTask runs the provider's doRequest in
 * the background and routes the response code to the ResponseCallback; an invalid token also logs
 * the current account out through handleInvalidSession before the callback hears of it.
 * EmptyResponseCallback gives every hook a default, so callers override only what they need.
 */
package com.evdavan.sdk.net;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.evdavan.pay.task.CompatAsyncTask;
import com.evdavan.sdk.AccountManager;
import com.evdavan.sdk.bean.ApiResponse2;
import com.evdavan.sdk.common.CommonParams;
import com.evdavan.sdk.net.legacy.LegacyRequestParams;
import com.evdavan.sdk.net.legacy.LegacyRequestTask;
import com.evdavan.sdk.util.ActivityUtil;
import com.evdavan.sdk.util.DialogFactory;
import com.evdavan.sdk.util.Logger;
import com.evdavan.sdk.util.NetworkUtils;
import com.evdavan.sdk.util.ToastUtil;

import java.lang.ref.WeakReference;

/**
 * Singleton that sends a request only when the network is available. It runs each request as a
 * task with an optional loading dialog and dispatches response codes to the callback.
 */
public class RequestRunner {

    /**
     * Marker type. LoginRequestTask requires its provider to be the NetworkCall kind and casts to
     * it.
     */
    public interface RequestAction {

    }

    /**
     * Called on a background thread from inside the task.
     */
    public interface NetworkCall extends RequestAction {
        ApiResponse2 doRequest();
    }


    public interface RequestListener {
        public void onStart();

        /**
         * Returning true cancels the task in onPreExecute before any request is made.
         */
        public boolean shouldSkipLoading();

        public void onNetworkError();

        public void onBeforeRequest();

        public void onCancel();

        public void onFinish();
    }

    public interface ResponseCallback<T> extends RequestListener {
        public void onSuccess(ApiResponse2<T> resp);

        public void onFailed(ApiResponse2<T> resp);

        boolean shouldShowError(ApiResponse2<T> resp);

        /**
         * Called for code 10004, after the current account has already been cleared.
         */
        void onInvalidToken(ApiResponse2<T> resp);
    }


    /**
     * Adds invalid-session handling and error toasts to the base task. showToast=false suppresses
     * only error toasts; the network-error toast still shows.
     */
    private class LoginRequestTask extends BaseRequestTask {

        private final boolean showToast;

        public LoginRequestTask(Context context, RequestParams requestParams, boolean showToast) {
            super(context, requestParams);
            this.showToast = showToast;
        }

        @Override
        protected Object doInBackground(Object... params) {
            // A missing provider returns null, which onPostExecute treats as a network error. A
            // provider that is not a NetworkCall fails at the cast.
            return this.params.getRequestProvider() != null ? ((NetworkCall) this.params.getRequestProvider()).doRequest() : null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // The base call runs first; after it, the weak context decides whether any callback
            // runs.
            super.onPostExecute(result);
            // If the context has been collected, no callback runs, not even onFinish.
            Context context = this.contextRef.get();
            if (context == null) {
                return;
            }
            // The dialog closes on every path that reaches here, before the result is examined.
            this.dismissDialog();
            if (result == null) {
                this.showNetworkError();
                return;
            }
            // The code picks the branch. For example, a 12004 answer takes the default branch,
            // shows its message if allowed, and then calls onFailed.
            ApiResponse2 response = (ApiResponse2) result;
            // -1 shows the network error. 0 calls onSuccess. 10004 clears the account, then calls
            // onInvalidToken. 1 and all other codes may show a toast, then call onFailed.
            switch (response.getCode()) {
                case -1:
                    Logger.log(TAG, "HttpResponseCode.NETWORK_ERROR");
                    // A -1 reaches the callback through onNetworkError, never through onFailed.
                    this.showNetworkError();
                    break;
                case 0:
                    Logger.log(TAG, "HttpResponseCode.SUCCEED");
                    if (this.params.getCallback() != null) {
                        ((ResponseCallback) this.params.getCallback()).onSuccess(response);
                    }
                    break;
                case 10004:
                    Logger.log(TAG, "HttpResponseCode.INVALID_TOKEN");
                    // Runs even without a callback, so every invalid-token response clears the
                    // stored account.
                    RequestRunner.this.handleInvalidSession(context);
                    if (this.params.getCallback() != null) {
                        ((ResponseCallback) this.params.getCallback()).onInvalidToken(response);
                    }
                    break;
                // Same steps as the default branch; only the log text differs.
                case 1:
                    Logger.log(TAG, "HttpResponseCode.FAILED");
                    this.showErrorToast(response);
                    if (this.params.getCallback() != null) {
                        ((ResponseCallback) this.params.getCallback()).onFailed(response);
                    }
                    break;
                default:
                    Logger.log(TAG, "HttpResponseCode.default");
                    this.showErrorToast(response);
                    if (this.params.getCallback() != null) {
                        ((ResponseCallback) this.params.getCallback()).onFailed(response);
                    }
                    break;
            }
            // Not reached on the null-result path, which returns after showNetworkError.
            if (this.params.getCallback() != null) {
                // Runs after every switch branch, -1 included, so there onFinish follows
                // onNetworkError.
                this.params.getCallback().onFinish();
            }
        }

        protected void showErrorToast(ApiResponse2<?> response) {
            // Without a callback the toast is allowed; a callback can veto it through
            // shouldShowError. The toast also needs showToast and a non-empty message.
            if (this.params.getCallback() == null || ((ResponseCallback) this.params.getCallback()).shouldShowError(response)) {
                Context context = this.contextRef.get();
                if (context != null) {
                    if (!(response == null || TextUtils.isEmpty(response.getMessage()))) {
                        if (this.showToast) {
                            ToastUtil.show(context, response.getMessage());
                        }
                    }
                }
            }
        }

    }

    /**
     * Holds the context weakly so a pending request does not keep an Activity alive. params must
     * not be null, because onPreExecute reads it unconditionally.
     */
    public static abstract class BaseRequestTask extends CompatAsyncTask<Object, Object, Object> {
        /**
         * Created at most once per task and reused if onPreExecute shows it again.
         */
        private Dialog loadingDialog;
        protected WeakReference<Context> contextRef;
        protected RequestTaskParams params;

        public BaseRequestTask(Context context, RequestTaskParams requestParams) {
            this.contextRef = new WeakReference<>(context);
            this.params = requestParams;
        }

        /**
         * Cancels when the context is gone or the callback asks to skip. Otherwise it calls
         * onBeforeRequest, then shows a loading dialog only when the action is non-empty and the
         * context is a valid Activity.
         */
        protected void onPreExecute() {
            Context context = this.contextRef.get();
            if (context == null) {
                cancel(true);
            } else if (this.params.getCallback() != null && this.params.getCallback().shouldSkipLoading()) {
                cancel(true);
            } else {
                // onBeforeRequest runs whether or not a dialog will show.
                if (this.params.getCallback() != null)
                    this.params.getCallback().onBeforeRequest();
                // An empty action means a silent request with no dialog.
                if (!TextUtils.isEmpty(this.params.getAction())) {
                    if (context instanceof Activity) {
                        Activity activity = (Activity) context;
                        // A non-Activity context, or an Activity that fails isActivityValid, runs
                        // the request without a dialog.
                        if (ActivityUtil.isActivityValid(activity)) {
                            if (loadingDialog == null) {
                                // The action string becomes the dialog's text. The click handler
                                // dismisses the dialog, cancels the task and calls onCancel.
                                this.loadingDialog = DialogFactory.createLoadingDialog(context, this.params.getAction(), new View.OnClickListener() {
                                    public void onClick(View v) {
                                        BaseRequestTask.this.dismissDialog();
                                        BaseRequestTask.this.cancel(true);
                                        if (params.getCallback() != null) {
                                            params.getCallback().onCancel();
                                        }
                                    }
                                });
                            }
                            this.showDialog();
                        }
                    }
                }
            }
        }

        protected void showDialog() {
            if (this.loadingDialog != null) {
                // The isShowing check keeps a repeated call from showing the dialog twice.
                if (!this.loadingDialog.isShowing()) {
                    this.loadingDialog.show();
                }
            }
        }

        /**
         * Dismisses only while the Activity is still valid. With a non-Activity context it only
         * logs.
         */
        protected void dismissDialog() {
            Context context = this.contextRef.get();
            if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
                if (context instanceof Activity) {
                    if (ActivityUtil.isActivityValid((Activity) context)) {
                        this.loadingDialog.dismiss();
                    }
                } else {
                    Log.e(TAG, "---------------Error! Dialog's mContext is not an Activity!----------------------");
                }
            }
        }

        protected void showNetworkError() {
            Context context = this.contextRef.get();
            if (context != null) {
                // The toast needs a live context, but onNetworkError still reaches the callback
                // when the context is gone.
                ToastUtil.show(context, CommonParams.getStringValue(context, "lib_login_network_error"));
            }
            if (this.params.getCallback() != null) {
                this.params.getCallback().onNetworkError();
            }
        }

        public void start() {
            // From API 11 the pool executor is used so requests run in parallel. Older versions
            // use plain execute.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // The argument array is empty because doInBackground ignores its arguments and
                // reads the params field.
                executeOnExecutor(THREAD_POOL_EXECUTOR, new Object[0]);
                return;
            }
            this.execute(new Object[0]);
        }
    }

    private static final String TAG = "k";

    public static RequestRunner getInstance() {
        return instance;
    }

    public void sendRequest(Context context, RequestParams requestParams) {
        // Error toasts are on by default.
        this.sendRequestWithToast(context, requestParams, true);
    }

    /**
     * A null context or params throws IllegalArgumentException. When offline no task is created
     * and only the callback's onNetworkError runs. show controls the error toasts.
     */
    public void sendRequestWithToast(Context context, RequestParams params, boolean show) {
        if (context == null || params == null) {
            throw new IllegalArgumentException("params is null");
        }
        // The network check runs on the calling thread before any task exists, so onNetworkError
        // can fire inside this call.
        if (!NetworkUtils.getInstance(context).isNetworkAvailable()) {
            if (params.getCallback() != null) {
                params.getCallback().onNetworkError();
            }
        } else {
            // Each call starts a fresh task; no task is reused.
            new LoginRequestTask(context, params, show).start();
        }
    }

    /**
     * Same null and offline rules, but for the legacy task and its listener.
     */
    public void sendLegacyRequest(Context context, LegacyRequestParams legacyParams) {
        if (context == null || legacyParams == null) {
            throw new IllegalArgumentException("params is null");
        }
        if (!NetworkUtils.getInstance(context).isNetworkAvailable()) {
            if (legacyParams.getListener() != null) {
                legacyParams.getListener().onNetworkError();
            }
        } else {
            // Legacy requests get the same checks but report through the legacy listener.
            new LegacyRequestTask(context, legacyParams).start();
        }
    }

    /**
     * Same null and offline rules. The open-API task shows no toasts for failure codes.
     */
    public void sendOpenApiRequest(Context context, RequestTaskParams requestParams) {
        if (context == null || requestParams == null) {
            throw new IllegalArgumentException("params is null");
        }
        if (!NetworkUtils.getInstance(context).isNetworkAvailable()) {
            if (requestParams.getCallback() != null) {
                requestParams.getCallback().onNetworkError();
            }
        } else {
            // Open-API requests follow the same null and offline rules as sendRequestWithToast.
            new OpenApiTask(context, requestParams).start();
        }
    }


    /**
     * Created when the class loads, so getInstance always returns this one runner.
     */
    private static final RequestRunner instance = new RequestRunner();

    private RequestRunner() {
    }

    /**
     * Shows the re-login toast only if an account was logged in. The account is cleared in either
     * case.
     */
    private void handleInvalidSession(Context context) {
        // Checked before logout, since afterwards there is no account left to test.
        if (AccountManager.getInstance().getCurrentAccount(context) != null) {
            ToastUtil.show(context,
                    CommonParams.getStringValue(context, "lib_login_error_and_relogin"));
        }
        // Runs whether or not the toast was shown, so the stored account is always dropped.
        AccountManager.getInstance().logout(context);
    }

    /**
     * No-op callback for subclasses to override selectively. By default it never skips loading and
     * always allows error toasts.
     */
    public static class EmptyResponseCallback<T> implements RequestRunner.ResponseCallback<T> {
        @Override
        public void onStart() {

        }

        @Override
        public void onNetworkError() {

        }

        @Override
        public void onSuccess(ApiResponse2<T> resp) {

        }

        @Override
        public void onFailed(ApiResponse2<T> resp) {

        }

        @Override
        public boolean shouldSkipLoading() {
            // False lets every request go on to onBeforeRequest and the dialog.
            return false;
        }

        @Override
        public void onBeforeRequest() {

        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onFinish() {

        }

        @Override
        public boolean shouldShowError(ApiResponse2<T> resp) {
            // True lets showErrorToast show the message whenever showToast is set and the message
            // is not empty.
            return true;
        }

        @Override
        public void onInvalidToken(ApiResponse2<T> resp) {

        }
    }
}
