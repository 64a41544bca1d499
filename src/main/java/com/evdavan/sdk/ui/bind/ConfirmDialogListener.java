/*
 * Reaches the real-name fragment through the ConfirmClickListener it was made with, and submits
 * using that fragment's context and account as they are at click time.
 */
package com.evdavan.sdk.ui.bind;

import android.view.View;

/**
 * The confirm button of the real-name confirm dialog: submits the checked input.
 */
final class ConfirmDialogListener implements View.OnClickListener {

    final ConfirmClickListener listener;

    ConfirmDialogListener(ConfirmClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(View view) {
        RealNameFragment fragment = listener.fragment;
        fragment.submitRealName(fragment.mContext, fragment.account);
    }
}
