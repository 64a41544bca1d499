/*
 * Shows the last-used stored account for one-tap login, lets the user pick or delete another
 * stored account from a popup list, and routes to other login pages. onInitData loads the last
 * account, and onInitView inflates the layout and wires clicks. onResume reloads accounts from
 * AccountDatabase into one shared list, appends a create-new entry and builds or refreshes the
 * adapter. DeleteAccountClickListener edits that same list through DeleteAccountCallback and then
 * calls refreshAfterDelete. Fast login goes through LiteWxHandler, and its listener finishes the
 * login, asks for verification, or falls back to a login page chosen by the account's platform.
 */
package com.evdavan.sdk.ui.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evdavan.pay.util.PayTracker;
import com.evdavan.sdk.AccountSession;
import com.evdavan.sdk.config.ConfigManager;
import com.evdavan.sdk.annotation.ViewMapping;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResponse;
import com.evdavan.sdk.bean.ApiResponse2;
import com.evdavan.sdk.bean.ErrorInfo;
import com.evdavan.sdk.bean.LoginResult;
import com.evdavan.sdk.common.CommonParams;
import com.evdavan.sdk.common.DfgaParams;
import com.evdavan.sdk.db.AccountDatabase;
import com.evdavan.sdk.dialog.CustomDialog;
import com.evdavan.sdk.fastlogin.FastLoginManager;
import com.evdavan.sdk.fastlogin.LastAccountStore;
import com.evdavan.sdk.lite.LiteWxHandler;
import com.evdavan.sdk.manager.AccountManager;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.ui.ActivityStack;
import com.evdavan.sdk.ui.login.callback.FastLoginCallback;
import com.evdavan.sdk.ui.login.lite.LiteLoginCallbacks;
import com.evdavan.sdk.ui.view.HiddenPopUp;
import com.evdavan.sdk.util.AccountDisplayUtil;
import com.evdavan.sdk.util.ClickUtils;
import com.evdavan.sdk.util.DialogFactory;
import com.evdavan.sdk.util.DisplayUtils;
import com.evdavan.sdk.util.Logger;
import com.evdavan.sdk.util.NetworkUtils;
import com.evdavan.sdk.util.ResourceUtil;
import com.evdavan.sdk.util.StringUtil;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

import java.util.List;

public class SelectAccountFragment extends BaseLoginPage {

    /**
     * Created in onInitData, so setupPopup, togglePopup and the delete flow depend on onInitData
     * having run.
     */
    protected HiddenPopUp accountPopup;

    /**
     * Set and cleared by the selected-row click, and cleared again by the popup's dismiss
     * listener.
     */
    private boolean popupShowing;
    /**
     * One list instance is shared with the adapter and edited in place by onResume and
     * DeleteAccountClickListener. After onResume its last element is always the create-new entry.
     */
    List<Account> accounts;
    /**
     * Built once by setupAdapter; later loads only hand it the same list again.
     */
    AccountListAdapter accountAdapter;

    @ViewMapping(str_ID = "login_logo")
    private View logoView;

    @ViewMapping(str_ID = "login_close")
    private View closeView;

    @ViewMapping(str_ID = "lib_selected_account_layout")
    private View selectedAccountLayout;

    @ViewMapping(str_ID = "lib_platform_tip")
    private ImageView platformIcon;

    @ViewMapping(str_ID = "lib_name")
    private TextView nameView;

    @ViewMapping(str_ID = "lib_last_login_time")
    private TextView lastLoginView;

    @ViewMapping(str_ID = "lib_popup_window_anchor")
    private View popupAnchor;

    @ViewMapping(str_ID = "lib_login_layout")
    private View loginLayout;

    @ViewMapping(str_ID = "lib_other_login_method_layout")
    private View otherLoginLayout;

    private static final String TAG2 = SelectAccountFragment.class.getCanonicalName();
    /**
     * The account shown in the selected row and used for login. It is null when LastAccountStore
     * has none, and it can be the create-new entry when picked from the list.
     */
    private Account currentAccount;

