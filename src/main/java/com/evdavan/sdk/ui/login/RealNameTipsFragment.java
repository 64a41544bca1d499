/*
 * Collects a real name and ID number for the account passed in as the "account" argument, checks
 * their lengths locally and submits them through AccountApi. The submitted values travel through
 * the savedName and savedIdNumber fields. The confirm handler fills them just before the request,
 * and they also hold the typed text across configuration changes. RealNameCallback turns the
 * server reply into a dialog or a completion: it notifies RealNameManager's listener, closes the
 * activity and tracks attempts whose source is the login flow. goBack is overridden with an empty
 * body, so this fragment's own back handling does nothing.
 */
package com.evdavan.sdk.ui.login;

import android.content.Context;
import android.content.res.Configuration;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evdavan.pay.util.PayTracker;
import com.evdavan.sdk.annotation.ViewMapping;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.AccountTemp;
import com.evdavan.sdk.bean.ApiResponse2;
import com.evdavan.sdk.bean.UserIdentification;
import com.evdavan.sdk.common.CommonParams;
import com.evdavan.sdk.common.DfgaParams;
import com.evdavan.sdk.fastlogin.FastLoginManager;
import com.evdavan.sdk.core.RealNameManager;
import com.evdavan.sdk.net.AccountApi;
import com.evdavan.sdk.net.RequestRunner;
import com.evdavan.sdk.net.RequestParams;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.view.HiddenPopUp;
import com.evdavan.sdk.util.Logger;
import com.evdavan.sdk.util.StringUtil;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

import java.util.HashMap;

public class RealNameTipsFragment extends BaseFragment {

    @ViewMapping(str_ID = "lib_real_name_tips")
    private TextView tipsText;
    @ViewMapping(str_ID = "lib_real_name_input_edit_text")
    private EditText nameEditText;
    @ViewMapping(str_ID = "lib_ID_number_input_edit_text")
    private EditText idNumberEditText;
    @ViewMapping(str_ID = "lib_real_name_authenticate_confirm_button")
    private Button confirmButton;

    /**
     * Read from the arguments in onInitData; when it is absent, accountId stays 0, overseas false
     * and source null, and confirm validates the input but sends nothing.
     */
    private AccountTemp accountTemp;
    private long accountId;
    private boolean overseas;
    private String source;

    /**
     * Created in onInitData; in this class it is only hidden on configuration change.
     */
    protected HiddenPopUp hiddenPopUp;

    /**
     * Shared by two flows: configuration save and restore, and the confirm handler, which stores
     * trimmed input that the request in submitRealNameInfo reads when it runs.
     */
    private String savedName;
    private String savedIdNumber;
    private boolean nameFocused;
    private boolean idNumberFocused;

    @Override
    protected void onInitTitle(boolean show) {
        // The title is always shown, whatever value of show the caller passed, and the left arrow
        // is hidden.
        super.onInitTitle(true);
        hideTitleLeftArrow();
        mTitleLayout.setTitle(getResString("lib_real_name"));
    }

    @Override
    protected void saveDataBeforeConfigurationChanged() {
        // Empty text is saved as an empty string, so restore skips setText and leaves the field as
        // inflated.
        if (!TextUtils.isEmpty(nameEditText.getText())) {
            savedName = nameEditText.getText().toString();
        } else {
            savedName = "";
        }
        nameFocused = nameEditText.isFocused();

        if (!TextUtils.isEmpty(idNumberEditText.getText())) {
            savedIdNumber = idNumberEditText.getText().toString();
        } else {
            savedIdNumber = "";
        }
        idNumberFocused = idNumberEditText.isFocused();
    }

