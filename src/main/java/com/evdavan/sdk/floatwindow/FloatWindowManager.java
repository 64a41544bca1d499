/*
 * Keeps one process-wide instance that remembers the last applied floating-window settings and
 * holds at most one running FloatWindowService. applyConfig arms the manager and stores the
 * settings. startFloatService then builds a fresh config from the stored values and starts the
 * service. stopFloatService stops it and, when finishing, disarms the manager, so later starts do
 * nothing until another applyConfig.
 */
package com.evdavan.sdk.floatwindow;

import android.content.Context;

import com.evdavan.sdk.AccountSession;
import com.evdavan.sdk.floatwindow.AbstractFloatView.Direction;
import com.evdavan.sdk.util.Logger;

public final class FloatWindowManager {

    private static FloatWindowManager instance;

    private FloatWindowService service;
    /**
     * Set by applyConfig; startFloatService does nothing while it is false.
     */
    private boolean armed;
    private Direction direction;
    private float position;
    private boolean adsorbable;
    private short type;
    private boolean hidden = false;

    private FloatWindowManager() {
    }

    public static synchronized FloatWindowManager getInstance() {
        if (instance == null) {
            instance = new FloatWindowManager();
        }
        return instance;
    }

    public void applyConfig(FloatViewConfig config) {
        this.armed = true;
        this.direction = config.getDirection();
        this.position = config.getPosition();
        this.adsorbable = config.getAdsorbable();
        this.type = config.getType();
    }

    public void startFloatService(Context context) {

        Logger.error("floatView", "startFloatService()===context=" + context + "====" + (armed ? "regist Receiver" : " ---") + "mIsHide = "+this.hidden);

        // A running service or the hidden flag blocks a second start; only stopFloatService clears
        // the service reference.
        if (service != null || hidden) {
            return;
        }

        if (armed && AccountSession.getInstance().canShowFloatView(context)) {

            FloatViewConfig floatViewConfig = new FloatViewConfig.FloatViewConfigBuilder(type)
                    .setDirection(direction)
                    .setPosition(position)
                    .setAdsorbable(adsorbable)
                    .build();

            service = new FloatWindowService(context);
            service.start(floatViewConfig);
        }
    }

    public void stopFloatService(boolean finish) {
        Logger.error("floatView", "stopFloatService()====" + (armed ? "UnRegist Receiver" : " ---"));
        if (armed) {
            if (service != null) {
                service.stop();
                service = null;
            }
            // With finish false the manager stays armed, so a later startFloatService can show the
            // window again with the stored settings.
            armed = !finish;
        }
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setPosition(float position) {
        this.position = position;
    }

    public float getPosition() {
        return position;
    }

    public Direction getDirection() {
        return direction;
    }

}
