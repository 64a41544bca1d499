/*
 * Builds and drives a floating icon whose menu slides out sideways as a drawer. The constructor
 * inflates the icon layout, places its window from the side and the height fraction, and adds two
 * full-width drawer windows, one per side, to the window manager. unfold shows the drawer for the
 * given side, rebinds spreadContent to it and animates its padding in. fold animates the padding
 * out, then hides both drawers and returns the view to the active fold-menu state with touch
 * enabled. slideAndCrop animates docking and swaps in a cropped icon.
 */
package com.evdavan.sdk.floatwindow;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.evdavan.sdk.AccountSession;
import com.evdavan.sdk.common.CommonParams;
import com.evdavan.sdk.floatwindow.AbstractFloatView.Direction;
import com.evdavan.sdk.util.ActivityUtil;
import com.evdavan.sdk.util.Logger;

/**
 * 水平方向的浮窗，包括向左向右展开的两种情况
 */
public class HorizontalFloatGroup extends AbstractFloatViewGroup {

    /**
     * 展开菜单的WindowManager.LayoutParams
     */
    private WindowManager.LayoutParams spreadParams;

    /**
     * 展开的宽度
     */
    private static int spreadWidth;

    /**
     * 用于向左侧展开
     */
    private ViewGroup leftSpreadView;

    /**
     * 用于向右侧展开
     */
    private ViewGroup rightSpreadView;

    /**
     * 展开布局
     */
    private SpreadLinearLayout spreadContent;

    public HorizontalFloatGroup(FloatView floatView, Context context,
                                WindowManager windowManager, Direction direction,
                                float position, AbstractFloatView.FloatViewListener floatViewListener) {
        // Order matters: initViews sets the context and windowManager fields that initLayoutParams
        // and initSpreadLayout read.
        super(floatView);

        initViews(context, windowManager, floatViewListener);
        initLayoutParams(direction, position);
        initSpreadLayout(context);
    }

    private void initViews(Context context, WindowManager windowManager,
                           AbstractFloatView.FloatViewListener listener) {

        this.context = context;
        this.windowManager = windowManager;
        initGroup(context);
        int horizontalLayoutId = CommonParams.getLayoutId(context, "lib_view_floatview");
        rootView = (RelativeLayout) LayoutInflater.from(context)
                .inflate(horizontalLayoutId, null);
        bgView1 = rootView.findViewById(CommonParams.getResourceId(context, "floatViewBg1", "id"));
        bgView2 = rootView.findViewById(CommonParams.getResourceId(context, "floatViewBg2", "id"));
        bgView3 = rootView.findViewById(CommonParams.getResourceId(context, "floatViewBg3", "id"));
    }

    protected void initLayoutParams(Direction direction, float position) {
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.type = ActivityUtil.getWindowType();

        // 设置浮动窗口不可聚焦
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        // 调整悬浮窗口至顶点
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // With LEFT|TOP gravity, x is the window's left offset, so a right-side icon starts at the
        // screen-width coordinate.
        layoutParams.x = direction == Direction.RIGHT ? screenWidth : 0;

        // Only fractions in (0, 1] are used: position 0.3 on a 1920 px high screen gives y 576,
        // while 0 or 1.5 puts the icon at y 0.
        if (position <= 0 || position > 1) {
            layoutParams.y = 0;
        } else {
            layoutParams.y = (int) (screenHeight * position);
        }

        // 设置悬浮窗口长宽数据
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;

        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // The context field must be an Activity or the cast throws; full-screen hosts may extend
        // into the cutout, and others resize for the soft keyboard.
        if (AccountSession.isFullScreen((Activity) context)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                //延伸到刘海屏
                layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
        } else {
            layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        }

    }

    /**
     * 初始化展开布局
     *
     * @param context
     */
    private void initSpreadLayout(Context context) {

        spreadParams = new WindowManager.LayoutParams();
        spreadParams.format = PixelFormat.RGBA_8888;
        spreadParams.type = ActivityUtil.getWindowType();

        // 设置浮动窗口不可获得焦点、可以进行dispatchTouchEvent
        spreadParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // The drawer spans the full width and takes its height from its content; both drawers are
        // added with this one params object.
        spreadParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        spreadParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        if (AccountSession.isFullScreen((Activity) this.context)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                //延伸到刘海屏
                spreadParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
        } else {
            spreadParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        }

        // 初始化左右两侧的ViewGroup
        Log.i("FloatViewGroup", "initSpreadLayout: context : " + context);
        rightSpreadView = (ViewGroup) LayoutInflater
                .from(context)
                .inflate(CommonParams.getLayoutId(context, "lib_view_floatview_spread_right"), null);
        // Both drawers are attached here and afterwards only shown or hidden through visibility,
        // which isSpreadShowing reads.
        windowManager.addView(rightSpreadView, spreadParams);

        leftSpreadView = (ViewGroup) LayoutInflater
                .from(context)
                .inflate(CommonParams.getLayoutId(context, "lib_view_floatview_spread_left"), null);
        windowManager.addView(leftSpreadView, spreadParams);
    }

    @Override
    public ViewGroup getView() {
        return rootView;
    }

