/*
 * Shows the account that just logged in, with its middle digits masked, in a small dialog whose
 * title cannot go back. Its single button hands the finished login to LoginManager.
 */
package com.evdavan.sdk.ui.login;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evdavan.sdk.annotation.ViewMapping;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.util.StringUtil;
import com.evdavan.sdk.util.ViewInjector;

/**
 * The end of a password login: it shows the account (argument "account") that logged in, and its
 * button finishes the login (the game hears it and the login screens close).
 */
public class AccountFragment extends BaseFragment {

    @ViewMapping(str_ID = "lib_account")
    TextView accountView;

    @ViewMapping(str_ID = "lib_enter_game_button")
    Button enterButton;

    @Override
    protected void onInitData() {
        setFragmentSize(SMALL_FRAGMENT_DIALOG_CORNERS);
    }

    @Override
    protected void onInitTitle(boolean showTitle) {
        // Passes true whatever the caller asked, so this screen always has a title bar.
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("lib_login_success"));
        // There is no return button, so the user cannot step back into the login pages from here.
        mTitleLayout.hideReturnButton();
    }

    @Override
    protected View onInitView(View baseView) {
        View rootView = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_account"), null);
        ViewInjector.inject(this, rootView);
        // With no arguments, or no "account" key, a null account is passed to maskPhone.
        String account = getArguments() != null ? getArguments().getString("account") : null;
        accountView.setText(StringUtil.maskPhone(account));
        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginManager.completeLogin(mContext);
            }
        });
        return rootView;
    }
}
