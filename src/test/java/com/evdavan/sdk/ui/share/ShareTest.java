/*
 * Covers the share picker that a game opens through EvdavanPlatform.startShare and each channel it
 * offers: Weibo through an editor that posts to SERVER, WeChat chat and moments through the WeChat
 * SDK, and email and SMS through system intents. logIn prepares a game activity, a fresh user and
 * a small file used as the local picture. logInWithWeibo then makes that user current with a
 * chosen Weibo-bound flag, which decides whether Weibo goes straight to the editor or first to the
 * bind page. Every share reports to results::add, so results records each outcome in order: 0 for
 * a share that went through and 1 for one that did not.
 */
package com.evdavan.sdk.ui.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.evdavan.sdk.AccountSession;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.BindInfo;
import com.evdavan.sdk.manager.AccountManager;
import com.evdavan.sdk.testing.SdkTestBase;
import com.evdavan.sdk.ui.ActivityContainer;
import com.evdavan.sdk.ui.bind.BindThirdPartyFragment;
import com.evdavan.sdk.util.ResourceUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The WeChat SDK's classes carry no stack map frames, which the JVM's verifier wants; Robolectric
// rewrites the classes it instruments with fresh frames.
@Config(instrumentedPackages = "com.tencent.mm.opensdk")
public class ShareTest extends SdkTestBase {

    private static final String CONTENT = "来一起玩吧";

    private Activity game;
    private long userId;
    private String picPath;
    /**
     * Holds the listener's codes across every share in a test; assertions compare it as a whole,
     * so both order and count matter.
     */
    private final List<Integer> results = new ArrayList<>();

    @Before
    public void logIn() throws IOException {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        userId = SERVER.addUser(unique("sharer"), null, null, "secret1");
        // The file's path is what every share is given as its local picture.
        File pic = new File(app.getCacheDir(), "share.png");
        try (FileOutputStream out = new FileOutputStream(pic)) {
            out.write(new byte[]{1, 2, 3});
        }
        picPath = pic.getPath();
    }

    private void logInWithWeibo(boolean weiboBound) {
        Account account = new Account();
        account.setUserId(userId);
        account.setUsername("sharer");
        account.setToken(SERVER.issueToken(userId));
        BindInfo bindInfo = new BindInfo();
        bindInfo.setWeiboBound(weiboBound);
        account.setBindInfo(bindInfo);
        AccountManager.setCurrentAccount(game, account);
    }

    /** The game opens the picker; the picker's host activity is returned. */
    private ActivityContainer openPicker(String content) {
        // The arguments are the title, the content, a page URL, a picture URL served by SERVER,
        // the local picture path and the listener. The picker is then started from the game and
        // built here from that intent.
        EvdavanPlatform.getInstance().startShare(game, "标题", content, "http://example.com/page",
                SERVER.getHost() + "/sdk/qrCode?qrValue=pic", picPath, results::add);
        return Robolectric.buildActivity(ActivityContainer.class, shadowOf(game).getNextStartedActivity()).setup().get();
    }

    private static TextView view(Activity activity, String idName) {
        return (TextView) activity.findViewById(ResourceUtil.getViewId(activity, idName));
    }

    private static void click(Activity activity, String idName) {
        view(activity, idName).performClick();
        waitFor(() -> true);
    }

    @Test
    public void theGameOpensThePickerWithItsShare() {
        logInWithWeibo(true);
        ActivityContainer picker = openPicker(CONTENT);
        ShareMethodPickerFragment screen = (ShareMethodPickerFragment) picker.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        assertEquals("标题", screen.shareTitle);
        assertEquals(CONTENT, screen.shareContent);
        assertEquals("http://example.com/page", screen.shareUrl);
        assertEquals(picPath, screen.sharePicPath);
        assertEquals("新浪微博", view(picker, "weiboView").getText().toString());
        assertEquals("微信朋友圈", view(picker, "weixinFriendView").getText().toString());
    }

    @Test
    public void weiboWithABoundAccountPostsFromTheEditor() {
        logInWithWeibo(true);
        ActivityContainer picker = openPicker(CONTENT);
        click(picker, "weiboView");
        // The editor opens filled with the share's content.
        assertEquals(CONTENT, view(picker, "contentEdit").getText().toString());

        click(picker, "shareButton");
        waitFor(() -> !results.isEmpty());
        assertEquals(Integer.valueOf(0), results.get(0));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        // SERVER records each post per user, so the text and picture that actually arrived can be
        // checked.
        assertEquals(1, SERVER.weiboPosts(userId).size());
        assertEquals(CONTENT, SERVER.weiboPosts(userId).get(0).text);
        assertNotNull(SERVER.weiboPosts(userId).get(0).picture);
    }

    @Test
    public void anEmptyOrTooLongWeiboIsRefusedBeforeSending() {
        logInWithWeibo(true);
        ActivityContainer picker = openPicker(CONTENT);
        click(picker, "weiboView");
        EditText edit = (EditText) view(picker, "contentEdit");

        edit.setText("");
        click(picker, "shareButton");
        assertEquals("分享内容不能为空", ShadowToast.getTextOfLatestToast());

        // The string is 141 copies of one character (a char array of '\0' replaced), one over the
        // 140 limit the toast names.
        edit.setText(new String(new char[141]).replace('\0', '字'));
        click(picker, "shareButton");
        assertEquals("分享内容不能超过140个字", ShadowToast.getTextOfLatestToast());
        // Both refusals happen before any request, so nothing is posted and the game is not told
        // of either one.
        assertTrue(SERVER.weiboPosts(userId).isEmpty());
        assertTrue(results.isEmpty());
    }

