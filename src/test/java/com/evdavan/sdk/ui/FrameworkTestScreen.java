/*
 * A small BaseFragment used only to drive the framework. Its hooks expose what the framework hands
 * them: the panel, the content view, the title from the arguments, the text saved and restored
 * across a configuration change, and the last fragment result. The fields are package-private so
 * FrameworkTest can compare the exact instances.
 */
package com.evdavan.sdk.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

/**
 * Test-only screen: an input in its panel, the title from the "title" argument, the typed text
 * kept across a rotation by the save/restore hooks, and the last fragment result.
 */
public class FrameworkTestScreen extends BaseFragment {

    EditText input;
    /**
     * The panel that BaseFragment passed in, kept so the test can check it is the same one as
     * mFragmentBaseView.
     */
    View baseView;
    Bundle result;
    /**
     * Holds the typed text between the save and restore hooks; it is null until a save has run.
     */
    private String savedText;

    @Override
    protected View onInitView(View baseView) {
        this.baseView = baseView;
        input = new EditText(mContext);
        // A new EditText on every call, so a rebuild gives a different instance, and the returned
        // view becomes the first child of the content area.
        return input;
    }

    @Override
    protected void onInitViewData() {
        onInitTitle(true);
        // Without arguments the title is set to null.
        mTitleLayout.setTitle(getArguments() == null ? null : getArguments().getString("title"));
    }

    @Override
    protected void saveDataBeforeConfigurationChanged() {
        savedText = input.getText().toString();
    }

    @Override
    protected void restoreDataFromLastConfiguration() {
        input.setText(savedText);
    }

    @Override
    protected void onFragmentResult(Bundle result) {
        this.result = result;
    }

    /**
     * A separate class so switchFragment has a distinct screen type to open.
     */
    public static class Second extends FrameworkTestScreen {
    }
}
