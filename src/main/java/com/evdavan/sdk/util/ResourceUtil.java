package com.evdavan.sdk.util;

import android.content.Context;

import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.common.CommonParams;
import com.evdavan.sdk.common.DfgaParams;

/**
 * Resources looked up by name, the login sources and modes the screens report, and the answer to a
 * runtime-permission request.
 */
public final class ResourceUtil {

    public static String loginSourceAuto = "auto";
    public static String verifyModePhone = "phone";

    private ResourceUtil() {
    }

    public interface PermissionCallback {
        void onPermissionResult(boolean granted);
    }

    public static String getString(Context context, String name) {
        return CommonParams.getStringValue(context, name);
    }

    public static int getLayoutId(Context context, String name) {
        return CommonParams.getLayoutId(context, name);
    }

    public static int getViewId(Context context, String name) {
        return CommonParams.getViewId(context, name);
    }

    public static int getDrawableId(Context context, String name) {
        return CommonParams.getDrawableId(context, name);
    }

    public static int getStyleId(Context context, String name) {
        return CommonParams.getResourceId(context, name, "style");
    }

    public static int getColor(Context context, String name) {
        return CommonParams.getColorValue(context, name);
    }

    public static String getAccountType(Account account) {
        return DfgaParams.getDfgaPlatform(account);
    }
}
