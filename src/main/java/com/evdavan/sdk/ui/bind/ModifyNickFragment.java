/*
 * Shows the current account's nickname in an editable field and submits a change through
 * AccountManager.ModifyNickTask. onInitData reads the account's id and nick, and onInitView
 * prefills the field and wires the confirm button. The save/restore pair keeps the typed text
 * across a configuration change. The button goes back without a request when the trimmed text
 * equals the stored nick, and after a request only when the listener receives code 0.
 */
package com.evdavan.sdk.ui.bind;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.manager.AccountManager;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.util.NetworkUtils;
import com.evdavan.sdk.util.ViewInjector2;

public class ModifyNickFragment extends BaseFragment {

    private Account account;
    private long userId;

    private EditText nickInput;

    private Button confirmButton;

    /**
     * Holds the account's nick after onInitData and the typed text after
     * saveDataBeforeConfigurationChanged, with an empty string standing for no text.
     */
    private String nick;

    @Override
    protected void saveDataBeforeConfigurationChanged() {
        if (!TextUtils.isEmpty(nickInput.getText())) {
            nick = nickInput.getText().toString();
        } else {
            nick = "";
        }
    }

    @Override
    protected void restoreDataFromLastConfiguration() {
        if (!TextUtils.isEmpty(nick)) {
            nickInput.setText(nick);
        }
        // Focus is requested even when no text was restored.
        nickInput.requestFocus();

    }

    @Override
    protected void onInitData() {
        account = mCorePlatform.getCurrentAccount(mContext);
        if (account != null) {
            userId = account.getUserId();
            nick = account.getNick();
        }
    }

    @Override
    protected View onInitView(View mRootView) {
        View view = mActivity.getLayoutInflater().inflate(
                getResId("lib_fragment_modifynick", "layout"), null);
        ViewInjector2.inject(this, view);

        if (!TextUtils.isEmpty(nick)) {
            nickInput.setText(nick);
            nickInput.requestFocus();
            // Puts the cursor after the last character of the prefilled nick.
            nickInput.setSelection(nick.length());
        }

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NetworkUtils networkHelper = NetworkUtils.getInstance(mContext);
                if (networkHelper.isNetworkAvailable()) {
                    // No account was found in onInitData, so there is nothing to compare against
                    // or modify.
                    if (account==null) {
                        return;
                    }
                    final String nick = nickInput.getText().toString().trim();
                    if (nick.equals(account.getNick())) {
                        goBack();
                        return;
                    }
                    EvdavanPlatform.OnAccountListener listener = new EvdavanPlatform.OnAccountListener() {
                        @Override
                        public void onCallBack(int code) {
                            if (code == 0) {
                                goBack();
                            }
                        }
                    };
                    // Re-reads the current account instead of using the one from onInitData. The
                    // task runs only if checkNickname accepts the new nick against the current one
                    // and the network is still available, so a rejected nick or a lost connection
                    // silently does nothing.
                    Account current = mCorePlatform.getCurrentAccount(mContext);
                    if (current != null) {
                        if (AccountManager.checkNickname(mContext, nick, current.getNick())
                                && NetworkUtils.getInstance(mContext).isNetworkAvailable()) {
                            new AccountManager.ModifyNickTask(mContext, nick, current, listener).execute(new Object[0]);
                        }
                    }
                }
            }
        });
        return view;
    }

    /**
     * Ignores showTitle and always shows the title.
     */
    @Override
    protected void onInitTitle(boolean showTitle) {
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("ModifyNickFragment_1"));
    }

}
