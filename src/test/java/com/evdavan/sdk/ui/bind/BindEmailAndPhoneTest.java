/*
 * Drives the bind screens end to end through the UserCentreTestBase helpers. Each test logs in a
 * fresh user, opens a screen, types into views by id name and clicks, then checks the toast and
 * what the server and AccountSession now hold. The e-mail and phone tests follow one path: a local
 * format check, a server-side refusal, a code screen, a wrong code, and finally the right code
 * read back with SERVER.lastCode. The change tests must pass the old address's code first, and
 * only then reach the bind screen for the new one.
 */
package com.evdavan.sdk.ui.bind;

import android.os.Looper;

import com.evdavan.sdk.AccountSession;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.net.ApiClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BindEmailAndPhoneTest extends UserCentreTestBase {

    /**
     * Reads the account back from the server by verifying the logged-in user's id and token, so
     * asserts see what the server stored.
     */
    private Account onServer() {
        return new ApiClient(app).verifyToken(String.valueOf(account.getUserId()), account.getToken()).getData();
    }

    /**
     * Types the code and submits it on the code screen.
     */
    private void submitCode(String code) {
        type("authCodeEdit", code);
        click("submitButton");
    }

    @Test
    public void bindEmailRefusesABadAddressThenBindsWithTheCodeSent() {
        login(null, null);
        open(BindEmailFragment.class, null);
        type("emailInput", "not-an-email");
        click("nextButton");
        // A malformed address is refused before any request, so the toast is already the latest
        // one without waiting and the screen stays put.
        assertEquals(string("BindEmailFragment_2"), ShadowToast.getTextOfLatestToast());
        assertTrue(top() instanceof BindEmailFragment);

        String taken = unique("taken") + "@example.com";
        // Registering the address to another user first makes the server refuse the bind, which
        // the screen reports as a toast.
        SERVER.addUser(null, null, taken, "secret1");
        type("emailInput", taken);
        click("nextButton");
        waitForToast("该账号已被注册");
        assertTrue(top() instanceof BindEmailFragment);

        String email = unique("mail") + "@example.com";
        type("emailInput", email);
        click("nextButton");
        waitFor(() -> top() instanceof AuthCodeFragment);
        // The code screen opened for an e-mail hides the area-code view.
        assertEquals(android.view.View.GONE, view("areaCodeView").getVisibility());
        String code = SERVER.lastCode(email);
        // Picks a code sure to differ from the one sent: if the server sent 000000 the test types
        // 111111, otherwise 000000.
        submitCode(code.equals("000000") ? "111111" : "000000");
        waitForToast("验证码错误");
        // A wrong code must leave the server's e-mail unset.
        assertNull(onServer().getEmail());

        submitCode(code);
        waitForToast(string("lib_bind_success"));
        assertEquals(email, onServer().getEmail());
        // The bind also updates the session's account, not only the server's copy.
        assertEquals(email, AccountSession.getInstance().getSessionAccount(app).getEmail());
    }

    @Test
    public void bindPhoneRefusesABadNumberThenBindsWithTheCodeSent() {
        login(null, null);
        open(BindPhoneFragment.class, null);
        type("phoneInput", "12345");
        click("nextButton");
        assertEquals(string("BindPhoneFragment_2"), ShadowToast.getTextOfLatestToast());

        // Builds an 11-digit number from 139 and an 8-digit tail between 10000000 and 99999998; a
        // random value of 0.5 gives 10000000 + 44999999, so 13954999999.
        String phone = "139" + (10000000 + (int) (Math.random() * 89999999));
        type("phoneInput", phone);
        click("nextButton");
        waitFor(() -> top() instanceof AuthCodeFragment);
        submitCode(SERVER.lastCode(phone));
        waitForToast(string("lib_bind_success"));
        assertEquals(phone, onServer().getPhone());
    }

    @Test
    public void changingTheBoundPhoneVerifiesTheOldOneThenBindsTheNewOne() {
        String old = "137" + (10000000 + (int) (Math.random() * 89999999));
        login(old, null);
        open(BindAuthFragment.class, null);
        click("phoneRow");
        // Tapping the bound phone row shows a choice screen first; its action button starts
        // verifying the old number.
        assertTrue(top() instanceof CancelBindChoiceFragment);
        click("actionButton");
        waitFor(() -> top() instanceof CancelBindAuthFragment);
        // The old number's code leads to the bind-phone screen for the new number.
        submitCode(SERVER.lastCode(old));
        waitFor(() -> top() instanceof BindPhoneFragment);

        String phone = "136" + (10000000 + (int) (Math.random() * 89999999));
        type("phoneInput", phone);
        click("nextButton");
        waitFor(() -> top() instanceof AuthCodeFragment);
        submitCode(SERVER.lastCode(phone));
        // After the new bind the flow returns to the bind overview, whose phone row now shows the
        // new number.
        waitFor(() -> top() instanceof BindAuthFragment);
        assertEquals(phone, onServer().getPhone());
        // The row masks the middle four digits inside the lib_bound_phone format: 13612345678 is
        // shown as 136****5678.
        assertEquals(String.format(string("lib_bound_phone"), phone.substring(0, 3) + "****" + phone.substring(7)),
                this.<android.widget.TextView>view("phoneRow").getText().toString());
    }

    @Test
    public void changingTheBoundEmailSendsEachCodeToTheOldAddress() {
        String old = unique("old") + "@example.com";
        login(null, old);
        open(BindAuthFragment.class, null);
        click("emailRow");
        click("actionButton");
        waitFor(() -> top() instanceof CancelBindAuthFragment);
        // Keeps the first code sent to the old address so the wait below can tell that the resend
        // produced a new one.
        String first = SERVER.lastCode(old);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)); // the resend countdown ends
        click("resendButton");
        waitFor(() -> !first.equals(SERVER.lastCode(old)));
        submitCode(SERVER.lastCode(old));
        waitFor(() -> top() instanceof BindEmailFragment);
    }
}
