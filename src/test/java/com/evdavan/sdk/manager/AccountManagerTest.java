/*
 * Tests of AccountManager keeping the current account in AccountDatabase and in the session, and
 * of its nickname check, run under Robolectric with the application context.
 */
package com.evdavan.sdk.manager;

import com.evdavan.sdk.AccountSession;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.db.AccountDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.os.Looper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static Account account(long userId, String token) {
        Account account = new Account();
        account.setUserId(userId);
        account.setToken(token);
        account.setNick("nick" + userId);
        return account;
    }

    @Test
    public void theCurrentAccountSurvivesARestart() {
        AccountManager.setCurrentAccount(context, account(1, "t1"));
        AccountManager.setCurrentAccount(context, account(2, "t2"));
        // Closing the database and logging out make getCurrentAccount read back from storage
        // rather than memory.
        AccountDatabase.getInstance(context).close();
        AccountSession.getInstance().logout(context);

        Account current = AccountManager.getCurrentAccount(context);
        assertEquals(2, current.getUserId());
        assertEquals("t2", current.getToken());
        // The last account set is current, and both stored accounts remain.
        assertEquals(2, AccountDatabase.getInstance(context).getAccounts().size());
    }

    @Test
    public void updateAccountClearsTheToken() {
        Account account = account(3, "t3");
        AccountManager.setCurrentAccount(context, account);
        // updateAccount empties the token in both the database's current row and the session
        // account.
        AccountManager.updateAccount(context, account);
        assertEquals("", AccountDatabase.getInstance(context).queryCurrentAccount().getToken());
        assertEquals("", AccountSession.getInstance().getSessionAccount(context).getToken());
    }

    @Test
    public void checkNicknameRefusesEmptyUnchangedAndWrongLength() {
        // Refused in order: an empty name, one unchanged from the old one, "abc", and a
        // nine-character name.
        assertFalse(AccountManager.checkNickname(context, "", "old"));
        assertFalse(AccountManager.checkNickname(context, "old", "old"));
        assertFalse(AccountManager.checkNickname(context, "abc", "old"));
        assertFalse(AccountManager.checkNickname(context, "一二三四五六七八九", "old"));
        // "abc" is refused while the three-character "新昵称" passes, so the length rule is not a
        // plain character count.
        assertTrue(AccountManager.checkNickname(context, "新昵称", "old"));
        // Each refusal shows a toast; idling the main looper shows them, four in all.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, ShadowToast.shownToastCount());
    }
}
