/*
 * Concrete float view whose group is a VerticalFloatGroup. The constructor sets the touch
 * thresholds, places the icon on its side at the given height, attaches the touch listener and
 * enters the folded state. A Handler on the constructing thread's looper carries the timed work
 * that the states schedule. Message 1 snaps the icon to the nearer edge and saves its side and
 * height ratio in FloatWindowManager. Message 2 shows the new-message dot and repeats each minute
 * while messages remain. Message 5 slides and crops the icon, waiting while the menu is open.
 * destroyView removes the windows and every pending message.
 */
package com.evdavan.sdk.floatwindow;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.evdavan.sdk.common.CommonParams;

/**
 * 菜单在图标旁竖向展开的浮窗。放手后直接停到左右边缘，停一段时间后吸边半隐藏
 */
public class VerticalFloatView extends AbstractFloatView {

    public VerticalFloatView(Context context, Direction direction, float ratio, boolean canAdsorbMove,
                             FloatViewListener listener) {
        this.mContext = context;
        this.mCurrentDirection = direction;
        // A fixed 5 raw pixels of |dx| + |dy|.
        mTouchSlop = 5;
        // Both durations come from ViewConfiguration, in milliseconds.
        mClickTimeout = ViewConfiguration.getPressedStateDuration()
                + ViewConfiguration.getTapTimeout();
        mCanTouch = true;
        mCanClick = true;
        this.mCanAdsorbMove = canAdsorbMove;
        initScreenInfo(ratio);
        // The left side starts at X 0 and the right side at the full screen width in pixels.
        mCurrentX = (direction == Direction.LEFT) ? 0 : (int) mScreenWidth;
        mFloatViewGroup = new VerticalFloatGroup(this, context,
                (WindowManager) context.getSystemService(Context.WINDOW_SERVICE), direction, ratio, listener);
        // Touches on the group's view reach the states through mTouchListener.
        mFloatViewGroup.getView().setOnTouchListener(mTouchListener);
        // Called last, because entering the folded state uses the group, the icon view and
        // mHandler. Field initializers such as mHandler have already run before this constructor
        // body.
        initStates();
    }

    /**
     * 0 执行 Runnable，1 停到左右边缘，2 新消息红点，5 吸边裁剪
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Message 0 runs the Runnable passed as obj; a message without one is ignored.
                    if (msg.obj != null) {
                        ((Runnable) msg.obj).run();
                    }
                    break;
                case 1:
                    if (!mCanAdsorbMove)
                        break;
                    // Snaps to the nearer edge by X. For example, with width 1080, X 540 goes left
                    // to 0 and X 541 goes right to 1080.
                    mCurrentDirection = mCurrentX <= mScreenWidth / 2 ? Direction.LEFT : Direction.RIGHT;
                    mCurrentX = mCurrentDirection == Direction.LEFT ? 0 : (int) mScreenWidth;
                    mFloatViewGroup.updatePosition(mCurrentX, mCurrentY);
                    FloatWindowManager.getInstance().setDirection(mCurrentDirection);
                    // The height is saved as a ratio, the same form initScreenInfo takes; for
                    // example, Y 480 on a 1920-pixel screen gives 0.25.
                    FloatWindowManager.getInstance().setPosition(mCurrentY / mScreenHeight);
                    break;
                case 2:
                    // The check repeats every 60 seconds only while a new message exists. Once
                    // none is reported, the loop stops until a state posts 2 again.
                    if (hasNewMessage()) {
                        getFloatViewGroup().showNewMessage();
                        // Any queued 2 is cleared first, so only one loop is ever pending.
                        removeMessages(2);
                        sendMessageDelayed(obtainMessage(2), 60000);
                    }
                    break;
                case 5:
                    if (!mCanAdsorbMove)
                        return;
                    // While the menu is open, the half-hide is postponed by another ADSORB_DELAY
                    // rather than dropped.
                    if (getFloatViewGroup().isSpreadShowing()) {
                        sendMessageDelayed(obtainMessage(5), ADSORB_DELAY);
                        return;
                    }
                    // Drag and click both stay off after the half-hide, until a state turns them
                    // back on.
                    setCanClick(false);
                    setCanTouch(false);
                    if (mCurrentDirection == Direction.LEFT) {
                        // Each side slides with its own cropper from mAdsorbState.
                        getFloatViewGroup().slideAndCrop(getFloatView(), 0, -40, 0, 0,
                                mAdsorbState.getLeftEdgeCropper());
                    } else {
                        getFloatViewGroup().slideAndCrop(getFloatView(), 0, 20, 0, 0,
                                mAdsorbState.getRightEdgeCropper());
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected View getFloatView() {
        return mFloatViewGroup.getView().findViewById(CommonParams.getViewId(mContext, "evdavan"));
    }

    @Override
    protected VerticalFloatGroup getFloatViewGroup() {
        return (VerticalFloatGroup) mFloatViewGroup;
    }

    @Override
    protected boolean smallType() {
        return true;
    }

    @Override
    public Handler getHandler() {
        return mHandler;
    }

    @Override
    public void destroyView() {
        // removeCallbacksAndMessages(null) drops every pending message, so no queued snap, dot
        // check or half-hide runs once the windows are gone.
        getFloatViewGroup().removeMainView();
        getFloatViewGroup().removeWindows();
        getFloatViewGroup().releaseListeners();
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void fold() {
        getFloatViewGroup().fold();
    }

    @Override
    protected void spread() {
        // An open menu is closed first, so expand starts from a hidden menu. expand gets the
        // current side and the icon's height as a ratio of the screen.
        if (getFloatViewGroup().isSpreadShowing()) {
            getFloatViewGroup().closeSpread();
        }
        getFloatViewGroup().expand(mCurrentDirection, mCurrentY / mScreenHeight);
    }
}
