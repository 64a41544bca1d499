/*
 * Runs the real-name verification screen. When an identification is on record, it shows the stored
 * name, ID and a masked contact; otherwise it shows a form for name, ID number and a contact
 * section whose layout depends on hasContact, with a country-code popup. onInitData must run
 * first: it reads the account, the source argument that picks three tracking event names, the
 * saved country list and the contact flags. onInitView then inflates one of two layouts and
 * injects the views the other methods use. Same-package listeners drive the form:
 * ConfirmClickListener validates and saves input, and CountryCodeItemListener writes the chosen
 * country into phoneCode, areaId and countryName. submitRealName sends the request and routes the
 * result to SubmitCallback, which updates and saves the account on success.
 */
package com.evdavan.sdk.ui.bind;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdavan.pay.util.PayTracker;
import com.evdavan.sdk.AccountSession;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResponse;
import com.evdavan.sdk.bean.CountryCode;
import com.evdavan.sdk.bean.UserIdentification;
import com.evdavan.sdk.util.ResourceUtil;
import com.evdavan.sdk.manager.AccountManager;
import com.evdavan.sdk.manager.AppPreferences;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.net.AccountApi;
import com.evdavan.sdk.net.OpenApiTask;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.account.PersonHomeFragment;
import com.evdavan.sdk.ui.login.CountryCodeAdapter;
import com.evdavan.sdk.ui.view.EditTextWithClearButton;
import com.evdavan.sdk.ui.view.HiddenPopUp;
import com.evdavan.sdk.util.DisplayUtils;
import com.evdavan.sdk.util.StringUtil;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector2;

import java.util.ArrayList;

public class RealNameFragment extends BaseFragment {

    /**
     * These view fields and the private ones further down are filled by ViewInjector2 in
     * onInitView. Which ones exist depends on the layout inflated, so bindLabel and bindHint check
     * for null.
     */
    EditTextWithClearButton nameInput;

    EditTextWithClearButton idInput;

    EditText phoneInput;

    LinearLayout countryCodeLayout;

    TextView contactText;

    View anchorView;

    /**
     * true:已实名认证，展示实名认证信息
     */
    private boolean isRealNameAuthenticated = false;

    private CountryCodeAdapter countryAdapter;

    private boolean unused = false;

    /**
     * Created in onInitData; holds the country-code list and is hidden when the configuration
     * changes.
     */
    protected HiddenPopUp popUp;

    /**
     * Defaults to SOURCE_USER_CENTER. It picks the tracking event names and, after success,
     * decides between showing PersonHomeFragment and finishing the activity.
     */
    private String source;

    private String beginEventName;
    private String successEventName;
    private String failEventName;

    private boolean nameFocused;
    private boolean idFocused;
    private boolean phoneFocused;

    /**
     * Chooses where getPhoneNumber and getEmailAddress read from. It is never changed within this
     * class, so the session account is read unless another class sets it.
     */
    boolean useLoginManager = false;

    /**
     * Copied from the account. It picks the ID hint, shows the oversea hint row, and skips
     * deriving sex from the ID on success.
     */
    boolean oversea =false;

    boolean hasContact;

    boolean hasPhone;

    /**
     * Current country selection. These stay null until updateCountryCode applies the default (code
     * 86, area id 1) or CountryCodeItemListener sets a picked country.
     */
    String phoneCode;

    String areaId;

    String countryName;

    private Button confirmButton;
    private TextView cardIdLabel;
    private TextView cardIdValue;
    private TextView countryCodeText;
    private TextView directionText;
    private TextView contactHintText;
    private TextView tipText;
    private TextView realNameLabel;
    private TextView realNameValue;
    private TextView phoneLabel;
    private View emailContainer;
    private View phoneContainer;
    private View overseaHintContainer;

    // EditText输入栏里的本地存储
    String savedName;
    String savedId;
    String savedPhone;

    boolean needCheck = false;

    /**
     * May be null. The authenticated-layout path reads it only when isRealNameAuthenticated was
     * set from it.
     */
    Account account;

