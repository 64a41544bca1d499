/*
 * Runs when the user confirms deleting a stored account from the select-account list. It tracks
 * the event and logs out first if the deleted account has the current account's user id. It then
 * removes the account from AccountDatabase, takes it out of the fragment's shared accounts list,
 * notifies the adapter and lets refreshAfterDelete update the selection and the popup.
 */
package com.evdavan.sdk.ui.login;

import android.view.View;

import com.evdavan.pay.util.PayTracker;
import com.evdavan.sdk.AccountSession;
import com.evdavan.sdk.AccountManager;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.common.CommonParams;
import com.evdavan.sdk.db.AccountDatabase;

final class DeleteAccountClickListener implements View.OnClickListener {
    final SelectAccountFragment.DeleteAccountCallback callback;
    final Account account;

    DeleteAccountClickListener(final SelectAccountFragment.DeleteAccountCallback callback, final Account account) {
        this.callback = callback;
        this.account = account;
    }

    @Override
    public final void onClick(View view) {
        PayTracker.track(callback.fragment.mContext, "deleteAccount", CommonParams.emptyUidParams());
        Account current = AccountManager.getInstance().getCurrentAccount(callback.fragment.mContext);
        if (current != null && current.getUserId() == account.getUserId()) {
            AccountSession.getInstance().logout(callback.fragment.mContext);
        }
        AccountDatabase.getInstance(callback.fragment.mContext).deleteAccount(account.getUserId());
        // The list must shrink before refreshAfterDelete runs, because that method reads its size
        // and first element.
        callback.fragment.accounts.remove(account);
        callback.fragment.accountAdapter.notifyDataSetChanged();
        callback.fragment.refreshAfterDelete(account);
    }
}
