package com.evdavan.sdk.ui.login;

import android.view.View;

import com.evdavan.pay.util.PayTracker;
import com.evdavan.sdk.util.NetworkUtils;
import com.evdavan.sdk.util.ResourceUtil;
import com.evdavan.sdk.util.StringUtil;
import com.evdavan.sdk.util.ToastUtil;

import java.util.HashMap;

/**
 * Login button handler. It tracks the click with the area code and number, then does nothing when
 * offline. An invalid number shows a tip, and a valid one starts the account check.
 */
final class VerificationLoginFragment$1
    implements View.OnClickListener
{

    VerificationLoginFragment$1(VerificationLoginFragment verificationloginfragment)
    {
        fragment = verificationloginfragment;
    }

    @Override
    public final void onClick(View v)
    {
        String cellphone = fragment.cellphoneEdit.getText().toString().trim();
        HashMap tags = ResourceUtil.getEventParams(fragment.mContext);
        tags.put("areaCode", fragment.countryId);
        tags.put("cellphone", cellphone);
        PayTracker.getInstance().track(fragment.getActivity(), "clickPhoneLoginButton", tags);
        // The else belongs to the inner if, so with no connection neither the tip nor the check
        // runs.
        if(NetworkUtils.getInstance(fragment.mContext).isConnected())
            if(!StringUtil.isValidPhone(fragment.countryId, cellphone))
                ToastUtil.show(fragment.getActivity(), fragment.getResString("BindPhoneFragment_2"));
            else
                fragment.new CheckAccountTask(fragment.countryId, cellphone).execute(new Object[] {
                    Integer.valueOf(0)
                });
    }

    final VerificationLoginFragment fragment;
}
