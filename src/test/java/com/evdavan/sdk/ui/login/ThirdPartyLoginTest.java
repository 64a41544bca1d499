/*
 * Drives QQ, Weibo and WeChat login from the login-method screen and follows each login to the
 * screen it opens next. A test taps a login type's button (tag 1 for QQ, 2 for Weibo, 13 for
 * WeChat) and accepts the first-run dialog. It then returns the platform's answer: as an activity
 * result to the login page for QQ and Weibo, or as a WeChat response handed to LiteWxHandler. A
 * successful login starts either the phone-binding or the verification screen as a new intent,
 * which the test opens itself through open and top. The game activity, SERVER, the results list
 * and loggedIn are inherited from LoginTestBase; configurePlatforms runs before every test so the
 * flow starts with its settings already stored.
 */
package com.evdavan.sdk.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.evdavan.sdk.config.ConfigManager;
import com.evdavan.sdk.lite.LiteWxHandler;
import com.evdavan.sdk.manager.AccountManager;
import com.evdavan.sdk.manager.AppPreferences;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.ui.bind.AuthCodeFragment;
import com.evdavan.sdk.ui.bind.BindPhoneFragment;
import com.evdavan.sdk.util.ResourceUtil;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * QQ, Weibo and WeChat login from the login-method screen; QQ's and Weibo's pages answer as the
 * platform does (their stand-ins); WeChat's app is missing, so its answer is handed to the SDK.
 */
public class ThirdPartyLoginTest extends LoginTestBase {

    @Before
    public void configurePlatforms() {
        AppPreferences.saveQqAppId(app, unique("qq"));
        AppPreferences.saveSinaAppKey(app, unique("sina"));
        // The codes come from a real request to SERVER through ApiClient and are saved before any
        // screen opens, so the login page finds them already stored.
        AppPreferences.saveCountryCodes(app, new ApiClient(app).getCountryCodes().getData()); // as init loads them
        ConfigManager.getInstance().setTermsAgreed(app, true); // as the agreement screen at the start stores it
    }

