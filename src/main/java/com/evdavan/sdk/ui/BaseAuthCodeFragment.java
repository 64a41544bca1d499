/*
 * onInitData reads the arguments and looks up the area code in the stored country list. onInitView
 * inflates the layout, fills the view fields and wires the country popup, the resend button and
 * the submit button. codeSent decides whether a send goes to sendFirstCode or sendCodeRequest, and
 * a successful send starts the countdown. requestCode disables submit and the code field until the
 * answer arrives, then passes both success and error to onCodeResult. Subclasses supply the three
 * requests.
 */
package com.evdavan.sdk.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evdavan.sdk.bean.ApiResponse;
import com.evdavan.sdk.bean.ApiResponse2;
import com.evdavan.sdk.bean.CountryCode;
import com.evdavan.sdk.manager.AppPreferences;
import com.evdavan.sdk.ui.login.CountryCodeAdapter;
import com.evdavan.sdk.ui.login.VerificationLoginFragment.CountryClickListener;
import com.evdavan.sdk.ui.view.HiddenPopUp;
import com.evdavan.sdk.util.StringUtil;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector2;

import java.util.ArrayList;

/**
 * Base of the screens where a code is sent to a phone or e-mail and typed back: the area code
 * (with its country list), the phone or e-mail, the code, "send again" with a 60 s countdown, and
 * submit. The arguments "account" and "countryId" fill the first two; without "auth_code_fail" the
 * code counts as already sent by the screen before. The first send goes through sendFirstCode,
 * later ones through sendCodeRequest; submit hands the typed code to requestCode, which by default
 * runs doVerify and passes its answer to onCodeResult. Views are found by field name.
 */
public abstract class BaseAuthCodeFragment extends BaseFragment {

    private static final int COUNT_DOWN_SECONDS = 60;

    public String countryId;
    public String account;
    /**
     * "86" stays the area code when no stored country matches countryId or there is no stored
     * list.
     */
    public String areaCode = "86";
    public ArrayList<CountryCode> countryCodes;
    public HiddenPopUp countryPopup;

    public TextView areaCodeView;
    public EditText cellphoneEdit;
    public EditText authCodeEdit;
    public Button resendButton;
    public Button submitButton;

    private boolean codeSent;
    private CountDownTimer countDownTimer;

    @Override
    protected void onInitData() {
        Bundle args = getArguments();
        if (args != null) {
            account = args.getString("account");
            countryId = args.getString("countryId");
            codeSent = !TextUtils.isEmpty(account) && !args.getBoolean("auth_code_fail", false);
        }
        countryCodes = AppPreferences.getInstance().getCountryCodes(mContext);
        if (countryCodes != null) {
            // There is no break, so if several countries share the id, the last one wins.
            for (CountryCode country : countryCodes) {
                if (country.getId() != null && country.getId().equals(countryId)) {
                    areaCode = country.getCode();
                }
            }
        }
    }

    protected int getLayoutResId() {
        return getResLayoutId("lib_fragment_base_auth_code");
    }

