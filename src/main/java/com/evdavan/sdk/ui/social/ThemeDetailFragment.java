/*
 * Loads one thread by the id in its "theme" argument and shows the title, the author, the HTML
 * content in a WebView with the forum script placed in front, and the replies through
 * ResponseListFragment. Every request is a LoadTask or SaveTask: it refreshes the forum script in
 * the background, then asks ApiClient for the thread at a given URL and page. On success showTheme
 * redraws, and onFinished lets each toggle repaint its button. liked, onlyAuthor and shownPage are
 * shared across all tasks; the first successful load seeds the button states, and after that only
 * the toggle tasks change them. Reply photos are chosen in PhotoSelectorFragment and come back
 * through onFragmentResult.
 */
package com.evdavan.sdk.ui.social;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdavan.sdk.bean.AccountDetails;
import com.evdavan.sdk.bean.ApiResponse2;
import com.evdavan.sdk.bean.PhotoItem;
import com.evdavan.sdk.bean.Theme;
import com.evdavan.sdk.manager.ForumManager;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.net.ApiUrls;
import com.evdavan.sdk.ui.AbstractResponseHandler;
import com.evdavan.sdk.util.IoUtils;
import com.evdavan.sdk.util.ViewInjector2;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 帖子详情：参数 "theme" 是要看的帖子（至少带 id）。显示标题、楼主、内容（带论坛详情页的 js）和回复，
 * 可赞、收藏、只看楼主、刷新、看更多回复，并给回复选图片
 */
public class ThemeDetailFragment extends ResponseListFragment {

    /**
     * The request code under which the photo selector is opened for the reply photos.
     */
    private static final int REQUEST_PHOTOS = 1;

    /**
     * Starts as the argument copy and is replaced by each loaded thread in showTheme. Its id
     * drives every request.
     */
    Theme theme;
    /**
     * Like and only-author state. The first load sets them; after that they flip only when a
     * toggle request succeeds.
     */
    boolean liked;
    boolean onlyAuthor;
    /** 第一次回来的帖子带着本账号的状态，之后由各按钮自己的请求改 */
    private boolean stateShown;
    /** 已显示到第几页回复 */
    private int shownPage;
    /** 论坛详情页的 js，没有时为空 */
    private volatile String forumScript = "";
    /**
     * Created with the fragment, so loadNext always reads this fragment's shownPage.
     */
    private final ReplyPageLoader replyPageLoader = new ReplyPageLoader();

    /**
     * Reply photos, shared by reference with photoAdapter and rebuilt from the selector's result.
     */
    final List<PhotoItem> photos = new ArrayList<>();
    PhotoGridAdapter photoAdapter;

    TextView titleView;
    TextView authorView;
    WebView contentView;
    View likeView;
    TextView likeCountView;
    View favoriteView;
    TextView statusView;
    View filterView;
    TextView filterTextView;
    View refreshView;
    ListView responseList;
    View moreView;
    View addPhotoView;
    GridView photoGrid;

    @Override
    protected void onInitData() {
        setIsSameLayoutBetweenLandAndPort(true);
        theme = getArguments().getParcelable("theme");
    }

    @Override
    protected View onInitView(View baseView) {
        View root = LayoutInflater.from(mContext).inflate(getResLayoutId("lib_fragment_theme_detail"), null);
        ViewInjector2.inject(this, root);
        likeView.setOnClickListener(new LikeClickListener(this));
        favoriteView.setOnClickListener(new SaveClickListener(this));
        filterView.setOnClickListener(new OnlyAuthorClickListener(this));
        refreshView.setOnClickListener(new RefreshClickListener(this));
        // Each tap asks for the page after shownPage; for example, with two pages shown it
        // requests page 3.
        moreView.setOnClickListener(v -> replyPageLoader.loadNext());
        addPhotoView.setOnClickListener(new AddPhotoClickListener(this));
        photoAdapter = new PhotoGridAdapter(mContext, photos, new PhotoDeleteCallback(this));
        photoGrid.setAdapter(photoAdapter);
        photoGrid.setOnItemClickListener(new PhotoClickListener(this));
        // The response adapter is created here, before any load can reach showResponses.
        setResponseList(responseList);
        return root;
    }

    @Override
    protected void onInitViewData() {
        onInitTitle(true);
        mTitleLayout.setTitle(theme.getTitle());
    }

    @Override
    protected void onInitRequest() {
        // Requests page 1 of the detail. showTheme then seeds the button states from that
        // response.
        new InitialLoadTask(this).load(ApiUrls.THEME_DETAIL_URL);
    }

