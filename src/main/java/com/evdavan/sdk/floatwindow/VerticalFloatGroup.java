/*
 * Builds and drives a floating icon whose menu opens as a vertical panel beside it. Six panel
 * windows, a top, center and bottom variant for each side, are added to the window manager at
 * construction and share one params object. expand picks the variant from the icon's height
 * fraction, places the shared params next to the icon, shifts them past a display cutout in some
 * landscape cases, and shows the panel. fold hides all six at once and returns the view to the
 * active fold-menu state with touch enabled. slideAndCrop animates docking and swaps in a cropped
 * icon.
 */
package com.evdavan.sdk.floatwindow;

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
import android.view.Surface;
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
import com.evdavan.sdk.util.DisplayUtils;

/**
 * 垂直方向展开的情况，用需要三种windowLayout
 * 不同的windowLayout配合向左展开或者向右展开
 */
public class VerticalFloatGroup extends AbstractFloatViewGroup {

    /**
     * Shared by all six panel windows; showWindow and selectWindow rewrite gravity, x, y and
     * height before each update.
     */
    private WindowManager.LayoutParams windowParams;

    private ViewGroup leftTopView;
    private ViewGroup leftCenterView;
    private ViewGroup leftBottomView;

    private ViewGroup rightTopView;
    private ViewGroup rightCenterView;
    private ViewGroup rightBottomView;

    private SpreadVerticalLayout spreadContent;

    /**
     * Pixel size of the lib_big_floatview_size dimension, used as the panel's horizontal offset
     * from the screen edge.
     */
    private final int bigSize;

    public VerticalFloatGroup(VerticalFloatView verticalFloatView, Context context,
                              WindowManager windowManager, Direction direction, float position,
                              AbstractFloatView.FloatViewListener listener) {
        super(verticalFloatView);
        // initViews must come first because it sets the context and windowManager fields the later
        // steps read; bigSize is only used when a panel is shown, so reading it last is enough.
        initViews(context, windowManager, listener);
        initLayoutParams(direction, position);
        initWindows(context);
        bigSize = context.getResources().getDimensionPixelSize(context.getResources()
                .getIdentifier("lib_big_floatview_size", "dimen", context.getPackageName()));
    }

    private void initViews(Context context, WindowManager windowManager,
                           AbstractFloatView.FloatViewListener listener) {
        this.context = context;
        this.windowManager = windowManager;
        initGroup(context);
        int verticalLayoutId = CommonParams.getLayoutId(context, "lib_view_floatview");
        rootView = (RelativeLayout) LayoutInflater.from(context)
                .inflate(verticalLayoutId, null);
        bgView1 = rootView.findViewById(CommonParams.getResourceId(context, "floatViewBg1", "id"));
        bgView2 = rootView.findViewById(CommonParams.getResourceId(context, "floatViewBg2", "id"));
        bgView3 = rootView.findViewById(CommonParams.getResourceId(context, "floatViewBg3", "id"));
    }

    protected void initLayoutParams(Direction direction, float position) {
        layoutParams = new WindowManager.LayoutParams();

        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.type = ActivityUtil.getWindowType();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // 调整悬浮窗口至顶点
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // With LEFT|TOP gravity a right-side icon starts at the screen-width x coordinate.
        layoutParams.x = direction == Direction.RIGHT ? screenWidth : 0;

        // Fractions outside (0, 1] put the icon at y 0; position 0.5 on a 2000 px screen gives y
        // 1000.
        if (position <= 0 || position > 1) {
            layoutParams.y = 0;
        } else {
            layoutParams.y = (int) (screenHeight * position);
        }

        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;

        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // The context field must be an Activity or the cast throws; full-screen hosts may draw
        // into the cutout, and others resize for the keyboard.
        if (AccountSession.isFullScreen((Activity) context)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                //延伸到刘海屏
                layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
        } else {
            layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        }
    }

