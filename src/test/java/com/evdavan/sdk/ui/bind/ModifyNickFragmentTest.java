/*
 * Exercises the nickname screen. A valid nickname is confirmed by a toast and must then be found
 * in three places: the server's account, the current account in AccountDatabase and the session;
 * the activity also finishes. An empty or over-long nickname is refused on the screen with its own
 * toast, and the session's nickname stays as it was.
 */
package com.evdavan.sdk.ui.bind;

import com.evdavan.sdk.AccountSession;
import com.evdavan.sdk.db.AccountDatabase;
import com.evdavan.sdk.net.ApiClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ModifyNickFragmentTest extends UserCentreTestBase {

    @Test
    public void aNewNicknameIsSavedOnTheServerAndInTheDatabase() {
        login(null, null);
        open(ModifyNickFragment.class, null);
        type("nickInput", "新的昵称");
        click("confirmButton");
        waitForToast("昵称修改成功！");

        assertEquals("新的昵称", new ApiClient(app).verifyToken(String.valueOf(account.getUserId()), account.getToken())
                .getData().getNick());
        assertEquals("新的昵称", AccountDatabase.getInstance(app).queryCurrentAccount().getNick());
        assertEquals("新的昵称", AccountSession.getInstance().getSessionAccount(app).getNick());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anEmptyOrOverLongNicknameIsRefusedWithItsMessage() {
        login(null, null);
        open(ModifyNickFragment.class, null);
        // The empty nickname and the nine-character one each get a different message, and neither
        // changes the session.
        type("nickInput", "");
        click("confirmButton");
        assertEquals("昵称不能为空！", ShadowToast.getTextOfLatestToast());
        type("nickInput", "一二三四五六七八九");
        click("confirmButton");
        assertEquals(string("lib_modify_nick_error"), ShadowToast.getTextOfLatestToast());
        assertEquals(account.getNick(), AccountSession.getInstance().getSessionAccount(app).getNick());
    }
}
