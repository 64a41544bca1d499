/*
 * Covers the third-party bind page, a WebView screen reached from the account-security screen.
 * openBindPage logs in, opens it and waits for the first load. The tests then end the bind in one
 * of two ways: they hand the page's final /m/home redirect straight to the screen's WebViewClient,
 * or, for QQ, they fetch the served pages over HTTP, follow their links and hand the last redirect
 * target to the client. Each path is checked by the toast, the screen the stack returns to and the
 * bound state in the session or on the server.
 */
package com.evdavan.sdk.ui.bind;

import android.webkit.WebView;

import com.evdavan.sdk.AccountSession;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.ui.account.AccountMgrFragment;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BindThirdPartyFragmentTest extends UserCentreTestBase {

    /**
     * Opens the bind page from the security screen and returns its web view once the page loads.
     */
    private WebView openBindPage() {
        login(null, null);
        open(AccountMgrFragment.class, null);
        click("thirdPartyRow");
        assertTrue(top() instanceof BindThirdPartyFragment);
        WebView webView = view("lib_webview");
        // The page loads asynchronously, so the helper waits until the shadow records a URL before
        // returning.
        waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null);
        return webView;
    }

    /**
     * The page ends the bind by going to this address.
     */
    private static boolean redirect(WebView webView, String query) {
        // Returns whether the screen's client took over the URL; the tests require true, so the
        // redirect is handled by the screen instead of being loaded.
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, SERVER.getHost() + "/m/home?" + query);
    }

    @Test
    public void aSuccessfulBindMarksThePlatformBoundAndGoesBack() {
        WebView webView = openBindPage();
        // The bind URL carries type=0 and the logged-in user's id; startsWith allows further
        // parameters after them.
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith(SERVER.getHost() + "/m/bind?type=0&userId=" + account.getUserId()));

        // error=0 is read as success: the screen pops back to the security screen, shows its toast
        // and marks the session's account bound.
        assertTrue(redirect(webView, "error=0"));
        waitFor(() -> top() instanceof AccountMgrFragment);
        assertEquals(string("WebViewBindThirdPartyFragment_1"), ShadowToast.getTextOfLatestToast());
        assertTrue(AccountSession.getInstance().getSessionAccount(app).getBindInfo().isThirdPartyBound());
    }

    @Test
    public void aFailedBindShowsItsMessage() {
        WebView webView = openBindPage();
        // A failed bind carries its message percent-encoded in msg, and the screen shows it
        // decoded.
        assertTrue(redirect(webView, "error=1&msg=%E8%AF%A5%E8%B4%A6%E5%8F%B7%E5%B7%B2%E8%A2%AB%E7%BB%91%E5%AE%9A"));
        waitFor(() -> true);
        assertEquals("该账号已被绑定", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The address a tap on the link with this text opens, on the page at url.
     */
    private static String follow(String url, String text) throws IOException {
        // Fetches the page over plain HTTP outside the WebView, read as UTF-8.
        String page = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
        // Matches the first anchor whose text is exactly the given label and captures its href;
        // the assert fails the test when no such link exists.
        Matcher link = Pattern.compile("href=\"([^\"]*)\">" + text + "<").matcher(page);
        assertTrue(link.find());
        // Resolves a relative href against the page's own URL.
        return new URL(new URL(url), link.group(1)).toString();
    }

    private boolean qqBoundOnServer() {
        // Converts the server's bind info to JSON so qqBound can be read by name.
        return new Gson().toJsonTree(new ApiClient(app).verifyToken(String.valueOf(account.getUserId()),
                account.getToken()).getData().getBindInfo()).getAsJsonObject().get("qqBound").getAsBoolean();
    }

    @Test
    public void bindingQqOnThePageRecordsItOnTheServerForThatUser() throws IOException {
        // Runs twice with a new user each time, so a bind recorded for the first user must not
        // appear as bound for the second.
        for (int user = 0; user < 2; user++) {
            WebView webView = openBindPage();
            // Follows the QQ link, then the bind link on the page it leads to, and prepares a
            // connection to that address without sending it yet.
            HttpURLConnection agree = (HttpURLConnection) new URL(follow(follow(shadowOf(webView).getLastLoadedUrl(), "QQ"), "绑定")).openConnection();
            // Checked before the request goes out, so the bound state below can only come from
            // that request.
            assertFalse(qqBoundOnServer());
            // getResponseCode sends the request and follows redirects; getURL afterwards is the
            // final address, which the screen's client must take over.
            agree.getResponseCode();
            assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, agree.getURL().toString()));
            waitFor(() -> top() instanceof AccountMgrFragment);
            assertTrue(qqBoundOnServer());
        }
    }
}
