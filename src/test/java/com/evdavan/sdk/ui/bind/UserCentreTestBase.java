/*
 * Gives the user-centre tests a shared fixture. login creates a user on the server and makes it
 * the current account, open starts ActivityContainer with one fragment, and the view helpers look
 * up views of whatever fragment is on top by resource id name. Tests call login, then open, then
 * the helpers, which all read the activity that open stored. After each test the session is logged
 * out, so the next one starts with no user.
 */
package com.evdavan.sdk.ui.bind;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.evdavan.sdk.AccountSession;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.manager.AccountManager;
import com.evdavan.sdk.manager.AppPreferences;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.testing.SdkTestBase;
import com.evdavan.sdk.ui.ActivityContainer;
import com.evdavan.sdk.util.ResourceUtil;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the user-centre tests: a user logged in against the stand-in (its account set as the
 * current one), a screen opened in ActivityContainer, and the views of the top screen by id name.
 */
public abstract class UserCentreTestBase extends SdkTestBase {

    /**
     * The account made by the latest login; null until a test calls it.
     */
    protected Account account;
    /**
     * Set by open; top and every view helper read it, so calling them before open fails.
     */
    protected ActivityContainer activity;

    /**
     * A new user with a password and the given phone and e-mail (either may be null), logged in.
     */
    protected Account login(String phone, String email) {
        String name = unique("user");
        long userId = SERVER.addUser(name, phone, email, "secret1");
        account = new Account();
        account.setUserId(userId);
        account.setUsername(name);
        account.setNick(name);
        account.setPhone(phone);
        account.setEmail(email);
        // The token comes from the server for this user, so later verifyToken calls with it are
        // accepted.
        account.setToken(SERVER.issueToken(userId));
        AccountManager.setCurrentAccount(app, account);
        // The country list, as init loads it.
        AppPreferences.saveCountryCodes(app, new ApiClient(app).getCountryCodes().getData());
        return account;
    }

    @After
    public void logout() {
        AccountSession.getInstance().logout(app);
    }

    protected ActivityContainer open(Class<? extends Fragment> screen, Bundle args) {
        android.content.Intent intent = ActivityContainer.createIntent(app, screen);
        // Extras are copied onto the intent only when given; null means the screen gets none.
        if (args != null) {
            intent.putExtras(args);
        }
        // setup takes the activity through create, start and resume, so the fragment's view exists
        // when this returns.
        activity = Robolectric.buildActivity(ActivityContainer.class, intent).setup().get();
        waitFor(() -> true);
        return activity;
    }

    protected Fragment top() {
        // The top screen is whatever fragment holds the content container, so after a replace it
        // is the new screen.
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(String idName) {
        // Resolves the id by name at run time and casts unchecked to the caller's type; a wrong
        // type fails only where the result is used.
        return (T) top().getView().findViewById(ResourceUtil.getViewId(app, idName));
    }

    protected void type(String idName, String text) {
        this.<TextView>view(idName).setText(text);
    }

    protected void click(String idName) {
        view(idName).performClick();
        waitFor(() -> true);
    }

    protected static String string(String name) {
        return ResourceUtil.getString(org.robolectric.RuntimeEnvironment.getApplication(), name);
    }

    /**
     * Waits for a toast with this text.
     */
    protected static void waitForToast(String text) {
        // Compares only the latest toast, so a toast with the same text left from an earlier step
        // ends the wait at once.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
