/*
 * Checks the community screens for a logged-in user: the float menu's entry, the theme list and
 * the detail screen, like, favourite and only-author toggles that SERVER records, the forum script
 * placed before a theme's content, photos added to a reply, and a theme link in a system message.
 * logIn creates the user, a second user as author, and one theme with two replies, one by each,
 * and turns the static FloatView.ISENABLECOMMUNITY on. logOut turns it off and logs out so later
 * tests start without either. Screens are reached by starting ActivityContainer with the intents
 * the code fires, and detail waits until the theme's title has loaded.
 */
package com.evdavan.sdk.ui.social;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evdavan.sdk.AccountSession;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.SystemMessage;
import com.evdavan.sdk.bean.Theme;
import com.evdavan.sdk.floatwindow.FloatView;
import com.evdavan.sdk.floatwindow.menu.CommunityItem;
import com.evdavan.sdk.manager.AccountManager;
import com.evdavan.sdk.manager.ForumManager;
import com.evdavan.sdk.net.ApiUrls;
import com.evdavan.sdk.testing.SdkTestBase;
import com.evdavan.sdk.ui.ActivityContainer;
import com.evdavan.sdk.ui.account.ThemeListFragment;
import com.evdavan.sdk.ui.message.SystemMessageAdapter;
import com.evdavan.sdk.util.ResourceUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;
import java.util.Set;

import server.ServerStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The community, logged in with the community switch on: the float menu's entry, the theme list
 * and detail on the account-server stand-in, the reply's photos, and a theme link in a message.
 */
public class CommunityTest extends SdkTestBase {

    private Activity game;
    private long userId;
    private String author;
    private String title;
    private int themeId;

