/*
 * Account-centre home screen: shows the current account's details and avatar, plus rows that each
 * log a tracking event and switch to a sub-screen. The lifecycle fixes the order. onInitData
 * registers for account changes and reads the current account, onInitView inflates and injects the
 * views, binds that account and wires the rows, and onInitViewData sets labels and the GM badge.
 * Each onResume re-reads the account and starts a request whose OnlineDevicesRequest fetches the
 * devices and whose OnlineDevicesCallback stores them in onlineDevices. The device row hands on
 * that list. AccountManager changes rebind the views until onDetach unregisters.
 */
package com.evdavan.sdk.ui.account;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evdavan.pay.util.PayTracker;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResponse;
import com.evdavan.sdk.bean.OnlineDevice;
import com.evdavan.sdk.manager.AccountManager;
import com.evdavan.sdk.net.AccountApi;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.net.ImageLoader;
import com.evdavan.sdk.net.OpenApiRequester;
import com.evdavan.sdk.net.OpenApiTask;
import com.evdavan.sdk.util.ResourceUtil;
import com.evdavan.sdk.ui.ActivityContainer;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.bind.LoginDeviceManageFragment;
import com.evdavan.sdk.ui.bind.RealNameFragment;
import com.evdavan.sdk.ui.game.GameSupportWebviewFragment;
import com.evdavan.sdk.ui.view.CircleImageView;
import com.evdavan.sdk.util.Logger;
import com.evdavan.sdk.util.ViewInjector2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PersonHomeFragment extends BaseFragment implements AccountManager.AccountChangeListener {
    private TextView messageLabel;

    private TextView accountManagerLabel;

    private TextView deviceManagerLabel;

    private TextView realNameLabel;

    private TextView helpLabel;

    private ScrollView scrollView;

    private View accountInfoView;

    private TextView accountLabel;

    private TextView nicknameLabel;

    private TextView uidLabel;

    private TextView accountValue;

    private TextView nicknameValue;

    private TextView uidValue;

    private Button switchAccountButton;

    private RelativeLayout accountManagerRow;

    private RelativeLayout messageRow;

    private RelativeLayout deviceRow;

    private RelativeLayout realNameRow;

    private RelativeLayout helpRow;

    private RelativeLayout gameRow;

    private CircleImageView avatarView;

    /**
     * onInitViewData only ever sets this visible, and only when the account reports isGMAccount.
     */
    private View gmBadgeView;

    /**
     * Set in onInitData and replaced on each onResume; onInitViewData reads it for the GM badge
     * and onInitView binds it.
     */
    private Account currentAccount;

    /**
     * Package-visible so OnlineDevicesCallback can refill it; it starts empty, so the device row
     * passes an empty list until a fetch succeeds.
     */
    ArrayList<OnlineDevice> onlineDevices;

    int pageNumber;

    public PersonHomeFragment() {
        onlineDevices = new ArrayList<OnlineDevice>();
        pageNumber = 1;
    }

    // Lets RealNameClickListener open a screen with its arguments.
    static void openFragment(PersonHomeFragment fragment, Class cls, Bundle bundle) {
        fragment.switchFragment(cls, bundle);
    }

    @Override
    protected void onInitData() {
        Logger.debug("PersonHomeFragment", "onInitData");
        setIsSameLayoutBetweenLandAndPort(false);
        // Paired with removeAccountListener in onDetach. Dropping either side keeps this fragment
        // registered after it leaves.
        AccountManager.getInstance().addAccountListener(this);
        // Read here, before onInitView runs, because onInitView binds this account straight after
        // injecting the views.
        currentAccount = mCorePlatform.getCurrentAccount(mContext);
    }

    @Override
    protected void onInitTitle(boolean showTitle) {
        // The incoming showTitle is ignored; the title bar is always set up with true.
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("lib_account_center"));
    }

    @Override
    protected View onInitView(View view) {
        Logger.debug("PersonHomeFragment", "onInitView");

        setBackgroundTransparent();
        LayoutInflater layoutInflater = mActivity.getLayoutInflater();
        // The layout's root must be a ScrollView for this cast; the same view is returned as the
        // fragment content and used by scrollToTop.
        scrollView = (ScrollView) layoutInflater.inflate(getResLayoutId("lib_fragment_person_home"), null);

        // Injection has to come before bindAccount and the listener setup below, since both
        // dereference the injected fields.
        ViewInjector2.inject(this, scrollView);

        // The account may be null here; loadAvatar then returns early and bindAccountInfo receives
        // null.
        bindAccount(currentAccount);

        // 报埋点
        PayTracker.trackEvent(mContext, "openUserSetView", ResourceUtil.getEventParams(mContext));

        switchAccountButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                // The account switch is started first, then the container activity is closed so
                // the user leaves the account centre.
                mCorePlatform.switchAccount(mContext);
                finishActivity();
            }
        });
        accountManagerRow.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                // 报埋点
                HashMap<String, String> map = ResourceUtil.getEventParams(mContext);
                map.put("result", "success");
                PayTracker.trackEvent(mContext, "clickAccountSecurityMgrButton", map);
                switchFragment(AccountMgrFragment.class, null);
            }
        });
       
        messageRow.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                // 报埋点
                HashMap<String, String> map = ResourceUtil.getEventParams(mContext);
                map.put("result", "success");
                PayTracker.trackEvent(mContext, "clickMyMessageButton", map);
                switchFragment(MessageRecordFragment.class, null);
            }
        });
        deviceRow.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                // 报埋点
                HashMap<String, String> map = ResourceUtil.getEventParams(mContext);
                map.put("result", "success");
                PayTracker.trackEvent(mContext, "clickDeviceMgrButton", map);
                // The device list the refresh in onResume loaded.
                Bundle bundle = new Bundle();
                // Passes whatever the last successful fetch stored, or an empty list if none has
                // completed.
                bundle.putParcelableArrayList("onLineDevice", onlineDevices);
                switchFragment(LoginDeviceManageFragment.class, bundle);
            }
        });
        // A named listener class is used here because it opens its screen with arguments through
        // openFragment.
        realNameRow.setOnClickListener(new RealNameClickListener(this));

        helpRow.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                // 报埋点
                HashMap<String, String> map = ResourceUtil.getEventParams(mContext);
                // Unlike the other rows, this event carries no "result" entry.
                PayTracker.trackEvent(mContext, "clickCooperationOperationButton", map);

                switchFragment(AccountIssueFeedbackFragment.class, null);
            }
        });

        // This row logs no tracking event.
        gameRow.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                switchFragment(GameListFragment.class, null);
            }
        });

        // The same scroll runs again on each configuration change so the screen opens and rotates
        // to its top.
        scrollToTop();
        return scrollView;
    }

    @Override
    protected void onInitViewData() {
        if (currentAccount != null && currentAccount.isGMAccount()) {
            gmBadgeView.setVisibility(View.VISIBLE);
        }

        accountLabel.setText(getResString("lib_account_and_colon"));
        nicknameLabel.setText(getResString("lib_account_nickname_colon"));
        uidLabel.setText(getResString("lib_uid_and_colon"));

        switchAccountButton.setText(getResString("lib_change_account"));

        accountManagerLabel.setText(getResString("lib_account_manager"));
        messageLabel.setText(getResString("lib_my_message"));
        deviceManagerLabel.setText(getResString("lib_device_manager"));
        realNameLabel.setText(getResString("lib_real_name"));
        helpLabel.setText(getResString("lib_user_help"));
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        scrollToTop();
    }

    private void scrollToTop() {
        scrollView.smoothScrollTo(0, 0);
    }

    /**
     * Used both when the view is built and from onAccountChanged, so text fields and avatar follow
     * the newest account.
     */
    private void bindAccount(Account account) {
        ResourceUtil.bindAccountInfo(accountInfoView, accountValue, nicknameValue, uidValue, account);
        loadAvatar(account);
    }

    /**
     * With a null account or an empty avatar URL nothing is loaded, and the view keeps whatever
     * image it already shows.
     */
    private void loadAvatar(Account account) {
        if (account == null) {
            return;
        }

        if (!TextUtils.isEmpty(account.getAvatar())) {
            ImageLoader.getInstance(getActivity()).load(avatarView, account.getAvatar());
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        Logger.info("PersonHomeFragment", "onResume");

        // Each resume re-reads the account; with none, no request is made and onlineDevices keeps
        // its earlier contents.
        Account account = mCorePlatform.getCurrentAccount(mContext);
        currentAccount = account;
        if (account == null) {
            return;
        }

        // The request provider captures this account, so the fetch uses the account current at
        // this resume.
        OpenApiTask task = new OpenApiTask.OpenApiTaskBuilder().setCallback(new OnlineDevicesCallback(this))
                .setRequestProvider(new OnlineDevicesRequest(this, account)).build();
        AccountApi.getRequester().execute(mContext, task, true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.debug("PersonHomeFragment", "onDetach");
        // Undoes the addAccountListener from onInitData.
        AccountManager.getInstance().removeAccountListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onAccountChanged(Account account) {
        // Only the displayed fields and avatar are updated; currentAccount is replaced at the next
        // onResume.
        bindAccount(account);
    }

    // Opens the given url in the support web view with the terms-of-service title.
    static void openServeTerms(PersonHomeFragment fragment, String url) {
        Intent intent = ActivityContainer.createIntent(fragment.mContext, GameSupportWebviewFragment.class);
        intent.putExtra("extra_webview_title", fragment.getResString("lib_serve_items"));
        intent.putExtra("extra_webview_type", 1);
        intent.putExtra("extra_url_to_load", url);
        // The target web view opens with refresh and back/forward buttons hidden and the page
        // title shown.
        intent.putExtra("extra_wether_show_refresh_button", false);
        intent.putExtra("extra_wether_show_next_previous_button", false);
        intent.putExtra("extra_wether_show_web_title", true);
        fragment.getActivity().startActivity(intent);
    }

    /**
     * Holds the fragment so the click can log its event and open RealNameFragment through
     * openFragment.
     */
    static final class RealNameClickListener implements View.OnClickListener {
        final PersonHomeFragment fragment;

        RealNameClickListener(PersonHomeFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onClick(View view) {
            // 报埋点
            PayTracker.trackEvent(fragment.mContext, "clickRealNameSetButton", ResourceUtil.getEventParams(fragment.mContext));
            Bundle bundle = new Bundle();
            // Marks the real-name screen as opened from the user centre.
            bundle.putString("source", ResourceUtil.SOURCE_USER_CENTER);
            PersonHomeFragment.openFragment(fragment, RealNameFragment.class, bundle);
        }
    }

    /**
     * The account centre's refresh request: the devices the account is logged in on.
     */
    static final class OnlineDevicesRequest implements OpenApiRequester.NetworkExecutor {
        /**
         * Both fields are fixed when onResume builds the task.
         */
        final PersonHomeFragment fragment;
        final Account account;

        OnlineDevicesRequest(PersonHomeFragment fragment, Account account) {
            this.fragment = fragment;
            this.account = account;
        }

        @Override
        public final ApiResponse onExecuteEvdavanNetworkInterface() {
            // Builds a fresh ApiClient on the fragment's context for each execution and returns
            // its response unchanged.
            return new ApiClient(fragment.mContext).getOnlineDevices(account);
        }
    }

    /**
     * Keeps the refreshed device list for the device-management row.
     */
    static final class OnlineDevicesCallback extends OpenApiRequester.ResultCallback {
        final PersonHomeFragment fragment;

        OnlineDevicesCallback(PersonHomeFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        @SuppressWarnings("unchecked")
        public final void onSuccess(ApiResponse response) {
            // Clearing first keeps only the latest result; a response with null data leaves the
            // list empty.
            fragment.onlineDevices.clear();
            if (response.getData() != null) {
                // The cast is unchecked: the response data is taken to be a list of OnlineDevice.
                fragment.onlineDevices.addAll((List<OnlineDevice>) response.getData());
            }
        }
    }
}
