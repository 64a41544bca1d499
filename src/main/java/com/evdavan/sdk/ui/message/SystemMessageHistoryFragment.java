/*
 * Pages a session's system message history from the server into a refreshable list, using the
 * session from the fragment arguments. The first load runs with a progress message. A pull to
 * refresh reloads page 1 and replaces the list, and a get-more request asks for currentPage + 1
 * and appends. The messages list is the same object the adapter holds, so each load changes it in
 * place and then notifies the adapter. Every outcome of a load ends by syncing hasMore and
 * finishing the refresh or get-more state it started.
 */
package com.evdavan.sdk.ui.message;

import android.content.Context;
import android.view.View;

import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResponse2;
import com.evdavan.sdk.bean.SystemMessage;
import com.evdavan.sdk.bean.SystemSession;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.ui.AbstractResponseHandler;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.view.RefreshListView;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector2;

import java.util.ArrayList;
import java.util.List;

public class SystemMessageHistoryFragment extends BaseFragment {
    SystemSession session; // 导航传入参数
    
    private List<SystemMessage> messages = new ArrayList<SystemMessage>();
    
    RefreshListView listView;
    SystemMessageAdapter adapter;
    
    /**
     * currentPage is the last page that returned messages, not the last page asked for.
     */
    int currentPage = 1;
    boolean hasMore = true;

    @Override
    protected void onInitData() {
        if (getArguments() != null) {
            session = getArguments().getParcelable("session");
        }
        // onInitView sets this adapter on the list, so it expects onInitData to have run first.
        adapter = new SystemMessageAdapter(mContext, messages);
    }

    @Override
    protected void onInitTitle(boolean showTitle) {
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("lib_history_message"));
    }

    @Override
    protected View onInitView(View rootView) {
        View root = mActivity.getLayoutInflater().inflate(
                getResLayoutId("lib_fragment_system_message"), null);
        ViewInjector2.inject(this, root);
        listView.setAdapter(adapter);
        listView.setHasMore(hasMore);
        listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // With no session nothing loads and onRefreshComplete is not called.
                if (session != null) {
                    new HistoryLoadTask(mContext, mCorePlatform.getCurrentAccount(mContext), session.getSessionType(),
                            1).execute();
                }
            }

            @Override
            public void onGetMore() {
                if (session != null) {
                    new HistoryLoadTask(mContext, mCorePlatform.getCurrentAccount(mContext), session.getSessionType(),
                            currentPage+1).execute();
                }
            }
        });
        return root;
    }

    @Override
    protected void onInitRequest() {
        if (session != null) {
            new HistoryLoadTask(mContext, mCorePlatform.getCurrentAccount(mContext), session.getSessionType())
                    .execute();
        }
    }

    private final class HistoryLoadTask extends AbstractResponseHandler {
        private Context context;
        private Account account;
        private int sessionType;
        private int page = 1;
        private boolean resetList;

        HistoryLoadTask(Context context, Account account, int sessionType, int page) {
            // Only page 1 resets the list, so a refresh replaces it while a higher page appends.
            super(context, "", false);
            this.context = context;
            this.account = account;
            this.sessionType = sessionType;
            this.page = page;
            if (page == 1) {
                resetList = true;
            }
        }

        /**
         * Used for the first load, where page keeps its default of 1.
         */
        private HistoryLoadTask(Context context, Account account, int sessionType) {
            super(context, "正在获取历史消息记录...");
            this.context = context;
            this.account = account;
            this.sessionType = sessionType;
            resetList = true;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return new ApiClient(context).getSystemMessageHistory(account, page, sessionType);
        }
        

        /**
         * When the base check reports no network, the list state is finished here the same way as
         * on error.
         */
        protected boolean isNetworkUnavailable() {
            boolean result = super.isNetworkUnavailable();
            if (result) {
                listView.setHasMore(hasMore);
                adapter.notifyDataSetChanged();
                if (resetList) {
                    listView.onRefreshComplete();
                } else {
                    listView.onGetMoreComplete();
                }
            }
            return result;
        };

        @Override
        protected void onRetry() {
            listView.setHasMore(hasMore);
            adapter.notifyDataSetChanged();
            if (resetList) {
                listView.onRefreshComplete();
            } else {
                listView.onGetMoreComplete();
            }
        }

        @Override
        protected void onSuccess(ApiResponse2<?> resp) {
            // An empty or null page means no more history: hasMore turns false, a toast reports
            // it, and the list and currentPage stay as they were. For example, with currentPage 2
            // a get-more asks for page 3. If that page is empty, currentPage stays 2 and the next
            // get-more asks for 3 again.
            List<SystemMessage> list = (List<SystemMessage>) resp.getData();
            if (list != null && !list.isEmpty()) {
                if (resetList) {
                    // A refresh that returns messages clears the old ones and re-enables paging. A
                    // refresh that returns nothing keeps the old list.
                    messages.clear();
                    hasMore = true;
                }
                messages.addAll(list);
                currentPage = page;
            } else {
                hasMore = false;
                ToastUtil.show(context, getResString("lib_have_finished_all_message"));
            }
            listView.setHasMore(hasMore);
            adapter.notifyDataSetChanged();
            if (resetList) {
                listView.onRefreshComplete();
            } else {
                listView.onGetMoreComplete();
            }
        }

        @Override
        protected void onError(ApiResponse2<?> resp) {
            listView.setHasMore(hasMore);
            adapter.notifyDataSetChanged();
            if (resetList) {
                listView.onRefreshComplete();
            } else {
                listView.onGetMoreComplete();
            }
        }

        @Override
        protected void onDialogCancel() {
            listView.setHasMore(hasMore);
            adapter.notifyDataSetChanged();
            if (resetList) {
                listView.onRefreshComplete();
            } else {
                listView.onGetMoreComplete();
            }
        }
    }
}
