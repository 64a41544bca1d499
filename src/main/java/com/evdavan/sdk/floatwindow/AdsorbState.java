/*
 * Represents the docked state of the floating icon. Entering it turns on click and touch. A drag
 * hands control to the active fold-menu state, and a click switches to the active unfold-menu
 * state and spreads the menu; both first close any open spread panel of the view's group. Six
 * inner croppers cut the icon bitmap down to the half that stays on screen, and each one also
 * records the edge or corner it used, so getLocation reports the last crop performed.
 */
package com.evdavan.sdk.floatwindow;

import android.graphics.Bitmap;
import android.os.Handler;

import com.evdavan.sdk.util.DisplayUtils;

/**
 * 吸附状态，可拖动，可单击，单击展开当前的停靠的窗口
 *
 */
public class AdsorbState implements FloatState {

    public Cropper getLeftTopCropper() {
        return leftTopCropper;
    }

    public Cropper getLeftBottomCropper() {
        return leftBottomCropper;
    }

    public Cropper getLeftEdgeCropper() {
        return leftEdgeCropper;
    }

    public Cropper getRightTopCropper() {
        return rightTopCropper;
    }

    public Cropper getRightBottomCropper() {
        return rightBottomCropper;
    }

    public Cropper getRightEdgeCropper() {
        return rightEdgeCropper;
    }

    /**
     * 浮窗所在的位置
     */
    private AbstractFloatView.Location location;

    /**
     * 浮窗view
     */
    private AbstractFloatView floatView;

    /**
     * Read from the float view once in the constructor; this state only uses it to drop queued
     * messages by their what codes.
     */
    private Handler handler;

    /**
     * Each cropper is created once in the constructor and reused; the getters above return these
     * same instances.
     */
    private Cropper leftTopCropper;

    private Cropper leftBottomCropper;

    private Cropper leftEdgeCropper;

    private Cropper rightTopCropper;

    private Cropper rightBottomCropper;

    private Cropper rightEdgeCropper;

    /**
     * 根据浮窗view初始化一个AdsorbState
     *
     * @param floatView
     */
    AdsorbState(AbstractFloatView floatView) {
        this.floatView = floatView;
        // The handler is read only here, so this state keeps using whatever handler the view had
        // at construction.
        this.handler = floatView.getHandler();
        leftTopCropper = new LeftTopCropper();
        leftBottomCropper = new LeftBottomCropper();
        leftEdgeCropper = new LeftEdgeCropper();
        rightTopCropper = new RightTopCropper();
        rightBottomCropper = new RightBottomCropper();
        rightEdgeCropper = new RightEdgeCropper();
    }

    public AbstractFloatView.Location getLocation() {
        return location;
    }

    @Override
    public void onInit() {
        floatView.setCanClick(true);
        floatView.setCanTouch(true);
        // Stored in AbstractFloatView's static sCurrentState, which is shared by every view
        // instance, rather than on this object.
        AbstractFloatView.sCurrentState = AbstractFloatView.FloatViewState.ADSORB_STATE;
    }

    @Override
    public void onDrag() {
        if (floatView.getFloatViewGroup().isSpreadShowing()) {
            floatView.getFloatViewGroup().closeSpread();
        }

        // Messages with what 2 are dropped before the state changes, so none of them is dispatched
        // after the switch to the fold-menu state.
        handler.removeMessages(2);
        floatView.setState(floatView.getActiveFoldMenuState());
    }

    @Override
    public void onUp(boolean click) {
        if (floatView.getFloatViewGroup().isSpreadShowing()) {
            floatView.getFloatViewGroup().closeSpread();
        }

        // Messages 1 and 0 are dropped on every release, clicked or not; only a click moves on to
        // the unfold-menu state.
        handler.removeMessages(1);
        handler.removeMessages(0);

        if (click) {
            floatView.setState(floatView.getActiveUnfoldMenuState());
            // Touch stays off while the menu is open; the fold paths of both view groups turn it
            // back on.
            floatView.setCanTouch(false);
            floatView.spread();
        }
    }

    /**
     * Implementations return a cropped bitmap and, as a side effect, set the enclosing state's
     * location.
     */
    interface Cropper {

        public Bitmap crop(Bitmap bitmap);
    }

    /**
     * 裁剪左上角
     */
    public class LeftTopCropper implements Cropper {

        @Override
        public Bitmap crop(Bitmap bitmap) {
            // Example with a 100 x 100 bitmap: x 50, y 40, width 50, height 60, keeping the right
            // half from row 40 to the bottom.
            location = AbstractFloatView.Location.LEFT_TOP;
            return Bitmap.createBitmap(bitmap, bitmap.getWidth() / 2,
                    bitmap.getHeight() / 2 - 10, bitmap.getWidth() / 2, bitmap.getHeight() / 2 + 10);
        }
    }

    /**
     * 裁剪左下角
     */
    public class LeftBottomCropper implements Cropper {

        @Override
        public Bitmap crop(Bitmap bitmap) {
            // Keeps the top strip of the right half, 20 dp tall in pixels for the float view's
            // context.
            location = AbstractFloatView.Location.LEFT_BOTTOM;
            return Bitmap.createBitmap(bitmap, bitmap.getWidth() / 2, 0, bitmap.getWidth() / 2,
                    DisplayUtils.dpToPx(floatView.getFloatViewContext(), 20));
        }
    }

    /**
     * 裁剪左侧边缘
     */
    public class LeftEdgeCropper implements Cropper {

        @Override
        public Bitmap crop(Bitmap bitmap) {
            location = AbstractFloatView.Location.LEFT_EDGE;
            // Keeps the full-height right half; a 100 x 100 bitmap gives a 50 x 100 result
            // starting at x 50.
            return Bitmap.createBitmap(bitmap, bitmap.getWidth() / 2, 0, bitmap.getWidth() / 2,
                    bitmap.getHeight());
        }
    }

    /**
     * 裁剪右上角
     */
    public class RightTopCropper implements Cropper {

        @Override
        public Bitmap crop(Bitmap bitmap) {
            location = AbstractFloatView.Location.RIGHT_TOP;
            // Mirrors the left-top crop on the left half: a 100 x 100 bitmap keeps columns 0 to 49
            // from row 40 down.
            return Bitmap.createBitmap(bitmap, 0, bitmap.getHeight() / 2 - 10,
                    bitmap.getWidth() / 2, bitmap.getHeight() / 2 + 10);
        }
    }

    /**
     * 裁剪右下角
     */
    public class RightBottomCropper implements Cropper {

        @Override
        public Bitmap crop(Bitmap bitmap) {
            location = AbstractFloatView.Location.RIGHT_BOTTOM;
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth() / 2,
                    DisplayUtils.dpToPx(floatView.getFloatViewContext(), 20));
        }
    }

    /**
     * 裁剪右侧边缘
     */
    public class RightEdgeCropper implements Cropper {

        @Override
        public Bitmap crop(Bitmap bitmap) {
            location = AbstractFloatView.Location.RIGHT_EDGE;
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth() / 2, bitmap.getHeight());
        }
    }
}
