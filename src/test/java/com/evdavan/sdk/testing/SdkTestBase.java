/*
 * Sets up every server-backed test in one shared way: a single account server is started when the
 * class loads, and the SDK's host setting points at it before any test runs. Before each test the
 * app's id, key and channel are registered on that server and saved in the SDK's preferences, so
 * signed requests agree on both sides. The static helpers make unique names, answer the terms
 * screen and pump the main looper until a condition holds.
 */
package com.evdavan.sdk.testing;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.evdavan.sdk.bean.AppInfo;
import com.evdavan.sdk.manager.AppPreferences;
import com.evdavan.sdk.ui.ActivityContainer;
import com.evdavan.sdk.util.ResourceUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import server.AccountServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that talk to the account server: one stand-in server for the whole run (the
 * SDK's host setting points at it), the game's app registered there and kept in the SDK's
 * preferences.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    public static final int APP_ID = 1001;
    public static final String APP_KEY = "test-app-key";
    public static final int CHANNEL_ID = 7;
    /**
     * Started once per run and shared by all subclasses, so a test that stops it must restart it.
     */
    public static final AccountServer SERVER = AccountServer.start();

    static {
        // Set in the static block so the property exists before any test builds an ApiClient.
        System.setProperty("evdavan.api.host", SERVER.getHost());
    }

    /**
     * Guarded by unique()'s class lock.
     */
    private static int serial;

    protected Application app;

    /**
     * A name no earlier test has used, for users the server must not hold yet.
     */
    public static synchronized String unique(String prefix) {
        // For example, prefix "user", a time remainder of 12345678 and a serial of 3 give
        // "user123456783"; the serial keeps two calls within the same nanosecond apart.
        return prefix + System.nanoTime() % 100000000 + (serial++);
    }

    @Before
    public void registerApp() {
        app = RuntimeEnvironment.getApplication();
        // Registering on the server and saving the same id, key and channel locally keep the signs
        // that ApiClient computes valid for the server.
        SERVER.registerApp(APP_ID, APP_KEY, CHANNEL_ID);
        AppInfo info = new AppInfo();
        info.setAppId(APP_ID);
        info.setAppKey(APP_KEY);
        info.setChannelId(CHANNEL_ID);
        AppPreferences.saveAppInfo(app, info);
    }

    /**
     * Answers the user-agreement screen that a first start opened from the game's activity.
     */
    public static void answerTerms(Activity game, boolean agree) {
        // The terms screen is built from the intent the game activity last started, which consumes
        // that intent from the shadow.
        Activity screen = Robolectric.buildActivity(ActivityContainer.class, shadowOf(game).getNextStartedActivity()).setup().get();
        screen.findViewById(ResourceUtil.getViewId(screen, agree ? "lib_serveTerms_agreeButton" : "lib_serveTerms_disagreeButton")).performClick();
    }

    /**
     * Runs the main looper until the condition holds (background tasks post their results to it),
     * failing after ten seconds.
     */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is fixed once, so the ten seconds cover all rounds together.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked before the deadline assert, so a condition that becomes
            // true on the last round still passes.
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // The short sleep gives background threads time to post before the looper is idled
                // again.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
