/*
 * Reads the name of the current network operator from TelephonyManager, and returns an empty
 * string when that service is unavailable.
 */
package com.evdavan.sdk.ui.login.operator;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The mobile operator's name, as the SIM reports it.
 */
public final class OperatorUtils {

    private OperatorUtils() {
    }

    public static String getOperatorName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service gives an empty string, never null.
        return tm == null ? "" : tm.getNetworkOperatorName();
    }
}
