/*
 * Shows one session's system messages read from the local database, with no refresh or paging,
 * using the session from the fragment arguments. The title's right button opens
 * SystemMessageHistoryFragment with the same session. The list is loaded off the main thread and
 * replaces the adapter when done. When the fragment is destroyed, the session is written back to
 * the database.
 */
package com.evdavan.sdk.ui.message;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.evdavan.sdk.bean.SystemMessage;
import com.evdavan.sdk.bean.SystemSession;
import com.evdavan.sdk.db.MessageDatabase;
import com.evdavan.sdk.util.ResourceUtil;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.view.RefreshListView;
import com.evdavan.sdk.util.ViewInjector2;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one session's system messages from the local database.
 */
public class SystemSessionFragment extends BaseFragment {
    SystemSession session; // 导航传入参数
    List<SystemMessage> messages;
    List<SystemMessage> pendingMessages = new ArrayList();
    
    RefreshListView listView;
    SystemMessageAdapter adapter;

    @Override
    protected void onInitData() {
        if (getArguments() != null) {
            session = getArguments().getParcelable("session");
        }
    }

    @Override
    protected void onInitTitle(boolean showTitle) {
        super.onInitTitle(true);
        mTitleLayout.setTitle(session == null ? "" : session.getSessionTitle());
        mTitleLayout.setRightText(getResString("lib_history_message"));
        mTitleLayout.setRightTextViewColor(ResourceUtil.getColor(mContext, "lib_text_blue"));
        mTitleLayout.setRightListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (session != null) {
                    Bundle payload = new Bundle();
                    payload.putParcelable("session", session);
                    switchFragment(SystemMessageHistoryFragment.class, payload);
                }
            }
        });
    }

    @Override
    protected View onInitView(View rootView) {
        View root = mActivity.getLayoutInflater().inflate(
                getResLayoutId("lib_fragment_system_message"), null);
        ViewInjector2.inject(this, root);
        // adapter is assigned only in onPostExecute, so until the database load finishes this sets
        // null.
        listView.setAdapter(adapter);
        // The whole list comes from one query, so pull to refresh and get-more are turned off.
        listView.setRefreshEnable(false);
        listView.setHasMore(false);
        return root;
    }

    @Override
    protected void onInitRequest() {
        super.onInitRequest();
        if (session != null) {
            new AsyncTask<Void, Void, List<SystemMessage>>() {

                @Override
                protected List<SystemMessage> doInBackground(Void... params) {
                    return MessageDatabase.getInstance(mContext).getSystemMessages(mCorePlatform.getCurrentAccount(mContext), session);
                }

                @Override
                protected void onPostExecute(List<SystemMessage> result) {
                    messages = result;
                    // Building a new adapter and setting it again is what makes the rows appear,
                    // since no earlier adapter holds a list.
                    adapter = new SystemMessageAdapter(mContext, messages);
                    listView.setAdapter(adapter);
                }

            }.execute();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (session != null) {
            // Runs only when a session was passed in, and uses the same current-account lookup as
            // the load.
            MessageDatabase.getInstance(mContext).updateSession(mCorePlatform.getCurrentAccount(mContext), session);
        }

    }
}
