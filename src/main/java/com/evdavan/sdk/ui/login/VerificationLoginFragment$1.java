package com.evdavan.sdk.ui.login;

import android.view.View;

import com.evdavan.pay.event.EventTracker;
import com.evdavan.sdk.collect.CollectParams;
import com.evdavan.sdk.util.ConnectivityHelper;
import com.evdavan.sdk.util.PhoneValidator;
import com.evdavan.sdk.util.TipUtil;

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
        HashMap tags = CollectParams.getParams(fragment.mContext);
        tags.put("areaCode", fragment.countryId);
        tags.put("cellphone", cellphone);
        EventTracker.getInstance().track(fragment.mActivity, "clickPhoneLoginButton", tags);
        // The else belongs to the inner if, so with no connection neither the tip nor the check
        // runs.
        if(ConnectivityHelper.getInstance(fragment.mContext).isConnected())
            if(!PhoneValidator.isValidPhone(fragment.countryId, cellphone))
                TipUtil.show(fragment.mActivity, fragment.getResString("BindPhoneFragment_2"));
            else
                fragment.new CheckAccountTask(fragment.countryId, cellphone).execute(new Object[] {
                    Integer.valueOf(0)
                });
    }

    final VerificationLoginFragment fragment;
}
