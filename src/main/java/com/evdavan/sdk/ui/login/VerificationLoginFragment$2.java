package com.evdavan.sdk.ui.login;

import android.view.View;
import android.widget.AdapterView;

import com.evdavan.pay.util.PayTracker;
import com.evdavan.sdk.bean.CountryCode;
import com.evdavan.sdk.ui.BaseAuthCodeFragment;
import com.evdavan.sdk.util.ResourceUtil;

import java.util.HashMap;

/**
 * Country list selection on a code screen. It switches the country, closes the list and popup,
 * and tracks the choice.
 */
public final class VerificationLoginFragment$2
    implements AdapterView.OnItemClickListener
{

    public VerificationLoginFragment$2(BaseAuthCodeFragment verificationloginfragment)
    {
        fragment = verificationloginfragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // With no loaded list the click is ignored, and the popup stays open.
        if(fragment.countryCodes != null)
        {
            // Picking a different country clears the typed number, since validation depends on the
            // country. Picking the same country keeps it.
            if(!((CountryCode)fragment.countryCodes.get(position)).getId().equals(fragment.countryId))
            {
                fragment.areaCode = ((CountryCode)fragment.countryCodes.get(position)).getCode();
                fragment.countryId = ((CountryCode)fragment.countryCodes.get(position)).getId();
                fragment.cellphoneEdit.setText("");
            }
            fragment.showAreaCode();
            fragment.countryPopup.hidePopupWindow();
            HashMap tags = ResourceUtil.getEventParams(fragment.mContext);
            tags.put("areaCode", fragment.countryId);
            PayTracker.getInstance().track(fragment.getActivity(), "clickPhoneCodeButton", tags);
        }
    }

    final BaseAuthCodeFragment fragment;
}
