/*
 * Handles the confirm button on the real-name form. It logs a click event and validates the
 * fields. It then copies the trimmed name and ID, plus a phone value, into the fragment's saved
 * fields. Finally it opens the confirm dialog with a ConfirmDialogListener that wraps this
 * listener.
 */
package com.evdavan.sdk.ui.bind;

import android.view.View;

import com.evdavan.pay.util.PayTracker;
import com.evdavan.sdk.util.ResourceUtil;
import com.evdavan.sdk.util.StringUtil;

final class ConfirmClickListener implements View.OnClickListener {

    ConfirmClickListener(RealNameFragment fragment) {
        this.fragment = fragment;
    }

    final RealNameFragment fragment;

    @Override
    public final void onClick(View view){
        PayTracker.trackEvent(fragment.mContext, "clickRealNameButton",
                ResourceUtil.getEventParams(fragment.mContext));

        // The phone field is validated only when no contact is on record, because otherwise the
        // stored contact is used in its place.
        if (fragment.validateInput(!fragment.hasContact)) {
            fragment.savedName = fragment.nameInput.getText().toString().trim();
            fragment.savedId = fragment.idInput.getText().toString().trim();
            // With a contact on record, savedPhone holds the masked stored phone or email, not
            // typed text. hasPhone true selects the phone.
            if (fragment.hasContact) {
                fragment.savedPhone = fragment.hasPhone ? StringUtil.maskPhone(fragment.getPhoneNumber())
                        : StringUtil.maskEmail(fragment.getEmailAddress());
            } else {
                fragment.savedPhone = fragment.phoneInput.getText().toString().trim();
            }
            fragment.showConfirmDialog(fragment.getResString("lib_real_name_confirm_info"), new ConfirmDialogListener(this));
        }
    }

}
