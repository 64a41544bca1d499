/*
 * Tests password recovery and first-time password setting against the fake SERVER. It drives each
 * screen through its views and reads toasts and activity state. It then confirms the new password
 * by logging in through ApiClient. The reset helper is shared by the e-mail and phone routes.
 * smsLoginWithoutPassword must bring a passwordless account to the set-password screen before the
 * three set-password tests act.
 */
package com.evdavan.sdk.ui.login;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.evdavan.sdk.manager.AccountManager;
import com.evdavan.sdk.net.ApiClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Finding a password by e-mail or phone code, and setting one after a login that has none.
 */
public class PasswordTest extends LoginTestBase {

    /**
     * On the reset screen: "send again" waits out its countdown; a short password and unequal
     * repeats are refused; the code and a new password "newpass1" then reset it and the screen closes.
     */
    private void reset(PasswordForgotFragment screen, String code) {
        View resend = view(screen, "btnAgainSend");
        assertFalse(resend.isEnabled());
        // Moving the clock 61 seconds runs the countdown's delayed callbacks; the test holds that
        // the countdown ends within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(resend.isEnabled());

        ((EditText) view(screen, "etAuthCode")).setText(code);
        EditText password = view(screen, "etInputPwd");
        EditText repeat = view(screen, "etConfirmPwd");
        View confirm = view(screen, "btnConfirm");
        // Five characters is below the accepted length, so the first confirm only toasts and sends
        // nothing.
        password.setText("12345");
        repeat.setText("12345");
        confirm.performClick();
        idle();
        assertEquals(string("PasswordForgotResetPasswordFragment_3"), ShadowToast.getTextOfLatestToast());
        password.setText("newpass1");
        repeat.setText("newpass2");
        confirm.performClick();
        idle();
        assertEquals(string("lib_password_not_same"), ShadowToast.getTextOfLatestToast());
        // The mismatch leaves the screen open, so the next attempt reuses the same fields.
        assertFalse(screen.getActivity().isFinishing());

        repeat.setText("newpass1");
        confirm.performClick();
        // The reset goes through the server, so the test waits rather than idling once.
        waitFor(() -> screen.getActivity().isFinishing());
        assertEquals(string("lib_password_reset_success"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void findingAPasswordByEmail() {
        String email = unique("lost") + "@example.com";
        // A user with only an e-mail and a password, so recovery must go by the e-mail route.
        SERVER.addUser(null, null, email, "secret1");
        ActivityLogin login = open(ActivityLogin.createIntent(game, ActivityLogin.class, UsernameLoginFragment.class, true));
        view(top(login), "lib_find_password").performClick();
        // The find-password click started ActivityRegister; it is built here without the extra
        // idle that open() adds.
        ActivityRegister find = Robolectric.buildActivity(ActivityRegister.class, shadowOf(login).getNextStartedActivity())
                .setup().get();
        EditText input = view(top(find), "lib_account");
        View next = view(top(find), "lib_confirm");

        // An address the server does not know gets the not-found toast and keeps the address step
        // on screen.
        input.setText(unique("nobody") + "@example.com");
        next.performClick();
        waitFor(() -> string("SendEmailOrPhoneFragment_11").equals(ShadowToast.getTextOfLatestToast()));

        input.setText(email);
        next.performClick();
        // A known address moves the register host on to the reset screen once the server answers.
        waitFor(() -> top(find) instanceof PasswordForgotFragment);
        reset((PasswordForgotFragment) top(find), SERVER.lastCode(email));
        // Code 0 here is a successful login with the new password, and it shows the old one was
        // replaced.
        assertEquals(0, new ApiClient(app).loginByUsername(email, "newpass1").getCode());
    }

    @Test
    public void findingAPasswordByPhoneFromThePasswordLogin() {
        String phone = phone();
        SERVER.addUser(null, phone, null, "secret1");
        ActivityLogin login = open(ActivityLogin.createIntent(game, ActivityLogin.class, LocalLoginFragment.class, true)
                .putExtra("account", phone));
        view(top(login), "lib_find_password").performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        // From the password login there is no address step: the new host opens straight on the
        // reset screen, and the code is already on the server for the prefilled phone.
        ActivityLogin find = open(shadowOf(login).getNextStartedActivity());
        reset((PasswordForgotFragment) top(find), SERVER.lastCode(phone));
        assertEquals(0, new ApiClient(app).loginByCellphone(phone, "newpass1").getCode());
    }

    /** A phone with no password logs in by SMS code; the set-password screen opens before the game hears it. */
    private SetPasswordFragment smsLoginWithoutPassword(String phone) {
        // Null password, so the SMS login lands on the set-password screen instead of finishing.
        SERVER.addUser(null, phone, null, null);
        ActivityLogin activity = open(ActivityLogin.createIntent(game, ActivityLogin.class, LocalLoginFragment.class, true)
                .putExtra("account", phone));
        view(top(activity), "lib_sms_login_button").performClick();
        waitFor(() -> top(activity) instanceof VerificationLoginFragment);
        VerificationLoginFragment codeScreen = (VerificationLoginFragment) top(activity);
        codeScreen.authCodeEdit.setText(SERVER.lastCode(phone));
        codeScreen.submitButton.performClick();
        waitFor(() -> top(activity) instanceof SetPasswordFragment);
        // No result yet: the login is held back until a password is set or skipped.
        assertTrue(results.isEmpty());
        return (SetPasswordFragment) top(activity);
    }

    @Test
    public void aLoginWithoutPasswordSetsOneAndFinishes() {
        String phone = phone();
        SetPasswordFragment screen = smsLoginWithoutPassword(phone);
        EditText password = view(screen, "lib_password");
        View confirm = view(screen, "lib_confirm");
        // Too short, so confirm toasts and the login stays unreported.
        password.setText("12345");
        confirm.performClick();
        idle();
        assertEquals(string("SetUserInfoFragment_4"), ShadowToast.getTextOfLatestToast());

        // 6 to 16 GBK bytes: four Chinese characters are 8
        password.setText("密码好记");
        confirm.performClick();
        // Only a valid password completes the login, so exactly one success code reaches the
        // listener.
        waitFor(() -> !results.isEmpty());
        assertEquals(Arrays.asList(0), results);
        assertTrue(AccountManager.getCurrentAccount(game).isHasPwd());
        assertTrue(screen.getActivity().isFinishing());
        assertEquals(0, new ApiClient(app).loginByCellphone(phone, "密码好记").getCode());
    }

    @Test
    public void aPasswordSetWhileTheScreenIsLeftIsStillKept() {
        String phone = phone();
        SetPasswordFragment screen = smsLoginWithoutPassword(phone);
        ((EditText) view(screen, "lib_password")).setText("密码好记");
        view(screen, "lib_confirm").performClick();
        // Popping the screen right after confirm checks that the request already sent still
        // completes and marks the stored account.
        screen.getFragmentManager().popBackStackImmediate(); // the player goes back
        waitFor(() -> AccountManager.getCurrentAccount(game).isHasPwd());
        assertEquals(0, new ApiClient(app).loginByCellphone(phone, "密码好记").getCode());
    }

    @Test
    public void skippingTheNewPasswordFinishesTheLoginWithTheSkipMessage() {
        SetPasswordFragment screen = smsLoginWithoutPassword(phone());
        // Skipping still reports the login as successful, but the account keeps no password.
        view(screen, "lib_skip").performClick();
        idle();
        assertEquals(Arrays.asList(0), results);
        assertEquals(string("SetUserInfoFragment_6"), ShadowToast.getTextOfLatestToast());
        assertFalse(AccountManager.getCurrentAccount(game).isHasPwd());
        assertTrue(screen.getActivity().isFinishing());
    }
}
