/*
 * Covers the verification-code screen in two paths. In the first, an auto-login is flagged on the
 * server as needing verification, so the screen is filled with the code the server last sent to
 * the phone. In the second, the bind-phone flow is used to change the area code from the country
 * popup. Both run the container built from UserCentreTestBase and wait for AuthCodeFragment to be
 * on top.
 */
package com.evdavan.sdk.ui.bind;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.evdavan.sdk.AccountSession;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.manager.AccountManager;
import com.evdavan.sdk.ui.ActivityContainer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AuthCodeFragmentTest extends UserCentreTestBase {

    @Test
    public void theCodeSentToThePhoneFinishesAnAutoLoginThatNeedsVerification() {
        // Eight random digits after "135" give an eleven-digit number new to the server.
        String phone = "135" + (10000000 + (int) (Math.random() * 89999999));
        Account stored = login(phone, null);
        SERVER.setNeedsVerification(stored.getUserId(), true);
        // Logging out leaves the stored account for the platform login to use, and the server now
        // demands verification for it.
        AccountSession.getInstance().logout(app);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> results = new ArrayList<>();
        EvdavanPlatform.getInstance().login(game, (code, loggedIn) -> results.add(code));
        // The login starts its screen asynchronously, so the test waits until the game activity
        // has started something.
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);

        Intent intent = shadowOf(game).getNextStartedActivity();
        activity = Robolectric.buildActivity(ActivityContainer.class, intent).setup().get();
        waitFor(() -> top() instanceof AuthCodeFragment);
        // The code is read from the server, exactly as it was sent to that phone.
        type("authCodeEdit", SERVER.lastCode(phone));
        click("submitButton");
        waitFor(() -> !results.isEmpty());

        // Code 0 reaches the game, and the session then holds the same user.
        assertEquals(Integer.valueOf(0), results.get(0));
        assertEquals(stored.getUserId(), AccountSession.getInstance().getSessionAccount(app).getUserId());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pickingAnotherCountryChangesTheAreaCode() {
        login(null, null);
        open(BindPhoneFragment.class, null);
        type("phoneInput", "135" + (10000000 + (int) (Math.random() * 89999999)));
        click("nextButton");
        waitFor(() -> top() instanceof AuthCodeFragment);
        AuthCodeFragment screen = (AuthCodeFragment) top();
        click("areaCodeView");
        // Clicking the area code opens the country popup.
        assertTrue(screen.countryPopup.isShowing());
        ((ListView) screen.countryPopup.getContentView()).performItemClick(null, 1, 1);
        // Position 1 of the list holds +852, and picking it sets the area code and closes the
        // popup.
        assertEquals("+852", screen.areaCodeView.getText().toString());
        assertFalse(screen.countryPopup.isShowing());
    }
}