    @Test
    public void weiboNotBoundOpensTheBindPageAndSharesOnceBound() {
        logInWithWeibo(false);
        ActivityContainer picker = openPicker(CONTENT);
        click(picker, "weiboView");
        // Without a bound Weibo, the picker starts the bind page with bind type 2 as a short extra
        // and finishes itself.
        Intent bind = shadowOf(picker).getNextStartedActivity();
        assertEquals(BindThirdPartyFragment.class.getName(), bind.getStringExtra("extra_fragment_class"));
        assertEquals(2, bind.getShortExtra("extra_bind_type", (short) 0));
        assertTrue(picker.isFinishing());

        ActivityContainer bindPage = Robolectric.buildActivity(ActivityContainer.class, bind).setup().get();
        WebView webView = (WebView) bindPage.findViewById(
                ResourceUtil.getViewId(bindPage, "lib_webview"));
        // A redirect to /m/home with error=0 is what the bind page reads as a successful bind. It
        // then opens the Weibo editor with the share's content and picture path carried over.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, SERVER.getHost() + "/m/home?error=0&msg=");
        Intent editor = shadowOf(bindPage).getNextStartedActivity();
        assertEquals(ShareToWeiboFragment.class.getName(), editor.getStringExtra("extra_fragment_class"));
        assertEquals(CONTENT, editor.getStringExtra("share_content"));
        assertEquals(picPath, editor.getStringExtra("share_pic_path"));
    }

    @Test
    public void weixinAndMomentsReportTheWeixinSdkAnswer() {
        // With nobody logged in, the two WeChat buttons produce no result at all.
        AccountSession.getInstance().logout(game);
        ActivityContainer picker = openPicker(CONTENT); // nobody logged in: the buttons do nothing
        click(picker, "weixinView");
        click(picker, "weixinFriendView");
        assertTrue(results.isEmpty());

        logInWithWeibo(true);
        picker = openPicker(CONTENT);
        click(picker, "weixinView");
        // Handing a share to WeChat finishes the picker, so a second picker is opened for moments.
        assertTrue(picker.isFinishing());
        picker = openPicker(CONTENT);
        click(picker, "weixinFriendView");
        // No WeChat app on this machine: the SDK does not take the message.
        assertEquals(List.of(1, 1), results);
    }

    /**
     * WeChat's API with the WeChat app present, which keeps the requests handed to it; its methods
     * are static, so no API object needs a shadow of its own.
     */
    @Implements(className = "com.tencent.mm.opensdk.openapi.BaseWXApiImplV10", isInAndroidSdk = false)
    public static class WeixinApiSpy {
        /**
         * Static, so it keeps every request sent through the shadowed API in send order.
         */
        static final List<BaseReq> sent = new ArrayList<>();

        @Implementation
        protected static boolean isWXAppInstalled() {
            return true;
        }

        @Implementation
        protected static boolean sendReq(BaseReq req) {
            sent.add(req);
            // Returning checkArgs makes a request that the SDK's own argument check rejects count
            // as not sent, which is how the over-long text below reports 1.
            return req.checkArgs();
        }
    }

    @Test
    @Config(shadows = WeixinApiSpy.class)
    public void aWeixinShareCarriesItsPictureAsTheThumbAndATooLongTextFails() {
        logInWithWeibo(true);
        click(openPicker(CONTENT), "weixinView");
        waitFor(() -> !WeixinApiSpy.sent.isEmpty());
        WXMediaMessage message = ((SendMessageToWX.Req) WeixinApiSpy.sent.get(0)).message;
        assertEquals("标题", message.title);
        // The thumbnail bytes decode to a bitmap 150 pixels wide.
        assertEquals(150, BitmapFactory.decodeByteArray(message.thumbData, 0, message.thumbData.length).getWidth());
        // Three hundred copies of the content exceed what the SDK's checks accept, so this share
        // reports 1 after the first reported 0.
        click(openPicker(CONTENT.repeat(300)), "weixinView");
        assertEquals(List.of(0, 1), results);
    }

    @Test
    public void aShareWithoutAListenerReachesNoEarlierOne() {
        logInWithWeibo(true);
        click(openPicker(CONTENT), "weixinView");
        // This Weibo share is given no listener. It succeeds, yet results keeps only the 1 from
        // the WeChat share, so the earlier listener is not called again.
        EvdavanPlatform.getInstance().shareToSinaWeibo(game, CONTENT, picPath);
        ActivityContainer editor = Robolectric.buildActivity(ActivityContainer.class, shadowOf(game).getNextStartedActivity()).setup().get();
        click(editor, "shareButton");
        waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(List.of(1), results);
    }

    @Test
    public void emailAndSmsStartTheSystemSendIntents() {
        logInWithWeibo(true);
        ActivityContainer picker = openPicker(CONTENT);
        click(picker, "emailView");
        Intent chooser = shadowOf(picker).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The email is wrapped in a chooser; the picture goes as a content URI from the
        // com.evdavan.sdk.fileprovider authority with read permission granted.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals(CONTENT, email.getStringExtra(Intent.EXTRA_TEXT));
        Uri stream = email.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.evdavan.sdk.fileprovider", stream.getAuthority());
        assertTrue((email.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        picker = openPicker(CONTENT);
        click(picker, "smsView");
        Intent sms = shadowOf(picker).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // SMS goes to an smsto: URI with no number, and the content is carried in sms_body.
        assertEquals("smsto:", sms.getDataString());
        assertEquals(CONTENT, sms.getStringExtra("sms_body"));
    }
}
