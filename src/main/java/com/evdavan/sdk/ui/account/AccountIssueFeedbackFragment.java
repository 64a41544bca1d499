/*
 * Inflates the help layout, binds its views by injection and fills the account-help text from a
 * string resource, under a title that is always shown.
 */
package com.evdavan.sdk.ui.account;

import android.view.View;
import android.widget.TextView;

import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.util.ViewInjector2;

/**
 * 帮助与反馈：账号问题的帮助说明。
 */
public class AccountIssueFeedbackFragment extends BaseFragment {

    private TextView helpText;

    @Override
    protected void onInitTitle(boolean showTitle) {
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("lib_user_help"));
    }

    @Override
    protected View onInitView(View baseView) {
        View view = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_help"), null);
        // Must come before setText, since the shown code sets helpText only through this
        // injection.
        ViewInjector2.inject(this, view);
        helpText.setText(getResString("lib_user_help_content"));
        return view;
    }
}
