/*
 * Shows the current account's phone and e-mail rows and keeps them current as an AccountManager
 * listener, registered in onInitData and removed in onDetach; every redraw goes through
 * bindAccount. The click handlers reread the current account when tapped, so the screen they open
 * follows the latest binding even if the labels lag behind.
 */
package com.evdavan.sdk.ui.bind;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.manager.AccountManager;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.util.StringUtil;
import com.evdavan.sdk.util.ViewInjector2;

/**
 * 手机与邮箱：已绑定的显示掩码，点击后先验证原手机或邮箱再更换；未绑定的点击后去绑定。
 */
public class BindAuthFragment extends BaseFragment implements AccountManager.AccountChangeListener {

    private TextView phoneRow;

    private TextView emailRow;

    @Override
    protected void onInitData() {
        // Paired with the removal in onDetach; without that removal the manager would keep calling
        // this fragment after it is gone.
        AccountManager.getInstance().addAccountListener(this);
    }

    @Override
    protected void onInitTitle(boolean showTitle) {
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("lib_bind_auth"));
    }

    @Override
    protected View onInitView(View baseView) {
        View view = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_bind_auth"), null);
        ViewInjector2.inject(this, view);
        bindAccount(mCorePlatform.getCurrentAccount(mContext));

        phoneRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(mCorePlatform.getCurrentAccount(mContext).getPhone(), BindPhoneFragment.class);
            }
        });
        emailRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(mCorePlatform.getCurrentAccount(mContext).getEmail(), BindEmailFragment.class);
            }
        });
        return view;
    }

    /**
     * A bound phone or e-mail goes to the change screens, an unbound one to its bind screen.
     */
    private void open(String bound, Class<? extends BaseFragment> bindScreen) {
        // An empty value means nothing is bound, so the bind screen opens with no arguments.
        if (StringUtil.isEmpty(bound)) {
            switchFragment(bindScreen, null);
            return;
        }
        // A bound value is passed as account, together with bindEmailOrPhoneState true, to
        // CancelBindChoiceFragment.
        Bundle bundle = new Bundle();
        bundle.putString("account", bound);
        bundle.putBoolean("bindEmailOrPhoneState", true);
        switchFragment(CancelBindChoiceFragment.class, bundle);
    }

    private void bindAccount(Account account) {
        // A null account leaves both rows with their current text.
        if (account == null) {
            return;
        }
        // An unbound phone shows the plain invite string; a bound one is masked by maskPhone and
        // placed into the lib_bound_phone format. The e-mail row works the same way.
        phoneRow.setText(StringUtil.isEmpty(account.getPhone()) ? getResString("BindAuthFragment_2")
                : String.format(getResString("lib_bound_phone"), StringUtil.maskPhone(account.getPhone())));
        emailRow.setText(StringUtil.isEmpty(account.getEmail()) ? getResString("BindAuthFragment_1")
                : String.format(getResString("lib_bound_email"), StringUtil.maskEmail(account.getEmail())));
    }

    @Override
    public void onAccountChanged(Account account) {
        bindAccount(account);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        AccountManager.getInstance().removeAccountListener(this);
    }
}
