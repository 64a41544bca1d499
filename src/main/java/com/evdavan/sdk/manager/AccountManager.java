/*
 * Keeps the logged-in account consistent between the in-memory AccountSession and the
 * AccountDatabase, and passes account and refresh events to listeners held by the singleton.
 * setCurrentAccount and updateAccount write to both stores, while getCurrentAccount reads only the
 * database. checkNickname validates a nickname before ModifyNickTask sends it. On a successful
 * reply the task updates the database row, then the session copy, then notifies
 * AccountChangeListeners, and finally reports to the caller's OnAccountListener with 0 for
 * success, 1 for failure or 2 when the dialog is cancelled.
 */
package com.evdavan.sdk.manager;

import android.content.Context;

import com.evdavan.sdk.AccountSession;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResponse2;
import com.evdavan.sdk.db.AccountDatabase;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.util.ResourceUtil;
import com.evdavan.sdk.ui.AbstractResponseHandler;
import com.evdavan.sdk.util.StringUtil;
import com.evdavan.sdk.util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public final class AccountManager {
    /**
     * Eagerly created singleton. The listener lists below are instance state, so registration and
     * notification must always go through getInstance.
     */
    private static final AccountManager instance = new AccountManager();

    /**
     * Listeners are called synchronously on the notifying thread, in registration order; the add
     * methods keep each listener at most once.
     */
    private List<AccountChangeListener> accountListeners = new ArrayList<AccountChangeListener>();
    private List<RefreshListener> refreshListeners = new ArrayList<RefreshListener>();

    private AccountManager(){}

    public static AccountManager getInstance() {
        return instance;
    }

    /**
     *  设置账号登录缓存
     * @param context
     * @param account
     */
    public static void setCurrentAccount(Context context, Account account) {
        // The flag is set on the object before either save, so the copy written to the session and
        // the one written to the database both carry the current-login mark.
        account.setIsCurrentLoginAccount((short) 1);
        AccountSession.getInstance().saveAccount(account);
        AccountDatabase.getInstance(context).saveAccount(account);
    }
    /**
     * 清除令牌并更新指定账户信息
     */
    public static void updateAccount(Context context, Account account) {
        if (account != null) {
            // The token is cleared on the caller's own object, so the caller's instance loses it
            // too, and both stores receive the token-less version.
            account.setToken("");
            Account loginAccount = AccountSession.getInstance().getSessionAccount(context);
            // The session copy is replaced only when the user ids match. Updating another stored
            // account therefore leaves the session alone, but its database row is still updated
            // below.
            if (loginAccount != null && account.getUserId() == loginAccount.getUserId()) {
                AccountSession.getInstance().saveAccount(account);
            }
            AccountDatabase.getInstance(context).updateAccount(account);
        }
    }
    public static Account getCurrentAccount(Context context) {
        return AccountDatabase.getInstance(context).queryCurrentAccount();
    }

    public final void addAccountListener(AccountChangeListener listener) {
        // contains relies on equals, so a second add of the same listener is ignored and it
        // receives each event only once.
        if (!accountListeners.contains(listener)) {
            accountListeners.add(listener);
        }
    }

    public final void removeAccountListener(AccountChangeListener listener) {
        if (accountListeners.contains(listener)) {
            accountListeners.remove(listener);
        }
    }

    public final void notifyAccountChanged(Account account) {
        for (AccountChangeListener listener : accountListeners) {
            listener.onAccountChanged(account);
        }
    }

    public final void addRefreshListener(RefreshListener listener) {
        if (!refreshListeners.contains(listener)) {
            refreshListeners.add(listener);
        }
    }

    public final void removeRefreshListener(RefreshListener listener) {
        if (refreshListeners.contains(listener)) {
            refreshListeners.remove(listener);
        }
    }

    public final void notifyRefresh() {
        for (RefreshListener listener : refreshListeners) {
            listener.onRefresh();
        }
    }

    public interface AccountChangeListener {
        void onAccountChanged(Account account);
    }

    public interface RefreshListener {
        void onRefresh();
    }

    /*
    *  检查昵称
     */
    public static boolean checkNickname(Context context, String nick, String oldNick) {
        // 判断昵称是否为空
        if (StringUtil.isEmpty(nick)) {
            ToastUtil.show(context, "昵称不能为空！");
            return false;
        }
        // 判断新旧昵称是否相同
        if (nick.equals(oldNick)) {
            ToastUtil.show(context, "请修改昵称！");
            return false;
        }
        try {
            // The length is counted in GBK bytes: ASCII takes 1 byte and Chinese characters take
            // 2. So 4 to 16 bytes lets through "abcd" or two Chinese characters, but rejects "ab"
            // (2 bytes) or nine Chinese characters (18 bytes).
            if ((nick.getBytes("GBK").length < 4)
                    || (nick.getBytes("GBK").length > 16)) {
                ToastUtil.show(context, ResourceUtil.getString(context, "lib_modify_nick_error"));
                return false;
            }
        } catch (UnsupportedEncodingException e) {
            // If GBK is unavailable, the length check is skipped and the method returns true.
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 修改昵称
     */
    public static final class ModifyNickTask extends AbstractResponseHandler {

        private Context context;
        private String nick;
        private Account account;
        private EvdavanPlatform.OnAccountListener listener;

        public ModifyNickTask(Context context, String nick, Account account, EvdavanPlatform.OnAccountListener listener) {
            // Passes the progress text shown while the request runs to AbstractResponseHandler.
            super(context, "正在修改昵称...");
            this.context = context;
            this.nick = nick;
            this.account = account;
            this.listener = listener;
            // A null account requests cancellation immediately, because doInBackground reads
            // account.getToken().
            if (account == null) {
                cancel(true);
            }
        }

        @Override
        protected final Object doInBackground(Object... params) {
            ApiClient client = new ApiClient(context);
            // The request runs on the background thread and carries the account's current token
            // together with the new nick.
            return client.updateNickname(account, nick, account.getToken());
        }

        @Override
        protected final void onSuccess(ApiResponse2<?> res) {
            // 修改昵称成功
            ToastUtil.show(context, "昵称修改成功！");
            // The database row is updated by user id before the in-memory account is changed, and
            // listeners are notified last so they see the new nick.
            AccountDatabase.getInstance(context).updateNickname(account.getUserId(), nick);
            // 保存修改后的昵称信息
            if (account != null) {
                account.setNick(nick);
                AccountSession.getInstance().saveAccount(account);
                AccountManager.getInstance().notifyAccountChanged(account);
                callListener(0);
            } else {
                callListener(1);
            }
        }

        @Override
        protected final void onError(ApiResponse2<?> res) {
            // 修改昵称失败
            callListener(1);
        }

        @Override
        protected final void onDialogCancel() {
            // Code 2 tells the caller that the progress dialog was dismissed rather than that the
            // request failed.
            callListener(2);
        }

        private void callListener(int code) {
            if (listener != null) {
                listener.onCallBack(code);
            }
        }
    }
}
