/*
 * Adapts a list of stored accounts to drop-down rows. getView fills each recycled row from the
 * account at that position. The "create new" entry gets no icon and no delete button. Delete
 * clicks go to an optional listener, and the list itself is not changed here. The caller owns the
 * list, and setAccounts swaps it and refreshes the rows.
 */
package com.evdavan.sdk.ui.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.util.AccountDisplayUtil;
import com.evdavan.sdk.util.ResourceUtil;

import java.util.List;

/**
 * The rows of the stored-accounts drop-down: the platform icon, the name and a delete button. The
 * "create new" entry shows lib_login_other_account and cannot be deleted.
 */
public class AccountListAdapter extends BaseAdapter {

    /**
     * Receives the account whose delete button was tapped. Removing it and calling setAccounts
     * afterwards is up to the listener.
     */
    public interface AccountDeleteListener {
        void onAccountDelete(Account account);
    }

    private final Context context;
    /**
     * The adapter keeps the caller's list, not a copy, and never changes it. It must not be null,
     * because getCount and getView read it directly.
     */
    private List<Account> accounts;
    /**
     * May stay null, and then delete taps do nothing.
     */
    private AccountDeleteListener deleteListener;

    public AccountListAdapter(Context context, List<Account> accounts) {
        this.context = context;
        this.accounts = accounts;
    }

    public void setOnDeleteListener(AccountDeleteListener listener) {
        deleteListener = listener;
    }

    public void setAccounts(List<Account> accounts) {
        this.accounts = accounts;
        // Redraws the rows so the new list shows at once.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public Object getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow the current order rather than the account.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, so both branches below must set every view's
        // visibility.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "lib_item_select_account"), parent, false);
        }
        ImageView iconView = (ImageView) convertView.findViewById(ResourceUtil.getViewId(context, "lib_item_platform_icon"));
        TextView nameView = (TextView) convertView.findViewById(ResourceUtil.getViewId(context, "lib_item_name"));
        View deleteView = convertView.findViewById(ResourceUtil.getViewId(context, "lib_item_delete"));
        final Account account = accounts.get(position);
        // Hides the icon with INVISIBLE, which keeps its space, but hides delete with GONE. The
        // old click listener on the hidden delete view is left in place.
        if (account.isCreateNew()) {
            iconView.setVisibility(View.INVISIBLE);
            nameView.setText(ResourceUtil.getString(context, "lib_login_other_account"));
            deleteView.setVisibility(View.GONE);
        } else {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageResource(AccountDisplayUtil.getPlatformIconId(context, account));
            nameView.setText(AccountDisplayUtil.getDisplayName(account));
            deleteView.setVisibility(View.VISIBLE);
            // A new listener is set on every bind, so a recycled row always deletes the account it
            // shows now.
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deleteListener != null) {
                        deleteListener.onAccountDelete(account);
                    }
                }
            });
        }
        return convertView;
    }
}
