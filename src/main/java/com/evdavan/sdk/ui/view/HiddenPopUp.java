/*
 * Wraps a PopupWindow around a ListView taken from an inflated layout, so a caller sets the
 * layout, then the adapter and click listener, then toggles the popup from an anchor view.
 * setListView must run before setAdapter or setOnItemClickListener, because those reach the list
 * through the listView field it fills. Each show method opens the popup when closed and closes it
 * when open, so one button can drive both.
 */
package com.evdavan.sdk.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * A drop-down list shown under an anchor view; each show call opens it, or closes it when it is
 * open. Touching outside closes it. Item clicks go to the listener set with
 * setOnItemClickListener, which closes the popup with hidePopupWindow when it is done.
 */
public class HiddenPopUp extends PopupWindow {

    /**
     * Kept to inflate the content layout and load the background drawable.
     */
    private final Context context;
    /**
     * Null until setListView runs.
     */
    private ListView listView;

    public HiddenPopUp(Context context) {
        super(context);
        this.context = context;
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable together with outside-touchable lets a touch outside the popup close it.
        setFocusable(true);
        setOutsideTouchable(true);
    }

    /**
     * The popup's content: a layout whose list has the id @android:id/list (it may be the root).
     */
    public void setListView(int layoutId) {
        // Inflated with no parent, so the root's own layout params are not applied and the popup's
        // width and height settings decide its size.
        View content = LayoutInflater.from(context).inflate(layoutId, null);
        listView = (ListView) content.findViewById(android.R.id.list);
        setContentView(content);
    }

    public void setBackground(int drawableId) {
        setBackgroundDrawable(context.getResources().getDrawable(drawableId));
    }

    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    /**
     * Width in pixels; 0 or less wraps the content.
     */
    public void setPopupWindowWidth(int width) {
        setWidth(width > 0 ? width : ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Height in pixels; 0 or less wraps the content.
     */
    public void setPopupWindowHeight(int height) {
        setHeight(height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Opens the popup below the anchor, aligned to its left edge, or closes it.
     */
    public void showAndHide(View anchor) {
        if (isShowing()) {
            hidePopupWindow();
        } else {
            showAsDropDown(anchor);
        }
    }

    public void showAndHideInMiddle(View anchor) {
        showAndHideInMiddle(anchor, 0);
    }

    /**
     * Opens the popup below the anchor, centred on it and yOffset pixels lower, or closes it.
     */
    public void showAndHideInMiddle(View anchor, int yOffset) {
        if (isShowing()) {
            hidePopupWindow();
        } else {
            // With WRAP_CONTENT, getWidth() is negative, so the anchor's width is used and the
            // offset comes out 0; with a 300 px anchor and a 200 px popup the offset is (300 -
            // 200) / 2 = 50.
            int width = getWidth() > 0 ? getWidth() : anchor.getWidth();
            showAsDropDown(anchor, (anchor.getWidth() - width) / 2, yOffset);
        }
    }

    public void hidePopupWindow() {
        // Guarded so a call while closed does nothing.
        if (isShowing()) {
            dismiss();
        }
    }
}
