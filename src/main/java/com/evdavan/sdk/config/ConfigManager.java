package com.evdavan.sdk.config;

import android.content.Context;

/**
 * Settings of the SDK that the game and the user choose.
 */
public final class ConfigManager {

    private static final ConfigManager instance = new ConfigManager();

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        return instance;
    }

    /**
     * The operating-system type sent with OS info requests: 2 for Android.
     */
    public int getOsType(Context context) {
        return 2;
    }
}
