/*
 * Base fragment that keeps response texts in one list backing an ArrayAdapter, and copies a
 * long-pressed text to the clipboard with a toast. A subclass must call setResponseList before
 * showResponses, because the adapter is created there. The static copyResponseAt lets the nested
 * listener reach the private copy method through the fragment it holds.
 */
package com.evdavan.sdk.ui.social;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 带回复列表的页面：子类把回复的文字交给 showResponses；长按一条回复复制它的文字
 */
public abstract class ResponseListFragment extends BaseFragment {

    /**
     * The adapter holds this list, so the list updates by changing it in place and then calling
     * notifyDataSetChanged.
     */
    private final ArrayList<String> responses = new ArrayList<>();
    private ArrayAdapter<String> responseAdapter;

    void setResponseList(ListView listView) {
        // Each row uses lib_item_theme. An ArrayAdapter given only a layout id needs that layout
        // to be a TextView.
        responseAdapter = new ArrayAdapter<>(mContext, getResLayoutId("lib_item_theme"), responses);
        listView.setAdapter(responseAdapter);
        listView.setOnItemLongClickListener(new CopyLongClickListener(this));
    }

    /**
     * append 为 false 时替换已有的回复
     */
    void showResponses(List<String> texts, boolean append) {
        // With [a, b] shown, showResponses([c], true) gives [a, b, c], while append false gives
        // [c]; an empty texts list with append false clears the list.
        if (!append) {
            responses.clear();
        }
        responses.addAll(texts);
        responseAdapter.notifyDataSetChanged();
    }

    private void copyResponse(int position) {
        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        // The list position indexes responses directly, because the adapter shows them in the same
        // order. The clip carries no label.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, responses.get(position)));
        ToastUtil.show(mContext, getResString("lib_theme_copied"));
    }

    static void copyResponseAt(ResponseListFragment fragment, int position) {
        fragment.copyResponse(position);
    }

    /**
     * Forwards a long press on a list item to the fragment by its position.
     */
    static final class CopyLongClickListener implements AdapterView.OnItemLongClickListener {
        final ResponseListFragment fragment;

        CopyLongClickListener(ResponseListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final boolean onItemLongClick(AdapterView<?> adapterView, View v, int position, long id) {
            ResponseListFragment.copyResponseAt(fragment, position);
            // Returning true marks the long press as handled, so no ordinary item click follows it.
            return true;
        }
    }
}