    private void initWindows(Context context) {

        windowParams = new WindowManager.LayoutParams();
        windowParams.format = PixelFormat.RGBA_8888;
        windowParams.type = ActivityUtil.getWindowType();
        // 设置浮动窗口不可获得焦点、可以进行dispatchTouchEvent
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // The panel is 78 dp wide; its height follows the menu item count and is recomputed on
        // every show.
        windowParams.width = DisplayUtils.dpToPx(this.context, 78);
        windowParams.height = computeWindowHeight(context);

        if (AccountSession.isFullScreen((Activity) this.context)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                //延伸到刘海屏
                windowParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
        } else {
            windowParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        }

        Log.i("FloatViewGroupVertical", "initSpreadLayout: " + context);

        leftTopView = (ViewGroup) LayoutInflater
                .from(context)
                .inflate(CommonParams.getLayoutId(context, "lib_view_floatview_windows_left_top"), null);
        // Top variants get a 20 dp top margin on their arrow and bottom variants a 21 dp bottom
        // margin; center variants keep their layout's margins.
        setArrowMargin(leftTopView, true);
        windowManager.addView(leftTopView, windowParams);

        leftCenterView = (ViewGroup) LayoutInflater
                .from(context)
                .inflate(CommonParams.getLayoutId(context, "lib_view_floatview_windows_left_center"), null);
        windowManager.addView(leftCenterView, windowParams);

        leftBottomView = (ViewGroup) LayoutInflater
                .from(context)
                .inflate(CommonParams.getLayoutId(context, "lib_view_floatview_windows_left_bottom"), null);
        setArrowMargin(leftBottomView, false);
        windowManager.addView(leftBottomView, windowParams);

        rightTopView = (ViewGroup) LayoutInflater
                .from(context)
                .inflate(CommonParams.getLayoutId(context, "lib_view_floatview_windows_right_top"), null);
        setArrowMargin(rightTopView, true);
        windowManager.addView(rightTopView, windowParams);


        rightCenterView = (ViewGroup) LayoutInflater
                .from(context)
                .inflate(CommonParams.getLayoutId(context, "lib_view_floatview_windows_right_center"), null);
        windowManager.addView(rightCenterView, windowParams);

        rightBottomView = (ViewGroup) LayoutInflater
                .from(context)
                .inflate(CommonParams.getLayoutId(context, "lib_view_floatview_windows_right_bottom"), null);
        setArrowMargin(rightBottomView, false);
        windowManager.addView(rightBottomView, windowParams);
    }

    private int computeWindowHeight(Context context) {

        int size = FloatView.getFloatViewMenuNum();
        // Computes size * 36 + (size - 1) + 4 in dp before converting to pixels, so 4 items give
        // 151 dp and 0 items give 3 dp.
        return DisplayUtils.dpToPx(this.context, size * 36 + (size - 1) + 4);
    }

    private void setArrowMargin(ViewGroup viewGroup, boolean isUp) {

        View arrowView = viewGroup.findViewById(CommonParams.getViewId(context, "arrow"));
        int arrowMargin = DisplayUtils.dpToPx(context, isUp ? 20 : 21);
        // Layouts without an arrow view are left unchanged; the cast requires the arrow's parent
        // to supply margin layout params.
        if (arrowView != null) {
            ViewGroup.MarginLayoutParams arrowLayoutParams = (ViewGroup.MarginLayoutParams)
                    arrowView.getLayoutParams();
            arrowLayoutParams.setMargins(0, isUp ? arrowMargin : 0, 0, isUp ? 0 : arrowMargin);
            arrowView.setLayoutParams(arrowLayoutParams);
        }
    }

    @Override
    public ViewGroup getView() {
        return rootView;
    }

    /**
     * 显示组件在相应的window位置
     */
    private void showWindow(Direction direction, float floatViewPosition) {
        // The height is computed first because selectWindow uses it to place the center and bottom
        // variants.
        int windowHeight = computeWindowHeight(this.context);
        ViewGroup windowView = selectWindow(direction, floatViewPosition, windowHeight);
        windowView.setVisibility(View.VISIBLE);

        windowParams.gravity = direction == Direction.LEFT ? Gravity.LEFT | Gravity.TOP
                : Gravity.RIGHT | Gravity.TOP;
        // x must be reset to bigSize before addCutoutOffset, which adds the cutout offset with +=.
        // Otherwise the offset would grow on every show.
        windowParams.x = bigSize;

        addCutoutOffset(direction);
        bindSpreadContent(windowView);
        windowParams.height = windowHeight;

        // Refreshes the chosen panel with the new params and the icon window with its current
        // ones.
        windowManager.updateViewLayout(windowView, windowParams);
        windowManager.updateViewLayout(rootView, layoutParams);
    }

    /**
     * 横屏刘海屏兼容处理
     * @param direction 左侧/右侧展开
     */
    private void addCutoutOffset(Direction direction) {
        Activity activity = (Activity) context;
        boolean isLogin = AccountSession.getInstance().isLogin();

        // The offset applies only on a device with a cutout while no user is logged in.
        if (DisplayUtils.hasCutout(activity)
                && !isLogin
        ) {
            int cutoutHeight = DisplayUtils.getCutoutHeight(activity);
            int displayRotation = windowManager.getDefaultDisplay().getRotation();

            // 根据横屏与展开方向，设置刘海的避开距离
            if (cutoutHeight > 0) {
                // Rotation 90 with a left panel, or 270 with a right panel, pushes x further in by
                // the cutout height; bigSize 150 and a cutout of 80 give x 230. Other pairs leave
                // x at bigSize.
                if (displayRotation == Surface.ROTATION_90
                        && direction == Direction.LEFT) {
                    windowParams.x += cutoutHeight;
                } else if (displayRotation == Surface.ROTATION_270
                        && direction == Direction.RIGHT) {
                    windowParams.x += cutoutHeight;
                }
            }
        }
    }