    /**
     * Loaded from AppPreferences and may be null. A null list disables the picker, and the item
     * listener and showCountryCodePopup then do nothing.
     */
    ArrayList<CountryCode> countries;

    @Override
    protected void onInitData() {
        super.onInitData();

        // With no current account, oversea and isRealNameAuthenticated stay false, so the form
        // layout is used.
        account = mCorePlatform.getCurrentAccount(mContext);

        if (account != null) {
            oversea = account.isOversea();
            if (account.getIdentification() != null) {
                isRealNameAuthenticated = true;
                needCheck = account.getIdentification().isNeedCheck();
            } else {
                isRealNameAuthenticated = false;
            }
        }

        if (getArguments() != null) {
            // An argument bundle without the key also falls back to the user-center source.
            source = getArguments().getString("source", ResourceUtil.SOURCE_USER_CENTER);
        } else {
            source = ResourceUtil.SOURCE_USER_CENTER;
        }

        // A source matching none of the three leaves all three event names null, and they are
        // passed to PayTracker.trackEvent as they are.
        if (source.equals(ResourceUtil.SOURCE_PAY)) {
            beginEventName = "payRealNameBegin";
            successEventName = "payRealNameSuccess";
            failEventName = "payRealNameFail";
        } else if (source.equals(ResourceUtil.SOURCE_USER_CENTER)) {
            beginEventName = "usercenterRealNameBegin";
            successEventName = "usercenterRealNameSuccess";
            failEventName = "usercenterRealNameFail";
        } else if (source.equals(ResourceUtil.SOURCE_GAME)) {
            beginEventName = "gameRealNameBegin";
            successEventName = "gameRealNameSuccess";
            failEventName = "gameRealNameFail";
        }

        popUp = new HiddenPopUp(mContext);
        countries = AppPreferences.getInstance().getCountryCodes(mContext);

        // hasContact is true when a phone or an email is on record. It is false only when both
        // are empty.
        hasContact = !(StringUtil.isEmpty(getPhoneNumber()) && StringUtil.isEmpty(getEmailAddress()));

        // hasPhone is true exactly when a phone number exists. It stays false whenever hasContact
        // is false.
        if (hasContact) {
            hasPhone = !StringUtil.isEmpty(getPhoneNumber());
        }
    }

    /**
     * Copies the three inputs and their focus into fields so restoreDataFromLastConfiguration can
     * put them back once the view is rebuilt. Empty text is stored as an empty string, which
     * restore then skips. These saved fields are shared with ConfirmClickListener, and
     * SubmitCallback reads savedId.
     */
    @Override
    protected void saveDataBeforeConfigurationChanged() {
        if (!TextUtils.isEmpty(nameInput.getText())) {
            savedName = nameInput.getText().toString();
        } else {
            savedName = "";
        }
        nameFocused = nameInput.isFocused();

        if (!TextUtils.isEmpty(idInput.getText())) {
            savedId = idInput.getText().toString();
        } else {
            savedId = "";
        }
        idFocused = idInput.isFocused();

        if (!TextUtils.isEmpty(phoneInput.getText())) {
            savedPhone = phoneInput.getText().toString();
        } else {
            savedPhone = "";
        }
        phoneFocused = phoneInput.isFocused();
    }

    /**
     * Runs after the views are rebuilt; an empty saved value leaves that field as inflated.
     */
    @Override
    protected void restoreDataFromLastConfiguration() {
        if (!TextUtils.isEmpty(savedName)) {
            nameInput.setText(savedName);
        }
        if (nameFocused) {
            nameInput.requestFocus();
        }
        if (!TextUtils.isEmpty(savedId)) {
            idInput.setText(savedId);
        }
        if (idFocused) {
            idInput.requestFocus();
        }
        if (!TextUtils.isEmpty(savedPhone)) {
            phoneInput.setText(savedPhone);
        }
        if (phoneFocused) {
            phoneInput.requestFocus();
        }
    }

