/*
 * Inflates the account-security layout, binds its four rows by injection and labels each one from
 * a string resource. The nickname, bind and third-party rows switch to another fragment with
 * switchFragment, and the third-party row also passes extra_bind_type as a short. The password row
 * instead starts a separate activity through ActivityContainer that holds SetPasswordFragment, and
 * hands it the display name of the current account.
 */
package com.evdavan.sdk.ui.account;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evdavan.sdk.ui.ActivityContainer;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.bind.BindAuthFragment;
import com.evdavan.sdk.ui.bind.BindThirdPartyFragment;
import com.evdavan.sdk.ui.bind.ModifyNickFragment;
import com.evdavan.sdk.ui.login.SetPasswordFragment;
import com.evdavan.sdk.util.AccountDisplayUtil;
import com.evdavan.sdk.util.ViewInjector2;

/**
 * 账号安全：修改昵称、绑定手机和邮箱、绑定第三方账号、设置密码。
 */
public class AccountMgrFragment extends BaseFragment {

    private TextView nickRow;

    private TextView bindRow;

    private TextView thirdPartyRow;

    private TextView passwordRow;

    @Override
    protected void onInitTitle(boolean showTitle) {
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("lib_account_manager"));
    }

    @Override
    protected View onInitView(View baseView) {
        View view = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_account_mgr"), null);
        // The row fields are set only by this injection, so it must come before the labels and
        // listeners below.
        ViewInjector2.inject(this, view);

        nickRow.setText(getResString("ModifyNickFragment_1"));
        bindRow.setText(getResString("lib_bind_auth"));
        thirdPartyRow.setText(getResString("lib_bind_third_party"));
        passwordRow.setText(getResString("SetUserInfoFragment_5"));

        nickRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFragment(ModifyNickFragment.class, null);
            }
        });
        bindRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFragment(BindAuthFragment.class, null);
            }
        });
        thirdPartyRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // 0: 第三方账号
                bundle.putShort("extra_bind_type", (short) 0);
                // The value is stored as a short, so the receiving screen must read it with
                // getShort to get 0.
                switchFragment(BindThirdPartyFragment.class, bundle);
            }
        });
        // The account is read when the row is tapped, not when the screen opened, so the extra
        // carries the display name of whichever account is current at that moment.
        passwordRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 在单独的页面里设置密码，完成后只关闭那个页面
                startActivity(ActivityContainer.createIntent(mContext, SetPasswordFragment.class).putExtra("account",
                        AccountDisplayUtil.getDisplayName(mCorePlatform.getCurrentAccount(mContext))));
            }
        });
        return view;
    }
}
