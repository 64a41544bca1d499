/*
 * A white, centred menu text item labelled from the lib_floatview_account string. A click opens
 * the account home through EvdavanPlatform, using the view's own context.
 */
package com.evdavan.sdk.floatwindow.menu;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.common.CommonParams;

/**
 * 菜单项“账号”：打开账号中心
 */
public class SpreadMenuItem extends TextView implements View.OnClickListener {

    public SpreadMenuItem(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setText(CommonParams.getStringValue(context, "lib_floatview_account"));
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        EvdavanPlatform.getInstance().startAccountHome(getContext());
    }
}
