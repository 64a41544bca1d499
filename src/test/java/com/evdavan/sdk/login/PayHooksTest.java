/*
 * Tests that calls made through PayBridge reach the SDK after init. Setup stores a logged-in
 * account, grants the phone permission, runs init and agrees to the terms, then gives the float
 * window a horizontal config. The main test drives each bridge call in turn: showing the float
 * icon, opening the account home, requesting the account and paying. It checks the effect on
 * windows, started intents, the bridge's fields and the pay result kept by LogParamsManager.
 * tearDown stops the float service, resets the bridge's pay result and logs out, since all three
 * outlive a test.
 */
package com.evdavan.sdk.login;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.evdavan.pay.bridge.PayBridge;
import com.evdavan.sdk.AccountSession;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.FloatViewType;
import com.evdavan.sdk.floatwindow.FloatViewConfig;
import com.evdavan.sdk.floatwindow.FloatWindowManager;
import com.evdavan.sdk.manager.AccountManager;
import com.evdavan.sdk.testing.SdkTestBase;
import com.evdavan.sdk.ui.login.ActivityLogin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pay module's requests, through the hooks the SDK's init registers.
 */
public class PayHooksTest extends SdkTestBase {

    private Activity game;
    private Account account;

    @Before
    public void logInAndInit() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        long userId = SERVER.addUser(unique("payer"), null, null, "secret1");
        account = new Account();
        account.setUserId(userId);
        account.setToken(SERVER.issueToken(userId));
        // setCurrentAccount also puts the account in the session (see AccountManagerTest), which
        // is what requestAccount answers from.
        AccountManager.setCurrentAccount(game, account);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        List<Integer> init = new ArrayList<>();
        EvdavanPlatform.getInstance().init(game, APP_ID, APP_KEY, CHANNEL_ID, init::add);
        answerTerms(game, true);
        // The hooks are registered during init, so the bridge is used only after its callback
        // arrives.
        waitFor(() -> !init.isEmpty());
        // The game's float-window setting (public API; the SDK itself sets none).
        FloatWindowManager.getInstance().applyConfig(new FloatViewConfig.FloatViewConfigBuilder(FloatViewType.HORIZONTAL).build());
    }

    @After
    public void tearDown() {
        FloatWindowManager.getInstance().stopFloatService(true);
        PayBridge.setPayResult(PayBridge.RESULT_UNPAID);
        AccountSession.getInstance().logout(game);
    }

    @Test
    public void thePayModulesRequestsReachTheSdk() {
        PayBridge.showFloatView();
        ShadowWindowManagerImpl windows = Shadow.extract(game.getWindowManager());
        List<View> views = new ArrayList<>(windows.getViews());
        views.remove(game.getWindow().getDecorView());
        // showFloatView added at least one window besides the game's decor view.
        assertFalse(views.isEmpty());

        // openAccountHome and requestDialog both open the personal home screen.
        PayBridge.openAccountHome();
        assertAccountHome(shadowOf(game).getNextStartedActivity());
        PayBridge.requestDialog();
        assertAccountHome(shadowOf(game).getNextStartedActivity());

        // With an account in session, requestAccount fills the bridge's user id and token from
        // that account.
        PayBridge.requestAccount();
        assertEquals(account.getUserId(), PayBridge.getUserId());
        assertEquals(account.getToken(), PayBridge.getToken());

        // pay logs whatever result the bridge holds: RESULT_UNPAID at first, then 0 once it is
        // set.
        PayBridge.pay();
        assertEquals(PayBridge.RESULT_UNPAID, LogParamsManager.getInstance(game).payResultCode);
        PayBridge.setPayResult(0);
        PayBridge.pay();
        assertEquals(0, LogParamsManager.getInstance(game).payResultCode);
    }

    @Test
    public void anAccountRequestWithNobodyLoggedInOpensTheLogin() {
        AccountSession.getInstance().logout(game);
        // With no session, requestAccount opens the login activity instead.
        PayBridge.requestAccount();
        assertEquals(ActivityLogin.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    private static void assertAccountHome(Intent intent) {
        // Compares the fragment by its class name, as carried in the intent extra.
        assertEquals("com.evdavan.sdk.ui.account.PersonHomeFragment", intent.getStringExtra("extra_fragment_class"));
    }
}
