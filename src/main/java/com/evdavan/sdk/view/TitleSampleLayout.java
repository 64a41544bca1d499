/*
 * A vertical LinearLayout that inflates lib_title_sample into itself and keeps references to its
 * five children, found by id names resolved at run time through ResourceUtil. The setters change
 * the text, colour, listeners and visibility of those children. The return and close buttons are
 * shown exactly when a non-null listener is set. The right text button appears once its text is
 * set, and its listener is set separately without touching visibility.
 */
package com.evdavan.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdavan.sdk.util.ResourceUtil;

/**
 * The title bar of a screen: a back arrow on the left, the title in the middle, an optional text
 * button and close button on the right, and a line below.
 */
public class TitleSampleLayout extends LinearLayout {

    private final TextView returnView;
    private final TextView titleView;
    private final TextView rightView;
    private final TextView closeView;
    private final View lineView;

    /**
     * Only the XML-inflation constructor is declared. Because the fields are final, every lookup
     * happens here, once, right after inflation.
     */
    public TitleSampleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Passing this as the root attaches the inflated views as children, which the findViewById
        // calls below depend on.
        LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "lib_title_sample"), this);
        // The casts require these id names to refer to TextViews in the inflated layout. Only the
        // line is kept as a plain View.
        returnView = (TextView) findViewById(ResourceUtil.getViewId(context, "lib_title_return"));
        titleView = (TextView) findViewById(ResourceUtil.getViewId(context, "lib_title_text"));
        rightView = (TextView) findViewById(ResourceUtil.getViewId(context, "lib_title_right"));
        closeView = (TextView) findViewById(ResourceUtil.getViewId(context, "lib_title_close"));
        lineView = findViewById(ResourceUtil.getViewId(context, "lib_title_line"));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitleMaxWidth(int maxWidth) {
        titleView.setMaxWidth(maxWidth);
    }

    /**
     * The back arrow runs the listener; a null listener hides the arrow.
     */
    public void setReturnListener(View.OnClickListener listener) {
        returnView.setOnClickListener(listener);
        returnView.setVisibility(listener != null ? VISIBLE : GONE);
    }

    /**
     * Only hides the button. A later setReturnListener with a non-null listener shows it again.
     */
    public void hideReturnButton() {
        returnView.setVisibility(GONE);
    }

    /**
     * Shows the close button with the listener; a null listener hides it.
     */
    public void setCloseListener(View.OnClickListener listener) {
        closeView.setOnClickListener(listener);
        closeView.setVisibility(listener != null ? VISIBLE : GONE);
    }

    /**
     * Any text, even an empty one, makes the button visible. No method here hides it again.
     */
    public void setRightText(String text) {
        rightView.setText(text);
        rightView.setVisibility(VISIBLE);
    }

    public void setRightTextViewColor(int color) {
        rightView.setTextColor(color);
    }

    /**
     * Unlike the return and close setters, this leaves visibility unchanged, so the button stays
     * hidden until setRightText is called.
     */
    public void setRightListener(View.OnClickListener listener) {
        rightView.setOnClickListener(listener);
    }

    public void showSolidLine() {
        lineView.setVisibility(VISIBLE);
    }

    public void hideSolidLine() {
        lineView.setVisibility(GONE);
    }
}
