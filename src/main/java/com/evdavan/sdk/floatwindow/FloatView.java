/*
 * Floating button that snaps to the screen edges after it is released. Touch input goes to a
 * listener set on the HorizontalFloatGroup's view, and the onInit, onDrag and onUp callbacks are
 * forwarded to the current state object. Movement is driven by the handler's message codes: 1
 * slides the button sideways to the nearer side, 6 slides it up or down to the nearer edge and
 * then hands over to 5, and 5 crops it against the edge it rests on. Position is kept in mCurrentX
 * and mCurrentY, and the chosen side is also recorded in FloatWindowManager, which code 5 reads.
 */
package com.evdavan.sdk.floatwindow;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.evdavan.sdk.Proguard;
import com.evdavan.sdk.common.CommonParams;
import com.evdavan.sdk.util.DisplayUtils;

public class FloatView extends AbstractFloatView implements Proguard {
    private static final float ADSORB_COEFFICIENT = 1.5f; // 吸附系数
    public static KefuInfo KEFUINFO = KefuInfo.getInstance(); //悬浮窗信息

    /**
     * Global flag shared by every FloatView; it must not be null, since isShowCommunityMenu
     * unboxes it.
     */
    public static Boolean ISENABLECOMMUNITY = false;

    public static boolean isShowCommunityMenu() {
        return ISENABLECOMMUNITY;
    }

