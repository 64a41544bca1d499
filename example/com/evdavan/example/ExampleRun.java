package com.evdavan.example;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdavan.sdk.bean.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.AccountServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: the account-server stand-in, the example game under Robolectric, and what
 * the SDK shows (screens, toasts) and what the game's listeners hear, printed as it goes.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    private int toastsShown;

    @Test
    public void run() {
        AccountServer server = AccountServer.start();
        System.setProperty("evdavan.api.host", server.getHost());
        server.registerApp(GameActivity.APP_ID, GameActivity.APP_KEY, GameActivity.CHANNEL_ID);
        long demoId = server.addUser("demo", "13800138000", "demo@example.com", "demo1234");
        System.out.println("== account server at " + server.getHost() + ", user demo / demo1234 (uid " + demoId + ")");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);

        System.out.println("== the game starts: init, then login (no account stored yet)");
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        showStarted(game);
        print(game);

        System.out.println("== the game starts again with the demo account stored from an earlier login");
        Account stored = new Account();
        stored.setUserId(demoId);
        stored.setUsername("demo");
        stored.setToken(server.issueToken(demoId));
        com.evdavan.sdk.manager.AccountManager.setCurrentAccount(game, stored);
        GameActivity again = Robolectric.buildActivity(GameActivity.class).setup().get();
        waitFor(() -> again.heard.size() >= 2);
        print(again);

        System.out.println("== logout, then login again");
        clickText(again, "注销");
        clickText(again, "登录");
        waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        showStarted(again);
        print(again);
        server.stop();
    }

    private void showStarted(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        System.out.println("[screen opened] " + intent.getComponent().getShortClassName() + " " + intent.getExtras());
    }

    private void print(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("[" + activity.getClass().getSimpleName() + "] " + texts);
        if (ShadowToast.shownToastCount() > toastsShown) {
            toastsShown = ShadowToast.shownToastCount();
            System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
        }
        if (activity instanceof GameActivity) {
            System.out.println("[game heard] " + ((GameActivity) activity).heard);
        }
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void clickText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        System.out.println("[tap] " + text);
    }

    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
