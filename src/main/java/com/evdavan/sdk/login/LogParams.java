/*
 * Holds the device and app fields that make up one log-parameter record and prints them all
 * through toString. It also carries two inner tasks that fetch server data. ConfigLoadTask pulls
 * the SDK config and applies its switches to the float window, debug mode, stored third-party app
 * ids, real-name rules and extra session config. ListLoadTask fetches the country-code list and
 * stores it in preferences. Both inner classes are non-static, so each is created from an existing
 * LogParams. LogParamsManager fills the fields through the setters.
 */
package com.evdavan.sdk.login;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.evdavan.sdk.AccountSession;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.bean.ApiResponse;
import com.evdavan.sdk.bean.ApiResponse2;
import com.evdavan.sdk.bean.CountryCode;
import com.evdavan.sdk.bean.ConfigInfo;
import com.evdavan.sdk.bean.RealNameConfig;
import com.evdavan.sdk.floatwindow.FloatView;
import com.evdavan.sdk.manager.AppPreferences;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.ui.AbstractResponseHandler;

import java.util.ArrayList;

public class LogParams {
    /**
     * appVersion
     */
    private String appVersion;
    /**
     * 渠道号
     */
    private String channel;
    /**
     * imei
     */
    private String imei;
    /**
     * mac
     */
    private String mac;
    /**
     * 型号
     */
    private String deviceModel;
    /**
     * 系统版本
     */
    private String deviceSys;

    /**
     * breakout has a setter but no getter here and is read back only through toString.
     */
    private int breakout;

    /**
     * 网络类型
     */
    private String network;

    private String phoneNum;

    private String uniqueId;

    private String sdkVersion;

    /**
     * 设备名称
     */
    private String deviceName = "";
    
    /**
     * miit_oaid
     */
    private String miitOaid;

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getDeviceSys() {
        return deviceSys;
    }

    public void setDeviceSys(String deviceSys) {
        this.deviceSys = deviceSys;
    }

    public void setBreakout(int breakout) {
        this.breakout = breakout;
    }

    /**
     * The memory and disk figures are plain longs that default to 0, so toString shows 0 until
     * their setters run. Their units are those of the values passed in.
     */
    private long totalMemory;

    public void setTotalMemory(long totalMemory) {
        this.totalMemory = totalMemory;
    }

    private long freeMemory;

    public void setFreeMemory(long freeMemory) {
        this.freeMemory = freeMemory;
    }

    private long totalDisk;

    public void setFreeDisk(long freeDisk) {
        this.freeDisk = freeDisk;
    }

    public void setTotalDisk(long totalDisk) {
        this.totalDisk = totalDisk;
    }

    private long freeDisk;

    /**
     * Stores whatever string the caller builds. LogParamsManager puts width, "X" and height here,
     * for example "1080X2340".
     */
    private String ppi;

    public void setPpi(String ppi) {
        this.ppi = ppi;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    private String subscriberId;

    /**
     * IP
     */
    private String ip;

    private String bssid;

    private String extid; // 硬件ID

    private String ssid;

    private String deviceCarrier;

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }
    
    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getMiitOaid() {
        return miitOaid;
    }

    public void setMiitOaid(String miitOaid) {
        this.miitOaid = miitOaid;
    }

    @Override
    public String toString() {
        // Concatenation prints null fields as the text null. String fields are wrapped in single
        // quotes and numbers are not, for example ", breakout=0".
        return "LogParams{" +
                "ip='" + ip + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", imei='" + imei + '\'' +
                ", subscriberId='" + subscriberId + '\'' +
                ", mac='" + mac + '\'' +
                ", extid='" + extid + '\'' +
                ", deviceModel='" + deviceModel + '\'' +
                ", deviceSys='" + deviceSys + '\'' +
                ", deviceCarrier='" + deviceCarrier + '\'' +
                ", breakout=" + breakout +
                ", freeMemory=" + freeMemory +
                ", totalMemory=" + totalMemory +
                ", freeDisk=" + freeDisk +
                ", totalDisk=" + totalDisk +
                ", PPI='" + ppi + '\'' +
                ", network='" + network + '\'' +
                ", phoneNum='" + phoneNum + '\'' +
                ", uniqueId='" + uniqueId + '\'' +
                ", sdkVersion='" + sdkVersion + '\'' +
                ", SSID='" + ssid + '\'' +
                ", BSSID='" + bssid + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", miitOAID='" + miitOaid + '\'' +
                '}';
    }
    /**
     * 加载SDK配置并保存.
     */
    public final class ConfigLoadTask extends AsyncTask {
        private Context context;
        final Context appContext;

