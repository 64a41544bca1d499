/*
 * On dismissal, sets the alpha of countryCodeLayout's background drawable to 0; the layout must
 * have a background, or getBackground returns null and this throws.
 */
package com.evdavan.sdk.ui.bind;

import android.widget.PopupWindow;

/**
 * When the real-name screen's country popup closes, the country row's background is cleared.
 */
final class CountryCodeDismissListener implements PopupWindow.OnDismissListener {

    final RealNameFragment fragment;

    CountryCodeDismissListener(RealNameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onDismiss() {
        fragment.countryCodeLayout.getBackground().setAlpha(0);
    }
}
