/*
 * Collects a phone number with a country code to bind, then asks the server to send an SMS code.
 * onInitData reads the flow arguments and the stored country list. onInitView builds the shared
 * bind layout, the country popup, and the Next and skip handlers. Next validates the number
 * against countryId and runs BindPhoneTask, which checks that the number is free, picks a send
 * call from verifyPhoneState and bindPhoneType, and forwards those flags to AuthCodeFragment. With
 * bind type 3 the user can skip, through the skip text or the back dialog, and control passes to
 * LoginManager.
 */
package com.evdavan.sdk.ui.bind;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evdavan.pay.util.PayTracker;
import com.evdavan.sdk.bean.ApiResponse;
import com.evdavan.sdk.bean.ApiResponse2;
import com.evdavan.sdk.bean.CountryCode;
import com.evdavan.sdk.util.ResourceUtil;
import com.evdavan.sdk.manager.AppPreferences;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.ui.AbstractResponseHandler;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.login.CountryCodeAdapter;
import com.evdavan.sdk.ui.view.HiddenPopUp;
import com.evdavan.sdk.util.DisplayUtils;
import com.evdavan.sdk.util.NetworkUtils;
import com.evdavan.sdk.util.StringUtil;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector2;

import java.util.ArrayList;
import java.util.HashMap;

public class BindPhoneFragment extends BaseFragment {
    
    /**
     * Created in onInitData but configured in onInitView, so onInitView depends on onInitData
     * having run first.
     */
    protected HiddenPopUp countryPopup;
    /**
     * Set from the arguments, overwritten by a popup selection, or defaulted to "1" by
     * initCountryCode; this id, not the code, is what validation uses and what is sent with the
     * number.
     */
    String countryId;
    String countryCode;
    // View组件成员变量
    EditText phoneInput;
    
    private Button nextButton;
    
    private TextView skipText;
    
    private TextView countryCodeText;
    private LinearLayout countrySelector;
    
    private String phone;
    private String authCodeType;
    private String source;
    private boolean phoneFocused;
    LinearLayout countryLayout;
    /**
     * Replaced in onInitData by AppPreferences; the null checks further down cover the case where
     * that call yields null.
     */
    ArrayList<CountryCode> countries = new ArrayList<CountryCode>();
    private CountryCodeAdapter countryAdapter;
    View popupAnchor;
    /**
     * Read with getShort, so it is 0 when the key is absent; the value 3 shows the skip text,
     * changes back into a confirm dialog, and selects the token-based send path.
     */
    private short bindPhoneType;
    private boolean verifyPhoneState;
    
    @Override
    protected void onInitData() {
        countryPopup = new HiddenPopUp(mContext);
        if (getArguments() != null) {
            authCodeType = getArguments().getString("dfgaAuthCodeType");
            source = getArguments().getString("source");
            countryCode = getArguments().getString("countryCode");
            countryId = getArguments().getString("countryId");
            bindPhoneType = getArguments().getShort("extra_bind_phone_type");
            // Defaults to false, so the verify send branch runs only when a caller sets the flag
            // explicitly.
            verifyPhoneState = getArguments().getBoolean("is_verify_phone_state", false);
        }
        // 获取国家代码
        countries = AppPreferences.getInstance().getCountryCodes(mContext);
    }
    