    @Override
    protected View onInitView(View mRootView) {
        // 初始化布局
        View realName;
        // The layout chosen here decides which injected views exist. The authenticated layout gets
        // none of the form's labels, hints or listeners.
        if (isRealNameAuthenticated) {
            realName = mActivity.getLayoutInflater().inflate(
                    getResId("lib_fragment_realname_authenticated", "layout"), null);
        } else {
            realName = mActivity.getLayoutInflater().inflate(
                    getResId("lib_fragment_realname_authenticate", "layout"), null);
        }

        // Fills the view fields from the inflated layout; every later view access in this class
        // depends on it.
        ViewInjector2.inject(this, realName);

        if (isRealNameAuthenticated) {
            tipText.setText(getResString("lib_real_name_below_tips"));
        } else {

            if (oversea) {
                overseaHintContainer.setVisibility(View.VISIBLE);
                // updateCountryCode changes this hint only once a country has been picked.
                idInput.setHint(getResString("lib_ID_number_input_oversea"));
            } else {
                overseaHintContainer.setVisibility(View.GONE);
                idInput.setHint(getResString("lib_ID_number_input"));
            }

            if (hasContact) {
                phoneContainer.setVisibility(View.VISIBLE);
            } else {
                phoneContainer.setVisibility(View.GONE);
                emailContainer.setVisibility(View.VISIBLE);
            }
            bindLabel(realNameLabel, "lib_real_name_authenticate_real_name");
            bindLabel(directionText, "lib_real_name_authenticate_direction_textview");
            bindLabel(cardIdLabel, "lib_real_name_authenticate_card_id");
            bindLabel(phoneLabel, "lib_real_name_authenticate_phone_number");
            if (confirmButton != null) {
                confirmButton.setText(getResString("lib_confirm"));
            }

            bindHint(nameInput, "lib_real_name_input");
            bindHint(idInput, oversea ? "lib_ID_number_input_oversea" : "lib_ID_number_input");
            bindHint(phoneInput, "lib_input_phone");
        }

        // Logged for both layouts.
        PayTracker.trackEvent(mContext, beginEventName, ResourceUtil.getEventParams(mContext));

        if (isRealNameAuthenticated) {
            if (account.getIdentification() != null) {
                realNameValue.setText(getResString("lib_real_name_authenticate_real_name") + ": "
                        + account.getIdentification().getRealName());
                cardIdValue.setText(getResString("lib_real_name_authenticate_card_id") + ": "
                        + account.getIdentification().getIdNumber());
                // Contact priority is the account phone, then the account email, then the contact
                // info stored in the identification. The result is empty only when all three are
                // empty.
                String contact = "";
                if (StringUtil.isEmpty(account.getPhone())) {
                    if (StringUtil.isEmpty(account.getEmail())) {
                        if (account.getIdentification() != null) {
                            contact = account.getIdentification().getContactInfo();
                        }
                    } else {
                        contact = account.getEmail();
                    }
                } else {
                    contact = account.getPhone();
                }

                if (StringUtil.isEmpty(contact)) {
                    contactHintText.setVisibility(View.GONE);
                } else {
                    // A contact that StringUtil.isValidPhone accepts for the current areaId is
                    // masked as a phone; anything else is masked as an email.
                    String description = StringUtil.isValidPhone(areaId, contact) ? StringUtil.maskPhone(contact) : StringUtil.maskEmail(contact);
                    contactHintText.setText(String.format(ResourceUtil.getString(mContext, "lib_contact_is"), description));
                }
            } else {
                ToastUtil.show(mContext,
                        getResString("lib_real_name_get_info_failed"));
            }
        } else {
            // Sets the default country before the popup and adapter are wired, so countryCodeText
            // is filled even if the user never opens the picker.
            updateCountryCode();
            popUp.setListView(getResId("lib_listview_select_country_code", "layout"));
            popUp.setBackground(getResId("lib_white_with_corner_background", "drawable"));
            popUp.setOnItemClickListener(new CountryCodeItemListener(this));
            popUp.setOnDismissListener(new CountryCodeDismissListener(this));
            countryCodeLayout.setOnClickListener(new CountryCodeClickListener(this));
            // A list with zero or one entry leaves nothing to choose, so the picker is disabled.
            if (countries == null || countries.size() <= 1){
                countryCodeLayout.setEnabled(false);
            }else {
                countryCodeLayout.setEnabled(true);
            }

            // When the view is rebuilt, the existing adapter is reused and given the current list.
            if (countryAdapter == null) {
                countryAdapter = new CountryCodeAdapter(mContext, countries);
                popUp.setAdapter(countryAdapter);
            } else {
                countryAdapter.setCountries(countries);
            }

            // hasPhone true means a phone is on record, so that branch shows the masked phone.
            // False shows the masked email.
            if (hasContact) {
                String contact = hasPhone ? String.format(getResString("lib_contact_phone_is"),
                        StringUtil.maskPhone(getPhoneNumber()))
                        : String.format(getResString("lib_contact_email_is"),
                                StringUtil.maskEmail(getEmailAddress()));
                contactText.setText(contact);
            }

            confirmButton.setOnClickListener(new ConfirmClickListener(this));
        }
        return realName;
    }

