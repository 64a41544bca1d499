/*
 * Shows the list it was given, not a copy, so removals made by RemoveDeviceTask also change the
 * caller's list. Each row names its device, falling back to the model when the name is empty. Each
 * row's button starts a RemoveDeviceTask that asks the server to log that device out for the
 * stored account, and only on success is the device dropped and the list redrawn.
 */
package com.evdavan.sdk.ui.bind;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResponse2;
import com.evdavan.sdk.bean.OnlineDevice;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.ui.AbstractResponseHandler;
import com.evdavan.sdk.util.ResourceUtil;
import com.evdavan.sdk.util.StringUtil;

import java.util.List;

/**
 * The account's login devices; each row's button logs that device out and drops it from the list.
 */
public class OnlineDeviceAdapter extends BaseAdapter {

    private Context context;
    private Account account;
    private List<OnlineDevice> devices;

    public OnlineDeviceAdapter(Context context, Account account, List<OnlineDevice> devices) {
        this.context = context;
        this.account = account;
        this.devices = devices;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when a device is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is only inflated when there is no recycled one; the two views are looked up on
        // every call, since no holder is kept.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "lib_item_online_device"), parent, false);
        }
        // The button captures the device itself, not its position, so it still acts on the right
        // device after earlier rows are removed.
        final OnlineDevice device = devices.get(position);
        TextView nameView = (TextView) convertView.findViewById(ResourceUtil.getViewId(context, "deviceName"));
        Button removeButton = (Button) convertView.findViewById(ResourceUtil.getViewId(context, "removeButton"));
        nameView.setText(StringUtil.isEmpty(device.getDeviceName()) ? device.getDeviceModel() : device.getDeviceName());
        // A new listener replaces the one a recycled row carried, so the button always acts on the
        // device now shown.
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new RemoveDeviceTask(device).execute();
            }
        });
        return convertView;
    }

    /**
     * 下线设备
     */
    private final class RemoveDeviceTask extends AbstractResponseHandler {
        private OnlineDevice device;

        RemoveDeviceTask(OnlineDevice device) {
            super(context, ResourceUtil.getString(context, "lib_device_removing"));
            this.device = device;
        }

        @Override
        protected Object doInBackground(Object... params) {
            return new ApiClient(context).removeOnlineDevice(account, device.getDeviceId());
        }

        @Override
        protected void onSuccess(ApiResponse2<?> response) {
            // List.remove(Object) drops the first element equal to this device; if no such element
            // is left, the list stays as it is.
            devices.remove(device);
            notifyDataSetChanged();
        }
    }
}
