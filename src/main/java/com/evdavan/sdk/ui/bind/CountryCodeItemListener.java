/*
 * Handles a tap on a row of the country-code popup. If the chosen country differs from the
 * fragment's current areaId, it copies that country's code, id and name into the fragment. It then
 * refreshes the country label and ID hint, hides the popup and logs the selected area id.
 */
package com.evdavan.sdk.ui.bind;

import android.view.View;
import android.widget.AdapterView;

import com.evdavan.pay.util.PayTracker;
import com.evdavan.sdk.util.ResourceUtil;

import java.util.HashMap;

final class CountryCodeItemListener implements AdapterView.OnItemClickListener {

    CountryCodeItemListener(RealNameFragment fragment) {
        this.fragment = fragment;
    }

    final RealNameFragment fragment;

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id){
        // With no country list loaded, a tap does nothing, and the popup is not closed either.
        if (this.fragment.countries != null) {
            if (!this.fragment.countries.get(position).getId().equals(this.fragment.areaId)) {
                this.fragment.phoneCode = this.fragment.countries.get(position).getCode();
                this.fragment.areaId = this.fragment.countries.get(position).getId();
                this.fragment.countryName = this.fragment.countries.get(position).getName();
            }
            this.fragment.updateCountryCode();
            this.fragment.popUp.hidePopupWindow();
            HashMap<String, String> params = ResourceUtil.getEventParams(this.fragment.mContext);
            params.put("areaCode", this.fragment.areaId);
            PayTracker.trackEvent(this.fragment.mContext, "clickPhoneCodeButton", params);
        }
    }
}