    @Before
    public void logIn() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        userId = SERVER.addUser(unique("fan"), null, null, "secret1");
        Account account = new Account();
        account.setUserId(userId);
        account.setToken(SERVER.issueToken(userId));
        AccountManager.setCurrentAccount(game, account);
        FloatView.ISENABLECOMMUNITY = true;
        author = unique("author");
        long authorId = SERVER.addUser(author, null, null, "secret1");
        title = unique("攻略");
        themeId = SERVER.addTheme(authorId, title, "<p>正文</p>");
        // One reply by the author and one by this user, so the only-author filter leaves 1 reply
        // and showing all gives 2.
        SERVER.addReply(themeId, authorId, "楼主补充");
        SERVER.addReply(themeId, userId, "沙发");
    }

    @After
    public void logOut() {
        FloatView.ISENABLECOMMUNITY = false;
        AccountSession.getInstance().logout(game);
    }

    private static Fragment top(Activity activity) {
        return ((ActivityContainer) activity).getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static Activity start(Intent intent) {
        return Robolectric.buildActivity(ActivityContainer.class, intent).setup().get();
    }

    /** The detail screen the intent opens, once the stand-in's theme shows in it. */
    private static ThemeDetailFragment detail(Intent intent) {
        ThemeDetailFragment detail = (ThemeDetailFragment) top(start(intent));
        // The title is filled only after the theme arrives from SERVER, so a non-empty title means
        // the detail has loaded.
        waitFor(() -> detail.titleView.getText().length() > 0);
        return detail;
    }

    private ThemeDetailFragment detail() {
        Theme theme = new Theme();
        theme.setThemeId(themeId);
        return detail(ActivityContainer.createThemeIntent(app, null, theme));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches depth-first for the first ListView under the view and returns null when there is
     * none.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = listIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static int replies(ThemeDetailFragment detail) {
        return detail.responseList.getAdapter().getCount();
    }

    @Test
    public void theCommunityEntryOpensTheThemeListAndAThemeOpensItsDetail() {
        new CommunityItem(game).performClick();
        Intent[] started = new Intent[1];
        // A one-element array lets the lambda keep the intent it took off the queue, since
        // getNextStartedActivity removes it.
        waitFor(() -> (started[0] = shadowOf(game).getNextStartedActivity()) != null);
        Activity listActivity = start(started[0]);
        ThemeListFragment list = (ThemeListFragment) top(listActivity);
        ListView listView = listIn(list.getView());
        waitFor(() -> listView.getAdapter().getCount() > 0);
        int row = 0;
        // SERVER also holds themes from other tests, so the rows are scanned for this test's
        // title.
        while (!((Theme) listView.getAdapter().getItem(row)).getTitle().equals(title)) {
            row++;
        }

        View rowView = listView.getAdapter().getView(row, null, listView);
        // Each row of the theme list is a TextView showing the theme's title.
        assertEquals(title, ((TextView) rowView).getText().toString());
        listView.performItemClick(rowView, row, row);
        ThemeDetailFragment detail = detail(shadowOf(listActivity).getNextStartedActivity());
        assertEquals(title, detail.titleView.getText().toString());
        assertEquals("楼主：" + author, detail.authorView.getText().toString());
        assertEquals(2, replies(detail));
    }

    @Test
    public void likeSaveAndOnlyTheAuthorChangeOnTheStandInAndShowTheirState() {
        ThemeDetailFragment detail = detail();

        detail.likeView.performClick();
        waitFor(() -> detail.likeView.isSelected());
        assertEquals("已赞", detail.likeCountView.getText().toString());
        detail.favoriteView.performClick();
        waitFor(() -> detail.favoriteView.isSelected());
        assertEquals("已收藏", detail.statusView.getText().toString());
        detail.filterView.performClick();
        waitFor(() -> detail.filterView.isSelected());
        assertEquals("只看楼主", detail.filterTextView.getText().toString());
        // With only-author on, the reply by this user is hidden.
        assertEquals(1, replies(detail));
        // SERVER stores one mark per toggle for this theme and user.
        assertEquals(Set.of("liked", "onlyAuthor", "saved"), SERVER.themeMarks(themeId, userId));

        detail.likeView.performClick();
        waitFor(() -> !detail.likeView.isSelected());
        assertEquals("赞", detail.likeCountView.getText().toString());
        detail.filterView.performClick();
        waitFor(() -> !detail.filterView.isSelected());
        assertEquals("查看全部", detail.filterTextView.getText().toString());
        assertEquals(2, replies(detail));
        // Unliking and turning the filter off remove those marks, while the favourite stays saved.
        assertEquals(Set.of("saved"), SERVER.themeMarks(themeId, userId));
    }

    @Test
    public void withTheForumConfigOnTheContentCarriesTheThemeDetailScript() {
        // Resetting makes ForumManager read the forum config again, here with the script and
        // activity config set just before.
        ForumManager.getInstance().reset(app);
        SERVER.forumScript = "var forum = 1;";
        SERVER.activityConfig.jsUrl = SERVER.getHost() + "/m/themedetail-1.js";
        SERVER.activityConfig.enabled = true;
        try {
            ThemeDetailFragment detail = detail();
            // The script is wrapped in a script tag and placed before the theme's HTML in the data
            // loaded into the WebView.
            assertEquals("<script>var forum = 1;</script><p>正文</p>",
                    shadowOf(detail.contentView).getLastLoadDataWithBaseURL().data);
        } finally {
            // The finally block restores a fresh config and resets ForumManager, so later tests
            // see the forum config off.
            SERVER.activityConfig = new ServerStore.ActivityConfig();
            ForumManager.getInstance().reset(app);
        }
    }

    @Test
    public void photosAddedToAReplyAreListedViewedAndDeleted() {
        ThemeDetailFragment detail = detail();
        Activity activity = detail.getActivity();
        detail.addPhotoView.performClick();
        idle();
        PhotoSelectorFragment selector = (PhotoSelectorFragment) top(activity);
        // Each tap asks for a picture with ACTION_GET_CONTENT, and the result hands back that
        // photo's URI.
        for (String photo : new String[]{"file:///sdcard/a.png", "file:///sdcard/b.png"}) {
            selector.addPhotoView.performClick();
            ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
            shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(photo)));
        }
        selector.doneView.performClick();
        // Done returns to the detail screen, whose grid then holds both photos.
        assertEquals(detail, top(activity));
        assertEquals(2, detail.photoGrid.getAdapter().getCount());

        // Position 1 is the second photo added, so the viewer opens with b.png as its BITMAP_PATH.
        detail.photoGrid.performItemClick(null, 1, 1);
        idle();
        assertEquals("file:///sdcard/b.png", top(activity).getArguments().getString(PhotoViewerFragment.BITMAP_PATH));
        assertTrue(top(activity) instanceof PhotoViewerFragment);
        activity.onBackPressed();
        idle();

        View cell = detail.photoGrid.getAdapter().getView(0, null, detail.photoGrid);
        // Deleting cell 0 removes a.png, leaving b.png as the only photo.
        cell.findViewById(ResourceUtil.getViewId(activity, "deleteView")).performClick();
        assertEquals(1, detail.photoGrid.getAdapter().getCount());
        assertEquals("file:///sdcard/b.png", detail.photos.get(0).getPath());
    }

    @Test
    public void aThemeLinkInASystemMessageOpensItsDetail() {
        JsonObject json = new JsonObject();
        json.addProperty("title", "活动");
        json.addProperty("content", "详见 " + ApiUrls.THEME_URL_PREFIX + "?tid=" + themeId);
        json.addProperty("time", 1);
        SystemMessageAdapter adapter = new SystemMessageAdapter(game,
                Collections.singletonList(new Gson().fromJson(json, SystemMessage.class)));
        TextView content = (TextView) adapter.getView(0, null, null)
                .findViewById(ResourceUtil.getViewId(game, "contentView"));
        ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class)[0].onClick(content);

        // The link's tid is this theme's id, so the detail it opens shows this theme.
        ThemeDetailFragment detail = detail(shadowOf(game).getNextStartedActivity());
        assertEquals(title, detail.titleView.getText().toString());
    }
}