    /**
     * 添加图片：打开图片选择页，选好的图片回到 onFragmentResult
     */
    void openPhotoSelector() {
        // Passes the current photos so the selector opens with them already in its grid.
        switchFragment(PhotoSelectorFragment.class, PhotoSelectorFragment.paths(photos), REQUEST_PHOTOS);
    }

    @Override
    protected void onFragmentResult(Bundle result) {
        // The result holds the whole selection, so the list is cleared and rebuilt rather than
        // merged.
        photos.clear();
        for (String path : result.getStringArrayList(PhotoSelectorFragment.EXTRA_PHOTOS)) {
            photos.add(new PhotoItem(path));
        }
        photoAdapter.notifyDataSetChanged();
    }

    static void notifyPhotosChanged(ThemeDetailFragment fragment) {
        fragment.photoAdapter.notifyDataSetChanged();
    }

    private void showTheme(Theme loaded, int page) {
        // Only the first successful load sets liked, onlyAuthor and the like, save and filter
        // views. Refreshes, toggles and further pages leave those to the toggle tasks.
        if (!stateShown) {
            stateShown = true;
            liked = loaded.isLiked();
            onlyAuthor = loaded.isOnlyAuthor();
            likeView.setSelected(liked);
            likeCountView.setText(getResString(liked ? "ThemeDetailFragment_3" : "ThemeDetailFragment_4"));
            favoriteView.setSelected(loaded.isSaved());
            statusView.setText(getResString(loaded.isSaved() ? "lib_theme_has_saved" : "lib_theme_save"));
            filterView.setSelected(onlyAuthor);
            filterTextView.setText(getResString(onlyAuthor ? "lib_theme_only_author" : "lib_theme_view_all"));
        }
        theme = loaded;
        mTitleLayout.setTitle(loaded.getTitle());
        titleView.setText(loaded.getTitle());
        // The script text comes first in the HTML, so it is already in the page when the content
        // follows. A null base URL makes the page use about:blank as its base.
        contentView.loadDataWithBaseURL(null, forumScript + loaded.getContent(), "text/html", "utf-8", null);
        List<String> texts = new ArrayList<>();
        for (Theme.Reply reply : loaded.getReplies()) {
            // Each line is the reply author's nickname, a full-width colon and the reply text.
            texts.add(reply.getAuthor().getNick() + "：" + reply.getContent());
        }
        // 第一页换掉原有的回复，之后的页接在后面；空页不算
        if (page == 1 || !texts.isEmpty()) {
            // append is page > 1. For example, a page 3 with replies appends them and sets
            // shownPage to 3, while an empty page 3 leaves shownPage at 2, so the next tap asks
            // for page 3 again.
            showResponses(texts, page > 1);
            shownPage = page;
        }
    }

