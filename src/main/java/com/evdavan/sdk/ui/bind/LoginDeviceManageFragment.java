/*
 * Lists the devices logged in to the current account, under a header that shows their count.
 * onInitData takes the current account and the list from the "onLineDevice" parcelable argument.
 * onInitView gives that same list to OnlineDeviceAdapter and redraws the count whenever the
 * adapter reports a data change.
 */
package com.evdavan.sdk.ui.bind;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.OnlineDevice;
import com.evdavan.sdk.util.ResourceUtil;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.util.ViewInjector2;

import java.util.List;

public class LoginDeviceManageFragment extends BaseFragment {
    
    /**
     * Assigned only when arguments are present; showDeviceCount and the adapter both read this
     * field.
     */
    private List<OnlineDevice> devices;
    private Account account;
    private ListView deviceList;
    private TextView deviceCountText;
    private OnlineDeviceAdapter deviceAdapter;

    @Override
    protected void onInitData() {
        super.onInitData();
        account = mCorePlatform.getCurrentAccount(mContext);
        if (getArguments() != null) {
            devices = getArguments().getParcelableArrayList("onLineDevice");
        }
    }
    


    @Override
    protected View onInitView(View view) {
        LayoutInflater inflater = mActivity.getLayoutInflater();
        View rootView = inflater.inflate(getResId("lib_fragment_login_device_manage", "layout"), null);
        ViewInjector2.inject(this, rootView);
        
        // Called before the adapter is attached, so the header already shows the count when the
        // screen first appears.
        showDeviceCount();
        // The adapter gets the same list instance, so the header count and the rows match; a
        // device the adapter logs out updates the count.
        deviceAdapter = new OnlineDeviceAdapter(mContext, account, devices);
        deviceAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                showDeviceCount();
            }
        });
        deviceList.setAdapter(deviceAdapter);
        return rootView;
    }
    
    private void showDeviceCount() {
        // Built as prefix + size + suffix, e.g. three devices give the "lib_device_online_1" text,
        // then "3", then the "lib_device_online_2" text.
        deviceCountText.setText(ResourceUtil.getString(mContext, "lib_device_online_1")+devices.size()
                +ResourceUtil.getString(mContext, "lib_device_online_2"));
    }

    @Override
    protected void onInitTitle(boolean showTitle) {
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("SettingFragment_Login_Device_Manage"));
    }

}
