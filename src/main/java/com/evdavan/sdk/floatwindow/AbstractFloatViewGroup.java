/*
 * Base for the float view's windows: it holds the WindowManager, the root view with its layout
 * params, and the background views, and it moves or removes the root window when the float view
 * asks. Subclasses must set windowManager, rootView, layoutParams and bgView3 before addMainView,
 * updatePosition or showNewMessage are called.
 */
package com.evdavan.sdk.floatwindow;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

/**
 * 浮窗图标所在的窗口（rootView）和展开的菜单窗口
 */
public abstract class AbstractFloatViewGroup {

    AbstractFloatView floatView;
    Context context;
    WindowManager windowManager;
    RelativeLayout rootView;
    View bgView1;
    View bgView2;
    View bgView3;
    WindowManager.LayoutParams layoutParams;
    int screenWidth;
    int screenHeight;

    AbstractFloatViewGroup(AbstractFloatView floatView) {
        this.floatView = floatView;
    }

    void initGroup(Context context) {
        // Reads the screen size once; nothing in this class updates it later.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    public abstract ViewGroup getView();

    /**
     * 菜单是否展开
     */
    public abstract boolean isSpreadShowing();

    /**
     * 立即隐藏展开的菜单，不切换状态
     */
    public abstract void closeSpread();

    void addMainView() {
        windowManager.addView(rootView, layoutParams);
    }

    void removeMainView() {
        // Removing a view that is not attached would throw, so a root that was never added or is
        // already removed is skipped. This makes repeated removal do nothing.
        if (rootView.getParent() != null) {
            windowManager.removeViewImmediate(rootView);
        }
    }

    void updatePosition(int x, int y) {
        // The params are stored even while the root is detached, so a later addMainView places the
        // window at the last position.
        layoutParams.x = x;
        layoutParams.y = y;
        if (rootView.getParent() != null) {
            windowManager.updateViewLayout(rootView, layoutParams);
        }
    }

    /**
     * 新消息红点
     */
    void showNewMessage() {
        bgView3.setVisibility(View.VISIBLE);
    }

    void releaseListeners() {
        // Drops the touch listener, so the root view no longer calls back into the float view.
        rootView.setOnTouchListener(null);
    }
}
