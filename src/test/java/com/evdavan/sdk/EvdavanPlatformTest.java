/*
 * Robolectric tests of the platform's init, login and logout, run against the fake SERVER that the
 * tests fill with users, tokens and config. Each test starts a bare Activity as the game and logs
 * out of any earlier session. storedAccount saves an account and then logs out, so login finds it
 * stored but not in session. Results arrive through callbacks collected in lists, and screens are
 * checked through the intents the game started, by their extra_fragment_class.
 */
package com.evdavan.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.config.ConfigManager;
import com.evdavan.sdk.db.AccountDatabase;
import com.evdavan.sdk.dialog.CustomDialog;
import com.evdavan.sdk.floatwindow.FloatView;
import com.evdavan.sdk.manager.AppPreferences;
import com.evdavan.sdk.testing.SdkTestBase;
import com.evdavan.sdk.ui.account.UserAgreementFragment;
import com.evdavan.sdk.ui.login.ActivityLogin;
import com.evdavan.sdk.ui.login.SourceLoginFragment;
import com.evdavan.sdk.ui.login.VerificationLoginFragment;
import com.evdavan.sdk.util.Logger;
import com.evdavan.sdk.util.ResourceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EvdavanPlatformTest extends SdkTestBase {

    private Activity game;
    /**
     * Codes from the init or login callback in arrival order, so results.get(0) is the first one
     * reported.
     */
    private final List<Integer> results = new ArrayList<>();
    /**
     * The account handed to the login callback, compared against the stored one.
     */
    private Account loggedIn;

    @Before
    public void startGame() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // AccountSession is reached through getInstance and outlives a test, so any session left
        // behind is cleared first.
        AccountSession.getInstance().logout(game);
    }

    @After
    public void forgetPrivacyListener() {
        // The platform is also a shared instance, so a privacy listener left in place would record
        // later tests' answers.
        EvdavanPlatform.getInstance().setPrivacyListener(null);
    }

    /**
     * Registers a new server user with the given verification flag and stores it as the current
     * account with a freshly issued token. It then logs out, so only the stored copy remains for
     * login to use.
     */
    private Account storedAccount(boolean needsVerification) {
        long userId = SERVER.addUser(unique("player"), unique("138"), null, "secret1");
        SERVER.setNeedsVerification(userId, needsVerification);
        Account account = new Account();
        account.setUserId(userId);
        account.setPhone("13800000000");
        account.setToken(SERVER.issueToken(userId));
        com.evdavan.sdk.manager.AccountManager.setCurrentAccount(game, account);
        AccountSession.getInstance().logout(game);
        return account;
    }

    private void login() {
        EvdavanPlatform.getInstance().login(game, (code, account) -> {
            results.add(code);
            loggedIn = account;
        });
    }

    @Test
    public void initAppliesTheServerConfigAndReportsZero() {
        SERVER.sdkConfig.kefuSwitch = 1;
        SERVER.sdkConfig.communitySwitch = 1;
        SERVER.sdkConfig.debugSwitch = 1;
        SERVER.sdkConfig.weixinAppId = "wx-app";
        SERVER.sdkConfig.sinaAppKey = "sina-key";
        // init checks this permission; the refused case is covered by
        // aRefusedPermissionReportsMinusOne.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);

        EvdavanPlatform.getInstance().init(game, APP_ID, APP_KEY, CHANNEL_ID, results::add);
        // Agrees to the terms that a first start brings up before init reports.
        answerTerms(game, true);
        // The callback, the country codes and the debug flag each arrive separately, so the wait
        // covers all three before asserting.
        waitFor(() -> !results.isEmpty() && AppPreferences.getInstance().getCountryCodes(game) != null && Logger.debugMode);

        assertEquals(Integer.valueOf(0), results.get(0));
        assertTrue(AccountSession.getInstance().isInitialized());
        // communitySwitch 1 shows up as FloatView.ISENABLECOMMUNITY, and kefuSwitch 1 enables
        // KEFUINFO.
        assertTrue(FloatView.ISENABLECOMMUNITY);
        assertTrue(FloatView.KEFUINFO.isEnabled());
        assertEquals("wx-app", AppPreferences.getWeixinAppId(game));
        assertEquals("sina-key", AppPreferences.getSinaAppKey(game));
        assertEquals(SERVER.countryCodes.size(), AppPreferences.getInstance().getCountryCodes(game).size());
    }

    /**
     * The game's start: init, then login when init reports 0; what the game hears, in order.
     */
    private List<String> start() {
        // heard records privacy and init notices in one list, so the tests can assert that the
        // privacy answer comes before init's code.
        List<String> heard = new ArrayList<>();
        EvdavanPlatform.getInstance().setPrivacyListener(agreed -> heard.add("privacy " + agreed));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        EvdavanPlatform.getInstance().init(game, APP_ID, APP_KEY, CHANNEL_ID, code -> {
            heard.add("init " + code);
            // Login runs only from inside init's callback, so it starts after init has reported.
            login();
        });
        return heard;
    }

    @Test
    public void aFirstStartOpensTheAgreementAndAgreeingLetsTheLoginGoOn() {
        List<String> heard = start();
        // Before the terms are answered nothing has been heard, and the only screen started is the
        // agreement.
        assertEquals(UserAgreementFragment.class.getName(), shadowOf(game).peekNextStartedActivity().getStringExtra("extra_fragment_class"));
        assertTrue(heard.isEmpty());
        answerTerms(game, true);
        // Agreeing gives privacy true, then init 0, and then login opens the source login screen.
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        assertEquals(SourceLoginFragment.class.getName(), shadowOf(game).getNextStartedActivity().getStringExtra("extra_fragment_class"));
        assertEquals("[privacy true, init 0]", heard.toString());

        // The second start goes straight to the login screen because the earlier agreement was
        // kept.
        start();
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        assertEquals(SourceLoginFragment.class.getName(), shadowOf(game).getNextStartedActivity().getStringExtra("extra_fragment_class"));
    }

    @Test
    public void afterDisagreeingALoginTypeAsksForTheTermsAndAgreeingGoesOnWithIt() {
        List<String> heard = start();
        // Disagreeing still lets init report 0 and open the login screens, with privacy false
        // heard first.
        answerTerms(game, false);
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        assertEquals("[privacy false, init 0]", heard.toString());
        // Builds the started login activity from its intent so its views exist and can be clicked.
        Activity methods = Robolectric.buildActivity(ActivityLogin.class, shadowOf(game).getNextStartedActivity()).setup().get();
        waitFor(() -> true);
        // Tag 4 picks one login type in lib_login_types. With the terms refused it starts nothing
        // and shows the terms dialog instead.
        methods.findViewById(ResourceUtil.getViewId(methods, "lib_login_types")).findViewWithTag(4).performClick();
        assertNull(shadowOf(methods).getNextStartedActivity());

        CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.getMessageView().getText().toString().contains(ResourceUtil.getString(app, "lib_wanmei_user_agreement")));
        // Agreeing in that dialog records the terms as agreed and goes on to the tapped login
        // type, the verification-code screen.
        dialog.findViewById(ResourceUtil.getViewId(app, "lib_dialog_positive")).performClick();
        assertEquals(VerificationLoginFragment.class.getName(), shadowOf(methods).getNextStartedActivity().getStringExtra("extra_fragment_class"));
        assertTrue(ConfigManager.getInstance().isTermsAgreed(app));
    }

    @Test
    public void aRefusedPermissionReportsMinusOne() {
        // With the permission denied, init waits for a permission answer, which the test then
        // delivers directly as a denial.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        EvdavanPlatform.getInstance().init(game, APP_ID, APP_KEY, CHANNEL_ID, results::add);
        answerTerms(game, true);
        EvdavanPlatform.getInstance().onRequestPermissionsResult(EvdavanPlatform.PERMISSION_REQUEST_CODE,
                new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_DENIED});
        // A refusal reports -1 and leaves the session uninitialized.
        assertEquals(Integer.valueOf(-1), results.get(0));
        assertFalse(AccountSession.getInstance().isInitialized());
    }

    @Test
    public void aStoredAccountWithAGoodTokenLogsInWithoutAScreen() {
        // A valid token with no verification needed means login reports 0 with the stored user and
        // starts no activity.
        Account account = storedAccount(false);
        login();
        waitFor(() -> !results.isEmpty());
        assertEquals(Integer.valueOf(0), results.get(0));
        assertEquals(account.getUserId(), loggedIn.getUserId());
        assertEquals(account.getUserId(), AccountSession.getInstance().getSessionAccount(game).getUserId());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void aRefusedTokenIsClearedAndTheLoginScreensOpen() {
        Account account = storedAccount(false);
        // The server never issued "expired", so it refuses it. Storing the account again and
        // logging out makes this the token login tries.
        account.setToken("expired");
        com.evdavan.sdk.manager.AccountManager.setCurrentAccount(game, account);
        AccountSession.getInstance().logout(game);
        login();
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        // The refused token is emptied in the database, and no result is reported while the login
        // screens are open.
        assertEquals("", AccountDatabase.getInstance(game).getLastAccount().getToken());
        assertTrue(results.isEmpty());
    }

    @Test
    public void aTokenThatNeedsVerificationSendsACodeToThePhone() {
        // The server's verification flag makes login open a phone-verification screen instead of
        // finishing. The test checks the extras that select it.
        storedAccount(true);
        login();
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("is_verify_phone_state", false));
        assertEquals(6, intent.getIntExtra("auth_code_type", 0));
    }

    @Test
    public void cancellingTheAutoLoginReportsCancelled() {
        storedAccount(false);
        synchronized (SERVER) { // the server answers only once the player has cancelled
            login();
            // The auto-login dialog is showing while the request is held; cancelling it and idling
            // the main looper delivers the result.
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertNotNull(dialog);
            dialog.cancel();
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        // Cancelling the auto-login reports 3.
        assertEquals(Integer.valueOf(3), results.get(0));
    }

    @Test
    public void afterLogoutLoginDoesNotLogInByItself() {
        storedAccount(false);
        login();
        waitFor(() -> !results.isEmpty());
        // Logout clears the session, so the next login cannot reuse the stored account on its own.
        EvdavanPlatform.getInstance().logout(game);
        assertNull(AccountSession.getInstance().getSessionAccount(game));
        results.clear();
        login();
        // This login starts an activity at once and reports no code.
        assertNotNull(shadowOf(game).getNextStartedActivity());
        assertTrue(results.isEmpty());
    }
}