        /**
         * context is used for the API call and preferences, appContext for debug mode and the
         * real-name config.
         */
        public ConfigLoadTask(Context context, Context appContext) {
            super();
            this.appContext = appContext;
            this.context = context;
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            // A null response or any non-zero code returns null, which onPostExecute treats as a
            // signal to leave every setting unchanged.
            ApiResponse result = new ApiClient(context).getSdkConfig();
            if (result == null) {
                return null;
            }

            if (result.getCode() == 0) {
                return (ConfigInfo) result.getData();
            }
            return null;
        }

        @Override
        protected final void onPostExecute(Object result) {
            // The cast holds because doInBackground returns either a ConfigInfo or null.
            ConfigInfo config = (ConfigInfo) result;
            super.onPostExecute(config);
            if (config != null) {
                // Each switch is compared against 1, so any other value, such as 0 or 2, turns the
                // support entry or the community view off.
                if (config.getKefuSwitch() == 1) {// 是否支持客服
                    FloatView.KEFUINFO.setEnabled(true);
                } else {
                    FloatView.KEFUINFO.setEnabled(false);
                }

                if (config.getCommunitySwitch() == 1) {// 是否显示社区
                    FloatView.ISENABLECOMMUNITY = true;
                } else {
                    FloatView.ISENABLECOMMUNITY = false;
                }

                // Debug mode is only switched on here. A value other than 1 leaves the current
                // debug setting as it was.
                if (config.getDebugSwitch() == 1) {// 是否打开debug
                    EvdavanPlatform.getInstance().setDebugMode(appContext, true);
                }

                AppPreferences.saveQqAppId(context, config.getQqAppId());
                AppPreferences.saveQqAppId(context, config.getBackupQqAppId());
                AppPreferences.saveSinaAppKey(context, config.getSinaAppKey());
                
                AppPreferences.saveWeixinAppId(context, config.getWeixinAppId());

                
                // Real-name rules and extra config are replaced only when the server sent them, so
                // a missing field keeps the values stored earlier.
                if(config.getRealNameContent() != null) {
                    RealNameConfig realNameConfig = new RealNameConfig(config.getRealNameType(), config.getRealNameContent());
                    LoginManager.setRealNameConfig(appContext, realNameConfig);
                }
                if(config.getExtraConfig()!=null){
                    AccountSession.getInstance().setExtraConfig(config.getExtraConfig());
                }
            }
        }
    }

    /**
     * 加载国家码列表并保存.
     */
    public final class ListLoadTask extends AbstractResponseHandler {
        private Context context;

        public ListLoadTask(Context context) {
            // Passes a null message and false to AbstractResponseHandler, then keeps the context
            // for the request and the preference write.
            super(context, null, false);
            this.context = context;

        }

        @Override
        protected final Object doInBackground(Object[] params) {

            // The raw response goes to the base class, which decides when onSuccess runs.
            return new ApiClient(context).getCountryCodes();
        }

        @Override
        protected final void onSuccess(ApiResponse2<?> result) {
            // The list is saved only when the code is 0 and the list is non-null. An error code or
            // missing data leaves the stored country codes untouched.
            if (result.getCode() == 0) {
                // At runtime only the ArrayList type is checked. The element type is erased, so
                // the entries are assumed to be CountryCode.
                @SuppressWarnings("unchecked")
                ArrayList<CountryCode> countryList = (ArrayList<CountryCode>) result.getData();
                if (countryList != null) {
                    AppPreferences.saveCountryCodes(context, countryList);
                }
            }
        }

    }
}