    @Override
    protected View onInitView(View view) {
        // Only a login host (LoginManager.LoginCallback) can be in the mini style.
        boolean isMiniStyle = isMiniStyle(this);
        // Only full-style hosts get an opaque background; in mini style the background is left as
        // it is.
        if (!isMiniStyle) {
            setBackgroundNotTransparent();
        }
        LayoutInflater inflater = mActivity.getLayoutInflater();
        View rootView = inflater.inflate(getResId("lib_fragment_bind", "layout"), null);
        ViewInjector2.inject(this, rootView);
        
        // 设置布局文本
        phoneInput.setHint(getResString("lib_input_phone"));
        nextButton.setText(getResString("lib_next"));
        if (bindPhoneType == 3) {
            skipText.setVisibility(View.VISIBLE);
        }
        
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayTracker.trackEvent(mContext, "clickSetPhoneButton", ResourceUtil.getEventParams(mContext));
                phone = phoneInput.getText().toString().trim();
                // Validation uses the current countryId, so choosing another country in the popup
                // changes which numbers pass.
                if (validatePhone(BindPhoneFragment.this, phone)) {
                    
                    boolean isNetworkAvailable = NetworkUtils.getInstance(mContext).isNetworkAvailable();
                    if (isNetworkAvailable) {
                        new BindPhoneTask(mContext, phone).execute();
                    }
                }
            }
        });
        // The shared event parameters get the "source" argument added; it is null when the caller
        // passed none.
        HashMap map = ResourceUtil.getEventParams(mContext);
        map.put("source", source);
        PayTracker.trackEvent(mContext, "openSetPhoneView", map);
        // The numeric input type restricts the keyboard to digits; the country code is chosen
        // separately in the popup.
        phoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        if (bindPhoneType == 3) {
            skipText.setVisibility(View.VISIBLE);
        }
        
        skipText.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                skipBindPhone(BindPhoneFragment.this);
            }
        });
        // Must run after injection, since it writes countryCodeText; it also fills in the default
        // country when none was passed.
        initCountryCode();
        // 初始化国家代码选择
        countryPopup.setListView(getResId("lib_listview_select_country_code", "layout"));
        countryPopup.setBackground(getResId("lib_white_with_corner_background", "drawable"));
        countryPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The numeric id becomes a string, e.g. id 1 becomes "1", matching the string form
                // used by initCountryCode and the send calls.
                countryId = countries.get(position).getId() + "";
                countryCode = countries.get(position).getCode();
                countryCodeText.setText(countryCode);
                countryPopup.dismiss();
                
            }
        });
        countryPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            
            @Override
            public void onDismiss() {
                // On every dismiss, by selection or otherwise, the country row's background is
                // made fully transparent (alpha 0).
                countryLayout.getBackground().setAlpha(0);
            }
        });
        countrySelector.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                showCountryPopup(BindPhoneFragment.this);
            }
        });
        // The selector is enabled only with two or more countries; with one country, or none,
        // there is nothing to choose.
        if (countries != null && countries.size() > 1) {
            countrySelector.setEnabled(true);
        } else {
            countrySelector.setEnabled(false);
        }
        // On a later onInitView for the same fragment, the existing adapter is kept and only its
        // list is replaced.
        if (countryAdapter == null) {
            countryAdapter = new CountryCodeAdapter(mContext, countries);
            countryPopup.setAdapter(countryAdapter);
        } else {
            countryAdapter.setCountries(countries);
        }
        return rootView;
    }
    
    @Override
    protected void onInitTitle(boolean showTitle) {
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("BindAuthFragment_2"));
    }
    
    @Override
    protected void saveDataBeforeConfigurationChanged() {
        super.saveDataBeforeConfigurationChanged();
        // As in the e-mail screen, the raw untrimmed text is saved, and an empty input becomes "".
        if (!TextUtils.isEmpty(phoneInput.getText().toString())) {
            phone = phoneInput.getText().toString();
        } else {
            phone = "";
        }
        phoneFocused = phoneInput.isFocused();
    }
    
    @Override
    protected void restoreDataFromLastConfiguration() {
        super.restoreDataFromLastConfiguration();
        if (!TextUtils.isEmpty(phone)) {
            phoneInput.setText(phone);
        }
        if (phoneFocused) {
            phoneInput.requestFocus();
        }
    }
    
    final class BindPhoneTask extends AbstractResponseHandler {
        
        private String phone;
        
        public BindPhoneTask(Context context, String phone) {
            super(context, BindPhoneFragment.this.getResString("BindPhoneFragment_3"));
            this.phone = phone;
        }
        
        @Override
        protected final void onSuccess(ApiResponse2<?> result) {
            // Once the code is sent, the next screen always gets type 7 plus the flow flags, so it
            // continues on the same branch.
            Bundle args = new Bundle();
            args.putString("account", phone);
            args.putString("countryId", countryId);
            args.putShort("extra_bind_phone_type", bindPhoneType);
            args.putBoolean("is_verify_phone_state", verifyPhoneState);
            args.putString("dfgaAuthCodeType", authCodeType);
            args.putInt("auth_code_type", 7);
            BindPhoneFragment.this.switchFragment(AuthCodeFragment.class, args);
        }
        
        @Override
        protected final Object doInBackground(Object[] params) {
            ApiClient apiClient = new ApiClient(BindPhoneFragment.this.mContext);
            // The number must not belong to another account yet (code 0 = free).
            ApiResponse<?> response = apiClient.checkUsername(phone);
            // Branch order matters: verifyPhoneState is checked before bindPhoneType, so a verify
            // flow of type 3 still uses the account send with type 6.
            if (response.getCode() == 0) {
                if (verifyPhoneState) {
                    return apiClient.sendCaptchaWithAreaForAccount(
                            BindPhoneFragment.this.mCorePlatform.getCurrentAccount(BindPhoneFragment.this.mContext), countryId, phone, 6);
                } else if (bindPhoneType == 3) {
                    // The type-3 path sends with the temporary login user id and token from
                    // LoginManager rather than the platform's current account.
                    LoginManager.LoginTempInfo info = LoginManager.getLoginTempInfo(BindPhoneFragment.this.mContext);
                    return apiClient.sendCaptchaWithToken(info.getUserId(),
                            info.getToken(), countryId, phone, 12);
                } else {
                    return apiClient.sendCaptchaWithAreaForAccount(
                            BindPhoneFragment.this.mCorePlatform.getCurrentAccount(BindPhoneFragment.this.mContext), countryId, phone, 12);
                }
            } else {
                // A non-zero check result is returned unchanged, so no SMS is requested for a
                // number that failed the check.
                return response;
            }
        }

    }
    
    @Override
    public void goBack() {
        // For type 3, back shows the before-login tips, whose confirm skips binding, instead of
        // the default back behaviour.
        if (bindPhoneType == 3) {
            showConfirmDialog(getResString("lib_bind_phone_tips_before_login"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    skipBindPhone(BindPhoneFragment.this);
                }
            });
        } else {
            super.goBack();
        }
        
    }
    // 没有传入国家号时默认使用 86
    final void initCountryCode() {
        // A code passed in the arguments is shown as it is, and countryId keeps whatever value was
        // passed alongside it.
        if (countryCode != null) {
            countryCodeText.setText(countryCode);
            return;
        } else {
            // Both values are set together, so the default code "86" always comes with country id
            // "1".
            countryCode = "86";
            countryId = "1";
            countryCodeText.setText("86");
        }
    }
    
    /**
     * Shows at most one toast and returns true only for a non-empty number that
     * StringUtil.isValidPhone accepts for the current countryId.
     */
    private static boolean validatePhone(BindPhoneFragment fragment, String phone) {
        if (StringUtil.isEmpty(phone)) {
            ToastUtil.show(fragment.mContext, fragment.getResString("BindPhoneFragment_1"));
            return false;
        } else {
            if (StringUtil.isValidPhone(fragment.countryId, phone)) {
                return true;
            } else {
                ToastUtil.show(fragment.mContext, fragment.getResString("BindPhoneFragment_2"));
                return false;
            }
        }
    }
    
    private static void showCountryPopup(BindPhoneFragment fragment) {
        // With an empty or null list, the popup is not shown at all.
        if (fragment.countries != null && fragment.countries.size() > 0) {
            // The popup width follows the country row's current width, so the row must already be
            // laid out when this runs.
            fragment.countryPopup.setPopupWindowWidth(fragment.countryLayout.getWidth()
                    + DisplayUtils.dpToPx(fragment.mContext, 0));
            // 超过 4 个条目时限制弹窗高度
            if (fragment.countries != null && fragment.countries.size() >= 4) {
                // At four or more entries the height is fixed at four 50 dp rows, e.g. 10
                // countries give a 200 dp popup; with fewer entries no height is set here.
                fragment.countryPopup.setPopupWindowHeight(DisplayUtils.dpToPx(fragment.mContext, 50) * 4);
            }
            fragment.countryPopup.showAndHideInMiddle(fragment.popupAnchor, -1);
        }
    }
    
    /**
     * The skip source is recorded first. Mini style continues login and keeps the activity;
     * otherwise login is finished (the game told) and the activity closed.
     */
    private static void skipBindPhone(BindPhoneFragment fragment) {
        LoginManager.recordSource(fragment.mContext, ResourceUtil.SOURCE_SKIP_BIND_PHONE);
        if (isMiniStyle(fragment)) {
            LoginManager.continueLogin(fragment.mContext);
            return;
        }
        LoginManager.completeLogin(fragment.mContext);
        fragment.finishActivity();
    }

    /**
     * Returns false for any host that does not implement LoginManager.LoginCallback, so such hosts
     * are always treated as full style.
     */
    private static boolean isMiniStyle(BindPhoneFragment fragment) {
        return fragment.getActivity() instanceof LoginManager.LoginCallback
                && ((LoginManager.LoginCallback) fragment.getActivity()).isMiniStyle();
    }
}
