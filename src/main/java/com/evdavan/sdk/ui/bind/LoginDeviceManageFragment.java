package com.evdavan.sdk.ui.bind;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResponse2;
import com.evdavan.sdk.bean.OnlineDevice;
import com.evdavan.sdk.util.ResourceUtil;
import com.evdavan.sdk.ui.BaseFragment2;
import com.evdavan.sdk.util.ViewInjector2;

import java.util.List;

/**
 * Lists the devices passed in the "onLineDevice" argument, under a header showing how many there
 * are.
 */
public class LoginDeviceManageFragment extends BaseFragment {
    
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
            // Callers must pass this list. onInitView reads devices.size() with no null check.
            devices = getArguments().getParcelableArrayList("onLineDevice");
        }
    }
    


    @Override
    protected View onInitView(View view) {
        LayoutInflater inflater = mActivity.getLayoutInflater();
        View rootView = inflater.inflate(getResId("lib_fragment_login_device_manage", "layout"), null);
        ViewInjector2.inject(this, rootView);
        
        // The count sits between two strings; for example, 3 devices gives prefix + "3" + suffix.
        deviceCountText.setText(ResourceUtil.getString(mContext, "lib_device_online_1")+devices.size()
                +ResourceUtil.getString(mContext, "lib_device_online_2"));
        // The adapter gets the same list instance, so the header count and the rows match when the
        // view is built.
        deviceAdapter = new OnlineDeviceAdapter(mContext, account, devices);
        deviceList.setAdapter(deviceAdapter);
        return rootView;
    }
    
    @Override
    protected void onInitTitle(boolean showSolideLine) {
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("SettingFragment_Login_Device_Manage"));
    }
    
    @Override
    protected String getPageName() {
        throw new AbstractMethodError();
    }

    @Override
    protected void handleResult(ApiResponse2 apiResponse, String whichOne) {
        throw new AbstractMethodError();
    }

    @Override
    protected ApiResponse2 loadUserInfo(String userId, String sid) {
        throw new AbstractMethodError();
    }

    @Override
    protected ApiResponse2 loadUserInfoWithExtra(String userId, String sid,
            String authExtend) {
        throw new AbstractMethodError();
    }

}
