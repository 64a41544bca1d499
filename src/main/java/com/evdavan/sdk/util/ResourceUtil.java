/*
 * Looks up resources by name, mostly through CommonParams, and holds the login and source strings
 * that screens pass around. It also fills account info views.
 */
package com.evdavan.sdk.util;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.common.CommonParams;
import com.evdavan.sdk.common.DfgaParams;

import java.util.HashMap;

/**
 * Resources looked up by name, the login sources and modes the screens report, and the answer to a
 * runtime-permission request.
 */
public final class ResourceUtil {

    /**
     * Public and not final, so any code can reassign these values.
     */
    public static String loginSourceAuto = "auto";
    public static String verifyModePhone = "phone";

    /**
     * Where a screen was opened from (the "source" argument and event parameter).
     */
    public static final String SOURCE_USER_CENTER = "userCenter";
    public static final String SOURCE_PAY = "pay";
    public static final String SOURCE_GAME = "game";
    public static final String SOURCE_CANCEL_BIND = "cancelBind";
    public static final String SOURCE_SKIP_BIND_PHONE = "skipBindPhone";

    private ResourceUtil() {
    }

    public interface PermissionCallback {
        void onPermissionResult(boolean granted);
    }

    /**
     * Every name lookup goes through CommonParams; the result for a missing name depends on that
     * class.
     */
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

    public static int getResId(Context context, String name, String type) {
        return CommonParams.getResourceId(context, name, type);
    }

    /**
     * A dimension resource in whole pixels.
     */
    public static int getDimen(Context context, String name) {
        // getDimensionPixelSize rounds, so 4.5 px becomes 5, and a non-zero size is never reduced
        // to 0.
        return context.getResources().getDimensionPixelSize(getResId(context, name, "dimen"));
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

    /**
     * The parameters every analytics event carries: the current account's uid.
     */
    public static HashMap<String, String> getEventParams(Context context) {
        // Builds a new map from the context's uid on each call.
        return CommonParams.contextUidParams(context);
    }

    /**
     * Shows the account's name (username, else phone, else e-mail), nickname and UID; with no
     * account the info view is hidden.
     */
    public static void bindAccountInfo(View infoView, TextView nameView, TextView nickView, TextView uidView,
                                       Account account) {
        if (account == null) {
            infoView.setVisibility(View.GONE);
            return;
        }
        infoView.setVisibility(View.VISIBLE);
        // Unlike AccountDisplayUtil.getDisplayName, phone and e-mail are shown in full and there
        // is no fallback to the nickname. With empty username and phone the e-mail is used, even
        // if it is null or empty.
        String name = !StringUtil.isEmpty(account.getUsername()) ? account.getUsername()
                : !StringUtil.isEmpty(account.getPhone()) ? account.getPhone() : account.getEmail();
        nameView.setText(name);
        nickView.setText(account.getNick());
        // The user id is shown as text through String.valueOf.
        uidView.setText(String.valueOf(account.getUserId()));
    }
}