    @Override
    protected void restoreDataFromLastConfiguration() {
        if (!TextUtils.isEmpty(savedName)) {
            nameEditText.setText(savedName);
        }
        // The name is restored before the ID number, so if both focus flags are set the ID field
        // requests focus last and keeps it.
        if (nameFocused) {
            nameEditText.requestFocus();
        }
        if (!TextUtils.isEmpty(savedIdNumber)) {
            idNumberEditText.setText(savedIdNumber);
        }
        if (idNumberFocused) {
            idNumberEditText.requestFocus();
        }
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        setIsSameLayoutBetweenLandAndPort(true);
        if (getArguments() != null) {
            accountTemp = getArguments().getParcelable("account");
        }
        hiddenPopUp = new HiddenPopUp(mContext);
        Logger.debug("RealNameTipsInput", "onInitData: accountTemp = " + accountTemp);
        if (accountTemp != null) {
            accountId = accountTemp.getUserId();
            overseas = accountTemp.isOverseas();
            source = accountTemp.getSource();
        }
    }

    @Override
    public void goBack() {

    }

    @Override
    protected View onInitView(View parentView) {

        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View rootView = layoutInflater.inflate(getResLayoutId("lib_fragment_real_name_tips_input"), null);
        ViewInjector.inject(this, rootView);

        setupListeners();

        return rootView;
    }

    @Override
    protected void onInitViewData() {
        if (overseas) {
            idNumberEditText.setHint(getResString("lib_ID_number_input_oversea"));
        } else {
            idNumberEditText.setHint(getResString("lib_ID_number_input"));
        }

        // The tip shows the last fast-login account name when there is one; otherwise it keeps its
        // layout text.
        if (FastLoginManager.getInstance().getLastLoginInfo(mContext).getAccountName() != null) {
            tipsText.setText(FastLoginManager.getInstance().getLastLoginInfo(mContext).getAccountName());
        }
    }