    /**
     * Menu entry count: the community entry adds one to the single base entry, so this returns 2
     * when the flag is set and 1 otherwise.
     */
    public static int getFloatViewMenuNum() {
        if (isShowCommunityMenu()) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * init sets the fields, the screen size and the view group first, and initStates runs only
     * after that.
     */
    public FloatView(Context context, Direction direction, float ratio, boolean canAdsorbMove,
                     FloatViewListener listener) {
        init(context, direction, ratio, canAdsorbMove, listener);
        initStates();
    }

    private void init(Context context, Direction direction, float ratio, boolean canAdsorbMove, FloatViewListener listener) {
        this.mContext = context;
        this.mCurrentDirection = direction;
        WindowManager windowManager = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        // Fixed value of 5 rather than the device's scaled touch slop.
        mTouchSlop = 5;
        mClickTimeout = ViewConfiguration.getPressedStateDuration()
                + ViewConfiguration.getTapTimeout();
        mCanTouch = true;
        mCanClick = true;
        this.mCanAdsorbMove = canAdsorbMove;
        // Screen size must be known before the start X is set, because on the right side the start
        // X equals the screen width.
        initScreenInfo(ratio);
        mCurrentX = (direction == Direction.LEFT) ? 0 : (int) mScreenWidth;
        // The group gets the starting direction and ratio, and its root view then receives
        // mTouchListener, so every drag passes through that listener.
        mFloatViewGroup = new HorizontalFloatGroup(this, mContext, windowManager, mCurrentDirection, ratio, listener);
        mFloatViewGroup.getView().setOnTouchListener(mTouchListener);
    }

    @Override
    protected View getFloatView() {
        // Resolves the button's id at run time from the resource name "evdavan", then finds the
        // button inside the group's root view.
        return mFloatViewGroup.getView().findViewById(
                CommonParams.getViewId(mContext, "evdavan"));
    }

    @Override
    protected HorizontalFloatGroup getFloatViewGroup() {
        // The cast holds because init always creates the group as a HorizontalFloatGroup.
        return (HorizontalFloatGroup) mFloatViewGroup;
    }

    @Override
    protected boolean smallType() {
        return false;
    }

    /**
     * Each touch phase is delegated to mState, so the reaction depends on which state object is
     * current.
     */
    @Override
    public void onInit(){
        mState.onInit();
    }

    @Override
    public void onDrag() {
        mState.onDrag();
    }

    @Override
    public void onUp(boolean canClick) {
        mState.onUp(canClick);
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg == null)
                return;
            switch (msg.what) {
                // Code 0 runs a Runnable passed in msg.obj on this handler's thread; a message
                // without one is ignored.
                case 0:
                    if (msg.obj == null)
                        break;
                    // 执行Runnable
                    ((Runnable) msg.obj).run();
                    break;
                // Code 1 slides left when X is at or left of mid-screen and right otherwise, in 20
                // px steps every 5 ms after a 10 ms start, with touch and clicks blocked until it
                // stops. Example with width 1080: X 300 takes 15 steps to reach 0, while X 310
                // ends at -10, because the loop stops at the first X that is not above 0.
                case 1:
                    // 滑动吸附到屏幕左右边缘
                    if (!mCanAdsorbMove)
                        break;
                    setCanClick(false);
                    setCanTouch(false);
                    // 修正方向
                    if (mCurrentX <= mScreenWidth / 2) {
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (mCurrentX > 0) {
                                    // 向左移动
                                    mCurrentX -= 20;
                                    mFloatViewGroup.updatePosition(mCurrentX, mCurrentY);
                                    // postDelayed here belongs to the enclosing handler, so after
                                    // the first step the loop keeps re-posting itself on mHandler.
                                    postDelayed(this, 5);
                                } else {
                                    // 停在左边
                                    mCurrentDirection = Direction.LEFT;
                                    setCanClick(true);
                                    setCanTouch(true);
                                    FloatWindowManager.getInstance().setDirection(
                                            mCurrentDirection);
                                    // Vertical position is stored as a fraction of the screen
                                    // height; for example, Y 960 on a 1920 px screen gives 0.5.
                                    FloatWindowManager.getInstance().setPosition(
                                            mCurrentY / mScreenHeight);
                                }
                            }
                        }, 10);
                    } else {
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                // The rightward loop stops at the first X at or beyond the screen
                                // width, then records RIGHT the same way.
                                if (mCurrentX < mScreenWidth) {
                                    // 向右移动
                                    mCurrentX += 20;
                                    mFloatViewGroup.updatePosition(mCurrentX, mCurrentY);
                                    postDelayed(this, 5);
                                } else {
                                    // 停在右边
                                    mCurrentDirection = Direction.RIGHT;
                                    setCanClick(true);
                                    setCanTouch(true);
                                    FloatWindowManager.getInstance().setDirection(
                                            mCurrentDirection);
                                    FloatWindowManager.getInstance().setPosition(
                                            mCurrentY / mScreenHeight);
                                }
                            }
                        }, 10);
                    }
                    break;
                // Code 2 shows the red dot while hasNewMessage is true and repeats every 60000 ms,
                // which is one minute. Removing any pending code 2 first keeps a single reminder
                // queued, and the cycle ends once there is no new message.
                case 2:
                    // 新消息红色小点
                    if (hasNewMessage()) {
                        getFloatViewGroup().showNewMessage();
                        // 新消息每分钟提醒一次
                        removeMessages(2);
                        sendMessageDelayed(obtainMessage(2), 60000);
                    }
                    break;
                // Code 5 crops the button against its edge; while the spread menu is open, it
                // retries after ADSORB_DELAY instead.
                case 5:
                    if (!mCanAdsorbMove)
                        return;

                    // 悬浮按钮展开时，不吸边
                    if (getFloatViewGroup().isSpreadShowing()) {
                        sendMessageDelayed(obtainMessage(5), ADSORB_DELAY);
                        return;
                    }

                    // 靠近上下边缘时先竖向吸边
                    if (mCurrentY > 0 - DisplayUtils.getStatusBarHeight(mContext)
                            && mCurrentY < 144.0f
                            - DisplayUtils.getStatusBarHeight(mContext)
                            || mCurrentY < mScreenHeight - 48.0f
                            && mCurrentY > mScreenHeight - 192.0f) {
                        // Example with a 72 px status bar and a 1920 px screen: Y 50 lies in the
                        // top band (-72, 72) and Y 1800 in the bottom band (1728, 1872), so both
                        // go to code 6 first. Y -72 and Y 1920, where code 6 stops, fall outside
                        // both bands and reach the crop below, which ends the 5/6 loop.
                        sendEmptyMessage(6); //竖向自动吸边
                        return;
                    }

                    setCanClick(false);
                    setCanTouch(false);

                    // 配合自动 吸边效果
                    try {
                        // The side comes from FloatWindowManager rather than mCurrentDirection.
                        // The top cropper applies when Y is at or above minus the status bar
                        // height, the bottom cropper when Y is at least the height minus 48, and
                        // the plain edge cropper otherwise.
                        if (FloatWindowManager.getInstance().getDirection() == Direction.LEFT) {
                            if (mCurrentY <= 0 - DisplayUtils
                                    .getStatusBarHeight(mContext)) {
                                getFloatViewGroup().slideAndCrop(getFloatView(), 0,
                                        -40, 0,
                                        -40,
                                        mAdsorbState.getLeftTopCropper());
                            } else if (mCurrentY >= mScreenHeight - 48.0f) {
                                getFloatViewGroup().slideAndCrop(getFloatView(), 0,
                                        -20, 0,
                                        20,
                                        mAdsorbState.getLeftBottomCropper());
                            } else {
                                getFloatViewGroup().slideAndCrop(getFloatView(), 0,
                                        -40, 0, 0,
                                        mAdsorbState.getLeftEdgeCropper());
                            }
                        } else {
                            if (mCurrentY <= 0 - DisplayUtils
                                    .getStatusBarHeight(mContext)) {
                                getFloatViewGroup().slideAndCrop(getFloatView(), 0,
                                        30, 0,
                                        -30,
                                        mAdsorbState.getRightTopCropper());
                            } else if (mCurrentY >= mScreenHeight - 48.0f) {
                                getFloatViewGroup().slideAndCrop(getFloatView(), 0,
                                        20, 0,
                                        20,
                                        mAdsorbState.getRightBottomCropper());
                            } else {
                                getFloatViewGroup().slideAndCrop(getFloatView(), 0,
                                        20, 0, 0,
                                        mAdsorbState.getRightEdgeCropper());
                            }
                        }
                    } catch (Exception e) {
                        // A failure while cropping is only printed, so the handler keeps
                        // processing later messages.
                        e.printStackTrace();
                    }
                    break;
                // Code 6 slides vertically only when Y lies strictly between minus the status bar
                // height and the screen height: the upper half moves up and the lower half moves
                // down, 20 px every 5 ms. When the slide stops, X is set to 0 or the screen width
                // according to the side, Y is set to the exact edge, and code 5 then crops the
                // button. Outside that range, code 5 is sent at once.
                case 6:
                    if (!mCanAdsorbMove)
                        return;

                    // 竖直吸附
                    if (mCurrentY > 0 - DisplayUtils.getStatusBarHeight(mContext)
                            && mCurrentY < mScreenHeight) {
                        setCanClick(false);
                        setCanTouch(false);
                        // 修正方向
                        if (mCurrentY <= mScreenHeight / 2) {
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    if (mCurrentY > 0 - DisplayUtils
                                            .getStatusBarHeight(mContext)) {
                                        mCurrentY -= 20;
                                        mFloatViewGroup.updatePosition(mCurrentX, mCurrentY);
                                        postDelayed(this, 5);
                                    } else {
                                        // 停在上面

                                        int x = mCurrentX > mScreenWidth / 2 ? (int) mScreenWidth
                                                : 0;
                                        // Y is set to exactly minus the status bar height, which
                                        // removes any overshoot left by the 20 px steps.
                                        int y = 0 - DisplayUtils.getStatusBarHeight(mContext);
                                        mFloatViewGroup.updatePosition(x, y);
                                        mCurrentX = x;
                                        mCurrentY = y;
                                        mHandler.sendEmptyMessage(5);//竖向进行水平方向的左右吸边

                                    }
                                }
                            }, 10);
                        } else {
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    if (mCurrentY < mScreenHeight) {
                                        // 向下移动
                                        mCurrentY += 20;
                                        mFloatViewGroup.updatePosition(mCurrentX, mCurrentY);
                                        postDelayed(this, 5);
                                    } else {
                                        // 停在底部
                                        int x = mCurrentX > mScreenWidth / 2 ? (int) mScreenWidth
                                                : 0;
                                        int y = (int) mScreenHeight;
                                        mFloatViewGroup.updatePosition(x, y);
                                        mCurrentX = x;
                                        mCurrentY = y;
                                        mHandler.sendEmptyMessage(5);//竖向进行水平方向的左右吸边

                                    }
                                }
                            }, 10);
                        }

                    } else {
                        mHandler.sendEmptyMessage(5);//竖向进行水平方向的左右吸边
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public Handler getHandler() {
        return mHandler;
    }

    @Override
    public void destroyView() {
        // Removes the main and spread views and their listeners, then drops queued messages of
        // every listed code, which also ends the one-minute code 2 reminder.
        getFloatViewGroup().removeMainView();
        getFloatViewGroup().removeSpreadViews();
        getFloatViewGroup().releaseListeners();
        mHandler.removeMessages(1);
        mHandler.removeMessages(5);
        mHandler.removeMessages(0);
        mHandler.removeMessages(2);
        mHandler.removeMessages(4);
        mHandler.removeMessages(6);
        mHandler.removeMessages(7);
    }

    @Override
    protected void fold(){
        // Folding follows the side the button currently rests on.
        getFloatViewGroup().fold(mCurrentDirection);
    }

    @Override
    protected void spread(){
        // 如果下拉菜单显示时, 关闭它
        if (getFloatViewGroup().isSpreadShowing()) {
            getFloatViewGroup().closeSpread();
        }
        // 按当前方向展开
        getFloatViewGroup().unfold(mCurrentDirection);
    }

}
