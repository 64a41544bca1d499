/*
 * Forwards a click to the given RealNameFragment's showCountryCodePopup, and keeps a reference to
 * that fragment for as long as the listener lives.
 */
package com.evdavan.sdk.ui.bind;

import android.view.View;

/**
 * Opens the real-name screen's country popup.
 */
final class CountryCodeClickListener implements View.OnClickListener {

    final RealNameFragment fragment;

    CountryCodeClickListener(RealNameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.showCountryCodePopup();
    }
}