    @Override
    protected View onInitView(View baseView) {
        View rootView = mActivity.getLayoutInflater().inflate(getLayoutResId(), null);
        // This fills the view fields used below, so it must run before any listener is set.
        ViewInjector2.injectInheritedViews(this, rootView);
        countryPopup = new HiddenPopUp(mContext);
        countryPopup.setListView(getResLayoutId("lib_listview_select_country_code"));
        countryPopup.setAdapter(new CountryCodeAdapter(mContext,
                countryCodes != null ? countryCodes : new ArrayList<CountryCode>()));
        countryPopup.setOnItemClickListener(new CountryClickListener(this));
        areaCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countryPopup.showAndHide(areaCodeView);
            }
        });
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = authCodeEdit.getText().toString().trim();
                // The code is trimmed first, so a code of only spaces counts as empty.
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.show(mContext, getResString("lib_auth_code_empty"));
                    return;
                }
                requestCode(code);
            }
        });
        showAreaCode();
        // The area code belongs to a phone number, not to an e-mail address.
        areaCodeView.setVisibility(StringUtil.isEmail(account) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(account)) {
            cellphoneEdit.setText(account);
        }
        if (codeSent) {
            startCountDown();
        }
        return rootView;
    }

    /**
     * Shows the chosen area code again; the country list is closed by the caller.
     */
    public void showAreaCode() {
        areaCodeView.setText("+" + areaCode);
    }

    protected void setButtonsEnabled(boolean enabled) {
        submitButton.setEnabled(enabled);
        authCodeEdit.setEnabled(enabled);
    }

    /**
     * The phone or e-mail typed (or given); it becomes the account the code goes to.
     */
    private void sendCode() {
        String typed = cellphoneEdit.getText().toString().trim();
        // An empty field keeps the account taken from the arguments.
        if (!TextUtils.isEmpty(typed)) {
            account = typed;
        }
        new AbstractResponseHandler(mContext, getResString("lib_sending_auth_code")) {
            @Override
            protected Object doInBackground(Object... params) {
                // codeSent is read when the task runs, not when the button was pressed.
                return codeSent ? sendCodeRequest(countryId, account) : sendFirstCode(countryId, account);
            }

            @Override
            protected void onSuccess(ApiResponse2<?> response) {
                // After the first successful send, later sends use sendCodeRequest. On a failed
                // send no countdown starts, so resend stays enabled.
                codeSent = true;
                ToastUtil.show(mContext, getResString("lib_auth_code_sent"));
                startCountDown();
            }
        }.execute();
    }

    private void startCountDown() {
        resendButton.setEnabled(false);
        // Cancelling the old timer keeps two timers from writing to the button.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(COUNT_DOWN_SECONDS * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 42,300 ms left shows "(42)".
                resendButton.setText(getResString("lib_resend_auth_code") + "(" + millisUntilFinished / 1000 + ")");
            }

            @Override
            public void onFinish() {
                resendButton.setText(getResString("lib_resend_auth_code"));
                resendButton.setEnabled(true);
            }
        }.start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling here stops the ticks from touching the views after they are destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Checks the typed code: doVerify runs in the background, onCodeResult gets its answer.
     */
    protected void requestCode(final String code) {
        setButtonsEnabled(false);
        new AbstractResponseHandler(mContext, getResString("lib_auth_code_verifying")) {
            @Override
            protected Object doInBackground(Object... params) {
                return doVerify(countryId, account, code);
            }

            @Override
            protected void dispatchResponse(ApiResponse2<?> response) {
                // Buttons are re-enabled before dispatch, so onCodeResult sees them enabled and
                // can disable them again.
                setButtonsEnabled(true);
                super.dispatchResponse(response);
            }

            @Override
            protected void onSuccess(ApiResponse2<?> response) {
                onCodeResult(response, code);
            }

            @Override
            protected void onError(ApiResponse2<?> response) {
                onCodeResult(response, code);
            }
        }.execute();
    }

    /**
     * Does nothing by default; subclasses react to the verification answer here.
     */
    protected void onCodeResult(ApiResponse<?> responseData, String code) {
    }

    /**
     * The first send of a code to the account.
     */
    protected abstract ApiResponse<?> sendFirstCode(String countryId, String account);

    /**
     * Called in the background with the code typed by the user; its answer reaches onCodeResult
     * whether it succeeds or fails.
     */
    protected abstract ApiResponse<?> doVerify(String countryId, String account, String code);

    /**
     * Sends the code again.
     */
    protected abstract ApiResponse<?> sendCodeRequest(String countryId, String account);

    /**
     * The kind of code this screen sends, as text.
     */
    protected String getCodeTypeText() {
        // Empty by default; subclasses that need a label return it.
        return "";
    }
}
