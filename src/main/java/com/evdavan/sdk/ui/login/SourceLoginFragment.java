/*
 * Builds the login-method screen from the enabled login types. onInitData loads the types before
 * onInitView makes one tagged button per type, and every button shares BaseLoginPage's click
 * listener. The terms agreement is stored in ConfigManager and decides whether a type can go
 * ahead. Closing cancels the login in AccountManager and finishes every activity in ActivityStack.
 */
package com.evdavan.sdk.ui.login;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.evdavan.sdk.config.ConfigManager;
import com.evdavan.sdk.ui.ActivityStack;

/**
 * The login-method screen: one button per enabled login type, each tagged with its type for
 * BaseLoginPage's loginClickListener. The close button cancels the login.
 */
public class SourceLoginFragment extends BaseLoginPage {

    @Override
    protected void onInitData() {
        setFragmentSize(START_FRAGMENT_DIALOG_CORNERS);
        // Loaded here, before onInitView, which reads enabledLoginTypes.
        loadEnabledLoginTypes();
    }

    @Override
    protected void onInitTitle(boolean showTitle) {
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("lib_select_login_method"));
        mTitleLayout.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login is cancelled before the screens close.
                com.evdavan.sdk.AccountManager.getInstance().cancelLogin();
                ActivityStack.getInstance().finishAll();
            }
        });
    }

    @Override
    protected View onInitView(View baseView) {
        View rootView = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_source_login"), null);
        LinearLayout typesLayout = (LinearLayout) rootView.findViewById(getResViewId("lib_login_types"));
        // A null list gives a screen with no buttons.
        if (enabledLoginTypes != null) {
            for (int type : enabledLoginTypes) {
                Button button = (Button) mActivity.getLayoutInflater().inflate(getResLayoutId("lib_item_login_type"), typesLayout, false);
                // A negative type uses "m" in place of the minus sign. Type 5 reads
                // "lib_login_type_5", and type -2 reads "lib_login_type_m2".
                button.setText(getResString("lib_login_type_" + (type < 0 ? "m" + (-type) : String.valueOf(type))));
                // The type is stored as an Integer tag, so the shared listener can tell which
                // button was tapped.
                button.setTag(type);
                button.setOnClickListener(loginClickListener);
                typesLayout.addView(button);
            }
        }
        return rootView;
    }

    /**
     * A login type asks for the terms first while they are not agreed.
     */
    @Override
    protected boolean isPlatformEnabled(String platform) {
        // Returns the same answer for every platform, whether the terms are agreed.
        return ConfigManager.getInstance().isTermsAgreed(mContext);
    }

    @Override
    protected void onProtocolAgreed(boolean agreed) {
        // Stores the choice, so later checks in isPlatformEnabled see it.
        ConfigManager.getInstance().setTermsAgreed(mContext, agreed);
    }
}