    @Override
    protected void onInitData() {
        super.onInitData();
        setIsSameLayoutBetweenLandAndPort(false);
        setFragmentSize(START_FRAGMENT_DIALOG_CORNERS);
        // When true, it is forwarded to SourceLoginFragment as "login_translucent"; otherwise no
        // arguments are passed there.
        isTranslucent = getArguments() != null && getArguments().getBoolean("login_translucent");
        this.accountPopup = new HiddenPopUp(this.mContext);
        currentAccount = LastAccountStore.getInstance().getLastAccount(mContext);
        popupShowing = false;
    }

    @Override
    protected View onInitView(View rootView) {
        rootView = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_select_account"), null);
        ViewInjector.inject(this, rootView);

        bindEvents();
        return rootView;
    }

    private void bindEvents() {
        PayTracker.getInstance().trackEvent(mContext, 1, "openFastLoginView", CommonParams.emptyUidParams());

        // Must run before setupPopup. If the last account carries the create-new flag, this
        // switches straight to SourceLoginFragment.
        updateAccountInfo();
        setupPopup();

        setupDebugModeTrigger(logoView);

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fully qualified because the imported AccountManager here is the one in
                // com.evdavan.sdk.manager. All activities are then finished.
                com.evdavan.sdk.AccountManager.getInstance().cancelLogin();
                ActivityStack.getInstance().finishAll();
            }
        });

        selectedAccountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag only decides whether the open event is tracked; togglePopup runs on
                // every click either way, and a dismiss clears the flag.
                if (popupShowing) {
                    popupShowing = false;
                } else {
                    PayTracker.getInstance().trackEvent(mContext, 1, "openFastLoginListView", CommonParams.emptyUidParams());
                    popupShowing = true;
                }
                togglePopup();
            }
        });

        loginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performFastLogin();
            }
        });

        otherLoginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayTracker.getInstance().trackEvent(mContext, 1, "clickFastOtherLoginButton", CommonParams.emptyUidParams());
                // When the config enables it, FastLoginManager shows its own screen, and its
                // onOtherLogin falls back to SourceLoginFragment. Otherwise the fragment switches
                // there directly with the same arguments.
                boolean showFastLogin = ConfigManager.getInstance().isShowFastLogin(mContext);
                Logger.debug(TAG2, "restore: showFastLogin = " + showFastLogin);
                if (showFastLogin) {
                    // The hosting activity must implement LoginManager.LoginCallback;
                    // any other host fails this cast with a ClassCastException.
                    boolean isNormalLogin = ((LoginManager.LoginCallback) getActivity()).isNormalLogin();
                    FastLoginManager.getInstance().showFastLogin(mActivity, isNormalLogin,
                            2,
                            new FastLoginCallback() {
                                @Override
                                public void onOtherLogin() {
                                    Bundle args = null;
                                    if (isTranslucent) {
                                        args = new Bundle();
                                        args.putBoolean("login_translucent", isTranslucent);
                                    }
                                    switchFragment(SourceLoginFragment.class, args,
                                            1);
                                }
                            });
                } else {
                    Bundle args = null;
                    if (isTranslucent) {
                        args = new Bundle();
                        args.putBoolean("login_translucent", isTranslucent);
                    }
                    switchFragment(SourceLoginFragment.class, args, 1);
                }
            }
        });
    }

    private void updateAccountInfo() {
        // Picking the appended create-new entry from the list ends here as well. The rows are then
        // left unchanged and SourceLoginFragment opens.
        if (currentAccount != null && currentAccount.isCreateNew()) {
            PayTracker.getInstance().trackEvent(mContext, 1, "clickNewLoginButton", CommonParams.emptyUidParams());
            switchFragment(SourceLoginFragment.class, null);
        } else {
            if (currentAccount != null) {
                platformIcon.setImageResource(AccountDisplayUtil.getPlatformIconId(mContext, currentAccount));
                nameView.setText(AccountDisplayUtil.getDisplayName(currentAccount));
                // The resource string is used as a format pattern, with the account's last login
                // time filled in.
                lastLoginView.setText(String.format(ResourceUtil.getString(mContext, "lib_last_login_time"), AccountDisplayUtil.getLastLoginTime(currentAccount)));
                lastLoginView.setVisibility(View.VISIBLE);
            } else {
                // With no account the row shows the select prompt, and the time line is removed
                // from layout.
                nameView.setText(getResString("lib_select_account"));
                lastLoginView.setVisibility(View.GONE);
            }
        }
    }

    private void setupPopup() {
        accountPopup.setListView(getResLayoutId("lib_listview_select_account"));
        accountPopup.setBackground(getResDrawableId("evdavan_account_manage_bg"));
        accountPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the shared accounts list directly, so the adapter must show
                // that same list in the same order.
                if (accounts != null) {
                    currentAccount = accounts.get(position);
                    updateAccountInfo();
                    accountPopup.hidePopupWindow();
                }
            }
        });
        accountPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Resets the popup height to 0. togglePopup sets a height only for long lists, so
                // without this reset a shorter list would keep the earlier value.
                accountPopup.setPopupWindowHeight(0);
                popupShowing = false;
            }
        });
    }

    private void togglePopup() {
        // After onResume the list holds at least the create-new entry, so this exits only before
        // the first load or after the database returned null.
        if (accounts == null || accounts.isEmpty()) {
            return;
        }
        // Popup width follows the selected-account row; the dpToPx term adds 0.
        accountPopup.setPopupWindowWidth(selectedAccountLayout.getWidth() + DisplayUtils.dpToPx(mContext, 0));
        // Portrait shows up to 4 rows and landscape 3. Example: with a 50 px item height, a
        // portrait popup gets 200 px, but only when the list has 4 or more entries, counting the
        // create-new entry.
        int showItemCount = mOrientation == Configuration.ORIENTATION_PORTRAIT ? 4 : 3;
        int popupWindowHeight = showItemCount * ResourceUtil.getDimen(mContext, "evdavan_item_account_info_height");
        if (accounts != null && accounts.size() >= showItemCount) {
            accountPopup.setPopupWindowHeight(popupWindowHeight);
        }
        accountPopup.showAndHideInMiddle(popupAnchor);
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the database returns null, the previous contents and the adapter are left untouched.
        List<Account> accounts = AccountDatabase.getInstance(mContext).getAccounts();
        if (accounts != null) {
            if (this.accounts == null) {
                this.accounts = accounts;
            } else {
                this.accounts.clear();
                this.accounts.addAll(accounts);
            }

            // 列表末尾追加“新建帐号”项
            Account createNewEntry = new Account();
            createNewEntry.setIsCreateNew(true);
            this.accounts.add(createNewEntry);

            // The first call creates the adapter; later resumes pass the refilled list through
            // setAccounts.
            setupAdapter();

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 消失popUpWindow
        if (accountPopup != null && accountPopup.isShowing()) {
            accountPopup.hidePopupWindow();
        }
    }

    @Override
    public void showConfirmDialog(String message, View.OnClickListener listener) {
        // The dialog is stored in mConfirmDialog; the cancel button has an empty handler, and only
        // the confirm button runs the given listener.
        CustomDialog.DialogBuilder dialogBuilder = new CustomDialog.DialogBuilder(mContext,
                getResStyleId("LibDialog"));
        dialogBuilder.setMessage(message);

        dialogBuilder.setPositiveButton(getResString("lib_dialog_confirm"), listener);
        dialogBuilder.setNegativeButton(getResString("lib_dialog_cancel"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        mConfirmDialog = dialogBuilder.create();
        DisplayUtils.setupWindow(mConfirmDialog.getWindow());
        mConfirmDialog.show();
    }

    /**
     * 设置适配器
     */
    private void setupAdapter() {
        if (accountAdapter == null) {
            accountAdapter = new AccountListAdapter(mContext, accounts);
            accountAdapter.setOnDeleteListener(new AccountListAdapter.AccountDeleteListener() {
                @Override
                public void onAccountDelete(final Account account) {
                    // A rapid repeat tap is dropped here, so it does not open a second confirm
                    // dialog.
                    if (ClickUtils.isFastDoubleClick()) {
                        return;
                    }
                    // The message is built as alert1, then the account's display name, then
                    // alert2. Confirming runs a DeleteAccountClickListener bound to this fragment
                    // through a new DeleteAccountCallback.
                    showConfirmDialog(
                            getResString("lib_AccountAdapter_dialog_alert1") + AccountDisplayUtil.getDisplayName(account) +
                                    getResString("lib_AccountAdapter_dialog_alert2"),
                            new DeleteAccountClickListener(new DeleteAccountCallback(), account)
                    );
                }
            });
            accountPopup.setAdapter(accountAdapter);
        } else {
            accountAdapter.setAccounts(accounts);
        }
    }

    void refreshAfterDelete(Account deletedAccount) {
        // Called after the account has been removed from accounts. If it was the selected one, the
        // first remaining entry becomes current, and that may be the create-new entry when no
        // stored account is left.
        if (currentAccount != null && currentAccount.getUserId() == deletedAccount.getUserId() && !accounts.isEmpty()) {
            currentAccount = accounts.get(0);
            platformIcon.setImageResource(AccountDisplayUtil.getPlatformIconId(mContext, currentAccount));
            nameView.setText(AccountDisplayUtil.getDisplayName(currentAccount));
            lastLoginView.setText(String.format(ResourceUtil.getString(mContext, "lib_last_login_time"), AccountDisplayUtil.getLastLoginTime(currentAccount)));
        }
        // togglePopup runs once, and runs a second time when the popup is not showing after the
        // first. Each run recomputes width and height from the current, shorter list.
        togglePopup();
        if (!accountPopup.isShowing()) {
            togglePopup();
        }
        // Example: deleting the only stored account leaves just the create-new entry, so the size
        // is 1 and the page moves to SourceLoginFragment with "login_go_back" set.
        if (accounts == null || accounts.size() == 1) {
            accountPopup.hidePopupWindow();

            //当没有其它的帐号可以切换时，直接跳转至新登录界面
            Bundle args = new Bundle();
            args.putBoolean("login_go_back", true);
            switchFragment(SourceLoginFragment.class, args);
        }
    }

    /**
     * 快速登录
     */
    private void performFastLogin() {
        // The click is tracked before any checks, so it is counted even when no account is
        // selected or the network is down.
        PayTracker.getInstance().track(mContext, "clickFastLoginButton", CommonParams.emptyUidParams());
        if (currentAccount == null) {
            ToastUtil.show(mContext, getResString("lib_select_account"));
            return;
        }
        // With no network the method returns without starting a login and without a toast of its
        // own.
        if (!NetworkUtils.getInstance(mContext).isNetworkAvailable()) {
            return;
        }
        LiteLoginCallbacks.LoginListener loginCallback = new LiteLoginCallbacks.LoginListener() {
            @Override
            public void onSuccess() {
                // The static CommonParams.token is what gets saved as the login type.
                handleLoginSuccess(CommonParams.token);
            }

            @Override
            public void onFailure(final ApiResponse2<ErrorInfo> response) {
                // Code 12004: the account's phone is verified before the login goes on.
                if (response.getCode() == 12004) {
                    LoginManager.setVerifyAccount(currentAccount);
                    LoginManager.showLoginWithVerify(mContext, true, true, ResourceUtil.verifyModePhone, false,
                            CommonParams.token, DfgaParams.getDfgaPlatform(currentAccount));
                    return;
                }
                // Any failure other than 12004 shows the server's message when one is present,
                // before any rerouting.
                if (!StringUtil.isEmpty(response.getMessage())) {
                    ToastUtil.show(mContext, response.getMessage());
                }

                // Code 9 sends the user back to SourceLoginFragment. Every other code is reported
                // and then routed by platform.
                if (response.getCode() != 9) {
                    FastLoginManager.getInstance().reportLoginFailure(mContext,
                            DfgaParams.getDfgaPlatform(currentAccount), CommonParams.token, response);
                    // The failure is reported even when the fragment has been detached; only the
                    // rerouting is skipped then.
                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    // Here the host must also be an ActivityStartAccount, in addition to
                    // LoginManager.LoginCallback.
                    boolean isNormalLogin = ((ActivityStartAccount) getActivity()).isNormalLogin();
                    // Platform -1 only shows a toast. Platforms 1, 2, 13 and 19 pass the same
                    // value to startThirdLogin, and 3 opens ThirdPartyLoginFragment. Any other
                    // platform uses the stored phone if there is one, else the username; example:
                    // platform 5 with no phone opens UsernameLoginFragment with the username.
                    if (currentAccount.getPlatform() == -1) {
                        ToastUtil.show(mContext, getResString("lib_login_failed"));
                    } else if (currentAccount.getPlatform() == 1) {
                        startThirdLogin((short) 1);
                    } else if (currentAccount.getPlatform() == 2) {
                        startThirdLogin((short) 2);
                    } else if (currentAccount.getPlatform() == 13) {
                        startThirdLogin((short) 13);
                    } else if (currentAccount.getPlatform() == 19) {
                        startThirdLogin((short) 19);
                    } else if (currentAccount.getPlatform() == 3) {
                        ActivityLogin.launchWithPlatform(mContext, ThirdPartyLoginFragment.class, (short) 93);
                    } else if (!StringUtil.isEmpty(currentAccount.getPhone())) {
                        ActivityLogin.launchWithAccount(mContext, LocalLoginFragment.class, currentAccount.getPlatform(), currentAccount.getPhone(), isNormalLogin);
                    } else {
                        ActivityLogin.launchWithAccount(mContext, UsernameLoginFragment.class, currentAccount.getPlatform(), currentAccount.getUsername(), isNormalLogin);
                    }
                } else {
                    Bundle args = new Bundle();
                    args.putBoolean("login_go_back", true);
                    switchFragment(SourceLoginFragment.class, args);
                }
            }

            private void handleLoginSuccess(String token) {
                // The login type is saved even when the fragment is detached; only the success
                // callback then is skipped.
                FastLoginManager.getInstance().saveLoginType(mContext, token);
                if (getActivity() != null) {
                    boolean isNormalLogin = ((LoginManager.LoginCallback) getActivity()).isNormalLogin();
                    // The host's isNormalLogin flag chooses which FastLoginManager success path
                    // runs.
                    if (isNormalLogin) {
                        FastLoginManager.getInstance().onNormalLoginSuccess(mContext);
                    } else {
                        FastLoginManager.getInstance().onFastLoginSuccess(mContext);
                    }
                }
            }

        };
        // The account shown in the row is logged in, and its result arrives in the listener above.
        LiteWxHandler.getInstance().login(mContext, currentAccount, true, true, loginCallback);
    }

    /**
     * A token login succeeded: as the quick login's success.
     */
    private void finishLogin(String loginType) {
        // Requires an attached host, since getActivity() is cast here without the null check that
        // handleLoginSuccess makes.
        FastLoginManager.getInstance().saveLoginType(mContext, loginType);
        if (((LoginManager.LoginCallback) getActivity()).isNormalLogin()) {
            FastLoginManager.getInstance().onNormalLoginSuccess(mContext);
        } else {
            FastLoginManager.getInstance().onFastLoginSuccess(mContext);
        }
    }

    /**
     * The page whose stored account a DeleteAccountClickListener deletes.
     */
    final class DeleteAccountCallback {
        /**
         * Each instance captures the fragment that created it, giving DeleteAccountClickListener
         * access to its package-private list, adapter and refreshAfterDelete.
         */
        final SelectAccountFragment fragment = SelectAccountFragment.this;
    }

    /**
     * Checks a stored token in the background. onPreExecute shows a cancellable loading dialog,
     * doInBackground returns a LoginResult code, and onPostExecute dispatches on it: 1 finishes
     * the login, 4 starts verification, and anything else reports a failure and reroutes.
     */
    private final class AccountLoginTask extends AsyncTask {
        /**
         * Created once per task in onPreExecute, and dismissed in onPostExecute or by its own
         * cancel click.
         */
        private Dialog progressDialog;

        private AccountLoginTask() {
        }

        @Override
        protected final void onPostExecute(Object res) {
            // doInBackground always returns a LoginResult, so this cast holds for every result it
            // produces.
            LoginResult result = (LoginResult) res;
            super.onPostExecute(result);
            if (null != this.progressDialog && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
            boolean isNormalLogin = ((LoginManager.LoginCallback) getActivity()).isNormalLogin();
            int code = result.getCode();
            // Code 0 is the default left by doInBackground when the token is empty or no check
            // succeeded, so it lands in the failure branch.
            if (1 == code) {
                finishLogin(CommonParams.token);
            } else if (4 == code) {

                LoginManager.showLoginWithVerify(mContext, true, isNormalLogin, ResourceUtil.verifyModePhone, false
                        ,
                        CommonParams.token,
                        DfgaParams.getDfgaPlatform(currentAccount)
                );
            } else {
                FastLoginManager.getInstance().reportLoginFailure(mContext, DfgaParams.getDfgaPlatform(currentAccount)
                        ,
                        CommonParams.token,
                        (ApiResponse) (Object) result);
                // Platform 0 is routed by whether a phone is stored: phone goes to
                // LocalLoginFragment, otherwise the username goes to UsernameLoginFragment.
                if (currentAccount.getPlatform() == 0) {
                    // Among these platforms only platform 0 looks at the stored phone; the others
                    // never pass the phone or the username on.
                    if (!StringUtil.isEmpty(currentAccount.getPhone())) {
                        ActivityLogin.launchWithAccount(mContext, LocalLoginFragment.class, currentAccount.getPlatform(), currentAccount.getPhone(),
                                ((ActivityStartAccount) getActivity()).isNormalLogin());
                    } else {
                        ActivityLogin.launchWithAccount(mContext, UsernameLoginFragment.class, currentAccount.getPlatform(), currentAccount.getUsername(),
                                ((ActivityStartAccount) getActivity()).isNormalLogin());
                    }
                } else {
                    // Unlike the fast-login listener, platforms 3 and 19 fall to the last branch
                    // here, which opens UsernameLoginFragment without a stored username.
                    if (currentAccount.getPlatform() == -1) {
                        ToastUtil.show(mContext, getResString("lib_login_failed"));
                    } else if (currentAccount.getPlatform() == 1) {
                        startThirdLogin((short) 1);
                    } else if (currentAccount.getPlatform() == 2) {
                        startThirdLogin((short) 2);
                    } else if (currentAccount.getPlatform() == 13) {
                        startThirdLogin((short) 13);
                    } else {
                        ActivityLogin.launch(mContext, UsernameLoginFragment.class, currentAccount.getPlatform()
                                ,
                                ((ActivityStartAccount) getActivity()).isNormalLogin());
                    }
                }
            }
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();

            // The dialog's cancel click dismisses it and cancels the task with interruption; a
            // cancelled AsyncTask calls onCancelled instead of onPostExecute, so no rerouting
            // follows.
            if (this.progressDialog == null) {
                this.progressDialog = DialogFactory.createLoadingDialog(mContext,
                        AccountDisplayUtil.getDisplayName(currentAccount) + getResString("lib_logining"), new View
                                .OnClickListener() {
                            @Override
                            public final void onClick(View v) {
                                AccountLoginTask.this.progressDialog.dismiss();
                                AccountLoginTask.this.cancel(true);
                            }
                        });
            }

            if (this.progressDialog != null && !this.progressDialog.isShowing()) {
                this.progressDialog.show();
            }
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            // The fragment's context and selected account are read once at the start of the
            // background work.
            Context context = mContext;
            Account account = currentAccount;

            LoginResult result = new LoginResult();
            result.setCode(0);
            ApiClient apiClient = new ApiClient(context);
            // Only an account with a stored token is checked; otherwise code 0 is returned with no
            // network call.
            if (!TextUtils.isEmpty(account.getToken())) {
                ApiResponse osInfoResponse = apiClient.getOsInfo(account);
                // The account info is fetched only after the OS info check returns 0.
                if (osInfoResponse.getCode() == 0) {
                    // The account info is requested only after the OS info check passed; code 1 is
                    // set only when that info comes back with code 0 and data.
                    ApiResponse response = apiClient.getAccountInfo(account);
                    if (response.getCode() == 0 && response.getData() != null) {
                        if (((Account) response.getData()).isNewLogin()) {
                            AccountSession.getInstance().recordNewLogin(((Account) response.getData())
                                    .getPlatform());
                        }
                        // The returned account, not the stored one, becomes the current account.
                        AccountManager.getInstance().setCurrentAccount(context, (Account) response.getData());
                        result.setCode(1);
                    }
                } else if (osInfoResponse.getCode() == 10004) {
                    // On 10004 the stored account is updated but the code stays 0, so
                    // onPostExecute still reports a failure and reroutes.
                    AccountManager.getInstance().updateAccount(context, account);
                } else if (osInfoResponse.getCode() == 12004) {
                    // On 12004 the token and verify info are saved before code 4 makes
                    // onPostExecute open the phone verification.
                    LoginManager.saveToken(context, account.getUserId(), account.getToken());
                    // For 12004 the data is the ErrorInfo of the OS info check.
                    LoginManager.saveVerifyInfo(context, (ErrorInfo) osInfoResponse.getData());
                    result.setCode(4);
                }
            }
            return result;
        }
    }
}
