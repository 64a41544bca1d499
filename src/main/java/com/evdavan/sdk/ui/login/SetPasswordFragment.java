/*
 * Lets the signed-in account set a password, or skip it, and then sends the user on depending on
 * whether the host activity is in a login flow. onInitData reads the account name and full-screen
 * flag from the arguments before the views exist. onInitView inflates and injects the views and
 * wires the confirm and skip listeners. Confirm checks the GBK byte length and the network, then
 * runs SetPasswordTask. Task success, task errors and the skip button all end in navigateNext, and
 * the typed password and focus are kept in fields across a configuration change.
 */
package com.evdavan.sdk.ui.login;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evdavan.pay.util.PayTracker;
import com.evdavan.sdk.AccountManager;
import com.evdavan.sdk.annotation.ViewMapping;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResponse2;
import com.evdavan.sdk.common.CommonParams;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.net.AccountApi;
import com.evdavan.sdk.ui.AbstractResponseHandler;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.view.PasswordEditText;
import com.evdavan.sdk.util.NetworkUtils;
import com.evdavan.sdk.util.StringUtil;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class SetPasswordFragment extends BaseFragment {

    @ViewMapping(str_ID = "lib_account")
    private TextView accountText;
    @ViewMapping(str_ID = "lib_skip")
    private TextView skipText;
    @ViewMapping(str_ID = "lib_password")
    private PasswordEditText passwordEdit;
    @ViewMapping(str_ID = "lib_confirm")
    private Button confirmButton;
    private String confirmTitle;
    private String accountName;
    private boolean configFlag = false;
    private boolean fullScreen = false;
    /**
     * The password kept across a configuration change
     */
    private String savedPassword;
    /**
     * Whether the password field had focus before a configuration change
     */
    private boolean passwordFocused;

    @Override
    protected void saveDataBeforeConfigurationChanged() {
        super.saveDataBeforeConfigurationChanged();
        // An empty field is stored as "", so the restore step skips setText instead of writing a
        // blank value back.
        if (!TextUtils.isEmpty(passwordEdit.getPassword())) {
            savedPassword = passwordEdit.getPassword();
        } else {
            savedPassword = "";
        }
        // Focus is captured here so restoreDataFromLastConfiguration can hand it back to the same
        // field after the views are rebuilt.
        passwordFocused = passwordEdit.isFocused();
    }

    @Override
    protected void restoreDataFromLastConfiguration() {
        super.restoreDataFromLastConfiguration();
        if (!TextUtils.isEmpty(savedPassword)) {
            passwordEdit.setText(savedPassword);
        }
        if (passwordFocused) {
            passwordEdit.requestFocus();
        }
    }

    @Override
    protected void onInitData() {
        if (getArguments() != null) {
            // Without arguments, accountName stays null and fullScreen stays false, so the screen
            // keeps its default size.
            accountName = getArguments().getString("account");
            fullScreen = getArguments().getBoolean("extra_is_full_screen", false);
        }
        if (fullScreen) {
            setFragmentSize(FULL_FRAGMENT_DIALOG);
        }
    }

    @Override
    protected void onInitTitle(boolean showBackWhenCloseBtn) {
        // The caller's flag is ignored and true is always passed up.
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("SetUserInfoFragment_5"));
    }

    @Override
    protected View onInitView(View rootView) {
        // The cast requires the host activity to implement LoginManager.LoginFlowHost. The
        // background is made opaque only when the screen is shown outside the login flow.
        if (!((LoginManager.LoginFlowHost) getActivity()).isInLoginFlow()) {
            setBackgroundNotTransparent();
        }
        applyFullScreen();
        View contentView = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_set_password"), null);
        // Injection must come before setupViews, because the mapped view fields are null until it
        // fills them.
        ViewInjector.inject(this, contentView);
        setupViews();
        return contentView;
    }

    private void applyFullScreen() {
        if (fullScreen) {
            setSupportFullScreenStatusBar();
        }
    }

    private void setupViews() {
        HashMap<String, String> tags = CommonParams.contextUidParams(mContext);
        tags.put("source", CommonParams.login);
        PayTracker.getInstance().report(mContext, 1, "openSetPwdView", tags);
        skipText.setVisibility(View.VISIBLE);
        // The prompt is built from two resource strings placed around the formatted account name.
        accountText.setText(getResString("lib_is_setting_account") + StringUtil.formatAccount(accountName)
                + getResString("lib_is_setting_password"));
        // Stored in a field because SetPasswordTask reads it when it is built and passes it to its
        // base handler.
        confirmTitle = getResString("SetUserInfoFragment_2");
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                PayTracker.getInstance().report(mContext, 1, "clickPwdOkButton", CommonParams.contextUidParams(mContext));
                // Trimmed before validation, so leading and trailing spaces do not count toward
                // the length limits.
                String password = passwordEdit.getPassword().trim();
                // If validation fails or the network is unavailable, no task starts and this
                // method shows nothing further itself.
                if (validatePassword(password) && NetworkUtils.getInstance(mContext).isAvailable()) {
                    Account account = AccountManager.getInstance().getCurrentAccount(mContext);
                    new SetPasswordTask(account, password).execute();
                }
            }

        });
        skipText.setOnClickListener(new SkipClickListener(this));

    }

    /**
     * Inside the login flow, a null or empty message completes the login and any other message
     * finishes the login with that text. Outside the flow the message is ignored, and the
     * outside-login finish runs before the activity is closed.
     */
    void navigateNext(String message) {
        if (((LoginManager.LoginFlowHost) getActivity()).isInLoginFlow()) {
            if (TextUtils.isEmpty(message)) {
                LoginManager.getInstance().completeLogin(mContext);
            } else {
                LoginManager.getInstance().finishLoginWithMessage(mContext, message);
            }

        } else {
            LoginManager.getInstance().finishOutsideLogin(mContext);
            finishActivity();
        }
    }

    private boolean validatePassword(String password) {
        if (StringUtil.isEmpty(password)) {
            ToastUtil.show(mContext, getResString("SetUserInfoFragment_3"));
            return false;
        }
        try {
            // Length is counted in GBK bytes, within 6 to 16 inclusive. ASCII counts one byte per
            // character and Chinese characters two, so "abc12" (5 bytes) is rejected, while three
            // Chinese characters (6 bytes) pass.
            if (password.getBytes("GBK").length < 6 || password.getBytes("GBK").length > 16) {
                ToastUtil.show(mContext, getResString("SetUserInfoFragment_4"));
                return false;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Sends the new password in the background.
     */
    class SetPasswordTask extends AbstractResponseHandler {
        /**
         * The account captured when confirm was clicked is the one sent with the request.
         */
        private Account account;

        public SetPasswordTask(Account account, String password) {
            super(SetPasswordFragment.this.mContext, SetPasswordFragment.this.confirmTitle);
            this.password = password;
            this.account = account;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The params are not used; requestPassword builds the call entirely from the task's
            // fields.
            return requestPassword(params);
        }

        protected ApiResponse2<?> requestPassword(Object... params) {
            return new AccountApi(SetPasswordFragment.this.mContext).setNewPassword(account, password);
        }

        private String password;

        @Override
        protected void onSuccess(ApiResponse2<?> result) {
            // The current account is read again here rather than reusing the field, and it is
            // marked as having a password before being written back.
            Account account = AccountManager.getInstance().getCurrentAccount(SetPasswordFragment.this.mContext);
            account.setHasPwd(true);
            com.evdavan.sdk.manager.AccountManager.setCurrentAccount(SetPasswordFragment.this.mContext, account);
            // The result can arrive after the fragment has detached; navigation is skipped then,
            // because it needs the activity.
            if (SetPasswordFragment.this.getActivity() != null) {
                navigateNext(null);
            }
        }

        @Override
        protected void onError(ApiResponse2<?> message) {
            // An error without a message text leaves the user on this screen with nothing
            // navigated.
            if (message != null && !TextUtils.isEmpty(message.getMessage())) {
                if (SetPasswordFragment.this.getActivity() != null) {
                    navigateNext(message.getMessage());
                }
            }
        }
    }

    /**
     * Static, so it holds the fragment only through the explicit field.
     */
    static final class SkipClickListener implements View.OnClickListener {
        final SetPasswordFragment fragment;

        SkipClickListener(SetPasswordFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onClick(View view) {
            PayTracker.getInstance().track(fragment.mContext, "clickPwdJumpButton",
                    CommonParams.contextUidParams(fragment.mContext));
            // Skip always passes a non-empty message, so inside the login flow it takes the
            // finishLoginWithMessage path.
            fragment.navigateNext(fragment.getResString("SetUserInfoFragment_6"));
        }
    }
}
