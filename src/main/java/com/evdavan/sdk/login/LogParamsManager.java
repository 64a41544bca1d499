/*
 * Keeps one process-wide manager that builds a LogParams snapshot of the device and refreshes it
 * on each read. It also hosts the AsyncTasks used around login: checking the last saved token,
 * running auto login behind a cancellable loading dialog, verifying a token before opening the
 * scan-code screen, and sending a verification code before opening the code-entry screen.
 * getInstance must run first, because it attaches the application context that initParams and
 * getParams use. The autoLogin flag, checkedInstance and payResultCode hold state shared with the
 * tasks or the pay handlers.
 */
package com.evdavan.sdk.login;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import com.evdavan.pay.device.DeviceInfoHelper;
import com.evdavan.pay.util.DeviceUtil;
import com.evdavan.sdk.AccountSession;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResponse;
import com.evdavan.sdk.bean.ApiResponse2;
import com.evdavan.sdk.bean.LoginResult;
import com.evdavan.sdk.db.AccountDatabase;
import com.evdavan.sdk.manager.AccountManager;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.util.ResourceUtil;
import com.evdavan.sdk.ui.ActivityContainer;
import com.evdavan.sdk.ui.AbstractResponseHandler;
import com.evdavan.sdk.ui.bind.AuthCodeFragment;
import com.evdavan.sdk.ui.scanCode.ScanCodeActivity;
import com.evdavan.sdk.util.DialogFactory;
import com.evdavan.sdk.util.Logger;
import com.evdavan.sdk.util.NetworkUtils;
import com.evdavan.sdk.util.StringUtil;
import com.evdavan.sdk.util.ToastUtil;

/**
 * 日志参数及自动登录管理类.
 */
public class LogParamsManager {
    /**
     * Created lazily in getInstance and kept for the life of the process.
     */
    private static LogParamsManager instance;
    private LogParams params;
    /**
     * Always holds the application context, so keeping it in the static singleton does not tie the
     * manager to one activity.
     */
    private Context context;
    // 自动登录是否进行中
    private boolean autoLogin;
    // token校验成功后记录的实例
    private LogParamsManager checkedInstance;
    // 支付结果码
    int payResultCode;

    private LogParamsManager() {
    }

    /**
     * The static lock stops two threads from each creating an instance. Every call re-attaches the
     * context passed in, and that context must be non-null because attachContext calls
     * getApplicationContext on it.
     */
    public static synchronized LogParamsManager getInstance(Context context) {
        if (instance == null) {
            instance = new LogParamsManager();
        }
        instance.attachContext(context);
        return instance;
    }

    private void attachContext(Context context) {
        this.context = context.getApplicationContext();
        // params is built only once, and later calls only replace the context.
        if (this.params == null)
            initParams(this.context);
    }


    private void initParams(Context context) {
        this.params = new LogParams();
        this.params.setUniqueId(DeviceUtil.getUniqueId(context));
        this.params.setAppVersion(ToastUtil.getAppVersion(context));
        this.params.setMac(DeviceUtil.getMacAddress(context));
        this.params.setDeviceModel(Build.MODEL);
        this.params.setDeviceSys(Build.VERSION.RELEASE);
        this.params.setBreakout(0);
        // The ppi field receives the display size in pixels rather than a density, so a 1080 by
        // 2340 screen stores "1080X2340".
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        this.params.setPpi(displayMetrics.widthPixels + "X" + displayMetrics.heightPixels);
        this.params.setChannel(DeviceInfoHelper.getInstance(this.context).getChannel());
        this.params.setImei(DeviceInfoHelper.getInstance(this.context).getImei());
        fillNetworkInfo(context);
    }


