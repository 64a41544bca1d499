/*
 * Drives the e-mail login screen inside ActivityLogin and checks what the game callback receives
 * through results; a finished login must leave exactly one 0 there. emailLogin fills in and
 * submits the form. loginNeedingPhone creates an account with no phone and follows the login into
 * the bind-phone activity it starts. Accounts the server holds back go through the code screen
 * that verification returns, and no result is reported before it. The bind-phone tests walk its
 * local checks, the code step and the skip link, and each ends with the activity finishing.
 */
package com.evdavan.sdk.ui.login;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.evdavan.sdk.manager.AccountManager;
import com.evdavan.sdk.manager.AppPreferences;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.ui.bind.AuthCodeFragment;
import com.evdavan.sdk.ui.bind.BindPhoneFragment;
import com.evdavan.sdk.util.ResourceUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * E-mail login, and the bind-phone step it goes on to for an account with no phone.
 */
public class EmailLoginTest extends LoginTestBase {

    /** Logs in on the e-mail screen with the right password; returns that screen's activity. */
    private ActivityLogin emailLogin(String email, String password) {
        ActivityLogin activity = open(ActivityLogin.createIntent(game, ActivityLogin.class, EmailLoginFragment.class, true));
        EmailLoginFragment screen = (EmailLoginFragment) top(activity);
        screen.accountView.setText(email);
        screen.passwordView.setText(password);
        // Only submits; callers wait for whatever the login leads to.
        screen.loginButton.performClick();
        return activity;
    }

    /** An e-mail account with no phone logs in and gets the bind-phone screen (type 3). */
    private BindPhoneFragment loginNeedingPhone() {
        // The country list is saved first, as init would, so the bind-phone screen opened later
        // has it.
        AppPreferences.saveCountryCodes(app, new ApiClient(app).getCountryCodes().getData());
        String email = unique("nophone") + "@example.com";
        SERVER.addUser(null, null, email, "secret1");
        ActivityLogin login = emailLogin(email, "secret1");
        // The login starts the bind activity instead of finishing, so the test waits for that
        // intent; peek leaves it queued for the get below.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        // The intent must ask for bind-phone type 3; the default of 0 makes a missing extra fail.
        assertEquals(3, next.getShortExtra("extra_bind_phone_type", (short) 0));
        // No result yet: the game hears nothing until the bind step is finished or skipped.
        assertTrue(results.isEmpty());
        return (BindPhoneFragment) top(open(next));
    }

    @Test
    public void theRightEmailAndPasswordLogIn() {
        String email = unique("mail") + "@example.com";
        long userId = SERVER.addUser(null, phone(), email, "secret1");
        ActivityLogin activity = open(ActivityLogin.createIntent(game, ActivityLogin.class, EmailLoginFragment.class, true));
        EmailLoginFragment screen = (EmailLoginFragment) top(activity);

        screen.accountView.setText(email);
        // With the password empty the screen refuses on its own, so idling the looper is enough
        // for the toast to appear.
        screen.loginButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ResourceUtil.getString(app, "lib_account_or_password_not_null"), ShadowToast.getTextOfLatestToast());

        screen.passwordView.setText("wrong1");
        screen.loginButton.performClick();
        // The server refuses the wrong password, and the activity stays open.
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());

        screen.passwordView.setText("secret1");
        screen.loginButton.performClick();
        waitFor(() -> !results.isEmpty());
        // Exactly one result, 0, reaches the callback, and the current account becomes the
        // server's user.
        assertEquals(Arrays.asList(0), results);
        assertEquals(userId, AccountManager.getCurrentAccount(game).getUserId());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anEmailLoginTheServerHoldsBackLogsInAfterThePhoneCode() {
        String email = unique("held") + "@example.com";
        String phone = phone();
        // Marking the new user as needing verification makes the server hold the login back until
        // the phone code is entered.
        SERVER.setNeedsVerification(SERVER.addUser(null, phone, email, "secret1"), true);
        ActivityLogin login = emailLogin(email, "secret1");
        AuthCodeFragment code = verification(login);
        // Nothing is reported to the game until the code is submitted.
        assertTrue(results.isEmpty());
        code.authCodeEdit.setText(SERVER.lastCode(phone));
        code.submitButton.performClick();
        waitFor(() -> !results.isEmpty());
        assertEquals(Arrays.asList(0), results);
        assertTrue(login.isFinishing());
    }

    @Test
    public void aLoginThatNeedsAPhoneBindsOneThenFinishes() {
        BindPhoneFragment bind = loginNeedingPhone();
        EditText phoneInput = view(bind, "phoneInput");
        View next = view(bind, "nextButton");
        // An empty number gives BindPhoneFragment_1 and a too-short one BindPhoneFragment_2, each
        // seen after a plain looper idle.
        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ResourceUtil.getString(app, "BindPhoneFragment_1"), ShadowToast.getTextOfLatestToast());
        phoneInput.setText("12345");
        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ResourceUtil.getString(app, "BindPhoneFragment_2"), ShadowToast.getTextOfLatestToast());

        String phone = phone();
        phoneInput.setText(phone);
        next.performClick();
        waitFor(() -> top(bind.getActivity()) instanceof AuthCodeFragment);
        AuthCodeFragment code = (AuthCodeFragment) top(bind.getActivity());
        code.authCodeEdit.setText(SERVER.lastCode(phone));
        code.submitButton.performClick();
        waitFor(() -> !results.isEmpty());
        assertEquals(Arrays.asList(0), results);
        // The bound phone is written to the current account before the login is reported.
        assertEquals(phone, AccountManager.getCurrentAccount(game).getPhone());
        assertTrue(bind.getActivity().isFinishing());
    }

    @Test
    public void skippingTheBindFinishesTheLoginWithoutAPhone() {
        BindPhoneFragment bind = loginNeedingPhone();
        // Skipping reports the login straight away and leaves the account without a phone.
        view(bind, "skipText").performClick();
        assertEquals(Arrays.asList(0), results);
        assertNull(AccountManager.getCurrentAccount(game).getPhone());
        assertTrue(bind.getActivity().isFinishing());
    }
}