    private void bindSpreadContent(ViewGroup spreadView) {
        spreadContent = (SpreadVerticalLayout) spreadView.findViewById(
                CommonParams.getViewId(context, "spread_content")
        );

        // The tagged community item must exist in every panel layout, since its visibility is set
        // without a null check.
        View communityItemView = spreadContent.findViewWithTag("community_item_tag");

        if (FloatView.isShowCommunityMenu()) {
            communityItemView.setVisibility(View.VISIBLE);
        } else {
            communityItemView.setVisibility(View.GONE);
        }
    }

    private ViewGroup selectWindow(Direction direction, float floatViewPosition, int height) {

        ViewGroup result;
        // Below 0.3 the panel's top aligns with the icon, from 0.3 to below 0.7 it is centered on
        // the icon, and 0.7 and up uses the bottom variant. This method also writes
        // windowParams.y, so it must run before the layout update.
        if (floatViewPosition < 0.3d) {
            windowParams.y = layoutParams.y;
            result = direction == Direction.LEFT ? leftTopView : rightTopView;
        } else if (floatViewPosition < 0.7d) {
            // Icon y 800, icon height 100 and panel height 400 give 800 + 50 - 200 = 650.
            windowParams.y = layoutParams.y + rootView.getHeight() / 2 - height / 2;
            result = direction == Direction.LEFT ? leftCenterView : rightCenterView;
        } else {
            // The window is shifted up by its own height, less the icon height.
            // Icon y 1500, a 400 px window and a 100 px icon give 1200.
            windowParams.y = layoutParams.y - height + rootView.getHeight();
            result = direction == Direction.LEFT ? leftBottomView : rightBottomView;
        }

        return result;
    }

    private void hideWindows() {
        leftTopView.setVisibility(View.GONE);
        leftCenterView.setVisibility(View.GONE);
        leftBottomView.setVisibility(View.GONE);

        rightTopView.setVisibility(View.GONE);
        rightCenterView.setVisibility(View.GONE);
        rightBottomView.setVisibility(View.GONE);

        // After all six panels are hidden, switches to the active fold-menu state and re-enables
        // the touch that opening the menu turned off.
        floatView.setState(floatView.getActiveFoldMenuState());
        floatView.setCanTouch(true);
    }

    /**
     * 移除所有展开窗口
     */
    public void removeWindows() {

        // Each panel is removed only while it still has a parent, so a second call skips views
        // that are already gone.
        if (leftTopView.getParent() != null) {
            windowManager.removeViewImmediate(leftTopView);
        }

        if (leftCenterView.getParent() != null) {
            windowManager.removeViewImmediate(leftCenterView);
        }

        if (leftBottomView.getParent() != null) {
            windowManager.removeViewImmediate(leftBottomView);
        }

        if (rightTopView.getParent() != null) {
            windowManager.removeViewImmediate(rightTopView);
        }

        if (rightCenterView.getParent() != null) {
            windowManager.removeViewImmediate(rightCenterView);
        }

        if (rightBottomView.getParent() != null) {
            windowManager.removeViewImmediate(rightBottomView);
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
        translateAnimation.setDuration(500);
        // With fillAfter false the translation is dropped after 500 ms, when the cropped logo
        // becomes the background and the adsorb state takes over.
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
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                        CommonParams.getDrawableId(context, "lib_floatview_logo_normal"));

                // The cropper also records the docked location in the adsorb state.
                Bitmap result = cropper.crop(bitmap);
                BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), result);
                floatView.getFloatView().setBackgroundDrawable(bitmapDrawable);
                floatView.setState(floatView.getAdsorbState());

                // mCurrentY shifts by the vertical travel: fromY 40 and toY 0 lower it by 40.
                floatView.mCurrentY = (int)(floatView.mCurrentY + (toYDelta - fromYDelta));
            }
        });

        view.startAnimation(translateAnimation);
    }

    public void expand(Direction direction, float floatViewPosition) {
        // floatViewPosition is the icon's height fraction, which selectWindow compares against 0.3
        // and 0.7.
        showWindow(direction, floatViewPosition);
    }

    public void fold() {
        // Hides without animation and, unlike closeSpread, also changes the state and re-enables
        // touch.
        hideWindows();
    }

    @Override
    public boolean isSpreadShowing() {
        // Returns true as soon as any of the six panels is visible.
        for (View window : new View[]{leftTopView, leftCenterView, leftBottomView,
                rightTopView, rightCenterView, rightBottomView}) {
            if (window.getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void closeSpread() {
        for (View window : new View[]{leftTopView, leftCenterView, leftBottomView,
                rightTopView, rightCenterView, rightBottomView}) {
            // Hides every panel but leaves the state and the touch flag alone.
            window.setVisibility(View.GONE);
        }
    }
}
