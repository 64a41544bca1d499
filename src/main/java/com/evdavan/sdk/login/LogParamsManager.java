package com.evdavan.sdk.login;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.Fragment;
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
     * There is one shared instance for the process, created lazily in getInstance.
     */
    private static LogParamsManager instance;
    private LogParams params;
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
     * Synchronized, so concurrent first calls create only one instance. Every call replaces the
     * stored context with the argument's application context, so the argument must not be null.
     */
    public static synchronized LogParamsManager getInstance(Context paramContext) {
        if (instance == null) {
            instance = new LogParamsManager();
        }
        instance.attachContext(paramContext);
        return instance;
    }

    private void attachContext(Context paramContext) {
        // Keeping the application context stops the singleton from holding on to an Activity.
        this.context = paramContext.getApplicationContext();
        if (this.params == null)
            initParams(this.context);
    }


    /**
     * Values here that do not change are read once. The values that can change are read in
     * fillNetworkInfo, which getParams calls again later.
     */
    private void initParams(Context paramContext) {
        LogParams localParams = new LogParams();
        this.params = localParams;
        localParams.setUniqueId(DeviceUtil.getUniqueId(paramContext));
        this.params.setAppVersion(ToastUtil.getAppVersion(paramContext));
        this.params.setMac(DeviceUtil.getMacAddress(paramContext));
        this.params.setDeviceModel(Build.MODEL);
        this.params.setDeviceSys(Build.VERSION.RELEASE);
        this.params.setBreakout(0);
        DisplayMetrics localDisplayMetrics = paramContext.getResources().getDisplayMetrics();
        // Width comes first, as the current display metrics report it, e.g. 1080 by 2340 gives
        // "1080X2340". After a rotation the order can swap.
        this.params.setPpi(localDisplayMetrics.widthPixels + "X" + localDisplayMetrics.heightPixels);
        this.params.setChannel(DeviceInfoHelper.getInstance(this.context).getChannel());
        this.params.setImei(DeviceInfoHelper.getInstance(this.context).getImei());
        fillNetworkInfo(paramContext);
    }


    private void fillNetworkInfo(Context paramContext) {
        // Network type 1 is reported as "wifi", 0 as "cell", and any other value as "other".
        if (NetworkUtils.getInstance(paramContext).getNetworkType() == 1){
            this.params.setNetwork("wifi");
        }else if (NetworkUtils.getInstance(paramContext).getNetworkType() == 0){
            this.params.setNetwork("cell");
        } else {
            this.params.setNetwork("other");
        }
        this.params.setFreeMemory(DeviceUtil.getFreeMemory(paramContext));
        this.params.setTotalMemory(DeviceUtil.getTotalMemory(paramContext));
        this.params.setFreeDisk(DeviceUtil.getFreeDiskSize());
        this.params.setTotalDisk(DeviceUtil.getTotalDiskSize());
        this.params.setDeviceName(DeviceUtil.getDeviceName());
        // The SDK version is a fixed string that is written again on every refresh.
        this.params.setSdkVersion("4.308.0");
        this.params.setMiitOaid(DeviceUtil.getOaid(paramContext));
    }


    /**
     * The first call builds everything. Later calls refresh only network, memory, disk, device
     * name, SDK version and OAID. Every call returns the same mutable instance.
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
     * Checks the token of the last stored account in the background. checkedInstance is set only
     * when the check succeeds.
     */
    public final class TokenCheckTask extends AsyncTask {
        private Context context;

        public TokenCheckTask(Context paramContext) {
            this.context = paramContext;
        }

        @Override
        protected final Object doInBackground(Object[] paramArrayOfObject) {
            Account localAccount = AccountDatabase.getInstance(this.context).getLastAccount();
            ApiResponse localApiResponse = null;
            ApiClient localApiClient = new ApiClient(this.context);
            // With no stored account or an empty token, no request is sent and the result is 0.
            if ((localAccount != null) && (!StringUtil.isEmpty(localAccount.getToken()))) {
                localApiResponse = localApiClient.verifyToken(String.valueOf(localAccount.getUserId()), localAccount.getToken());
                // Codes 0 and 12004 are both accepted, and the account then becomes the current
                // account.
                if ((localApiResponse.getCode() == 0) || (localApiResponse.getCode() == 12004)) {
                    AccountSession.getInstance().saveAccount(localAccount);
                    // The result is returned as a Short because onPostExecute unboxes it with a
                    // Short cast. Any other type would throw ClassCastException.
                    return (short) 1;
                }
                // Only code 10004 updates the local account; any other failure leaves it as
                // stored.
                if (localApiResponse.getCode() == 10004) {
                    AccountManager.getInstance();
                    AccountManager.updateAccount(this.context, localAccount);
                }
            }
            return (short) 0;
        }

        @Override
        protected final void onPostExecute(Object paramObject) {
            super.onPostExecute(paramObject);
            if (((Short) paramObject).shortValue() != 1) {
                LogParamsManager.this.checkedInstance = null;
                return;
            }
            // This getInstance call also re-attaches the singleton to the game context's
            // application context.
            LogParamsManager.this.checkedInstance = LogParamsManager.getInstance(AccountSession.getInstance().getGameContext(this.context));
        }
    }


    /**
     * The autoLogin flag stays true from construction until onPostExecute finishes or the user
     * cancels.
     */
    public final class AutoLoginTask extends AsyncTask {
        private Context context;
        private Account account;
        private Dialog loadingDialog;

        public AutoLoginTask(Context paramContext, Account autoAccount) {
            this.context = paramContext;
            this.account = autoAccount;
            // The flag is set in the constructor, so it is already true before execute is called.
            LogParamsManager.this.autoLogin = true;
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            if (this.loadingDialog == null) {
                this.loadingDialog = DialogFactory.createLoadingDialog(this.context, ResourceUtil.getString(this.context, "lib_auto_logining"), new View.OnClickListener() {
                    @Override
                    public final void onClick(View paramAnonymousView) {
                        // After cancel(true), AsyncTask skips onPostExecute. That is why the flag
                        // is cleared and login result 3 is sent here.
                        loadingDialog.dismiss();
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
        protected final Object doInBackground(Object[] paramArrayOfObject) {
            LoginManager.getInstance();
            return LoginManager.autoLogin(this.context, this.account);
        }

        @Override
        protected final void onPostExecute(Object paramObject) {
            LoginResult localLoginResult = (LoginResult) paramObject;
            super.onPostExecute(localLoginResult);
            if ((this.loadingDialog != null) && (this.loadingDialog.isShowing())) {
                this.loadingDialog.dismiss();
            }
            Context localContext = this.context;
            String str = ResourceUtil.getAccountType(this.account);
            // Code 4 opens login with phone verification, and 1 completes the login. Any other
            // code falls back to the plain login screen.
            switch (localLoginResult.getCode()) {
                case 4:
                    LoginManager.getInstance();
                    LoginManager.showLoginWithVerify(localContext, true, true, ResourceUtil.verifyModePhone, false, ResourceUtil.loginSourceAuto, str);
                    break;
                case 1:
                    Logger.debug("GameCommonI", "Constant.LOGIN_SUCCESS");
                    LoginManager.getInstance();
                    LoginManager.onLoginSuccess(localContext, ResourceUtil.loginSourceAuto);
                    LoginManager.getInstance();
                    LoginManager.finishLogin(localContext);
                    break;
                default:
                    LoginManager.getInstance();
                    LoginManager.showLogin(localContext, true);
                    break;
            }

            LogParamsManager.this.autoLogin = false;
        }
    }

    /**
     * Checks the account's token behind a cancelable loading dialog. It is started only after
     * permission is granted.
     */
    static final class VerifyTask extends AsyncTask {
        private Context context;
        private Account account;
        private Dialog dialog;

        public VerifyTask(Context paramContext, Account paramAccount) {
            this.context = paramContext;
            this.account = paramAccount;
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            if (this.dialog == null) {
                this.dialog = DialogFactory.createLoadingDialog(this.context, ResourceUtil.getString(this.context, "lib_loading_wait_msg"), new View.OnClickListener() {
                    @Override
                    public final void onClick(View paramAnonymousView) {
                        dialog.dismiss();
                        // A cancelled task does not reach onPostExecute, so neither the scan-code
                        // page nor the login screen opens.
                        LogParamsManager.VerifyTask.this.cancel(true);
                    }
                });
            }
            if ((this.dialog != null) && (!this.dialog.isShowing()))
                this.dialog.show();
        }

        @Override
        protected final Object doInBackground(Object[] paramArrayOfObject) {
            return new ApiClient(this.context).verifyToken(String.valueOf(this.account.getUserId()), this.account.getToken());
        }

        @Override
        protected final void onPostExecute(Object paramObject) {
            ApiResponse acs = (ApiResponse) paramObject;
            super.onPostExecute(acs);
            if ((this.dialog != null) && (this.dialog.isShowing())) {
                this.dialog.dismiss();
            }

            // Code 10004 reopens login, and codes 0 and 12004 open the scan-code page. Any other
            // code only shows a toast.
            switch (acs.getCode()) {
                case 10004:
                    LoginManager.getInstance();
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

        public SendAuthCodeTask(Context paramContext, Account paramAccount) {
            super(paramContext, ResourceUtil.getString(paramContext, "lib_sending_auth_code"), true);
            this.context = paramContext;
            this.account = paramAccount;
        }

        protected final Object doInBackground(Object[] paramArrayOfObject) {
            ApiClient localApiClient = new ApiClient(this.context);
            // Without a phone number no request is sent and null is returned.
            if (TextUtils.isEmpty(this.account.getPhone())) {
                return null;
            }
            return localApiClient.sendCaptchaForAccount(this.account, this.account.getPhone(), 6);
        }

        protected final void onSuccess(ApiResponse2<?> paramApResponse) {
            super.onSuccess(paramApResponse);
            Intent localIntent = ActivityContainer.createIntent(this.context, (Class<? extends Fragment>) (Class) AuthCodeFragment.class);
            // The "account" extra carries the phone number string, not the Account object.
            localIntent.putExtra("account", this.account.getPhone());
            localIntent.putExtra("is_verify_phone_state", true);
            localIntent.putExtra("auth_code_type", 6);
            localIntent.putExtra("dfgaAuthCodeType", "12-3");
            this.context.startActivity(localIntent);
        }
    }
}
