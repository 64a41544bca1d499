// Stand-in for the pay module's analytics (the companion com.evdavan.pay module is not part of
// this project): an event is recorded in the log.
package com.evdavan.pay.util;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class PayTracker {

    private static final PayTracker instance = new PayTracker();

    public static PayTracker getInstance() {
        return instance;
    }

    public static void track(Context context, String event, Map<String, String> params) {
        Log.i("PayTracker", event + " " + params);
    }

    public static void track(Context context, int type, String event, Map<String, String> params) {
        track(context, event, params);
    }

    public static void report(Context context, String event, Map<String, String> params) {
        track(context, event, params);
    }

    public static void report(Context context, int type, String event, Map<String, String> params) {
        track(context, event, params);
    }

    public static void trackEvent(Context context, String event, Map<String, String> params) {
        track(context, event, params);
    }

    public static void trackEvent(Context context, int type, String event, Map<String, String> params) {
        track(context, event, params);
    }

    public static void trackClickEvent(Context context, String event, Map<String, String> params) {
        track(context, event, params);
    }
}
