// Stand-in for the pay module's preference helper (the companion com.evdavan.pay module is not
// part of this project).
package com.evdavan.pay.common;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferenceHelper {

    public static SharedPreferences getSharedPreferences(Context context, String name) {
        return context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
