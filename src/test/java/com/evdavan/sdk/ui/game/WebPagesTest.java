/*
 * Tests the web-page screens hosted in ActivityContainer: the support page that shows the terms,
 * its handling of back presses and load errors, and the game list reached from the personal home
 * screen, whose rows open a game page. start builds the activity and idles the main looper; top
 * and find reach the top fragment and its views by id name. Page behaviour is driven through
 * Robolectric's ShadowWebView: history entries are pushed by hand, errors and link taps are fed to
 * the screen's WebViewClient, and loads and reloads are read back from the shadow's counters.
 */
package com.evdavan.sdk.ui.game;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdavan.sdk.testing.SdkTestBase;
import com.evdavan.sdk.ui.ActivityContainer;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.ui.account.PersonHomeFragment;
import com.evdavan.sdk.util.ResourceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import server.ServerStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebPagesTest extends SdkTestBase {

    private static ActivityContainer start(Intent intent) {
        ActivityContainer activity = Robolectric.buildActivity(ActivityContainer.class, intent).setup().get();
        // Idling the main looper runs what the fragment posted during setup, so its views are
        // ready to inspect.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Fragment top(ActivityContainer activity) {
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static View find(View root, String id) {
        // Resolves the id name against the view's own context, so the helper works for list rows
        // as well as whole screens.
        return root.findViewById(ResourceUtil.getViewId(root.getContext(), id));
    }

    /** The support page as the user centre opens its terms: a title, no page title. */
    private ActivityContainer supportPage(String url) {
        // The extras give the screen its title, a type of 1 and the URL to load.
        Intent intent = ActivityContainer.createIntent(app, GameSupportWebviewFragment.class)
                .putExtra("extra_webview_title", "服务条款")
                .putExtra("extra_webview_type", 1)
                .putExtra("extra_url_to_load", url);
        return start(intent);
    }

    @Test
    public void supportPageLoadsItsUrlUnderItsTitleAndBackGoesThroughThePageHistory() {
        String url = SERVER.getHost() + "/terms.html";
        ActivityContainer activity = supportPage(url);
        View page = top(activity).getView();
        WebView web = (WebView) find(page, "lib_webview");
        ShadowWebView shadow = shadowOf(web);
        assertEquals(url, shadow.getLastLoadedUrl());
        assertEquals("服务条款", ((TextView) find(page, "lib_title_text")).getText().toString());

        // Two history entries leave the page one step to go back. The first back press goes back
        // inside the page and keeps the activity open. The second finds no history left: the
        // goBack count stays at 1 and the activity finishes.
        shadow.pushEntryToHistory(url);
        shadow.pushEntryToHistory(SERVER.getHost() + "/terms2.html"); // a link followed on the page
        activity.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aLoadErrorShowsTheNetErrorLayoutAndRetryReloads() {
        String url = SERVER.getHost() + "/missing.html";
        View page = top(supportPage(url)).getView();
        WebView web = (WebView) find(page, "lib_webview");
        View netError = find(page, "lib_net_error_layout");
        assertEquals(View.GONE, netError.getVisibility());

        // Reports a load failure the way a WebView would; the screen responds by hiding the web
        // view and showing its error layout.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_FAILED", url);
        assertEquals(View.VISIBLE, netError.getVisibility());
        assertEquals(View.GONE, web.getVisibility());

        // Retry reloads through the same WebView, counted once, and swaps the two views back.
        find(page, "lib_net_error_retry").performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        assertEquals(View.GONE, netError.getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    @Test
    public void gameListShowsTheGamesWithIconsAndAGameOpensItsPage() {
        String name = unique("游戏");
        // A uniquely named game lets the test find its own row among any games the server already
        // lists.
        ServerStore.Game game = SERVER.addGame(name, "运营中", SERVER.getHost() + "/games/" + name + ".html");
        long userId = SERVER.addUser(unique("player"), null, null, "secret1");
        Account account = new Account();
        account.setUserId(userId);
        account.setToken(SERVER.issueToken(userId));
        // The personal home screen opens with a fresh user made current, holding a token the
        // server issued.
        com.evdavan.sdk.manager.AccountManager.setCurrentAccount(app, account);
        ActivityContainer activity = start(ActivityContainer.createIntent(app, PersonHomeFragment.class));
        find(top(activity).getView(), "gameRow").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) find(top(activity).getView(), "listView");
        // A one-element array lets the lambda record the matching row, since a lambda may only
        // capture effectively final locals.
        int[] position = {-1};
        waitFor(() -> {
            // Rows are rebuilt from the adapter on every poll because the list fills in after the
            // server replies; the wait ends once a row shows the game's name.
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (name.equals(((TextView) find(row, "name")).getText().toString())) position[0] = i;
            }
            return position[0] >= 0;
        });
        // Icons arrive after the names; this wait ends once the row's image holds a
        // BitmapDrawable.
        waitFor(() -> ((ImageView) find(list.getAdapter().getView(position[0], null, list), "icon")).getDrawable()
                instanceof BitmapDrawable);
        View row = list.getAdapter().getView(position[0], null, list);
        assertEquals("运营中", ((TextView) find(row, "status")).getText().toString());

        row.performClick();
        // The row click only records an intent; start turns it into a running game page.
        ActivityContainer gamePage = start(shadowOf(activity).getNextStartedActivity());
        View page = top(gamePage).getView();
        WebView web = (WebView) find(page, "lib_webview");
        assertEquals(game.url, shadowOf(web).getLastLoadedUrl());
        assertEquals(name, ((TextView) find(page, "lib_title_text")).getText().toString());

        // The client takes over a link to an .apk on the page and hands the address to the system
        // with ACTION_VIEW instead of loading it in the web view.
        String apk = SERVER.getHost() + "/games/" + name + ".apk";
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, apk));
        Intent install = shadowOf(gamePage).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.parse(apk), install.getData());
    }
}
