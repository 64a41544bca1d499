/*
 * A menu text item that opens the community. A click starts a CommunityMenuTask for the current
 * account. showCommunity opens ThemeListFragment inside ActivityContainer, titled with the
 * community's name. The most recently built item is kept in a static field so that code outside
 * the view tree can reach it.
 */
package com.evdavan.sdk.floatwindow.menu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.evdavan.sdk.bean.CommunityInfo;
import com.evdavan.sdk.common.CommonParams;
import com.evdavan.sdk.floatwindow.CommunityMenuTask;
import com.evdavan.sdk.ui.ActivityContainer;
import com.evdavan.sdk.ui.account.ThemeListFragment;

/**
 * 菜单项“社区”：取社区信息，打开社区的帖子列表
 */
public class CommunityItem extends TextView implements View.OnClickListener {

    private static CommunityItem instance;

    public CommunityItem(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setText(CommonParams.getStringValue(context, "lib_floatview_community"));
        setOnClickListener(this);
        // Each new item, including the vertical subclass, replaces the earlier one, so getInstance
        // returns null until the first item is built.
        instance = this;
    }

    public static CommunityItem getInstance() {
        return instance;
    }

    @Override
    public void onClick(View v) {
        new CommunityMenuTask(getContext()).execute();
    }

    /**
     * Opens the community's theme list under the community's name.
     */
    public void showCommunity(Context context, CommunityInfo info) {
        Intent intent = ActivityContainer.createIntent(context, ThemeListFragment.class);
        intent.putExtra("title", info.getName());
        // The float window's context need not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
