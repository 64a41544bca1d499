/*
 * Runs the account home and the screens reached from it against the shared server, using
 * UserCentreTestBase's helpers to log in, click, type and read the top fragment. openHome starts
 * the centre the way a game does: it takes the intent the game activity started, builds the
 * container and waits for PersonHomeFragment. Each test then moves from the home to a row's screen
 * and checks what the server holds, what is shown, and which screen back leads to.
 */
package com.evdavan.sdk.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdavan.sdk.AccountSession;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.manager.AccountManager;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.ui.ActivityContainer;
import com.evdavan.sdk.ui.bind.BindAuthFragment;
import com.evdavan.sdk.ui.bind.CancelBindChoiceFragment;
import com.evdavan.sdk.ui.bind.LoginDeviceManageFragment;
import com.evdavan.sdk.ui.bind.ModifyNickFragment;
import com.evdavan.sdk.ui.bind.RealNameFragment;
import com.evdavan.sdk.ui.bind.UserCentreTestBase;
import com.evdavan.sdk.ui.login.ActivityLogin;
import com.evdavan.sdk.util.ResourceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PersonHomeFragmentTest extends UserCentreTestBase {

    /**
     * The game opens the account home, as it would from its own activity.
     */
    private void openHome() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        EvdavanPlatform.getInstance().startAccountHome(game);
        // This consumes the intent the platform call started from the game activity.
        Intent intent = shadowOf(game).getNextStartedActivity();
        activity = Robolectric.buildActivity(ActivityContainer.class, intent).setup().get();
        // The home may be added after setup, so the test waits for it instead of asserting at
        // once.
        waitFor(() -> top() instanceof PersonHomeFragment);
    }

    private String text(String idName) {
        return this.<TextView>view(idName).getText().toString();
    }

    @Test
    public void homeShowsTheAccountAndItsAvatarAndANicknameChangedInTheSecurityScreens() throws Exception {
        login(null, null);
        File png = File.createTempFile("avatar", ".png");
        // A real 8 by 8 PNG is written so the upload carries a decodable image.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        account.setAvatar(new ApiClient(app).uploadAvatar(account, png.getPath()).getData());
        // The account with the returned avatar is stored again so the home reads it.
        AccountManager.setCurrentAccount(app, account);

        openHome();
        assertEquals(account.getUsername(), text("accountValue"));
        assertEquals(account.getNick(), text("nicknameValue"));
        assertEquals(String.valueOf(account.getUserId()), text("uidValue"));
        // The avatar loads in the background, so the test waits for a drawable to appear.
        waitFor(() -> this.<ImageView>view("avatarView").getDrawable() != null);

        click("accountManagerRow");
        click("nickRow");
        assertTrue(top() instanceof ModifyNickFragment);
        type("nickInput", "改过的昵称");
        click("confirmButton");
        // Confirming the nickname returns to the security screen, and back from there reaches the
        // home, which must show the new nickname.
        waitFor(() -> top() instanceof AccountMgrFragment);
        activity.onBackPressed();
        waitFor(() -> top() instanceof PersonHomeFragment);
        assertEquals("改过的昵称", text("nicknameValue"));
    }

    @Test
    public void switchAccountLogsOutClosesTheCentreOpensLoginAndTellsTheGame() {
        login(null, null);
        List<Integer> results = new ArrayList<>();
        // The listener gets the result code the platform reports to the game.
        AccountSession.getInstance().setLoginListener((code, loggedIn) -> results.add(code));
        openHome();
        click("switchAccountButton");

        assertNull(AccountSession.getInstance().getSessionAccount(app));
        // A switch reports code 2 to the game after the session account is cleared.
        assertEquals(Integer.valueOf(2), results.get(0));
        assertTrue(activity.isFinishing());
        // The login activity must be the next thing started from the closing centre.
        assertEquals(ActivityLogin.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void devicesListsTheServersDevicesAndRemovingOneRemovesItThere() {
        login(null, null);
        SERVER.recordDevice(account.getUserId(), "dev-a", "手机A");
        SERVER.recordDevice(account.getUserId(), "dev-b", "手机B");
        openHome();
        PersonHomeFragment home = (PersonHomeFragment) top();
        // The home loads the device list in the background, so the test waits until both recorded
        // devices are in.
        waitFor(() -> home.onlineDevices.size() == 2);

        click("deviceRow");
        assertTrue(top() instanceof LoginDeviceManageFragment);
        ListView list = view("deviceList");
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(text("deviceCountText").contains("2"));

        // The remove button of the first row is found through getIdentifier by name.
        list.getAdapter().getView(0, null, list).findViewById(app.getResources()
                .getIdentifier("removeButton", "id", app.getPackageName())).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertTrue(text("deviceCountText").contains("1"));
        // The removal is checked on the server too, through a fresh request.
        assertEquals(1, new ApiClient(app).getOnlineDevices(account).getData().size());
    }

    @Test
    public void realNameShowsTheServersRefusalAndTakesAValidId() {
        login("13800000000", null).setSecureScore("60"); // as the login answer carries it
        AccountManager.setCurrentAccount(app, account);
        openHome();
        click("realNameRow");
        assertTrue(top() instanceof RealNameFragment);
        type("nameInput", "张三");
        // The short id is submitted first and refused; then the 18-digit one is accepted; each
        // submit needs the dialog's positive button confirmed.
        for (String id : new String[]{"12345", "110101199003077777"}) {
            type("idInput", id);
            click("confirmButton");
            ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getViewId(app, "lib_dialog_positive")).performClick();
            // The expected toast is chosen by the id's length: five characters gives the failure
            // text, and otherwise the success string.
            waitForToast(id.length() == 5 ? "实名认证失败" : string("lib_real_name_commit_card_info_success"));
        }
        waitFor(() -> top() instanceof PersonHomeFragment);
        // After the valid id the real name is stored on the current account.
        assertEquals("张三", AccountManager.getCurrentAccount(app).getIdentification().getRealName());
    }

    @Test
    public void helpOpensTheHelpScreen() {
        login(null, null);
        openHome();
        click("helpRow");
        assertTrue(top() instanceof AccountIssueFeedbackFragment);
        assertEquals(string("lib_user_help_content"), text("helpText"));
        assertNotNull(top().getView());
    }

    @Test
    public void backFromTheChangePhoneScreenReachesTheSecurityScreenThenHome() {
        // 10000000 plus a value below 89999999 always has eight digits, so the number has eleven
        // digits and changes from run to run.
        login("135" + (10000000 + (int) (Math.random() * 89999999)), null);
        openHome();
        click("accountManagerRow");
        click("bindRow");
        click("phoneRow");
        assertTrue(top() instanceof CancelBindChoiceFragment);

        activity.onBackPressed();
        assertTrue(top() instanceof BindAuthFragment);
        activity.onBackPressed();
        // Each back press removes one screen, in reverse order of opening.
        assertTrue(top() instanceof AccountMgrFragment);
        activity.onBackPressed();
        assertTrue(top() instanceof PersonHomeFragment);
    }

    @Test
    public void aRealNameSuccessReturnsToTheHomeAndBackLeavesTheCentre() {
        // Unlike the earlier real-name test, the account here is given score "30", and this test
        // also fills phoneInput.
        login(null, null).setSecureScore("30");
        openHome();
        click("realNameRow");
        assertTrue(top() instanceof RealNameFragment);
        type("nameInput", "张三");
        type("idInput", "110101199003070011");
        type("phoneInput", "13800000000");
        click("confirmButton");
        ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getViewId(app, "lib_dialog_positive")).performClick();

        waitFor(() -> top() instanceof PersonHomeFragment);
        assertEquals("张三", AccountSession.getInstance().getSessionAccount(app).getIdentification().getRealName());
        activity.onBackPressed();
        // Back from the home finishes the container.
        assertTrue(activity.isFinishing());
    }
}
