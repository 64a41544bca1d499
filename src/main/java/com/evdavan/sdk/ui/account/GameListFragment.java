/*
 * Lists the current account's games. onInitView wraps the games list in a GameListAdapter and
 * attaches it to the list view. onInitRequest then runs GameLoadTask: its doInBackground asks
 * ApiClient for the list, and its onSuccess appends the result to that same list and refreshes the
 * adapter, so the view must be set up before the request runs.
 */
package com.evdavan.sdk.ui.account;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.evdavan.sdk.bean.ApiResponse2;
import com.evdavan.sdk.bean.Game;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.ui.AbstractResponseHandler;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.util.ViewInjector2;

import java.util.ArrayList;
import java.util.List;

/**
 * My games: the server's game list with icons; a game opens its page.
 */
public class GameListFragment extends BaseFragment {
    private ListView listView;

    /**
     * Final and shared with the adapter, so it is changed in place and never replaced.
     */
    private final List<Game> games = new ArrayList<>();
    private GameListAdapter adapter;

    @Override
    protected void onInitTitle(boolean showTitle) {
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("lib_my_games"));
    }

    @Override
    protected View onInitView(View baseView) {
        View root = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_game_list"), null);
        ViewInjector2.inject(this, root);
        adapter = new GameListAdapter(mContext, games);
        listView.setAdapter(adapter);
        return root;
    }

    @Override
    protected void onInitRequest() {
        new GameLoadTask(mContext).execute();
    }

    private final class GameLoadTask extends AbstractResponseHandler {

        GameLoadTask(Context context) {
            super(context, "正在获取游戏列表...");
        }

        @Override
        protected Object doInBackground(Object... params) {
            return new ApiClient(mContext).getGameList(mCorePlatform.getCurrentAccount(mContext));
        }

        @Override
        protected void onSuccess(ApiResponse2<?> response) {
            // A null result adds nothing but still refreshes; results are appended to whatever the
            // list already holds, since nothing clears it first.
            if (response.getResult() != null) {
                games.addAll((List<Game>) response.getResult());
            }
            adapter.notifyDataSetChanged();
        }
    }
}
