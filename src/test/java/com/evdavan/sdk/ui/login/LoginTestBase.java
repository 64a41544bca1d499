/*
 * Sets up shared scaffolding for the Robolectric login UI tests. Before each test, a plain
 * activity stands in as the game, the session is logged out, and a login listener records every
 * result code and the latest account. Static helpers build a host activity from an intent and
 * drain the main looper. Others find the fragment in the content container, look views up by
 * resource name, and make fresh phone numbers. Tests drive screens through these helpers and then
 * assert on results and loggedIn.
 */
package com.evdavan.sdk.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.evdavan.sdk.AccountSession;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.testing.SdkTestBase;
import com.evdavan.sdk.ui.ActivityContainer;
import com.evdavan.sdk.ui.bind.AuthCodeFragment;
import com.evdavan.sdk.util.ResourceUtil;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the login tests: the game's activity with nobody logged in, whose login listener keeps
 * each result and the account logged in, and the login hosts' screens and views.
 */
public abstract class LoginTestBase extends SdkTestBase {

    protected Activity game;
    /**
     * Filled in call order by the listener, so a test can check both how many results came and
     * their codes; it is never cleared, as each test gets a new instance.
     */
    protected final List<Integer> results = new ArrayList<>();
    protected Account loggedIn;

    @Before
    public void startGame() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Logging out first means every test starts with no session account, whatever an earlier
        // test left behind.
        AccountSession.getInstance().logout(game);
        AccountSession.getInstance().setLoginListener((code, account) -> {
            results.add(code);
            loggedIn = account;
        });
    }

    static <T extends Activity> T open(Class<T> host, Intent intent) {
        T activity = Robolectric.buildActivity(host, intent).setup().get();
        // Draining the looper lets work posted during creation, such as showing the first
        // fragment, run before the caller looks at the activity.
        idle();
        return activity;
    }

    static ActivityLogin open(Intent intent) {
        return open(ActivityLogin.class, intent);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Fragment top(Activity activity) {
        // The top screen is whatever fragment sits in android.R.id.content; the cast fails for a
        // host that is not a FragmentActivity.
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    static <T extends View> T view(Fragment fragment, String idName) {
        // The id is resolved from its resource name at run time; the cast is unchecked, and a
        // fragment without a view yet throws here.
        return (T) fragment.getView().findViewById(ResourceUtil.getViewId(fragment.getContext(), idName));
    }

    String string(String name) {
        return ResourceUtil.getString(app, name);
    }

    static String phone() {
        // Pads nanoTime modulo 10^8 to eight digits, so a remainder of 42 gives "13600000042",
        // always eleven characters.
        return "136" + String.format("%08d", System.nanoTime() % 100000000);
    }

    /** The code screen that a login the server holds back (12004) opens from its login screen. */
    static AuthCodeFragment verification(Activity login) {
        // The next started activity is consumed here, so the caller must not read it again.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return (AuthCodeFragment) top(open(ActivityContainer.class, shadowOf(login).getNextStartedActivity()));
    }
}
