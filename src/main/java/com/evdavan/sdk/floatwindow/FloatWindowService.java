/*
 * Creates the float view that the config's type selects, VerticalFloatView for VERTICAL and
 * FloatView otherwise, and adds its main window. stop destroys that view and drops the reference.
 */
package com.evdavan.sdk.floatwindow;

import android.content.Context;

import com.evdavan.sdk.bean.FloatViewType;

/**
 * 在游戏的 Activity 上显示一个浮窗，stop 时移除它添加的所有窗口
 */
final class FloatWindowService {

    private final Context context;
    private AbstractFloatView floatView;

    FloatWindowService(Context context) {
        this.context = context;
    }

    void start(FloatViewConfig config) {
        if (config.getType() == FloatViewType.VERTICAL) {
            floatView = new VerticalFloatView(context, config.getDirection(), config.getPosition(),
                    config.getAdsorbable(), null);
        } else {
            floatView = new FloatView(context, config.getDirection(), config.getPosition(),
                    config.getAdsorbable(), null);
        }
        // Only the main window is added here.
        floatView.getFloatViewGroup().addMainView();
    }

    void stop() {
        if (floatView != null) {
            floatView.destroyView();
            // Cleared so that a second stop finds null and does nothing.
            floatView = null;
        }
    }
}
