/*
 * Holds the two style values as short constants; the default is HORIZONTAL, 0.
 */
package com.evdavan.sdk.bean;

/**
 * 浮窗样式：菜单横向展开（默认）或竖向展开
 */
public class FloatViewType {

    public static final short HORIZONTAL = 0;
    public static final short VERTICAL = 1;

    public static short getDefaultFloatViewType() {
        return HORIZONTAL;
    }
}
