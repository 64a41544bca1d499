/*
 * The contract every float view state implements; AbstractFloatView forwards its own calls of
 * these methods to the current state.
 */
package com.evdavan.sdk.floatwindow;

/**
 * 浮窗状态：吸附、展开菜单、收起菜单，各自处理拖动和抬起
 */
public interface FloatState {

    void onInit();

    void onDrag();

    void onUp(boolean click);
}
