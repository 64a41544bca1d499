/*
 * Holds only the community's name, which is null until a reply fills it.
 */
package com.evdavan.sdk.bean;

import com.google.gson.annotations.Expose;

/**
 * 社区信息，浮窗的社区入口显示它
 */
public class CommunityInfo {
    @Expose
    private String name;

    public String getName() {
        return name;
    }
}
