package com.evdavan.sdk.ui.account;

import android.os.Bundle;
import android.view.View;

import com.evdavan.pay.util.PayTracker;
import com.evdavan.sdk.util.ResourceUtil;
import com.evdavan.sdk.ui.bind.RealNameFragment;

/**
 * Real-name row listener. It reports the click, then opens the real-name screen.
 */
final class PersonHomeFragment$5 implements View.OnClickListener {
    final PersonHomeFragment outer;

    PersonHomeFragment$5(PersonHomeFragment fragment) {
        outer = fragment;
    }

    @Override
    public final void onClick(View view) {
        // 报埋点
        PayTracker.getInstance();
        PayTracker.trackEvent(outer.mContext, "clickRealNameSetButton", ResourceUtil.getEventParams(outer.mContext));
        Bundle bundle = new Bundle();
        bundle.putString("source", ResourceUtil.SOURCE_USER_CENTER);
        PersonHomeFragment.openFragment(outer, RealNameFragment.class, bundle);
    }
}
