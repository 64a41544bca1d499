/*
 * Exercises the message centre against SERVER: the sessions list with unread counts, a session's
 * messages and pictures, the paged history with load-more and pull-to-refresh, saving a message
 * picture on a long press, and links in message text. login creates a user with a token issued by
 * SERVER and makes it current, so every screen's requests are made for that user. message builds
 * the ServerStore record that SERVER.addMessage stores; its sessionType groups messages into
 * sessions. Screens are hosted in ActivityContainer through open, and the list helpers read rows
 * from each ListView's adapter with the header and footer offsets removed, so positions count
 * messages only.
 */
package com.evdavan.sdk.ui.message;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.SystemMessage;
import com.evdavan.sdk.bean.SystemSession;
import com.evdavan.sdk.manager.AccountManager;
import com.evdavan.sdk.net.ApiUrls;
import com.evdavan.sdk.testing.SdkTestBase;
import com.evdavan.sdk.ui.ActivityContainer;
import com.evdavan.sdk.ui.account.MessageRecordFragment;
import com.evdavan.sdk.ui.game.GameSupportWebviewFragment;
import com.evdavan.sdk.ui.view.RefreshListView;
import com.evdavan.sdk.util.ResourceUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import server.ServerStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessagesTest extends SdkTestBase {

    private long login() {
        long userId = SERVER.addUser(unique("msg"), null, null, "secret1");
        Account account = new Account();
        account.setUserId(userId);
        account.setToken(SERVER.issueToken(userId));
        AccountManager.setCurrentAccount(app, account);
        return userId;
    }

    private static ServerStore.Message message(int sessionType, String sessionTitle, int type, String title,
                                               String content, String imgKey) {
        ServerStore.Message m = new ServerStore.Message();
        m.sessionType = sessionType;
        m.sessionTitle = sessionTitle;
        m.type = type;
        m.title = title;
        m.content = content;
        m.imgKey = imgKey;
        return m;
    }

    private static ActivityContainer open(Class<? extends Fragment> screen, SystemSession session) {
        // The session extra is null for the sessions list; the history screens get the session
        // they show.
        Intent intent = ActivityContainer.createIntent(RuntimeEnvironment.getApplication(), screen).putExtra("session", session);
        return Robolectric.buildActivity(ActivityContainer.class, intent).setup().get();
    }

    private static Fragment top(ActivityContainer activity) {
        // Screens hosted by ActivityContainer sit in android.R.id.content, so this returns
        // whichever screen is showing now.
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static ListView list(Fragment screen) {
        return (ListView) screen.getView().findViewById(ResourceUtil.getViewId(screen.getContext(), "listView"));
    }

    private static int count(ListView list) {
        // The adapter's count includes header and footer views: 12 with one header and one footer
        // gives 10 messages.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static View row(ListView list, int position) {
        // getView binds a fresh row from the adapter's current data rather than reading an
        // on-screen child, so the assertions see what the adapter would show at this moment.
        return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
    }

    private static TextView text(View row, String id) {
        return (TextView) row.findViewById(ResourceUtil.getViewId(row.getContext(), id));
    }

    @Test
    public void sessionsShowUnreadMarksAndAnOpenedSessionShowsItsMessagesThenIsRead() {
        long userId = login();
        // Two messages in session 1 and one in session 2 give two sessions; the type 2 message
        // carries an image key and shows as a picture.
        SERVER.addMessage(userId, message(1, "系统通知", 0, "欢迎", "欢迎使用", null));
        SERVER.addMessage(userId, message(1, "系统通知", 2, "图片", "", "pic-" + userId));
        SERVER.addMessage(userId, message(2, "活动消息", 0, "活动", "活动开始了", null));

        ActivityContainer activity = open(MessageRecordFragment.class, null);
        ListView sessions = list(top(activity));
        // Sessions load after a request to SERVER, so the count is polled until both rows are
        // there.
        waitFor(() -> count(sessions) == 2);
        assertEquals("系统通知", text(row(sessions, 0), "titleView").getText().toString());
        assertEquals("2", text(row(sessions, 0), "unreadView").getText().toString());
        assertEquals(View.VISIBLE, text(row(sessions, 0), "unreadView").getVisibility());

        // Clicking the first session replaces the list with SystemSessionFragment; idling runs the
        // fragment transaction.
        sessions.performItemClick(row(sessions, 0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment sessionScreen = top(activity);
        assertTrue(sessionScreen instanceof SystemSessionFragment);
        ListView messages = list(sessionScreen);
        waitFor(() -> count(messages) == 2);
        // Messages are listed newest first, so the picture added last is row 0 and the welcome
        // text is row 1.
        MessageImageToMeView picture = (MessageImageToMeView) row(messages, 0);
        assertEquals("欢迎使用", text(row(messages, 1), "contentView").getText().toString());
        ImageView image = (ImageView) picture.findViewById(ResourceUtil.getViewId(app, "imageView"));
        // The picture is downloaded after the row is bound, so the drawable becomes a
        // BitmapDrawable only once the download has finished.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(top(activity) instanceof MessageRecordFragment);
        // Coming back, the opened session's unread mark is hidden while the unopened session 2
        // still shows its mark; the same ListView is read again.
        assertEquals(View.GONE, text(row(sessions, 0), "unreadView").getVisibility());
        assertEquals(View.VISIBLE, text(row(sessions, 1), "unreadView").getVisibility());
    }

    private static void loadMore(RefreshListView list) {
        // Reporting the whole adapter as visible from position 0 means the last row is on screen,
        // which makes RefreshListView fetch the next page.
        list.onScroll(list, 0, list.getAdapter().getCount(), list.getAdapter().getCount());
    }

    private ListView history(long userId, int count) {
        for (int i = 0; i < count; i++) {
            SERVER.addMessage(userId, message(5, "公告", 0, "公告" + i, "内容" + i, null));
        }
        return list(top(open(SystemMessageHistoryFragment.class, new SystemSession(5, "公告", 0))));
    }

    @Test
    public void historyShowsPagesOfTenAndSaysSoPastTheLast() {
        // 23 messages load as pages of 10, 10 and 3, newest first, so row 0 is 公告22 and row 22 is
        // 公告0.
        ListView list = history(login(), 23);
        waitFor(() -> count(list) == 10);
        assertEquals("公告22", text(row(list, 0), "titleView").getText().toString());

        loadMore((RefreshListView) list);
        waitFor(() -> count(list) == 20);
        loadMore((RefreshListView) list);
        waitFor(() -> count(list) == 23);
        assertEquals("公告0", text(row(list, 22), "titleView").getText().toString());

        // A fourth load gets an empty page; the list then shows lib_have_finished_all_message and
        // keeps its 23 rows.
        loadMore((RefreshListView) list);
        String end = ResourceUtil.getString(app, "lib_have_finished_all_message");
        waitFor(() -> end.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(23, count(list));
    }

    @Test
    public void refreshingHistoryReloadsTheFirstPage() {
        long userId = login();
        ListView list = history(userId, 12);
        waitFor(() -> count(list) == 10);
        loadMore((RefreshListView) list);
        waitFor(() -> count(list) == 12);
        SERVER.addMessage(userId, message(5, "公告", 0, "最新", "最新内容", null));

        // A press at y 0 followed by a release at y 2000 is a long downward drag, which
        // RefreshListView treats as pull-to-refresh.
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 0, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 2000, 0));
        // Refreshing drops the loaded pages and reloads only the first: 13 messages now, so 10
        // rows with the newly added one at the top.
        waitFor(() -> count(list) == 10
                && "最新".equals(text(row(list, 0), "titleView").getText().toString()));
    }

    @Test
    public void aLongPressOnAMessagesPictureSavesItAndSaysWhere() {
        long userId = login();
        SERVER.addMessage(userId, message(6, "客服", 3, "图片", "", "sent-a-" + userId));
        SERVER.addMessage(userId, message(6, "客服", 3, "图片", "", "sent-b-" + userId));
        File pictures = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The expected toast is lib_save_image_success formatted with the pictures directory plus
        // a trailing separator.
        String saved = String.format(ResourceUtil.getString(app, "lib_save_image_success"), pictures + File.separator);
        ListView list = list(top(open(SystemMessageHistoryFragment.class, new SystemSession(6, "客服", 0))));
        waitFor(() -> count(list) == 2);

        for (int i = 0; i < 2; i++) {
            View row = row(list, i);
            ImageView image = (ImageView) row.findViewById(ResourceUtil.getViewId(app, "image"));
            waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
            if (i == 1) { // the system cleared the app's cache: this picture is downloaded again
                for (File cached : app.getCacheDir().listFiles()) {
                    cached.delete();
                }
            }
            // The toast is reset on each pass, so the wait below matches this save's toast and not
            // the previous one.
            ShadowToast.reset();
            row.findViewById(ResourceUtil.getViewId(app, "contentView")).performLongClick();
            waitFor(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
        }
        // Each long press saves its own file, and both files decode as bitmaps, including the one
        // whose cached copy was deleted first.
        assertEquals(2, pictures.listFiles().length);
        for (File file : pictures.listFiles()) {
            assertNotNull(BitmapFactory.decodeFile(file.getPath()));
        }
    }

    private SystemMessageAdapter adapterWith(String content) {
        // The SystemMessage is parsed by Gson from a JSON object carrying title, content and time,
        // and the adapter is hosted by a plain activity.
        JsonObject json = new JsonObject();
        json.addProperty("title", "链接");
        json.addProperty("content", content);
        json.addProperty("time", 1);
        List<SystemMessage> messages = new ArrayList<>();
        messages.add(new Gson().fromJson(json, SystemMessage.class));
        return new SystemMessageAdapter(Robolectric.buildActivity(Activity.class).setup().get(), messages);
    }

    private static void clickLink(SystemMessageAdapter adapter) {
        TextView content = text(adapter.getView(0, null, null), "contentView");
        // Exactly one ClickableSpan shows that the URL in the content was turned into a single
        // link.
        ClickableSpan[] spans = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        assertEquals(1, spans.length);
        spans[0].onClick(content);
    }

    @Test
    public void aLinkInAMessageOpensInTheSupportWebPage() {
        String url = SERVER.getHost() + "/notice/page.html";
        clickLink(adapterWith("详情见 " + url));

        // The support web page opens in ActivityContainer with the link's URL and the title bar
        // turned on.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(GameSupportWebviewFragment.class.getName(), intent.getStringExtra("extra_fragment_class"));
        assertEquals(url, intent.getStringExtra("extra_url_to_load"));
        assertTrue(intent.getBooleanExtra("extra_wether_show_web_title", false));
    }

    @Test
    public void aThemeLinkWithANonNumericIdSaysTheLinkIsMalformed() {
        // The tid parameter is not a number, so clicking the link only shows the format-error
        // toast and starts nothing.
        clickLink(adapterWith("主题 " + ApiUrls.THEME_URL_PREFIX + "?tid=abc"));

        assertEquals("链接格式错误~", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