    /**
     * Null-safe setters for views that the inflated layout may lack.
     */
    private void bindLabel(TextView tv, String key) {
        if (tv != null) {
            tv.setText(getResString(key));
        }
    }

    private void bindHint(TextView tv, String key) {
        if (tv != null) {
            tv.setHint(getResString(key));
        }
    }

    /**
     * Ignores showTitle and always shows the title.
     */
    @Override
    protected void onInitTitle(boolean showTitle) {
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("lib_real_name"));
    }

    /**
     * With a country chosen, it shows the country's name and sets the mainland ID hint only for
     * code 86, the oversea hint for any other. With none chosen, it falls back to code 86, area id
     * 1 and the default name without touching the hint, so the hint set in onInitView stays.
     */
    final void updateCountryCode() {
        if (countryName != null) {
            countryCodeText.setText(countryName);
            if ("86".equals(phoneCode)) {
                idInput.setHint(getResString("lib_ID_number_input"));
            } else {
                idInput.setHint(getResString("lib_ID_number_input_oversea"));
            }
        } else {
            phoneCode = "86";
            areaId = "1";
            countryName = "中国大陆";
            countryCodeText.setText(countryName);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Closes the popup on rotation, since showCountryCodePopup sized it for the previous
        // orientation.
        if (popUp != null && popUp.isShowing()) {
            popUp.hidePopupWindow();
        }
    }

    /**
     * Reads the account whose login waits (LoginManager) when useLoginManager is set, otherwise
     * the current AccountSession account.
     */
    final String getPhoneNumber() {
        if (useLoginManager) {
            return LoginManager.getVerifyAccount().getPhone();
        } else {
            return AccountSession.getInstance().getSessionAccount(mContext).getPhone();
        }
    }

    /**
     * Uses the same source choice as getPhoneNumber.
     */
    final String getEmailAddress() {
        if (useLoginManager) {
            return LoginManager.getVerifyAccount().getEmail();
        } else {
            return AccountSession.getInstance().getSessionAccount(mContext).getEmail();
        }
    }


    /**
     * Stops at the first problem with one toast. Limits after trimming: name 2 to 15 characters,
     * ID 1 to 20, phone 5 to 20. The phone is checked only when checkPhone is set, which
     * ConfirmClickListener passes as !hasContact.
     */
    boolean validateInput(boolean checkPhone) {
        String name = nameInput.getText().toString().trim();
        if (StringUtil.isEmpty(name)) {
            ToastUtil.show(mContext,
                    getResString("lib_real_name_input_name_not_null"));
            return false;
        }
        // 最少输入2个字，最多15字符
        if (name.length() < 2 || name.length() > 15) {
            ToastUtil.show(mContext, getResString("lib_real_name_input_name_error"));
            return false;
        }

        String idNo = idInput.getText().toString().trim();
        if (StringUtil.isEmpty(idNo)) {
            ToastUtil.show(mContext, getResString("lib_real_name_input_id_not_null"));
            return false;
        }

        if (idNo.length() > 20) {
            ToastUtil.show(mContext, getResString("lib_real_name_input_id_error"));
            return false;
        }

        if (checkPhone) {
            String phoneNo = phoneInput.getText().toString().trim();
            if (StringUtil.isEmpty(phoneNo)) {
                ToastUtil.show(mContext, getResString("lib_real_name_input_phone_not_null"));
                return false;
            }
            // For example, a trimmed phone of length 4 fails here with the phone error toast.
            if (phoneNo.length() < 5 || phoneNo.length() > 20) {
                ToastUtil.show(mContext, getResString("lib_real_name_input_phone_error"));
                return false;
            }
        }
        return true;
    }

    /**
     * Uses the account passed in, not the field. RealNameSubmitExecutor supplies the request.
     */
    void submitRealName(final Context context, final Account account) {
        OpenApiTask task = new OpenApiTask.OpenApiTaskBuilder()
                .setAction(getResString("lib_real_name_committing_card_info"))
                .setCallback(new SubmitCallback(context, account))
                .setRequestProvider(new RealNameSubmitExecutor(this, context, account)).build();
        AccountApi.getRequester().execute(context, task, true);
    }

    /**
     * Reports the outcome of the submit request. Each handler calls the base handler first, then
     * logs the event name chosen in onInitData.
     */
    private final class SubmitCallback extends AccountApi.Callback {
        private Context context;
        private Account account;

        SubmitCallback(Context context, Account account) {

            this.account = account;
            this.context = context;
        }

        @Override
        public final void onSuccess(ApiResponse response) {
            super.onSuccess(response);
            PayTracker.trackEvent(context, successEventName,
                    ResourceUtil.getEventParams(context));

            ToastUtil.show(context,
                    getResString("lib_real_name_commit_card_info_success"));
            UserIdentification identification = (UserIdentification) response.getData();
            // Sex is derived from savedId, which ConfirmClickListener filled, and only for
            // non-oversea accounts.
            if (!oversea) {
                account.setSex(StringUtil.getSexByIdNumber(savedId));
            }
            account.setIdentification(identification);
            // secureScore is kept as a numeric string and verification adds 30, so "40" becomes
            // "70". A non-numeric value throws NumberFormatException before the account is saved.
            int secureScore = Integer.valueOf(account.getSecureScore());
            account.setSecureScore(secureScore + 30 + "");
            // 保存到本地
            AccountManager.getInstance().setCurrentAccount(context, account);
            // The account is stored first, then listeners are told it changed.
            AccountManager.getInstance().notifyAccountChanged(account);
            // 来自个人中心，跳转到个人中心，而不是finish
            if (ResourceUtil.SOURCE_USER_CENTER.equals(source)) {
                switchFragment(PersonHomeFragment.class, null, 2);
            } else {
                finishActivity();
            }
        }

        @Override
        public final void onTokenInvalid(ApiResponse response) {
            super.onTokenInvalid(response);
            PayTracker.trackEvent(context, failEventName,
                    ResourceUtil.getEventParams(context));
        }

        @Override
        public final void onFail(ApiResponse response) {
            super.onFail(response);
            PayTracker.trackEvent(context, failEventName,
                    ResourceUtil.getEventParams(context));
        }

        @Override
        public final void onNetworkError() {
            super.onNetworkError();
            PayTracker.trackEvent(context, failEventName,
                    ResourceUtil.getEventParams(context));
        }
    }

    /**
     * Sets the popup's width to the anchor's width, since the added 0 dp changes nothing. Once the
     * list has at least 5 rows in portrait or 4 otherwise, the height is capped at 190 dp or 170
     * dp respectively; shorter lists keep the popup's own height. An empty or null list shows
     * nothing.
     */
    void showCountryCodePopup() {
        if (countries != null && countries.size() > 0) {
            popUp.setPopupWindowWidth(anchorView.getWidth() + DisplayUtils.dpToPx(mContext, 0));
            final int maxRow = mOrientation == Configuration.ORIENTATION_PORTRAIT ? 5 : 4;
            final int maxHeight = mOrientation == Configuration.ORIENTATION_PORTRAIT ? 190 : 170;
            if (countries != null && countries.size() >= maxRow) {
                popUp.setPopupWindowHeight(DisplayUtils.dpToPx(mContext, maxHeight));
            }

            popUp.showAndHideInMiddle(anchorView, -1);
        }
    }

}
