/*
 * Exercises each UserRequests call end to end against SERVER, with a fresh user logged in before
 * every test and logged out after it. Every call gets the same listener, which queues either the
 * success value or a "code message" string in answers. answer() waits for the first queued reply
 * and removes it, so a test that waits after each call reads that call's reply. The last two tests
 * stop the server or take the device offline and expect every call to report code -1 with the
 * network-error text.
 */
package com.evdavan.sdk.ui.social;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;

import com.evdavan.sdk.AccountSession;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.R;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.AccountDetails;
import com.evdavan.sdk.bean.AccountProfile;
import com.evdavan.sdk.bean.AppInfo;
import com.evdavan.sdk.bean.UserIdentification;
import com.evdavan.sdk.cache.CacheStore;
import com.evdavan.sdk.manager.AccountManager;
import com.evdavan.sdk.net.ResultListener;
import com.evdavan.sdk.testing.SdkTestBase;
import com.evdavan.sdk.ui.ActivityContainer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The UserRequests calls against the account-server stand-in, logged in.
 */
public class UserRequestsTest extends SdkTestBase {

    /**
     * Replies in arrival order: a success value is stored as it is, and an error is stored as the
     * code, a space and the message, for example "-1 " followed by the network-error text.
     */
    private final List<Object> answers = new ArrayList<>();
    private final ResultListener<Object> listener = new ResultListener<Object>() {
        @Override
        public void onSuccess(Object obj) {
            answers.add(obj);
        }

        @Override
        public void onError(int code, String errorMessage) {
            answers.add(code + " " + errorMessage);
        }
    };
    private Activity game;
    private Account account;

    @Before
    public void logIn() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Each test registers its own user under a name from unique("player") and logs it in with
        // a token issued for that user, so profile and avatar changes stay within one test.
        long userId = SERVER.addUser(unique("player"), null, null, "secret1");
        account = new Account();
        account.setUserId(userId);
        account.setToken(SERVER.issueToken(userId));
        // Makes the new account the current one, so the SDK treats the game as logged in before
        // any request is made.
        AccountManager.setCurrentAccount(game, account);
    }

    @After
    public void logOut() {
        AccountSession.getInstance().logout(game);
    }

    @SuppressWarnings("unchecked")
    private <T> ResultListener<T> listener() {
        // A single listener serves every result type: the cast through the wildcard type lets it
        // stand in for ResultListener<AppInfo> and the rest, and it only adds what it receives to
        // answers.
        return (ResultListener<T>) (ResultListener<?>) listener;
    }

    private Object answer() {
        // Waits until a reply is queued, then takes the oldest one so that replies are consumed in
        // order.
        waitFor(() -> !answers.isEmpty());
        return answers.remove(0);
    }

    @Test
    public void eachCallAnswersFromTheStandInAndSavingChangesTheProfile() {
        UserRequests.fetchUserInfo(game, listener());
        AppInfo info = (AppInfo) answer();
        assertEquals(APP_ID, info.getAppId());
        assertEquals(CHANNEL_ID, info.getChannelId());

        UserRequests.fetchAccountDetails(game, account, listener());
        assertEquals(account.getUserId(), ((AccountDetails) answer()).getUserId());

        AccountProfile profile = new AccountProfile();
        profile.setNick("小明");
        profile.setSex("1");
        profile.setProfile("爱玩游戏");
        UserRequests.saveProfile(game, account, profile, null, listener());
        // A successful save answers null; the profile is then read back to check that the nick,
        // sex and profile text were stored.
        assertNull(answer());
        UserRequests.fetchAccountProfile(game, account, listener());
        AccountProfile saved = (AccountProfile) answer();
        assertEquals("小明", saved.getNick());
        assertEquals("1", saved.getSex());
        assertEquals("爱玩游戏", saved.getProfile());

        UserRequests.fetchAuthResult(game, null, listener());
        // The new user's identification status is expected to be 0.
        assertEquals(0, ((UserIdentification) answer()).getStatus());
    }

    @Test
    public void anUploadedAvatarShowsOnTheAccountHomeOnceTheAccountIsReadAgain() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8x8 bitmap compressed to PNG supplies real image bytes for the upload.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        UserRequests.uploadAvatar(game, account, null, "head.png", "image/png", png.toByteArray(), listener());
        assertNull(answer());
        UserRequests.fetchAccountDetails(game, account, listener());
        String avatar = ((AccountDetails) answer()).getAvatar();
        // The stored avatar is an address on the test server's host.
        assertTrue(avatar.startsWith(SERVER.getHost()));

        // The upload's reply carries no address: the session account gets it at the next login.
        AccountSession.getInstance().logout(game);
        EvdavanPlatform.getInstance().login(game, (code, loggedIn) -> answers.add(code));
        // Login answers code 0 on success.
        assertEquals(0, answer());
        assertEquals(avatar, AccountSession.getInstance().getSessionAccount(game).getAvatar());
        EvdavanPlatform.getInstance().startAccountHome(game);
        // Runs the activity that startAccountHome launched, so its page loads the avatar; the test
        // ends once CacheStore holds the image under "head" for that address.
        Robolectric.buildActivity(ActivityContainer.class, shadowOf(game).getNextStartedActivity()).setup();
        waitFor(() -> CacheStore.get("head", avatar) != null);
    }

    @Test
    public void withTheServerUnreachableEachCallReportsANetworkError() {
        // Every call must still answer with the server down; restarting in finally keeps the
        // server available to later tests even when a call fails here.
        SERVER.stop();
        try {
            UserRequests.fetchUserInfo(game, listener());
            UserRequests.fetchAccountDetails(game, account, listener());
            UserRequests.uploadAvatar(game, account, null, "head.png", "image/png", new byte[]{1}, listener());
            UserRequests.fetchAccountProfile(game, account, listener());
            UserRequests.saveProfile(game, account, new AccountProfile(), null, listener());
            UserRequests.fetchAuthResult(game, null, listener());
            // All six calls are made before waiting, so this also checks that each call answers
            // exactly once.
            waitFor(() -> answers.size() == 6);
        } finally {
            SERVER.restart();
        }
        for (Object answer : answers) {
            // Each error reads -1, the listener's space, then the localized network-error text.
            assertEquals("-1 " + game.getString(R.string.lib_login_network_error), answer);
        }
    }

    @Test
    public void withTheDeviceOfflineACallIsAnsweredWithTheNetworkError() {
        // With no active network the device looks offline, and the call answers with the -1
        // network error while the server is still running.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        UserRequests.fetchUserInfo(game, listener());
        assertEquals("-1 " + game.getString(R.string.lib_login_network_error), answer());
    }
}