    /**
     * 论坛详情页的 js（ForumManager 按论坛配置下载到本地）放在内容前面
     */
    private static String readForumScript() {
        String path = ForumManager.getInstance().getForumJsPath();
        // No path means no script is configured, and the content loads alone.
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        try (InputStream in = new FileInputStream(path.substring("file://".length()))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            IoUtils.copyStream(in, out);
            // An empty file, like a read error below, yields no script, so the content still loads
            // without one.
            return out.size() == 0 ? "" : "<script>" + out.toString("UTF-8") + "</script>";
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * 帖子的一次请求：load 的地址是详情或赞、只看楼主。回的帖子先显示，再调 onSuccess(楼主)；
     * 请求结束（成功或失败）后调 onFinished
     */
    abstract class LoadTask extends AbstractResponseHandler {
        /**
         * The reply page this task requests; the no-argument constructor uses 1.
         */
        private final int page;
        private String url;

        LoadTask() {
            this(1);
        }

        LoadTask(int page) {
            super(ThemeDetailFragment.this.mContext, ThemeDetailFragment.this.getResString("lib_theme_loading"), false);
            this.page = page;
        }

        /**
         * url is set before execute because doInBackground reads it when the request is built.
         */
        final void load(String url) {
            this.url = url;
            execute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // 先按论坛配置更新详情页的 js
            ForumManager forum = ForumManager.getInstance();
            // While another task holds the flag, this task skips the update and reads whatever
            // script file is already there.
            if (!forum.isLoading()) {
                forum.setLoading(true);
                forum.updateForumJavaScript(mContext);
                forum.setLoading(false);
            }
            // The script is read fresh for every request, so an update made just above is used by
            // this load.
            forumScript = readForumScript();
            // One call serves the detail, like, only-author and paging requests: url selects the
            // action and page selects the reply page.
            return new ApiClient(mContext).requestTheme(mCorePlatform.getCurrentAccount(mContext), url,
                    theme.getThemeId(), page);
        }

        @Override
        protected void handleResult(Object result) {
            super.handleResult(result);
            // onFinished runs after the base handling of every result, whether the request
            // succeeded or failed.
            onFinished();
        }

        @Override
        protected void onSuccess(ApiResponse2<?> response) {
            Theme loaded = (Theme) response.getResult();
            // showTheme runs before the author callback, so an override of
            // onSuccess(AccountDetails) already sees the new theme and shownPage.
            showTheme(loaded, page);
            onSuccess(loaded.getAuthor());
        }

        /**
         * The toggle subclasses call super first, so the author line is set before they flip their
         * flag.
         */
        protected void onSuccess(AccountDetails author) {
            authorView.setText(getResString("lib_theme_author") + author.getNick());
        }

        /**
         * Called once per request after it ends. Only the toggle tasks use it, to repaint their
         * buttons.
         */
        abstract void onFinished();
    }

    /**
     * 收藏帖子
     */
    class SaveTask extends AbstractResponseHandler {

        SaveTask() {
            super(ThemeDetailFragment.this.mContext, ThemeDetailFragment.this.getResString("lib_theme_loading"), false);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Sends the save URL with page 1 and the theme id current when the request runs.
            return new ApiClient(mContext).requestTheme(mCorePlatform.getCurrentAccount(mContext),
                    ApiUrls.THEME_SAVE_URL, theme.getThemeId(), 1);
        }

        @Override
        protected void onSuccess(ApiResponse2<?> response) {
            // Only the author is passed on; the base onResult does nothing, and subclasses add the
            // view changes.
            onResult(((Theme) response.getResult()).getAuthor());
        }

        protected void onResult(AccountDetails author) {
        }
    }

    /**
     * 回复分页：每次取下一页接在已显示的回复后面
     */
    class ReplyPageLoader {
        final ThemeDetailFragment fragment = ThemeDetailFragment.this;

        void loadNext() {
            new NextPageTask(this, shownPage + 1).load(ApiUrls.THEME_DETAIL_URL);
        }

        static final class NextPageTask extends LoadTask {
            final ReplyPageLoader loader;

            /**
             * page goes straight to the LoadTask constructor, bound to the loader's fragment.
             */
            NextPageTask(ReplyPageLoader loader, int page) {
                loader.fragment.super(page);
                this.loader = loader;
            }

            /**
             * The empty override means nothing extra runs when this load finishes.
             */
            @Override
            final void onFinished() {
            }
        }
    }

    static final class AddPhotoClickListener implements View.OnClickListener {
        final ThemeDetailFragment fragment;

        AddPhotoClickListener(ThemeDetailFragment fragment) {
            this.fragment = fragment;
        }

        /**
         * Every click goes to the fragment's openPhotoSelector, whichever view was clicked.
         */
        @Override
        public final void onClick(View view) {
            fragment.openPhotoSelector();
        }
    }

    /**
     * 收藏钮：把帖子存进本账号的收藏
     */
    static final class SaveClickListener implements View.OnClickListener {
        final ThemeDetailFragment fragment;

        SaveClickListener(ThemeDetailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onClick(View view) {
            // A new save request starts on every click. Nothing here clears the saved state, so
            // the view is only ever marked as saved.
            new MarkSavedTask(this).execute();
        }

        static final class MarkSavedTask extends SaveTask {
            final SaveClickListener listener;

            MarkSavedTask(SaveClickListener listener) {
                listener.fragment.super();
                this.listener = listener;
            }

            @Override
            protected final void onResult(AccountDetails author) {
                // Base handling runs first. Then the favorite view is marked selected and the status shows
                // the saved text.
                super.onResult(author);
                listener.fragment.favoriteView.setSelected(true);
                listener.fragment.statusView.setText(listener.fragment.getResString("lib_theme_has_saved"));
            }
        }
    }

    /**
     * 赞钮：赞或取消赞
     */
    static final class LikeClickListener implements View.OnClickListener {
        final ThemeDetailFragment fragment;

        LikeClickListener(ThemeDetailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onClick(View view) {
            // The same URL is sent to like and to unlike. Because LikeTask asks for page 1, a
            // successful like also reloads the thread, replaces the replies with page 1 and resets
            // shownPage to 1.
            new LikeTask(this).load(ApiUrls.THEME_LIKE_URL);
        }

        static final class LikeTask extends LoadTask {
            final LikeClickListener listener;

            LikeTask(LikeClickListener listener) {
                listener.fragment.super();
                this.listener = listener;
            }

            /**
             * Runs after onSuccess has flipped liked (or after a failure left it), so both the selected
             * state and the text show liked as it now is.
             */
            @Override
            final void onFinished() {
                listener.fragment.likeView.setSelected(listener.fragment.liked);
                listener.fragment.likeCountView.setText(listener.fragment.liked
                        ? listener.fragment.getResString("ThemeDetailFragment_3")
                        : listener.fragment.getResString("ThemeDetailFragment_4"));
            }

            @Override
            protected final void onSuccess(AccountDetails author) {
                super.onSuccess(author);
                // liked flips only on success, so a failed request leaves the flag as it was.
                listener.fragment.liked = !listener.fragment.liked;
            }
        }
    }

    /**
     * 只看楼主钮：只看楼主的回复或看全部回复
     */
    static final class OnlyAuthorClickListener implements View.OnClickListener {
        final ThemeDetailFragment fragment;

        OnlyAuthorClickListener(ThemeDetailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onClick(View view) {
            // One URL switches the filter both ways. As with the like toggle, page 1 comes back,
            // so the replies restart from the first page and shownPage returns to 1.
            new OnlyAuthorTask(this).load(ApiUrls.THEME_ONLY_AUTHOR_URL);
        }

        static final class OnlyAuthorTask extends LoadTask {
            final OnlyAuthorClickListener listener;

            OnlyAuthorTask(OnlyAuthorClickListener listener) {
                listener.fragment.super();
                this.listener = listener;
            }

            /**
             * Runs after onSuccess has flipped onlyAuthor (or after a failure left it), so both the
             * selected state and the text show the filter as it now is.
             */
            @Override
            final void onFinished() {
                listener.fragment.filterView.setSelected(listener.fragment.onlyAuthor);
                listener.fragment.filterTextView.setText(listener.fragment.onlyAuthor
                        ? listener.fragment.getResString("lib_theme_only_author")
                        : listener.fragment.getResString("lib_theme_view_all"));
            }

            @Override
            protected final void onSuccess(AccountDetails author) {
                super.onSuccess(author);
                // onlyAuthor flips only on success, so a failed request leaves the filter as it was.
                listener.fragment.onlyAuthor = !listener.fragment.onlyAuthor;
            }
        }
    }

    static final class InitialLoadTask extends LoadTask {
        final ThemeDetailFragment fragment;

        /**
         * Binds this LoadTask to the enclosing fragment.
         */
        InitialLoadTask(final ThemeDetailFragment fragment) {
            fragment.super();
            this.fragment = fragment;
        }

        /**
         * The empty override means nothing extra runs when the load finishes.
         */
        @Override
        final void onFinished() {
        }
    }

    /**
     * Removes reply photos the same way the selector's delete callback does, but on this
     * fragment's list and adapter.
     */
    static final class PhotoDeleteCallback implements PhotoGridAdapter.DeleteCallback {
        final ThemeDetailFragment fragment;

        PhotoDeleteCallback(ThemeDetailFragment fragment) {
            this.fragment = fragment;
        }

        public final void onDelete(int position) {
            // Removes by index. A position outside photos throws IndexOutOfBoundsException.
            this.fragment.photos.remove(position);
            ThemeDetailFragment.notifyPhotosChanged(this.fragment);
        }
    }

    static final class PhotoClickListener implements AdapterView.OnItemClickListener {
        final ThemeDetailFragment fragment;

        PhotoClickListener(ThemeDetailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // The null check reads photoAdapter's list and the path comes from photos; the adapter
            // holds photos itself, so both read the same entry.
            PhotoItem photo = this.fragment.photoAdapter.getPhotos().get(position);
            if (photo != null) {
                Bundle bundle = new Bundle();
                bundle.putString("BITMAP_PATH", this.fragment.photos.get(position).getPath());
                this.fragment.switchFragment(PhotoViewerFragment.class, bundle);
            }
        }
    }

    /**
     * 刷新钮：重新取帖子和第一页回复
     */
    static final class RefreshClickListener implements View.OnClickListener {
        final ThemeDetailFragment fragment;

        RefreshClickListener(ThemeDetailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onClick(View view) {
            // Reloads page 1, which replaces the replies and resets shownPage. The button states
            // stay as they are, because the first load already seeded them.
            new RefreshTask(this).load(ApiUrls.THEME_DETAIL_URL);
        }

        static final class RefreshTask extends LoadTask {
            final RefreshClickListener listener;

            /**
             * Binds the LoadTask to the fragment reached through the outer listener.
             */
            RefreshTask(RefreshClickListener listener) {
                listener.fragment.super();
                this.listener = listener;
            }

            /**
             * The empty override means nothing extra runs when the load finishes.
             */
            @Override
            final void onFinished() {
            }
        }
    }
}
