/*
 * Adds a text header and footer to the list to show pull, refresh and load-more states. Touch
 * events track a downward pull that starts while position 0 is visible, and releasing past the
 * pull distance sets refreshing and calls onRefresh. Scrolling to the last row sets gettingMore
 * and calls onGetMore. Both flags block repeat calls until the owner calls onRefreshComplete or
 * onGetMoreComplete.
 */
package com.evdavan.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evdavan.sdk.util.DisplayUtils;
import com.evdavan.sdk.util.ResourceUtil;

/**
 * A list that asks its listener to refresh when pulled down at the top, and for more items when
 * scrolled to the end while it has more. The owner reports the end of each with
 * onRefreshComplete / onGetMoreComplete.
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnRefreshListener {
        void onRefresh();

        void onGetMore();
    }

    private final TextView headerText;
    private final TextView footerText;
    /**
     * The pull needed to trigger a refresh, 60 dp in pixels.
     */
    private final int pullDistance;
    private OnRefreshListener onRefreshListener;
    private boolean refreshEnable = true;
    private boolean hasMore = true;
    private boolean refreshing;
    private boolean gettingMore;
    /**
     * The y of the pull's ACTION_DOWN; -1 means no pull is being tracked.
     */
    private float downY = -1;

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pullDistance = DisplayUtils.dpToPx(context, 60);
        // Added in the constructor, ahead of any adapter, and hidden until a state needs them.
        headerText = addStateView(true);
        footerText = addStateView(false);
        footerText.setText(ResourceUtil.getString(context, "lib_loading_more"));
        setOnScrollListener(this);
    }

    private TextView addStateView(boolean header) {
        FrameLayout holder = new FrameLayout(getContext());
        TextView text = new TextView(getContext());
        int padding = DisplayUtils.dpToPx(getContext(), 12);
        text.setPadding(0, padding, 0, padding);
        text.setGravity(Gravity.CENTER);
        text.setVisibility(GONE);
        holder.addView(text, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        if (header) {
            // Not selectable, so taps on the header or footer are not treated as item clicks.
            addHeaderView(holder, null, false);
        } else {
            addFooterView(holder, null, false);
        }
        return text;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void setRefreshEnable(boolean enable) {
        refreshEnable = enable;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void onRefreshComplete() {
        refreshing = false;
        headerText.setVisibility(GONE);
    }

    public void onGetMoreComplete() {
        gettingMore = false;
        footerText.setVisibility(GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (refreshEnable && !refreshing && onRefreshListener != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Tracks the pull only when the list is at its top, where the header is
                    // position 0.
                    downY = getFirstVisiblePosition() == 0 ? event.getY() : -1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Shows a hint only while the finger is below where it went down. With a 120
                    // px pull distance, 80 px down shows the pull text and 130 px shows the
                    // release text.
                    if (downY >= 0 && event.getY() > downY) {
                        headerText.setText(ResourceUtil.getString(getContext(),
                                event.getY() - downY >= pullDistance ? "lib_refresh_release" : "lib_refresh_pull"));
                        headerText.setVisibility(VISIBLE);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Cancel is handled like up. Down at y 100 and up at y 230 gives 130, at least
                    // 120, so the refresh starts; a shorter pull just hides the header.
                    if (downY >= 0 && event.getY() - downY >= pullDistance) {
                        refreshing = true;
                        headerText.setText(ResourceUtil.getString(getContext(), "lib_refreshing"));
                        onRefreshListener.onRefresh();
                    } else {
                        headerText.setVisibility(GONE);
                    }
                    // Cleared so the next gesture has to start with a new ACTION_DOWN.
                    downY = -1;
                    break;
                default:
                    break;
            }
        }
        // Always passed on, so normal scrolling keeps working while a pull is tracked.
        return super.onTouchEvent(event);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The header and footer count in totalItemCount; a list with no items asks for nothing.
        if (hasMore && !gettingMore && onRefreshListener != null && totalItemCount > 2
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            // Set before the call so later onScroll events don't request more again until
            // onGetMoreComplete clears it.
            gettingMore = true;
            footerText.setVisibility(VISIBLE);
            onRefreshListener.onGetMore();
        }
    }
}
