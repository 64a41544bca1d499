/*
 * Every path that shows data goes through showSessions, which rebuilds the sessions list from
 * MessageDatabase for the current account and refreshes the adapter that reads that list.
 * SessionLoadTask writes a usable server reply into the database in doInBackground, before either
 * callback runs, so the rebuild sees it. onHiddenChanged repeats the rebuild each time the
 * fragment is shown again. Tapping a row hands the session at that position to
 * SystemSessionFragment as a parcel.
 */
package com.evdavan.sdk.ui.account;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResponse2;
import com.evdavan.sdk.bean.SystemSession;
import com.evdavan.sdk.db.MessageDatabase;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.ui.AbstractResponseHandler;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.message.SystemSessionFragment;
import com.evdavan.sdk.util.ResourceUtil;
import com.evdavan.sdk.util.ViewInjector2;

import java.util.ArrayList;
import java.util.List;

/**
 * My messages: the account's message sessions, each with its count of unread messages. The server's
 * sessions are stored in the message database first; a session opens its messages, and coming back
 * here shows the counts again.
 */
public class MessageRecordFragment extends BaseFragment {
    private ListView listView;

    /**
     * Owned by this fragment and read directly by SessionAdapter; it is cleared and refilled in
     * place, never replaced, so the adapter always sees the current contents.
     */
    private final List<SystemSession> sessions = new ArrayList<>();
    private final SessionAdapter adapter = new SessionAdapter();

    @Override
    protected void onInitTitle(boolean showTitle) {
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("lib_my_message"));
    }

    @Override
    protected View onInitView(View baseView) {
        View root = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_message_record"), null);
        ViewInjector2.inject(this, root);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The click position indexes sessions directly, the same index SessionAdapter uses
                // for its rows.
                bundle.putParcelable("session", sessions.get(position));
                switchFragment(SystemSessionFragment.class, bundle);
            }
        });
        return root;
    }

    @Override
    protected void onInitRequest() {
        // The list stays empty until showSessions first runs from one of this task's callbacks or
        // from onHiddenChanged.
        new SessionLoadTask(mContext).execute();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Shown again when the session screen closes, which has marked its messages read.
        if (!hidden) {
            showSessions();
        }
    }

    /**
     * Clear, then addAll: the database's sessions replace everything shown, so a session that is
     * no longer stored also leaves the list.
     */
    private void showSessions() {
        sessions.clear();
        sessions.addAll(MessageDatabase.getInstance(mContext).getSessions(mCorePlatform.getCurrentAccount(mContext)));
        adapter.notifyDataSetChanged();
    }

    /**
     * Stores the server's sessions, then shows the stored ones (also when the request failed).
     */
    private final class SessionLoadTask extends AbstractResponseHandler {

        SessionLoadTask(Context context) {
            super(context, "正在获取消息...");
        }

        @Override
        protected Object doInBackground(Object... params) {
            Account account = mCorePlatform.getCurrentAccount(mContext);
            ApiResponse2<List<SystemSession>> response = new ApiClient(mContext).getMessageSessions(account);
            // Only code 0 with a non-null list is saved; any other reply leaves the stored
            // sessions as they were, and the reply is returned either way for the success or error
            // callback.
            if (response.getCode() == 0 && response.getResult() != null) {
                MessageDatabase.getInstance(mContext).saveSessions(account, response.getResult());
            }
            return response;
        }

        @Override
        protected void onSuccess(ApiResponse2<?> response) {
            showSessions();
        }

        @Override
        protected void onError(ApiResponse2<?> response) {
            showSessions();
        }
    }

    private final class SessionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return sessions.size();
        }

        @Override
        public Object getItem(int position) {
            return sessions.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they change when the list is rebuilt in a different order.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row gets its views injected into a holder that is kept as the row's tag; a
            // recycled row already has one, so inflation and injection happen once per row view.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        ResourceUtil.getLayoutId(mContext, "lib_item_message_session"), parent, false);
                SessionViewHolder holder = new SessionViewHolder();
                ViewInjector2.inject(holder, convertView);
                convertView.setTag(holder);
            }
            SessionViewHolder holder = (SessionViewHolder) convertView.getTag();
            SystemSession session = sessions.get(position);
            holder.titleView.setText(session.getSessionTitle());
            // The unread mark: the count, or nothing when all are read.
            holder.unreadView.setText(String.valueOf(session.getUnreadCount()));
            holder.unreadView.setVisibility(session.getUnreadCount() > 0 ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }

    /**
     * Its two fields are filled only by ViewInjector2.inject in getView.
     */
    private static final class SessionViewHolder {
        private TextView titleView;
        private TextView unreadView;
    }
}
