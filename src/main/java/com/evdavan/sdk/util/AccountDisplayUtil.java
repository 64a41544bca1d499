/*
 * Turns a stored Account into what the account list shows: an icon id, a name and a formatted
 * last-login time.
 */
package com.evdavan.sdk.util;

import android.content.Context;

import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.common.DfgaParams;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * How a stored account is shown in the account list: its platform's icon, its name and when it
 * was last used.
 */
public final class AccountDisplayUtil {

    private AccountDisplayUtil() {
    }

    /**
     * The drawable lib_icon_platform_ + the account's platform name (phone, laohuemail, qq, ...).
     */
    public static int getPlatformIconId(Context context, Account account) {
        // The name is looked up at runtime, so an account whose platform has no matching drawable
        // gets whatever id the lookup returns for a missing name.
        return ResourceUtil.getDrawableId(context, "lib_icon_platform_" + DfgaParams.getDfgaPlatform(account));
    }

    /**
     * The user name, else the masked phone, else the masked e-mail, else the nickname.
     */
    public static String getDisplayName(Account account) {
        // An empty string counts as missing here, just like null, so the next field is tried.
        if (!StringUtil.isEmpty(account.getUsername())) {
            return account.getUsername();
        }
        if (!StringUtil.isEmpty(account.getPhone())) {
            return StringUtil.maskPhone(account.getPhone());
        }
        if (!StringUtil.isEmpty(account.getEmail())) {
            return StringUtil.maskEmail(account.getEmail());
        }
        return account.getNick();
    }

    /**
     * For example "2024-05-01 09:30".
     */
    public static String getLastLoginTime(Account account) {
        // A new formatter is made on each call, since SimpleDateFormat is not thread-safe. The
        // value is read as milliseconds since the epoch and shown in the device's time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(account.getLastLoginTime()));
    }
}