    private void setupListeners() {
        // Tracking runs once when the view is built; the extra loginRealNameBegin event fires only
        // when source equals CommonParams.login.
        HashMap<String, String> params = DfgaParams.userIdParams(accountId);
        params.put("type", overseas ? CommonParams.other : CommonParams.china);
        params.put("source", source);
        PayTracker.getInstance().track(mContext, "openRealNameView", params);
        if (CommonParams.login.equals(source)) {
            PayTracker.getInstance().track(mContext, "loginRealNameBegin", DfgaParams.userIdParams(accountId));
        }

        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PayTracker.getInstance().track(mContext, "clickRealNameButton", DfgaParams.userIdParams(accountId));
                // Trimmed values are stored only after validation passes, and these are the values
                // the request sends.
                if (validateInput()) {
                    savedName = nameEditText.getText().toString().trim();
                    savedIdNumber = idNumberEditText.getText().toString().trim();
                    if (accountTemp != null) {
                        long id = accountTemp.getUserId();
                        String token = accountTemp.getToken();
                        submitRealNameInfo(mContext, String.valueOf(id), token);
                    }
                }
            }
        });
    }

    /**
     * Checks run in order, and the first failure shows a toast and returns false: name non-empty,
     * name length 2 to 15 after trimming, ID non-empty, ID length at most 20. For example, "  Li
     * " trims to "Li" (2 characters) and passes, while a 21-character ID fails.
     */
    private boolean validateInput() {
        String name = nameEditText.getText().toString().trim();
        if (StringUtil.isEmpty(name)) {
            ToastUtil.show(mContext, getResString("lib_real_name_input_name_not_null"));
            return false;
        }

        if (name.length() < 2 || name.length() > 15) {
            ToastUtil.show(mContext, getResString("lib_real_name_input_name_error"));
            return false;
        }

        String idNumber = idNumberEditText.getText().toString().trim();
        if (StringUtil.isEmpty(idNumber)) {
            ToastUtil.show(mContext, getResString("lib_real_name_input_id_not_null"));
            return false;
        }

        if (idNumber.length() > 20) {
            ToastUtil.show(mContext, getResString("lib_real_name_input_id_error"));
            return false;
        }

        return true;
    }

    private void submitRealNameInfo(final Context context, final String accountId, final String token) {
        final RequestParams request = new RequestParams.RequestParamsBuilder()
                .setAction(getResString("lib_real_name_committing_card_info"))
                .setCallback(new RealNameCallback(context))
                .setRequestProvider(new RequestRunner.NetworkCall() {
                    @Override
                    public ApiResponse2<Account> doRequest() {
                        // The fields are read when the request runs, in the order id, token, ID
                        // number, name and then the constant "1".
                        return new AccountApi(context).submitRealName(accountId, token, savedIdNumber, savedName, "1");
                    }
                }).build();
        // Sent as an open-API request, with the committing message as the loading action.
        RequestRunner.getInstance().sendOpenApiRequest(context, request);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (hiddenPopUp != null) {
            // Any open hidden popup is dismissed on a configuration change.
            if (hiddenPopUp.isShowing()) {
                hiddenPopUp.hidePopupWindow();
            }
        }
    }

    /**
     * A callback is created for each request and keeps its construction context for toasts and
     * tracking.
     */
    private class RealNameCallback extends RequestRunner.EmptyResponseCallback<Account> {

        private final Context context;

        public RealNameCallback(Context context) {
            this.context = context;
        }

        /**
         * Chooses by identification.getButton(): 1 shows the review-failed dialog with no click
         * listener on its modify button, so nothing completes from it; 2 shows the under-review
         * dialog and completes only when confirm is pressed; any other value completes at once. A
         * null identification does nothing at all.
         */
        public void handleIdentification(final Account account) {
            UserIdentification identification = account.getIdentification();
            if (identification != null) {
                switch (identification.getButton()) {
                    case 1:
                        showAlertDialog(Html.fromHtml(getResString("lib_real_name_review_failed")),
                                getResString("lib_real_name_modify"), null);
                        break;
                    case 2:
                        showAlertDialog(Html.fromHtml(getResString("lib_real_name_under_review")),
                                getResString("lib_real_name_confirm"), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        notifySuccess(account);
                                    }
                                });
                        break;
                    default:
                        notifySuccess(account);
                        break;
                }
            }
        }

        private void notifySuccess(Account account) {

            // The success toast is skipped when the fragment is detached, but the listener call
            // and finishActivity still run.
            if (getActivity() != null) {
                ToastUtil.show(context, getResString("lib_real_name_commit_card_info_success"));
            } else {
                Log.w("RealNameTipsInput", "finishRealName: activity is null");
            }

            if (RealNameManager.getInstance().getListener() != null) {
                RealNameManager.getInstance().getListener().onRealNameSuccess(account);
            }
            // The step is done: the screen closes, as it does on refusal (12104).
            finishActivity();
        }

        @Override
        public void onSuccess(ApiResponse2<Account> response) {
            super.onSuccess(response);
            if (CommonParams.login.equals(source)) {
                PayTracker.getInstance().track(context, "loginRealNameSuccess", DfgaParams.userIdParams(accountId));
            }
            // A successful reply does not complete on its own; handleIdentification decides what
            // happens next.
            final Account account = response.getData();
            handleIdentification(account);
        }

        @Override
        public void onFailed(ApiResponse2<Account> response) {
            super.onFailed(response);
            if (CommonParams.login.equals(source)) {
                PayTracker.getInstance().track(context, "loginRealNameFail", DfgaParams.userIdParams(accountId));
            }
            // Code 12104 closes the screen, and every failure, including that one, is still passed
            // to the listener.
            if (response.getCode() == 12104) {
                finishActivity();
            }
            if (RealNameManager.getInstance().getListener() != null) {
                RealNameManager.getInstance().getListener().onRealNameFailed(response);
            }
        }

        @Override
        public void onNetworkError() {
            // Network errors are only tracked: the listener is not called and the screen stays
            // open.
            super.onNetworkError();
            if (CommonParams.login.equals(source)) {
                PayTracker.getInstance().track(context, "loginRealNameFail", DfgaParams.userIdParams(accountId));
            }
        }
    }


}
