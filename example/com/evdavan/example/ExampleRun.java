/*
 * Runs the whole example end to end in one Robolectric test. It starts a local AccountServer and
 * registers the game and a demo user, then drives GameActivity and every screen it opens by
 * tapping views found by id name or by label text. Each opened screen is built from the intent its
 * parent last started, so the steps must follow the order in which the SDK starts screens. After
 * each step it prints the visible texts, the hosted fragment, any new toast and what the game
 * heard. The toastsShown counter is shared between print and the toast wait, so each toast is
 * reported once.
 */
package com.evdavan.example;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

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

    /**
     * How many toasts have already been printed. The toast wait compares the shadow's count
     * against it, and print moves it forward.
     */
    private int toastsShown;

    @Test
    public void run() {
        AccountServer server = AccountServer.start();
        // The host is published as a system property before any activity is built, so anything
        // that reads it during init sees the server just started.
        System.setProperty("evdavan.api.host", server.getHost());
        // Registered with the same id, key and channel that GameActivity passes to init, so the
        // server knows the game before the game asks.
        server.registerApp(GameActivity.APP_ID, GameActivity.APP_KEY, GameActivity.CHANNEL_ID);
        long demoId = server.addUser("demo", "13800138000", "demo@example.com", "demo1234");
        say("account server at " + server.getHost() + ", user demo / demo1234 (uid " + demoId + ")");
        // With the phone-state permission already granted, the SDK's permission check finds
        // nothing missing and carries on without a system dialog, which nothing here could answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);

        say("the game starts: init, then login (no account stored yet)");
        // setup() runs onCreate through onResume, so init has already run by this point and, on
        // this first start, has started the agreement screen.
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        say("a first start: the user-agreement screen opens, and the player agrees");
        tap(open(game), "lib_serveTerms_agreeButton");
        // peek leaves the intent queued so that open can take it. This waits for the screen the
        // SDK starts once the terms are agreed and init goes on.
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        print(game);
        Activity methods = open(game);

        say("the player picks the first login type");
        ((ViewGroup) find(methods, "lib_login_types")).getChildAt(0).performClick();
        Activity passwordLogin = open(methods);
        ((TextView) find(passwordLogin, "lib_account")).setText("demo");
        ((TextView) find(passwordLogin, "lib_password")).setText("wrong-password");
        tap(passwordLogin, "lib_login_button");
        // The wrong password must produce a toast beyond those already printed, and print then
        // records it.
        waitFor(() -> ShadowToast.shownToastCount() > toastsShown);
        print(passwordLogin);
        ((TextView) find(passwordLogin, "lib_password")).setText("demo1234");
        tap(passwordLogin, "lib_login_button");
        // heard only grows for this GameActivity, so the threshold counts everything its listeners
        // received since it was created, the login result included.
        waitFor(() -> game.heard.size() >= 3);
        print(game);

        say("the game opens the user centre");
        clickText(game, "用户中心");
        open(game);

        say("the game shows the float window");
        // The shadow window manager lists the views added to windows, so the float window shows up
        // as a difference in that count.
        ShadowWindowManagerImpl windows = Shadow.extract(game.getWindowManager());
        int before = windows.getViews().size();
        clickText(game, "悬浮窗");
        System.out.println("[float window] windows added over the game: " + (windows.getViews().size() - before));
        clickText(game, "隐藏悬浮窗");
        System.out.println("[float window] left after hiding: " + (windows.getViews().size() - before));

        say("the game opens the share picker");
        clickText(game, "分享");
        open(game);
        clickText(game, "分享到微信");
        print(game);

        say("the game starts again: the stored demo account logs in by itself");
        // A fresh GameActivity in the same process. The account stored by the first login is still
        // there, so login takes the stored-token path.
        GameActivity again = Robolectric.buildActivity(GameActivity.class).setup().get();
        waitFor(() -> again.heard.size() >= 2);
        print(again);

        say("logout, then login: the stored accounts screen opens");
        clickText(again, "注销");
        clickText(again, "登录");
        waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        Activity stored = open(again);
        say("the player logs in with the stored account: its token was cleared at logout, so the password is asked");
        tap(stored, "lib_login_layout");
        waitFor(() -> shadowOf(stored).peekNextStartedActivity() != null);
        Activity phoneLogin = open(stored);
        ((TextView) find(phoneLogin, "lib_password")).setText("demo1234");
        tap(phoneLogin, "lib_login_button");
        // find returns null until the phone login screen shows its enter-game button, so the wait
        // keeps polling the view tree.
        waitFor(() -> find(phoneLogin, "lib_enter_game_button") != null);
        print(phoneLogin);
        tap(phoneLogin, "lib_enter_game_button");
        // heard already held this start's entries plus the logout entry, so a fourth entry means a
        // further login result arrived.
        waitFor(() -> again.heard.size() >= 4);
        print(again);
        // Stopped last, so every request above could reach it.
        server.stop();
    }

    private static void say(String text) {
        System.out.println("== " + text);
    }

    /**
     * Starts, under Robolectric, the activity the given one started last, and prints it.
     */
    private Activity open(Activity from) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each call takes a
        // different started activity. With none queued the intent is null and the next line
        // throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            // The target class is loaded by its component name, and asSubclass throws if it is not
            // an Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // Built with the same intent, so its extras, such as which screen to show, reach the
            // new activity.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            print(activity);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static View find(Activity activity, String idName) {
        // Looks the id up by name in the activity's package. A view not yet in the tree gives
        // null, which the enter-game wait relies on; tap then fails on that null.
        return activity.findViewById(activity.getResources().getIdentifier(idName, "id", activity.getPackageName()));
    }

    private static void tap(Activity activity, String idName) {
        find(activity, idName).performClick();
        System.out.println("[tap] " + idName);
    }

    private void print(Activity activity) {
        // Runs whatever the main looper has queued first, so the texts and toasts reflect the
        // finished step.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        // A screen hosted as a fragment in the content container is printed with that fragment's
        // class name as well.
        Object screen = activity instanceof FragmentActivity
                ? ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(android.R.id.content) : null;
        System.out.println("[" + activity.getClass().getSimpleName() + (screen == null ? "" : " / " + screen.getClass().getSimpleName())
                + "] " + texts);
        // Only toasts shown since the last print are reported, and of those only the latest text;
        // the counter jumps past all of them.
        if (ShadowToast.shownToastCount() > toastsShown) {
            toastsShown = ShadowToast.shownToastCount();
            System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
        }
        if (activity instanceof GameActivity) {
            System.out.println("[game heard] " + ((GameActivity) activity).heard);
        }
    }

    /**
     * Walks the tree depth-first in child order. An invisible or gone view hides its whole
     * subtree, and empty texts are skipped.
     */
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
        // findViewsWithText matches labels that contain the text, ignoring case. A label that is
        // part of a later button's label therefore still picks the earlier button by tree order:
        // the show-float-window button comes before the hide one. With no match, get(0) throws.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        System.out.println("[tap] " + text);
    }

    private static void waitFor(BooleanSupplier condition) {
        // Ten seconds of wall-clock time. At 10 ms per sleep that is at most about a thousand
        // checks, each made after draining the main looper so that posted callbacks can make the
        // condition true.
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
