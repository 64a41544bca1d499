/*
 * Folded-menu state: on entry it shows the full icon, allows drag and click, requests the
 * new-message check (message 2) and restarts the half-hide timer (message 5). A drag cancels that
 * timer. Releasing after a drag snaps the icon to an edge (message 1) and restarts the timer. A
 * click moves to the unfolded state.
 */
package com.evdavan.sdk.floatwindow;

import android.os.Handler;

/**
 * 活动状态，菜单收起：完整图标，可拖动，可单击；拖动放手后吸到左右边缘，停一段时间后吸边
 */
public class ActiveFoldMenuState implements FloatState {

    private final AbstractFloatView floatView;

    ActiveFoldMenuState(AbstractFloatView floatView) {
        this.floatView = floatView;
    }

    @Override
    public void onInit() {
        floatView.showLogo();
        floatView.setCanClick(true);
        floatView.setCanTouch(true);
        AbstractFloatView.sCurrentState = AbstractFloatView.FloatViewState.FOLD_STATE;
        Handler handler = floatView.getHandler();
        handler.sendEmptyMessage(2);
        // Removing any pending 5 first leaves only one countdown, so re-entering this state
        // restarts it instead of adding a second.
        handler.removeMessages(5);
        handler.sendEmptyMessageDelayed(5, AbstractFloatView.ADSORB_DELAY);
    }

    @Override
    public void onDrag() {
        floatView.getHandler().removeMessages(5);
    }

    @Override
    public void onUp(boolean click) {
        Handler handler = floatView.getHandler();
        if (click) {
            handler.removeMessages(5);
            floatView.setState(floatView.getActiveUnfoldMenuState());
            // Set after setState because ActiveUnfoldMenuState.onInit leaves the flags alone.
            // Clicks stay allowed, so a second click can fold the menu.
            floatView.setCanTouch(false);
            floatView.spread();
        } else {
            handler.sendEmptyMessage(1);
            handler.sendEmptyMessageDelayed(5, AbstractFloatView.ADSORB_DELAY);
        }
    }
}
