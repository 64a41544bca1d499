/*
 * Tests the real-name step that a login with a stored account opens when that account has no real
 * name. Each test sets a real-name config and logs out; afterward, the config is cleared and
 * SERVER.realNameButton is reset so later tests are unaffected. loginToRealNameScreen starts the
 * login, then builds the ActivityContainer it opened. Each test fills the fields and checks
 * toasts, dialogs, the reported result and the session. The login callback fills results and
 * loggedIn.
 */
package com.evdavan.sdk.ui.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.evdavan.sdk.AccountSession;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.AccountTemp;
import com.evdavan.sdk.bean.RealNameConfig;
import com.evdavan.sdk.dialog.CustomDialog;
import com.evdavan.sdk.manager.AccountManager;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.testing.SdkTestBase;
import com.evdavan.sdk.ui.ActivityContainer;
import com.evdavan.sdk.util.ResourceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RealNameTipsFragmentTest extends SdkTestBase {

    private Activity game;
    /**
     * Result codes in the order the login callback reports them; empty while the real-name step
     * holds the login back.
     */
    private final List<Integer> results = new ArrayList<>();
    private Account loggedIn;

    @Before
    public void startGame() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        AccountSession.getInstance().logout(game);
        LoginManager.setRealNameConfig(game, new RealNameConfig(1, "请先完成实名认证"));
    }

    @After
    public void reset() {
        LoginManager.setRealNameConfig(game, null);
        SERVER.realNameButton = 0;
    }

    /**
     * The game logs in with a stored account that has no real name; the real-name screen opens.
     */
    private Activity loginToRealNameScreen() {
        long userId = SERVER.addUser(unique("player"), null, null, "secret1");
        Account account = new Account();
        account.setUserId(userId);
        account.setToken(SERVER.issueToken(userId));
        AccountManager.setCurrentAccount(game, account);
        // The session is cleared but the stored account stays set, so the login has to start from
        // it.
        AccountSession.getInstance().logout(game);
        EvdavanPlatform.getInstance().login(game, (code, acc) -> {
            results.add(code);
            loggedIn = acc;
        });
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent intent = shadowOf(game).getNextStartedActivity();
        // The container carries the stored user as an AccountTemp extra, and the game has heard
        // nothing yet.
        assertEquals(userId, ((AccountTemp) intent.getParcelableExtra("account")).getUserId());
        assertTrue(results.isEmpty());
        return Robolectric.buildActivity(ActivityContainer.class, intent).setup().get();
    }

    private static void submit(Activity screen, String name, String idNumber) {
        ((EditText) screen.findViewById(ResourceUtil.getViewId(screen, "lib_real_name_input_edit_text"))).setText(name);
        ((EditText) screen.findViewById(ResourceUtil.getViewId(screen, "lib_ID_number_input_edit_text"))).setText(idNumber);
        // The fields are found by resource name on the activity, and the looper is drained so a
        // local refusal shows its toast before the caller checks.
        screen.findViewById(ResourceUtil.getViewId(screen, "lib_real_name_authenticate_confirm_button")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anAcceptedRealNameLetsTheLoginGoOnAfterTheAlert() {
        SERVER.realNameButton = 2;
        Activity screen = loginToRealNameScreen();
        submit(screen, "张三", "110101199003077777");
        // After acceptance a CustomDialog appears, and the login stays unreported until it is
        // answered.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
        assertTrue(results.isEmpty());

        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(ResourceUtil.getString(screen, "lib_real_name_under_review"), ((CustomDialog) alert).getMessageView().getText().toString());
        alert.findViewById(ResourceUtil.getViewId(screen, "lib_dialog_positive")).performClick();
        // Only the positive button releases the login, after which the success toast shows and the
        // screen finishes.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Integer.valueOf(0), results.get(0));
        // The reported account now carries the submitted real name.
        assertEquals("张三", loggedIn.getIdentification().getRealName());
        assertEquals(ResourceUtil.getString(screen, "lib_real_name_commit_card_info_success"), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theServersRefusalIsShownClosesTheScreenAndReportsTheFailure() {
        Activity screen = loginToRealNameScreen();
        submit(screen, "张三", "12345");
        // A five-digit number passes the local checks and is sent, so the toast is the server's
        // message, matched as literal text.
        waitFor(() -> "实名认证失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Integer.valueOf(1), results.get(0));
        assertTrue(screen.isFinishing());
        // A refusal fails the login with code 1 and leaves no session account.
        assertNull(AccountSession.getInstance().getSessionAccount(game));
    }

    @Test
    public void aShortNameOrALongIdIsRefusedBeforeSending() {
        Activity screen = loginToRealNameScreen();
        // The latest dialog is kept so the test can show that local refusals open no new one.
        Dialog autoLoginDialog = ShadowDialog.getLatestDialog();
        submit(screen, "张", "110101199003077777");
        assertEquals(ResourceUtil.getString(screen, "lib_real_name_input_name_error"), ShadowToast.getTextOfLatestToast());
        // A 22-digit number is refused with the id error.
        submit(screen, " 张三 ", "1101011990030777771234");
        assertEquals(ResourceUtil.getString(screen, "lib_real_name_input_id_error"), ShadowToast.getTextOfLatestToast());
        // A name of only spaces counts as empty.
        submit(screen, "  ", "110101199003077777");
        assertEquals(ResourceUtil.getString(screen, "lib_real_name_input_name_not_null"), ShadowToast.getTextOfLatestToast());

        // None of the refusals reached the server: no dialog, no result, and the session account
        // is kept.
        assertSame(autoLoginDialog, ShadowDialog.getLatestDialog());
        assertFalse(screen.isFinishing());
        assertTrue(results.isEmpty());
        assertNotNull(AccountSession.getInstance().getSessionAccount(game));
    }
}
