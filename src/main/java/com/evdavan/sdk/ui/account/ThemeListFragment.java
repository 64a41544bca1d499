/*
 * Builds a bare ListView in code instead of inflating a layout, and titles the screen in
 * onInitViewData from the title argument. ListTask fetches the current account's themes and
 * refills the themes list, which ThemeAdapter wraps. getView tags each row with its Theme, and
 * ThemeClickListener reads that tag back to open detailFragmentClass in a new activity, after it
 * reports a pressPost event.
 */
package com.evdavan.sdk.ui.account;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evdavan.pay.util.PayTracker;
import com.evdavan.sdk.bean.ApiResponse2;
import com.evdavan.sdk.bean.Theme;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.ui.AbstractResponseHandler;
import com.evdavan.sdk.ui.ActivityContainer;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.social.ThemeDetailFragment;
import com.evdavan.sdk.util.ResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 社区的帖子列表（标题取参数 "title"）：从服务器取帖子，点一条在新页面打开它的详情
 */
public class ThemeListFragment extends BaseFragment {

    /**
     * The click listener reads this field at tap time, so whatever class it holds then decides the
     * screen that opens.
     */
    Class<? extends Fragment> detailFragmentClass = ThemeDetailFragment.class;
    private final ArrayList<Theme> themes = new ArrayList<>();
    private ThemeAdapter adapter;

    @Override
    protected void onInitData() {
        setIsSameLayoutBetweenLandAndPort(true);
    }

    @Override
    protected View onInitView(View baseView) {
        ListView listView = new ListView(mContext);
        adapter = new ThemeAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ThemeClickListener(this));
        return listView;
    }

    @Override
    protected void onInitViewData() {
        onInitTitle(true);
        // Without an argument bundle, or without a title key, the title is null.
        mTitleLayout.setTitle(getArguments() == null ? null : getArguments().getString("title"));
    }

    @Override
    protected void onInitRequest() {
        new ListTask().execute();
    }

    final class ListTask extends AbstractResponseHandler {
        ListTask() {
            super(ThemeListFragment.this.mContext, ThemeListFragment.this.getResString("lib_theme_loading"));
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return new ApiClient(mContext).getThemeList(mCorePlatform.getCurrentAccount(mContext));
        }

        @Override
        protected void onSuccess(ApiResponse2<?> response) {
            // Refilled in place because ThemeAdapter was built on this same list; replacing the
            // list would leave the adapter showing the old one.
            themes.clear();
            themes.addAll((List<Theme>) response.getResult());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 一行一个帖子的标题；帖子放在行的 lib_tag_key 标签里
     */
    final class ThemeAdapter extends ArrayAdapter<Theme> {
        ThemeAdapter() {
            // Given only a layout id, ArrayAdapter's own getView needs that layout's root to be a
            // TextView, and the cast in getView relies on this too.
            super(ThemeListFragment.this.mContext, ThemeListFragment.this.getResLayoutId("lib_item_theme"), themes);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView row = (TextView) super.getView(position, convertView, parent);
            row.setText(getItem(position).getTitle());
            // setTag with a key needs an id resource, hence the id lookup; the click listener
            // reads the Theme back with the same key.
            row.setTag(getResId("lib_tag_key", "id"), getItem(position));
            return row;
        }
    }

    /**
     * Opens the tapped theme's detail in a new activity, using the outer fragment's
     * detailFragmentClass.
     */
    static final class ThemeClickListener implements AdapterView.OnItemClickListener {
        /**
         * The class is static, so it reaches the fragment's context, detailFragmentClass and
         * startActivity through this reference.
         */
        final ThemeListFragment fragment;

        ThemeClickListener(ThemeListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 报埋点
            HashMap<String, String> map = ResourceUtil.getEventParams(fragment.mContext);
            // The event parameters from getEventParams get type 2 added before the pressPost event
            // is reported.
            map.put("type", "2");
            PayTracker.trackEvent(fragment.mContext, "pressPost", map);

            // The theme comes from the row's tag under the lib_tag_key id, so every row must carry
            // that tag. A row without it passes null on to createThemeIntent.
            Theme theme = (Theme) view.getTag(ResourceUtil.getResId(fragment.mContext, "lib_tag_key", "id"));
            Intent intent = ActivityContainer.createThemeIntent(fragment.mContext, fragment.detailFragmentClass, theme);
            fragment.startActivity(intent);
        }
    }
}