    private void fillNetworkInfo(Context context) {
        // Network type 1 maps to "wifi", 0 to "cell" and anything else to "other". The type is
        // queried a second time for the second test.
        if (NetworkUtils.getInstance(context).getNetworkType() == 1){
            this.params.setNetwork("wifi");
        }else if (NetworkUtils.getInstance(context).getNetworkType() == 0){
            this.params.setNetwork("cell");
        } else {
            this.params.setNetwork("other");
        }
        // These values change while the app runs, which is why getParams calls this method again
        // on every read after the first.
        this.params.setFreeMemory(DeviceUtil.getFreeMemory(context));
        this.params.setTotalMemory(DeviceUtil.getTotalMemory(context));
        this.params.setFreeDisk(DeviceUtil.getFreeDiskSize());
        this.params.setTotalDisk(DeviceUtil.getTotalDiskSize());
        this.params.setDeviceName(DeviceUtil.getDeviceName());
        this.params.setSdkVersion("4.308.0");
        this.params.setMiitOaid(DeviceUtil.getOaid(context));
    }


    /**
     * Locks on the instance so that two callers do not refresh the shared object at once. Every
     * call returns the same LogParams object, updated in place, so a caller holding an earlier
     * result also sees later refreshes.
     */
    public synchronized LogParams getParams() {
        if (this.params == null) {
            initParams(this.context);
        } else {
            fillNetworkInfo(this.context);
        }


        return this.params;
    }

    /**
     * Non-static because it writes checkedInstance on the enclosing manager.
     */
    public final class TokenCheckTask extends AsyncTask {
        private Context context;

        public TokenCheckTask(Context context) {
            this.context = context;
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            Account account = AccountDatabase.getInstance(this.context).getLastAccount();
            ApiResponse response = null;
            ApiClient client = new ApiClient(this.context);
            // With no saved account or an empty token, the server is not called and the task
            // reports 0.
            if ((account != null) && (!StringUtil.isEmpty(account.getToken()))) {
                response = client.verifyToken(String.valueOf(account.getUserId()), account.getToken());
                // Codes 0 and 12004 both count as a valid token: the account is saved into the
                // session and the task reports 1. Code 10004 makes AccountManager update the
                // stored account, and the task then reports 0.
                if ((response.getCode() == 0) || (response.getCode() == 12004)) {
                    AccountSession.getInstance().saveAccount(account);
                    // Returned as a Short because onPostExecute casts the result to Short. A plain
                    // 1 would box to Integer and that cast would throw ClassCastException.
                    return (short) 1;
                }
                if (response.getCode() == 10004) {
                    AccountManager.updateAccount(this.context, account);
                }
            }
            return (short) 0;
        }

