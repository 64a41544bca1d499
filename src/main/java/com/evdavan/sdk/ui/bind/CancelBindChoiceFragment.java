/*
 * Shows the masked e-mail address or phone bound to the account, with a tip and a button that
 * starts unbinding. onInitData loads the current account and reads the account name, the
 * "bindEmailOrPhoneState" flag and the bind type from the arguments. onInitView sets the button's
 * text and action from that flag, and sets the masking and the tip from whether the name is an
 * e-mail. With the flag set, the button runs CancelEmailCodeTask, which sends a type-13 code to
 * the bound address and opens CancelBindAuthFragment. Back closes the activity for bind type 2 and
 * otherwise shows BindAuthFragment.
 */
package com.evdavan.sdk.ui.bind;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evdavan.pay.util.PayTracker;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResponse2;
import com.evdavan.sdk.util.ResourceUtil;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.ui.AbstractResponseHandler;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.util.StringUtil;
import com.evdavan.sdk.util.ViewInjector2;

public class CancelBindChoiceFragment extends BaseFragment {
    private Account account;
    private String accountName;
    private TextView maskedAccountText;
    private Button actionButton;
    private TextView tipText;
    private boolean bindEmailState;
    private short bindPhoneType;
    
    
    @Override
    protected void onInitData() {
        setIsSameLayoutBetweenLandAndPort(false);
        setFragmentSize(0);
        account = mCorePlatform.getCurrentAccount(mContext);
        if (getArguments() != null) {
            accountName = getArguments().getString("account");
            // getBoolean without a default yields false when the key is absent, which selects the
            // "lib_change_phone" button.
            bindEmailState = getArguments().getBoolean("bindEmailOrPhoneState");
            bindPhoneType = getArguments().getShort("extra_bind_phone_type");
        }
    }
    

    @Override
    protected View onInitView(View view) {
        setBackgroundHalfTransparent();
        LayoutInflater inflater = mActivity.getLayoutInflater();
        View rootView = inflater.inflate(getResId("lib_fragment_cancel_bind", "layout"), null);
        
        ViewInjector2.inject(this, rootView);
        PayTracker.trackEvent(mContext, "openBindPhoneView", ResourceUtil.getEventParams(mContext));
        // Only with the flag set does the button get the blue background and start the code
        // request.
        if (bindEmailState) {
            actionButton.setBackgroundResource(getResDrawableId("lib_button_blue_background"));
            actionButton.setText(getResString("lib_confirm"));
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new CancelEmailCodeTask(mContext).execute();
                }
            });
        } else {
            actionButton.setText(getResString("lib_change_phone"));
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        
        // The same e-mail test also chooses the title in onInitTitle and the send API in the task,
        // so all three stay consistent for one name.
        if (StringUtil.isEmail(accountName)) {
            maskedAccountText.setText(StringUtil.maskEmail(accountName));
            tipText.setText(getResString("lib_bind_email_tips"));
        } else {
            maskedAccountText.setText(StringUtil.maskPhone(accountName));
            tipText.setText(getResString("lib_bind_phone_tips"));
        }
        return rootView;
    }
    @Override
    protected void onInitTitle(boolean showTitle) {
        super.onInitTitle(true);
        if (StringUtil.isEmail(accountName)) {
            mTitleLayout.setTitle(getResString("BindAuthFragment_1"));
        } else {
            mTitleLayout.setTitle(getResString("BindAuthFragment_2"));
        }
        showSolidLine();
    }
    
    @Override
    public void goBack() {
        // Bind type 2 closes the whole activity; any other value, including 0 when no type was
        // passed, switches to BindAuthFragment.
        if (bindPhoneType == 2) {
            finishActivity();
        } else {
            switchFragment(BindAuthFragment.class, null, 2);
        }
    }
    
    final class CancelEmailCodeTask extends AbstractResponseHandler {

        public CancelEmailCodeTask(Context context) {
            super(context, CancelBindChoiceFragment.this.getResString("BindEmailFragment_3"));
        }

        @Override
        protected final void onSuccess(ApiResponse2<?> result) {
            
            // Once the code is sent, the next screen gets auth_code_type 13 and "13-1", together
            // with the same account and bind type.
            Bundle args = new Bundle();
            // The same name and bind type go forward, so CancelBindAuthFragment sends and verifies
            // against the address this screen showed.
            args.putString("account", accountName);
            args.putShort("extra_bind_phone_type", bindPhoneType);
            args.putInt("auth_code_type", 13);
            args.putString("dfgaAuthCodeType", "13-1");
            CancelBindChoiceFragment.this.switchFragment(CancelBindAuthFragment.class, args);
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            ApiClient apiClient = new ApiClient(CancelBindChoiceFragment.this.mContext);
            // Uses the account loaded in onInitData and the "account" argument, which stays null
            // if no arguments were passed. The code goes to the bound e-mail or phone.
            if (StringUtil.isEmail(accountName)) {
                return apiClient.sendEmailCaptchaForAccount(account, accountName);
            }
            // The phone path passes no country id, unlike the area-based send used in
            // BindPhoneFragment.
            return apiClient.sendCaptchaForAccount(account, accountName, 13);
        }
    }

}
