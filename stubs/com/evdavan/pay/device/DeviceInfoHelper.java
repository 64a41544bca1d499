// Stand-in for the pay module's device helper (the companion com.evdavan.pay module is not part of
// this project): the game's channel comes from its manifest meta-data "EVDAVAN_CHANNEL".
package com.evdavan.pay.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class DeviceInfoHelper {

    private final Context context;

    private DeviceInfoHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static DeviceInfoHelper getInstance(Context context) {
        return new DeviceInfoHelper(context);
    }

    public String getChannel() {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? "" : String.valueOf(info.metaData.get("EVDAVAN_CHANNEL"));
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public String getImei() {
        return "";
    }
}