        @Override
        protected final void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (((Short) result).shortValue() != 1) {
                LogParamsManager.this.checkedInstance = null;
                return;
            }
            // On success, checkedInstance becomes the singleton, re-attached to the game context
            // from AccountSession. Any other result clears it.
            LogParamsManager.this.checkedInstance = LogParamsManager.getInstance(AccountSession.getInstance().getGameContext(this.context));
        }
    }


    public final class AutoLoginTask extends AsyncTask {
        private Context context;
        private Account account;
        private Dialog loadingDialog;

        /**
         * The flag is raised in the constructor, before execute, so it already reads true while
         * the task waits to start.
         */
        public AutoLoginTask(Context context, Account account) {
            this.context = context;
            this.account = account;
            LogParamsManager.this.autoLogin = true;
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            if (this.loadingDialog == null) {
                // The dialog is created once per task, and its click listener acts as the cancel
                // action.
                this.loadingDialog = DialogFactory.createLoadingDialog(this.context, ResourceUtil.getString(this.context, "lib_auto_logining"), new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        loadingDialog.dismiss();
                        // cancel(true) interrupts the worker, and AsyncTask then skips
                        // onPostExecute. That is why the flag is cleared and result code 3 is sent
                        // to the session here.
                        AutoLoginTask.this.cancel(true);
                        LogParamsManager.this.autoLogin = false;
                        AccountSession.getInstance().notifyLoginResult(AutoLoginTask.this.context, 3);
                    }
                });
            }
            if ((this.loadingDialog != null) && (!this.loadingDialog.isShowing()))
                this.loadingDialog.show();
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            return LoginManager.autoLogin(this.context, this.account);
        }

        @Override
        protected final void onPostExecute(Object result) {
            LoginResult loginResult = (LoginResult) result;
            super.onPostExecute(loginResult);
            if ((this.loadingDialog != null) && (this.loadingDialog.isShowing())) {
                this.loadingDialog.dismiss();
            }
            String accountType = ResourceUtil.getAccountType(this.account);
            // Code 4 opens login with phone verification. Code 1 runs the success steps and closes
            // the login flow. Any other code falls back to the normal login screen.
            switch (loginResult.getCode()) {
                case 4:
                    LoginManager.showLoginWithVerify(this.context, true, true, ResourceUtil.verifyModePhone, false, ResourceUtil.loginSourceAuto, accountType);
                    break;
                case 1:
                    Logger.debug("GameCommonI", "Constant.LOGIN_SUCCESS");
                    LoginManager.onLoginSuccess(this.context, ResourceUtil.loginSourceAuto);
                    LoginManager.finishLogin(this.context);
                    break;
                default:
                    LoginManager.showLogin(this.context, true);
                    break;
            }

            // Reached after every completed run, whatever the result code.
            LogParamsManager.this.autoLogin = false;
        }
    }

    /**
     * Static, so it touches no manager state. It verifies the given account's token behind a
     * cancellable loading dialog, and the account must be non-null because doInBackground reads
     * its id and token.
     */
    static final class VerifyTask extends AsyncTask {
        private Context context;
        private Account account;
        private Dialog dialog;

        public VerifyTask(Context context, Account account) {
            this.context = context;
            this.account = account;
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            if (this.dialog == null) {
                this.dialog = DialogFactory.createLoadingDialog(this.context, ResourceUtil.getString(this.context, "lib_loading_wait_msg"), new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        dialog.dismiss();
                        // Cancelling only stops the task: no result is reported and onPostExecute
                        // does not run.
                        VerifyTask.this.cancel(true);
                    }
                });
            }
            if ((this.dialog != null) && (!this.dialog.isShowing()))
                this.dialog.show();
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            return new ApiClient(this.context).verifyToken(String.valueOf(this.account.getUserId()), this.account.getToken());
        }

        @Override
        protected final void onPostExecute(Object result) {
            ApiResponse response = (ApiResponse) result;
            super.onPostExecute(response);
            if ((this.dialog != null) && (this.dialog.isShowing())) {
                this.dialog.dismiss();
            }

            // Code 10004 sends the user to login, and 0 or 12004 opens the scan-code screen. Every
            // other code shows a verification-failed toast.
            switch (response.getCode()) {
                case 10004:
                    LoginManager.showLogin(this.context, true);
                    break;
                case 0:
                case 12004:
                    ScanCodeActivity.start(this.context);
                    break;

                default:
                    ToastUtil.show(this.context, ResourceUtil.getString(this.context, "lib_verify_failed"));
            }
        }
    }

    public static final class SendAuthCodeTask extends AbstractResponseHandler {
        private Context context;
        private Account account;

        public SendAuthCodeTask(Context context, Account account) {
            super(context, ResourceUtil.getString(context, "lib_sending_auth_code"), true);
            this.context = context;
            this.account = account;
        }

        protected final Object doInBackground(Object[] params) {
            ApiClient client = new ApiClient(this.context);
            // With no phone number, no request is made and null goes back to the base handler.
            if (TextUtils.isEmpty(this.account.getPhone())) {
                return null;
            }
            // The type 6 used here is the same value passed as the auth_code_type extra to the
            // code screen in onSuccess.
            return client.sendCaptchaForAccount(this.account, this.account.getPhone(), 6);
        }

        protected final void onSuccess(ApiResponse2<?> response) {
            super.onSuccess(response);
            // Opens AuthCodeFragment inside ActivityContainer, passing the phone number and flags
            // that mark phone verification.
            Intent intent = ActivityContainer.createIntent(this.context, AuthCodeFragment.class);
            intent.putExtra("account", this.account.getPhone());
            intent.putExtra("is_verify_phone_state", true);
            intent.putExtra("auth_code_type", 6);
            intent.putExtra("dfgaAuthCodeType", "12-3");
            this.context.startActivity(intent);
        }
    }
}
