/*
 * Collects an e-mail address to bind to the current account and asks the server to send it a code.
 * onInitView reuses the shared bind layout and wires the Next button. That button trims the input
 * and checks it with validateEmail. When the network is available, it then runs a BindEmailTask,
 * which checks the address with checkUsername and requests an e-mail code. After a successful
 * send, the task opens AuthCodeFragment with the address. The typed text and focus are kept in two
 * fields across configuration changes by the save and restore pair.
 */
package com.evdavan.sdk.ui.bind;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.evdavan.pay.util.PayTracker;
import com.evdavan.sdk.bean.ApiResponse;
import com.evdavan.sdk.bean.ApiResponse2;
import com.evdavan.sdk.util.ResourceUtil;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.ui.AbstractResponseHandler;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.util.NetworkUtils;
import com.evdavan.sdk.util.StringUtil;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector2;

public class BindEmailFragment extends BaseFragment {
    
    // View组件成员变量
    private EditText emailInput;
    
    private Button nextButton;
    
    private LinearLayout footerLayout;
    
    /**
     * Shared by the click handler and the save/restore pair: after a click it holds the trimmed
     * address, after a save the raw text, and it is never null once saved, because an empty input
     * becomes "".
     */
    private String email;
    /**
     * Read only by restoreDataFromLastConfiguration, so focus comes back only if the input had it
     * at save time.
     */
    private boolean emailFocused;
    
    
    @Override
    protected View onInitView(View view) {
        LayoutInflater inflater = mActivity.getLayoutInflater();
        // Inflated with a null parent, so the layout is not attached to any container here; the
        // caller of onInitView receives it as the return value.
        View rootView = inflater.inflate(getResId("lib_fragment_bind", "layout"), null);
        // The view fields are not assigned anywhere else in this class, so they stay null until
        // this call; every view access below must come after it.
        ViewInjector2.inject(this, rootView);
        
        // The footer holds the phone screen's views; the e-mail input takes their place.
        footerLayout.setVisibility(View.GONE);
        emailInput.setVisibility(View.VISIBLE);
        
        // 设置布局文本
        emailInput.setHint(getResString("lib_input_email"));
        nextButton.setText(getResString("lib_next"));
        
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                email = emailInput.getText().toString().trim();
                if (validateEmail(BindEmailFragment.this, email)) {
                    boolean isNetworkAvailable = NetworkUtils.getInstance(mContext).isNetworkAvailable();
                    // When the network is unavailable, this handler sends nothing and shows no
                    // message of its own.
                    if (isNetworkAvailable) {
                        new BindEmailTask(mContext, email).execute();
                    }
                }
                // Tracked on every click, outside the validation branch, so clicks with empty or
                // invalid input and offline clicks are counted too.
                PayTracker.trackEvent(mContext, "clickSetEmailNextButton", ResourceUtil.getEventParams(mContext));
            }
        });
        PayTracker.trackEvent(mContext, "openSetEmailView", ResourceUtil.getEventParams(mContext));
        return rootView;
    }
    
    @Override
    protected void onInitTitle(boolean showTitle) {
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("BindAuthFragment_1"));
    }
    
    @Override
    protected void saveDataBeforeConfigurationChanged() {
        super.saveDataBeforeConfigurationChanged();
        // Unlike the click handler, this keeps the untrimmed text; empty input is stored as "" so
        // the restore check sees it as empty.
        if (!TextUtils.isEmpty(emailInput.getText().toString())) {
            email = emailInput.getText().toString();
        } else {
            email = "";
        }
        emailFocused = emailInput.isFocused();
    }
    
    @Override
    protected void restoreDataFromLastConfiguration() {
        super.restoreDataFromLastConfiguration();
        // Only a non-empty value is written back, so an empty save does not overwrite what the
        // input already shows.
        if (!TextUtils.isEmpty(email)) {
            emailInput.setText(email);
        }
        if (emailFocused) {
            emailInput.requestFocus();
        }
    }
    
    final class BindEmailTask extends AbstractResponseHandler {
        
        /**
         * The task keeps its own reference to the address, so later reassignment of the fragment's
         * field does not change what this request sends.
         */
        private String email;
        
        public BindEmailTask(Context context, String email) {
            super(context, BindEmailFragment.this.getResString("BindEmailFragment_3"));
            this.email = email;
        }
        
        @Override
        protected final void onSuccess(ApiResponse2<?> result) {
            
            // Once the code is sent, the code screen opens with auth_code_type 7 and mode "set".
            Bundle args = new Bundle();
            args.putString("account", email);
            args.putString("dfgaEmailAuthCodeType", "set");
            args.putInt("auth_code_type", 7);
            BindEmailFragment.this.switchFragment(AuthCodeFragment.class, args);
        }
        
        @Override
        protected final Object doInBackground(Object[] params) {
            ApiClient apiClient = new ApiClient(BindEmailFragment.this.mContext);
            // The address must not belong to another account yet (code 0 = free).
            ApiResponse<?> response = apiClient.checkUsername(email);
            // Any non-zero code is returned unchanged, so no code is sent and the base class
            // receives the check's response instead of a send response.
            if (response.getCode() == 0) {
                return apiClient.sendEmailCaptchaForAccount(
                        BindEmailFragment.this.mCorePlatform.getCurrentAccount(BindEmailFragment.this.mContext), email);
            } else {
                return response;
            }
        }
    }
    

    /**
     * Shows at most one toast and returns true only when the text is non-empty and
     * StringUtil.isEmail accepts it: BindEmailFragment_1 for empty input, BindEmailFragment_2 for
     * text that is not an e-mail.
     */
    private static boolean validateEmail(BindEmailFragment fragment, String email) {
        if (StringUtil.isEmpty(email)) {
            ToastUtil.show(fragment.mContext, fragment.getResString("BindEmailFragment_1"));
            return false;
        } else {
            if (StringUtil.isEmail(email)) {
                return true;
            }
            else {
                ToastUtil.show(fragment.mContext, fragment.getResString("BindEmailFragment_2"));
                return false;
            }
        }
    }
}
