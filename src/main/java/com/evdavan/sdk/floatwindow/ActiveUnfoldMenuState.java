/*
 * Unfolded-menu state: entry only restores the full icon and records UNFOLD_STATE, keeping the
 * touch flags the folded state left. Drags are ignored, and a click asks the float view to fold.
 */
package com.evdavan.sdk.floatwindow;

/**
 * 活动状态，菜单展开：完整图标，不可拖动，再次单击收起菜单
 */
public class ActiveUnfoldMenuState implements FloatState {

    private final AbstractFloatView floatView;

    ActiveUnfoldMenuState(AbstractFloatView floatView) {
        this.floatView = floatView;
    }

    @Override
    public void onInit() {
        floatView.showLogo();
        AbstractFloatView.sCurrentState = AbstractFloatView.FloatViewState.UNFOLD_STATE;
    }

    @Override
    public void onDrag() {
    }

    @Override
    public void onUp(boolean click) {
        if (click) {
            floatView.fold();
        }
    }
}
