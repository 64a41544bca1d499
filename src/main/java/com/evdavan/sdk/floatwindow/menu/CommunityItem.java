package com.evdavan.sdk.floatwindow.menu;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evdavan.sdk.bean.CommunityInfo;
import com.evdavan.sdk.common.CommonParams;
import com.evdavan.sdk.floatwindow.CommunityMenuTask;

/**
 * 菜单项“社区”：取社区信息并显示
 */
public class CommunityItem extends TextView implements View.OnClickListener {

    private static CommunityItem instance;

    public CommunityItem(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setText(CommonParams.getStringValue(context, "lib_floatview_community"));
        setOnClickListener(this);
        instance = this;
    }

    public static CommunityItem getInstance() {
        return instance;
    }

    @Override
    public void onClick(View v) {
        new CommunityMenuTask(getContext()).execute();
    }

    public void showCommunity(Context context, CommunityInfo info) {
        Toast.makeText(context, info.getName(), Toast.LENGTH_SHORT).show();
    }
}