    /** Opens the login-method screen and taps the button of the login type. */
    private ActivityLogin tap(int type) {
        ActivityLogin activity = open(ActivityLogin.class,
                ActivityLogin.createIntent(game, ActivityLogin.class, SourceLoginFragment.class, true));
        // Each login type's button carries its type number as its view tag inside the
        // lib_login_types container. Idling the main looper afterwards runs the work the click
        // posted, so the dialog or the started activity exists when the caller continues.
        view(top(activity), "lib_login_types").findViewWithTag(type).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Accepts the dialog the first tap of a test shows. Later taps in the same test (the second QQ
     * tap, the second WeChat loop pass) skip it and go straight to the platform.
     */
    private static void agree() {
        ShadowDialog.getLatestDialog().findViewById(
                ResourceUtil.getViewId(ShadowDialog.getLatestDialog().getContext(), "lib_dialog_positive")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The platform's login page, opened by the login page, ends with this result. */
    private static void answer(Activity activity, int resultCode, Intent data) {
        shadowOf(activity).getNextStartedActivity();
        // The result is delivered to the activity that was started for a result, which is the
        // platform's page. The plain start queued before it is taken off first, so a later
        // nextStarted sees only what this answer starts.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent nextStarted(Activity activity) {
        // The login finishes after a request to SERVER, so the test polls with peek, which leaves
        // the queue intact, and then takes the intent off with get.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void qqLogsInANewAccountAndTheSameOneNextTime() {
        ActivityLogin activity = tap(1);
        agree();
        // A RESULT_OK with no data counts as a successful QQ authorization here; the login that
        // follows creates a new account and opens the bind-phone screen.
        answer(activity, Activity.RESULT_OK, null);
        Intent bind = nextStarted(activity);
        assertEquals(BindPhoneFragment.class.getName(), bind.getStringExtra("extra_fragment_class"));
        // The account is already current while the bind screen is showing, so its id can be read
        // before the login is reported to the game.
        long userId = AccountManager.getCurrentAccount(game).getUserId();
        assertEquals(1, AccountManager.getCurrentAccount(game).getPlatform());
        // The new account has no phone: skipping the bind step ends the login.
        view(top(open(ActivityLogin.class, bind)), "skipText").performClick();
        // One entry of 0 means the game was told exactly once that the login succeeded, and only
        // after the bind step was skipped.
        assertEquals(Arrays.asList(0), results);
        assertEquals(userId, loggedIn.getUserId());

        // Same QQ app id and answer a second time must map to the same user id, which shows the
        // first login created the account only once.
        ActivityLogin again = tap(1);
        answer(again, Activity.RESULT_OK, null);
        nextStarted(again);
        assertEquals(userId, AccountManager.getCurrentAccount(game).getUserId());
    }

    @Test
    public void cancellingOrAnErrorAtQqIsShown() {
        ActivityLogin activity = tap(1);
        agree();
        answer(activity, Activity.RESULT_CANCELED, null);
        assertEquals(string("lib_user_cancel"), ShadowToast.getTextOfLatestToast());

        view(top(activity), "lib_login_types").findViewWithTag(1).performClick();
        // An error reaches the login page as extras on a RESULT_OK. The toast is built from
        // lib_login_error followed by the key_error_detail text, not key_error_msg.
        answer(activity, Activity.RESULT_OK, new Intent().putExtra("key_error_code", -6)
                .putExtra("key_error_msg", "error").putExtra("key_error_detail", "网络异常"));
        assertEquals(string("lib_login_error") + "网络异常", ShadowToast.getTextOfLatestToast());
        // Neither the cancel nor the error reports anything to the game.
        assertTrue(results.isEmpty());
    }

    @Test
    public void weiboLogsInAndA12004LoginGoesOnToVerification() {
        ActivityLogin activity = tap(2);
        agree();
        answer(activity, Activity.RESULT_OK, null);
        assertEquals(string("lib_Sina_auth_success"), ShadowToast.getTextOfLatestToast());
        // The new account binds a phone, which ends the login.
        BindPhoneFragment bind = (BindPhoneFragment) top(open(ActivityLogin.class, nextStarted(activity)));
        // The phone number is 137 followed by the low eight digits of nanoTime, zero-padded: a
        // nanoTime ending in 00012345 gives 13700012345, 11 digits, and a different number on each
        // run.
        String phone = "137" + String.format("%08d", System.nanoTime() % 100000000);
        ((EditText) view(bind, "phoneInput")).setText(phone);
        view(bind, "nextButton").performClick();
        waitFor(() -> top(bind.getActivity()) instanceof AuthCodeFragment);
        AuthCodeFragment code = (AuthCodeFragment) top(bind.getActivity());
        // SERVER keeps the last code it issued for the number, so the test enters it just as a
        // user would from the SMS.
        code.authCodeEdit.setText(SERVER.lastCode(phone));
        code.submitButton.performClick();
        waitFor(() -> !results.isEmpty());
        assertEquals(2, loggedIn.getPlatform());

        // Once verification is required for this user, the next Weibo login does not finish. It
        // opens AuthCodeFragment with auth_code_type 6 and the bound phone as the account, and
        // results keeps only the first 0.
        SERVER.setNeedsVerification(loggedIn.getUserId(), true);
        ActivityLogin again = tap(2);
        answer(again, Activity.RESULT_OK, null);
        Intent verify = nextStarted(again);
        assertEquals(AuthCodeFragment.class.getName(), verify.getStringExtra("extra_fragment_class"));
        assertEquals(6, verify.getIntExtra("auth_code_type", 0));
        assertEquals(phone, verify.getStringExtra("account"));
        assertEquals(Arrays.asList(0), results);
    }

    /** WeChat answers the login page's request, as the game's WXEntryActivity hands its answer on. */
    private static void weChatAnswers(int errCode, String code) {
        // The response is built by hand and passed to LiteWxHandler.onResp, which is the path an
        // entry activity's answer takes. Idling then runs the login the handler posts.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        LiteWxHandler.getInstance().onResp(resp);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void weChatCodesLogInTheirUsers() {
        List<Long> uids = new ArrayList<>();
        for (String weChatUser : Arrays.asList(unique("wx"), unique("wx"))) {
            ActivityLogin activity = tap(13);
            if (uids.isEmpty()) {
                agree();
            }
            // SERVER.weixinCode issues a code tied to the given WeChat user, so two distinct users
            // must produce two distinct accounts.
            weChatAnswers(BaseResp.ErrCode.ERR_OK, SERVER.weixinCode(weChatUser));
            view(top(open(ActivityLogin.class, nextStarted(activity))), "skipText").performClick();
            assertEquals(13, loggedIn.getPlatform());
            uids.add(loggedIn.getUserId());
        }
        // Both logins end by skipping the bind step, and each reports success once.
        assertEquals(Arrays.asList(0, 0), results);
        assertNotEquals(uids.get(0), uids.get(1));
    }

    @Test
    public void weChatWithoutItsAppEndsWithTheSdksMessageAndACancelOrARefusalIsShown() {
        // With no WeChat app installed, tapping WeChat shows lib_weixin_not_installed.
        // LiteWxHandler still accepts the responses that follow.
        tap(13);
        agree();
        assertEquals(string("lib_weixin_not_installed"), ShadowToast.getTextOfLatestToast());
        weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        assertEquals(string("lib_user_cancel"), ShadowToast.getTextOfLatestToast());
        weChatAnswers(BaseResp.ErrCode.ERR_AUTH_DENIED, null);
        // For a refusal the toast appends the numeric errCode to lib_login_error. A cancel has a
        // message of its own, and neither one logs anyone in.
        assertEquals(string("lib_login_error") + BaseResp.ErrCode.ERR_AUTH_DENIED, ShadowToast.getTextOfLatestToast());
        assertTrue(results.isEmpty());
        assertNull(AccountManager.getCurrentAccount(game));
    }
}
