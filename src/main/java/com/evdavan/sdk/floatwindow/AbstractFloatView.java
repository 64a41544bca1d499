/*
 * Base of the floating icon: it keeps the icon's position, screen size and touch flags, turns raw
 * touches into drag and click events, and forwards them to the current FloatState. initStates
 * builds the adsorb, folded and unfolded states and enters the folded one. setState runs each new
 * state's onInit, which sets the touch flags and schedules handler messages. Subclasses supply the
 * window group, the Handler for timed messages, and the fold and spread actions. They must set
 * mContext before initScreenInfo, and create the group before initStates, because entering a state
 * already uses both, as VerticalFloatView's constructor does.
 */
package com.evdavan.sdk.floatwindow;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.evdavan.sdk.common.CommonParams;
import com.evdavan.sdk.manager.AppPreferences;

/**
 * 浮窗：位置、触摸和状态。拖动后放手吸到左右边缘，停一段时间后吸边半隐藏（消息 5），单击展开菜单
 */
public abstract class AbstractFloatView implements FloatState {

    /**
     * 停靠后多久吸边半隐藏
     */
    static final int ADSORB_DELAY = 3000;

    public enum Direction {
        LEFT, RIGHT
    }

    public enum Location {
        LEFT_TOP, LEFT_BOTTOM, LEFT_EDGE, RIGHT_TOP, RIGHT_BOTTOM, RIGHT_EDGE
    }

    public enum FloatViewState {
        ADSORB_STATE, FOLD_STATE, UNFOLD_STATE
    }

    public interface FloatViewListener {
    }

    /**
     * Static, so it is shared by every float view in the process; each state's onInit writes it.
     */
    static FloatViewState sCurrentState;

    Context mContext;
    Direction mCurrentDirection;
    /**
     * Compared with |dx| + |dy| in raw pixels, not with the straight-line distance.
     */
    int mTouchSlop;
    /**
     * Milliseconds from down to up; a touch that never dragged and is shorter than this counts as
     * a click.
     */
    int mClickTimeout;
    boolean mCanTouch;
    boolean mCanClick;
    /**
     * In VerticalFloatView, messages 1 and 5 do nothing when this is false, so the icon neither
     * snaps to an edge nor half-hides.
     */
    boolean mCanAdsorbMove;
    /**
     * Window coordinates handed to the group's updatePosition. The drag writes them, and message 1
     * snaps X to 0 or to the screen width.
     */
    int mCurrentX;
    int mCurrentY;
    float mScreenWidth;
    float mScreenHeight;
    AbstractFloatViewGroup mFloatViewGroup;
    FloatState mState;
    AdsorbState mAdsorbState;
    private FloatState mFoldState;
    private FloatState mUnfoldState;

    /**
     * 移动超过 mTouchSlop 为拖动（mCanTouch 时），否则在 mClickTimeout 内抬起为单击（mCanClick 时）
     */
    View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        // Finger position and icon position at ACTION_DOWN. Each move is measured from them, so
        // the icon keeps its offset under the finger.
        private float downX, downY;
        private int startX, startY;
        private boolean dragging;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    startX = mCurrentX;
                    startY = mCurrentY;
                    dragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - downX;
                    float dy = event.getRawY() - downY;
                    // A drag starts once per gesture, when mCanTouch holds and |dx| + |dy| exceeds
                    // mTouchSlop. For example, with a slop of 5, a move of 3 right and 3 down (6)
                    // starts it, but 2 and 2 (4) does not.
                    if (!dragging && mCanTouch && Math.abs(dx) + Math.abs(dy) > mTouchSlop) {
                        dragging = true;
                        onDrag();
                    }
                    if (dragging) {
                        // The position is the start position plus the total offset, not a per-move
                        // step, so truncation never accumulates. For example, start (0, 400) with
                        // the finger moved (120.7, -30.2) gives (120, 369).
                        mCurrentX = (int) (startX + dx);
                        mCurrentY = (int) (startY + dy);
                        mFloatViewGroup.updatePosition(mCurrentX, mCurrentY);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (dragging) {
                        onUp(false);
                    } else if (mCanClick && event.getEventTime() - event.getDownTime() < mClickTimeout) {
                        onUp(true);
                    }
                    break;
                default:
                    break;
            }
            // Always consumes the event, so the view keeps receiving the rest of the gesture after
            // ACTION_DOWN.
            return true;
        }
    };

    void initStates() {
        mAdsorbState = new AdsorbState(this);
        mFoldState = new ActiveFoldMenuState(this);
        mUnfoldState = new ActiveUnfoldMenuState(this);
        // Entering the folded state runs its onInit, which needs the group and the handler to
        // exist already.
        setState(mFoldState);
    }

    /**
     * ratio 为屏幕高度的比例，不在 (0, 1] 内时放在顶部
     */
    void initScreenInfo(float ratio) {
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
        // For example, ratio 0.25 on a 1920-pixel-high screen gives Y 480, ratio 1 gives 1920, and
        // ratio 0 or 1.5 gives 0.
        mCurrentY = ratio <= 0 || ratio > 1 ? 0 : (int) (mScreenHeight * ratio);
    }

    protected abstract View getFloatView();

    protected abstract AbstractFloatViewGroup getFloatViewGroup();

    protected abstract boolean smallType();

    public abstract Handler getHandler();

    public abstract void destroyView();

    protected abstract void fold();

    protected abstract void spread();

    /**
     * onInit, onDrag and onUp only delegate to mState, so the view's behaviour changes with each
     * setState.
     */
    @Override
    public void onInit() {
        mState.onInit();
    }

    @Override
    public void onDrag() {
        mState.onDrag();
    }

    @Override
    public void onUp(boolean click) {
        mState.onUp(click);
    }

    void setState(FloatState state) {
        // The new state's onInit runs right after the swap, so its setup already sees itself as
        // current.
        mState = state;
        state.onInit();
    }

    FloatState getActiveFoldMenuState() {
        return mFoldState;
    }

    FloatState getActiveUnfoldMenuState() {
        return mUnfoldState;
    }

    FloatState getAdsorbState() {
        return mAdsorbState;
    }

    void setCanClick(boolean canClick) {
        mCanClick = canClick;
    }

    void setCanTouch(boolean canTouch) {
        mCanTouch = canTouch;
    }

    boolean hasNewMessage() {
        return AppPreferences.getInstance().getMessageStateCache().hasNewMessage(mContext);
    }

    Context getFloatViewContext() {
        return mContext;
    }

    /**
     * 离开吸附状态时换回完整图标
     */
    void showLogo() {
        // Looks up the drawable by its resource name on every call.
        getFloatView().setBackgroundResource(
                CommonParams.getDrawableId(mContext, "lib_floatview_logo_normal"));
    }
}
