/*
 * A single shared instance answers whether the game's window is full screen, passing the activity
 * straight on to AccountSession.isFullScreen.
 */
package com.evdavan.sdk;

import android.app.Activity;

/**
 * How the game's screen is set up, as the SDK's screens need to know it.
 */
public final class PlatformSettings {

    /**
     * Created eagerly when the class loads, so getInstance needs no lock and never returns null.
     */
    private static final PlatformSettings instance = new PlatformSettings();

    private PlatformSettings() {
    }

    public static PlatformSettings getInstance() {
        return instance;
    }

    /**
     * Whether the activity's window is full screen (no status bar).
     */
    public boolean isFullScreenEnabled(Activity activity) {
        return AccountSession.isFullScreen(activity);
    }
}