    @Override
    public boolean isSpreadShowing() {
        // True when either drawer is visible; the adsorb state uses it to close an open drawer on
        // drag or release.
        return leftSpreadView.getVisibility() == View.VISIBLE
                || rightSpreadView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void closeSpread() {
        // Hides both drawers without touching the state or the touch flag.
        leftSpreadView.setVisibility(View.GONE);
        rightSpreadView.setVisibility(View.GONE);
    }

    /**
     * 展开浮窗为拉开抽屉的样式，从左右侧不同的view展开
     */
    private void showSpread(Direction direction) {
        ViewGroup spreadView = direction == Direction.RIGHT ? rightSpreadView : leftSpreadView;
        spreadView.setVisibility(View.VISIBLE);

        // RIGHT anchors the drawer to the right edge, so x 0 means flush with the chosen side; y
        // follows the icon's current y.
        spreadParams.gravity = direction == Direction.RIGHT
                ? Gravity.RIGHT | Gravity.TOP : Gravity.LEFT | Gravity.TOP;
        spreadParams.x = 0;
        spreadParams.y = layoutParams.y;

        // 绑定展开布局中的spread_content
        bindSpreadContent(spreadView);

        // Both windows are refreshed: the drawer with its new gravity and y, the icon with its
        // current params.
        windowManager.updateViewLayout(spreadView, spreadParams);
        windowManager.updateViewLayout(rootView, layoutParams);
    }

    private void bindSpreadContent(ViewGroup viewGroup) {
        spreadContent = (SpreadLinearLayout) viewGroup.findViewById(
                CommonParams.getViewId(context, "spread_content"));

        // The tagged community item must exist in both drawer layouts, since its visibility is set
        // without a null check.
        View communityItemView = spreadContent.findViewWithTag("community_item_tag");
        if (FloatView.isShowCommunityMenu()) {
            communityItemView.setVisibility(View.VISIBLE);

        } else {
            communityItemView.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏展开FloatView时的拉开式菜单
     */
    private void hideSpread() {
        leftSpreadView.setVisibility(View.GONE);
        rightSpreadView.setVisibility(View.GONE);
        // 切换state
        floatView.setState(floatView.getActiveFoldMenuState());
        floatView.setCanTouch(true);
    }

    /**
     * 移除左右两侧的展开菜单
     */
    public void removeSpreadViews() {
        // Each drawer is removed only while it still has a parent, so a second call skips views
        // that are already gone.
        if (leftSpreadView.getParent() != null) {
            windowManager.removeViewImmediate(leftSpreadView);
        }

        if (rightSpreadView.getParent() != null) {
            windowManager.removeViewImmediate(rightSpreadView);
        }
    }

    /**
     * 浮窗吸附时平移，结束后裁剪浮窗图标
     *
     * @param view       需要做操作的组件View
     * @param fromXDelta 起始X偏移
     * @param toXDelta   结束X偏移
     * @param fromYDelta 起始Y偏移
     * @param toYDelta   结束Y偏移
     * @param cropper    需要进行裁剪的对象
     */
    public void slideAndCrop(final View view, float fromXDelta, float toXDelta, final float fromYDelta,
                             final float toYDelta, final AdsorbState.Cropper cropper) {

        TranslateAnimation translateAnimation = new TranslateAnimation(
                fromXDelta, toXDelta, fromYDelta, toYDelta);
        // With fillAfter false the view drops the translation when the 500 ms run ends, and at
        // that point the cropped background replaces the icon.
        translateAnimation.setDuration(500);
        translateAnimation.setFillAfter(false);

        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A fresh logo bitmap is decoded on every run, and the cropper keeps the part that
                // stays on screen while also setting the adsorb state's location.
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                        CommonParams.getDrawableId(context, "lib_floatview_logo_normal"));

                Bitmap result = cropper.crop(bitmap);
                BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), result);
                floatView.getFloatView().setBackgroundDrawable(bitmapDrawable);
                floatView.setState(floatView.getAdsorbState());

                // mCurrentY moves by the vertical travel: fromY 0 and toY -120 lower it by 120.
                floatView.mCurrentY = (int)(floatView.mCurrentY + (toYDelta - fromYDelta));
            }
        });

        view.startAnimation(translateAnimation);
    }

    public void unfold(Direction direction) {
        // Static cache shared by all instances and taken from leftSpreadView for both sides. The
        // view is measured, since a hidden drawer has not been laid out yet.
        if (spreadWidth == 0) {
            leftSpreadView.measure(0, 0);
            spreadWidth = leftSpreadView.getMeasuredWidth();
        }
        showSpread(direction);
        // LEFT animates paddingRight and RIGHT animates paddingLeft from minus the drawer width to
        // 0; a 300 px width runs the padding from -300 to 0 over 500 ms. showSpread must run first
        // so that spreadContent is the shown drawer's content.
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(spreadContent,
                direction == Direction.LEFT ? "paddingRight" : "paddingLeft",
                -spreadWidth, 0);
        objectAnimator.setDuration(500);
        objectAnimator.start();
    }

    public void fold(Direction direction) {
        // spreadContent is set only through unfold, so folding before any unfold just logs and
        // returns.
        if (spreadContent == null) {
            Log.e("FloatViewGroup", "fold: spreadContent is null !!!");
            return;
        }
        // Reverses the unfold animation, from 0 to minus the cached width, and hides the drawers
        // only when it ends.
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(
                spreadContent, direction == Direction.LEFT
                        ? "paddingRight" : "paddingLeft", 0, -spreadWidth);
        objectAnimator.setDuration(500);
        objectAnimator.start();
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (rootView != null) {
                    hideSpread();
                } else {
                    Logger.error("FloatViewGroup", "AbstractFloatViewGroup---mFloatViewGroup is null.");
                }
            }
        });
    }
}
