/*
 * Keeps the host context from attach on; before onAttach, or in a fragment never attached, context
 * is null.
 */
package com.evdavan.sdk.base;

import android.content.Context;
import android.support.v4.app.DialogFragment;

/**
 * Base of the SDK's dialog-like screens. context is the host activity, set when the dialog is
 * attached, so it can be used from onCreate on.
 */
public class BaseDialogFragment extends DialogFragment {

    protected Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }
}
