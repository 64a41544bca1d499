/*
 * The listener TermsDialogFragment calls when one of its two buttons is tapped.
 */
package com.evdavan.sdk.ui.login;

import android.view.View;

/**
 * Button callbacks for TermsDialogFragment. Each one is called just before the dialog dismisses
 * itself.
 */
public interface TermsDialogListener {

	void onPositiveClick(View view);

	void onNegativeClick(View view);
}
