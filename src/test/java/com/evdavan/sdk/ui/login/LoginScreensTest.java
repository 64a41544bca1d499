/*
 * Covers the login entry screens of ActivityLogin: choosing among stored accounts, deleting them,
 * the other-methods list, username and phone-code login, accounts the server holds back for a
 * phone code, the close button, and what follows a failed quick login. store writes an account
 * into the local list as the current one and then logs the session out, so the next login finds it
 * stored but not signed in; storeUser does the same with a token the server accepts. openLogin
 * asks LoginManager to show the login and starts the activity it queued. Each test follows intents
 * from one activity to the next and checks the codes the callback puts in results.
 */
package com.evdavan.sdk.ui.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evdavan.sdk.AccountSession;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.config.ConfigManager;
import com.evdavan.sdk.db.AccountDatabase;
import com.evdavan.sdk.manager.AccountManager;
import com.evdavan.sdk.manager.AppPreferences;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.ui.bind.AuthCodeFragment;
import com.evdavan.sdk.util.ResourceUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginScreensTest extends LoginTestBase {

    /** A stored account of the platform; a null token stands for one the server no longer takes. */
    private Account store(long userId, int platform, String username, String phone, String token) {
        Account account = new Account();
        account.setUserId(userId);
        account.setPlatform(platform);
        account.setUsername(username);
        account.setPhone(phone);
        account.setToken(token != null ? token : "expired");
        AccountManager.setCurrentAccount(game, account);
        AccountSession.getInstance().logout(game);
        return account;
    }

    private Account storeUser(String password) {
        String name = unique("user");
        long userId = SERVER.addUser(name, null, null, password);
        // Platform 0 with a token from the server, so a quick login with this account succeeds.
        return store(userId, 0, name, null, SERVER.issueToken(userId));
    }

    private ActivityLogin openLogin() {
        LoginManager.showLogin(game, true);
        // showLogin only queues an activity on the game; open runs the intent it recorded.
        return open(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void theLastAccountShowsAndTheChosenOneLogsInWithItsToken() {
        Account first = storeUser("pw1");
        // The second account has a token the server rejects and is stored last, so it is the one
        // the select screen shows first.
        Account last = store(SERVER.addUser(unique("user"), null, null, "pw2"), 0, unique("last"), null, null);
        // With accounts stored, the platform login leads to the select screen; the callback
        // records each result code and the account it received.
        EvdavanPlatform.getInstance().login(game, (code, account) -> {
            results.add(code);
            loggedIn = account;
        });
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        SelectAccountFragment screen = (SelectAccountFragment) top(open(shadowOf(game).getNextStartedActivity()));
        assertEquals(last.getUsername(), ((TextView) view(screen, "lib_name")).getText().toString());

        view(screen, "lib_selected_account_layout").performClick();
        assertTrue(screen.accountPopup.isShowing());
        // The adapter always has one entry more than the stored accounts, as the delete test also
        // shows; item 1 is the first account stored here.
        assertEquals(3, screen.accountAdapter.getCount());
        ListView list = (ListView) screen.accountPopup.getContentView();
        list.performItemClick(null, 1, 1);
        assertEquals(first.getUsername(), ((TextView) view(screen, "lib_name")).getText().toString());

        view(screen, "lib_login_layout").performClick();
        waitFor(() -> !results.isEmpty());
        assertEquals(Arrays.asList(0), results);
        assertEquals(first.getUserId(), loggedIn.getUserId());
        // The login uses the chosen account's stored token, so the callback gets that same token
        // back.
        assertEquals(first.getToken(), loggedIn.getToken());
        assertTrue(screen.getActivity().isFinishing());
    }

    @Test
    public void deletingStoredAccountsEndsOnTheLoginMethods() {
        store(11, 0, "alice", null, null);
        store(12, 0, "bob", null, null);
        ActivityLogin activity = openLogin();
        SelectAccountFragment screen = (SelectAccountFragment) top(activity);

        // Deletes the top row twice. After each confirmation the database holds left accounts and
        // the adapter one more: 1 and 2 after the first delete, 0 and 1 after the second.
        for (int left = 1; left >= 0; left--) {
            ViewGroup row = (ViewGroup) screen.accountAdapter.getView(0, null, null);
            row.findViewById(ResourceUtil.getViewId(activity, "lib_item_delete")).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(ResourceUtil.getViewId(activity, "lib_dialog_positive")).performClick();
            idle();
            assertEquals(left, AccountDatabase.getInstance(activity).getAccounts().size());
            assertEquals(left + 1, screen.accountAdapter.getCount());
            // Advances the main looper a second before the next round; once no accounts remain,
            // the screen has switched to SourceLoginFragment.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertTrue(top(activity) instanceof SourceLoginFragment);
    }

    @Test
    public void otherLoginMethodsListTheEnabledTypesAndTheAccountTypeOpensPasswordLogin() {
        store(21, 0, "carol", null, null);
        // Three login options are saved but only two buttons appear, the first labelled with
        // lib_login_type_93.
        AppPreferences.saveLoginOptions(game, new ArrayList<>(Arrays.asList(93, 13, 5)));
        ConfigManager.getInstance().setTermsAgreed(game, true); // as the agreement screen at the start stores it
        ActivityLogin activity = openLogin();
        view(top(activity), "lib_other_login_method_layout").performClick();
        idle();
        SourceLoginFragment methods = (SourceLoginFragment) top(activity);
        ViewGroup types = view(methods, "lib_login_types");
        assertEquals(2, types.getChildCount());
        Button account = (Button) types.getChildAt(0);
        assertEquals(string("lib_login_type_93"), account.getText().toString());

        account.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The account-type button starts NativeAccountLoginFragment, which in turn shows
        // UsernameLoginFragment on top.
        assertEquals(NativeAccountLoginFragment.class.getName(), next.getStringExtra("extra_fragment_class"));
        assertTrue(top(open(next)) instanceof UsernameLoginFragment);
    }

    @Test
    public void usernameAndPasswordLogIn() {
        String name = unique("user");
        long userId = SERVER.addUser(name, null, null, "secret1");
        ActivityLogin activity = open(ActivityLogin.createIntent(game, ActivityLogin.class, UsernameLoginFragment.class, true));
        UsernameLoginFragment screen = (UsernameLoginFragment) top(activity);

        screen.accountView.setText(name);
        screen.loginButton.performClick();
        idle();
        // An empty password is refused on the screen, so idling is enough for its toast.
        assertEquals(string("lib_account_or_password_not_null"), ShadowToast.getTextOfLatestToast());

        screen.passwordView.setText("wrong");
        screen.loginButton.performClick();
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The server refuses a wrong password, and the activity stays open for another try.
        assertFalse(activity.isFinishing());

        screen.passwordView.setText("secret1");
        screen.loginButton.performClick();
        waitFor(() -> !results.isEmpty());
        assertEquals(Arrays.asList(0), results);
        assertEquals(userId, loggedIn.getUserId());
        assertEquals(userId, AccountManager.getCurrentAccount(game).getUserId());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anExpiredPhoneAccountLogsInWithAnSmsCode() {
        // nanoTime modulo 89999999 gives a tail from 0 to 89999998, so the number is 139 followed
        // by eight digits between 10000000 and 99999998.
        String phone = "139" + (10000000 + (int) (System.nanoTime() % 89999999));
        long userId = SERVER.addUser(null, phone, null, "secret1");
        // The stored account has no username and a rejected token, so the quick login falls back
        // to the phone screen with the number passed in the account extra.
        store(userId, 0, null, phone, null);
        ActivityLogin select = openLogin();
        view(top(select), "lib_login_layout").performClick();
        waitFor(() -> shadowOf(select).peekNextStartedActivity() != null);
        Intent next = shadowOf(select).getNextStartedActivity();
        assertEquals(LocalLoginFragment.class.getName(), next.getStringExtra("extra_fragment_class"));
        assertEquals(phone, next.getStringExtra("account"));

        ActivityLogin activity = open(next);
        view(top(activity), "lib_sms_login_button").performClick();
        waitFor(() -> top(activity) instanceof VerificationLoginFragment);
        VerificationLoginFragment codeScreen = (VerificationLoginFragment) top(activity);
        // The SMS button requests a code, so the server has one recorded for the number.
        String code = SERVER.lastCode(phone);
        assertNotNull(code);

        codeScreen.authCodeEdit.setText(code.equals("000000") ? "111111" : "000000");
        codeScreen.submitButton.performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code reports nothing to the game.
        assertTrue(results.isEmpty());

        codeScreen.authCodeEdit.setText(code);
        codeScreen.submitButton.performClick();
        waitFor(() -> !results.isEmpty());
        assertEquals(Arrays.asList(0), results);
        assertEquals(userId, loggedIn.getUserId());
        assertTrue(activity.isFinishing());
    }

    /** The phone login of the login-method screen, with the number submitted. */
    private ActivityLogin phoneLogin(String phone) {
        ConfigManager.getInstance().setTermsAgreed(game, true); // as the agreement screen at the start stores it
        ActivityLogin methods = openLogin();
        // Clicks the method button tagged 4, which opens the phone-code screen in a new activity.
        view(top(methods), "lib_login_types").findViewWithTag(4).performClick();
        ActivityLogin activity = open(shadowOf(methods).getNextStartedActivity());
        VerificationLoginFragment screen = (VerificationLoginFragment) top(activity);
        screen.cellphoneEdit.setText(phone);
        screen.submitButton.performClick();
        // Waits until submitting the number replaces the screen; which screen follows depends on
        // whether the server knows the number.
        waitFor(() -> top(activity) != screen);
        return activity;
    }

    @Test
    public void aNewPhoneNumberLogsInWithTheCodeSentToIt() {
        String phone = phone();
        ActivityLogin activity = phoneLogin(phone);
        VerificationLoginFragment codeScreen = (VerificationLoginFragment) top(activity);
        String code = SERVER.lastCode(phone);
        codeScreen.authCodeEdit.setText(code.equals("000000") ? "111111" : "000000");
        codeScreen.submitButton.performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        codeScreen.authCodeEdit.setText(code);
        codeScreen.submitButton.performClick();
        // After the right code a new number is asked for a password; skipping it finishes the
        // login, and the server account then carries the number.
        waitFor(() -> top(activity) instanceof SetPasswordFragment);
        view(top(activity), "lib_skip").performClick();
        assertEquals(Arrays.asList(0), results);
        assertEquals(phone, new ApiClient(app).verifyToken(String.valueOf(loggedIn.getUserId()), loggedIn.getToken())
                .getData().getPhone());
    }

    @Test
    public void aKnownPhoneNumberGoesToItsPassword() {
        String phone = phone();
        SERVER.addUser(null, phone, null, "secret1");
        assertTrue(top(phoneLogin(phone)) instanceof LocalLoginFragment);
        // No code was sent to a known number: the flow went to its password screen instead.
        assertNull(SERVER.lastCode(phone));
    }

    @Test
    public void aPasswordLoginTheServerHoldsBackLogsInAfterThePhoneCode() {
        String name = unique("user");
        String phone = phone();
        long userId = SERVER.addUser(name, phone, null, "secret1");
        SERVER.setNeedsVerification(userId, true);
        ActivityLogin activity = open(ActivityLogin.createIntent(game, ActivityLogin.class, UsernameLoginFragment.class, true));
        UsernameLoginFragment screen = (UsernameLoginFragment) top(activity);
        screen.accountView.setText(name);
        screen.passwordView.setText("secret1");
        screen.loginButton.performClick();
        // Username and password are right, but the held-back account gets the code screen that
        // verification returns.
        AuthCodeFragment codeScreen = verification(activity);
        // Same wrong-code choice as elsewhere: 111111 when the sent code is 000000, otherwise
        // 000000.
        codeScreen.authCodeEdit.setText("000000".equals(SERVER.lastCode(phone)) ? "111111" : "000000");
        codeScreen.submitButton.performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(results.isEmpty());

        codeScreen.authCodeEdit.setText(SERVER.lastCode(phone));
        codeScreen.submitButton.performClick();
        waitFor(() -> !results.isEmpty());
        assertEquals(Arrays.asList(0), results);
        assertEquals(userId, loggedIn.getUserId());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aQuickLoginTheServerHoldsBackLogsInAfterThePhoneCode() {
        String phone = phone();
        long userId = SERVER.addUser(null, phone, null, "secret1");
        SERVER.setNeedsVerification(userId, true);
        // Even a valid stored token leads to the code screen when the server holds the account
        // back.
        store(userId, 0, null, phone, SERVER.issueToken(userId));
        ActivityLogin select = openLogin();
        view(top(select), "lib_login_layout").performClick();
        AuthCodeFragment codeScreen = verification(select);
        codeScreen.authCodeEdit.setText(SERVER.lastCode(phone));
        codeScreen.submitButton.performClick();
        waitFor(() -> !results.isEmpty());
        assertEquals(Arrays.asList(0), results);
        assertEquals(userId, loggedIn.getUserId());
        assertTrue(select.isFinishing());
    }

    @Test
    public void theCloseButtonCancelsTheLogin() {
        store(31, 0, "dave", null, null);
        ActivityLogin activity = openLogin();
        view(top(activity), "login_close").performClick();
        // Closing reports 3 to the callback and finishes the activity.
        assertEquals(Arrays.asList(3), results);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFailedQuickLoginGoesOnByTheAccountsPlatform() {
        // Each stored account here has a rejected token, so the quick login fails, and what
        // follows depends on its platform: 3 leads to ThirdPartyLoginFragment, 0 to
        // UsernameLoginFragment with the name filled in, 1 to a consent dialog, and -1 to a
        // failure toast with no result.
        store(41, 3, "erin", null, null);
        ActivityLogin activity = openLogin();
        view(top(activity), "lib_login_layout").performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(ThirdPartyLoginFragment.class.getName(),
                shadowOf(activity).getNextStartedActivity().getStringExtra("extra_fragment_class"));

        store(42, 0, "frank", null, null);
        ActivityLogin second = openLogin();
        view(top(second), "lib_login_layout").performClick();
        waitFor(() -> shadowOf(second).peekNextStartedActivity() != null);
        Intent next = shadowOf(second).getNextStartedActivity();
        assertEquals(UsernameLoginFragment.class.getName(), next.getStringExtra("extra_fragment_class"));
        assertEquals("frank", next.getStringExtra("account"));

        store(43, 1, "gina", null, null);
        ActivityLogin third = openLogin();
        view(top(third), "lib_login_layout").performClick();
        String consent = string("lib_tips_third_login_sensitive_info_title");
        waitFor(() -> {
            // The latest dialog may not exist yet or may be a different one, so the title is
            // null-checked before comparing.
            View title = ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getViewId(third, "lib_dialog_title"));
            return title != null && consent.equals(((TextView) title).getText().toString());
        });

        store(44, -1, "hank", null, null);
        ActivityLogin fourth = openLogin();
        view(top(fourth), "lib_login_layout").performClick();
        waitFor(() -> string("lib_login_failed").equals(ShadowToast.getTextOfLatestToast()));
        // The failure toast reports nothing to the game's callback.
        assertTrue(results.isEmpty());
    }
}
