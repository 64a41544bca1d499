/*
 * Exercises the fragment framework through FrameworkTestScreen hosted in ActivityContainer. open()
 * builds the activity with the screen class and a title and idles the looper so pending fragment
 * transactions run; top() reads whichever fragment fills android.R.id.content. The tests follow
 * the view tree that BaseFragment builds, switching and going back between screens, result
 * delivery, rebuilding on rotation, the dialogs, HiddenPopUp placement, and the two view
 * injectors.
 */
package com.evdavan.sdk.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evdavan.sdk.annotation.ViewMapping;
import com.evdavan.sdk.ui.view.HiddenPopUp;
import com.evdavan.sdk.util.ResourceUtil;
import com.evdavan.sdk.util.ViewInjector;
import com.evdavan.sdk.util.ViewInjector2;
import com.evdavan.sdk.view.TitleSampleLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FrameworkTest {

    /**
     * Kept so the rotation test can send a configuration change to the same activity.
     */
    private ActivityController<ActivityContainer> controller;

    private ActivityContainer open(String title) {
        Intent intent = ActivityContainer.createIntent(RuntimeEnvironment.getApplication(), FrameworkTestScreen.class)
                .putExtra("title", title);
        controller = Robolectric.buildActivity(ActivityContainer.class, intent).setup();
        // setup() alone can leave fragment transactions queued on the main looper.
        idle();
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static FrameworkTestScreen top(ActivityContainer activity) {
        // The visible screen always fills android.R.id.content, so after a switch this returns the
        // new screen.
        return (FrameworkTestScreen) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static View titlePart(FrameworkTestScreen screen, String idName) {
        // Ids are looked up by name through ResourceUtil, not through generated constants.
        return screen.mTitleLayout.findViewById(ResourceUtil.getViewId(screen.mContext, idName));
    }

    private static View dialogPart(Dialog dialog, String idName) {
        return dialog.findViewById(ResourceUtil.getViewId(dialog.getContext(), idName));
    }

    @Test
    public void screenOpensInItsHostWithTitleAndBackArrowClosesFirstScreen() {
        ActivityContainer activity = open("第一页");
        FrameworkTestScreen screen = top(activity);

        assertTrue(screen.isVisible());
        // The fragment's view is the root, its first child is the panel passed to onInitView, and
        // the view that onInitView returns is placed first in mContentView.
        assertSame(screen.mFragmentRootView, screen.getView());
        assertSame(screen.mFragmentBaseView, screen.mFragmentRootView.getChildAt(0));
        assertSame(screen.mFragmentBaseView, screen.baseView);
        assertSame(screen.input, screen.mContentView.getChildAt(0));
        assertEquals(View.VISIBLE, screen.mTitleLayout.getVisibility());
        assertEquals("第一页", ((TextView) titlePart(screen, "lib_title_text")).getText().toString());

        titlePart(screen, "lib_title_return").performClick();
        // On the only screen, the back arrow finishes the host activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void switchFragmentThenBackArrowShowsFirstScreenAsLeft() {
        ActivityContainer activity = open("第一页");
        FrameworkTestScreen first = top(activity);
        EditText firstInput = first.input;
        // The text is set before switching, so the check after coming back shows whether the first
        // screen's views survived.
        firstInput.setText("已输入");
        Bundle args = new Bundle();
        args.putString("title", "第二页");

        first.switchFragment(FrameworkTestScreen.Second.class, args);
        idle();
        FrameworkTestScreen second = top(activity);
        assertTrue(second instanceof FrameworkTestScreen.Second);
        // Switching hides the first screen instead of removing it.
        assertTrue(first.isHidden());
        assertEquals("第二页", ((TextView) titlePart(second, "lib_title_text")).getText().toString());

        titlePart(second, "lib_title_return").performClick();
        assertSame(first, top(activity));
        assertFalse(second.isAdded());
        assertFalse(first.isHidden());
        // The same EditText instance comes back, so the first screen's views were kept while it
        // was hidden, not rebuilt.
        assertSame(firstInput, first.input);
        assertEquals("已输入", first.input.getText().toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void goBackWithBundleHandsItToTheScreenStartedForResult() {
        ActivityContainer activity = open("第一页");
        FrameworkTestScreen first = top(activity);
        // The third argument makes the first screen the target, with request code 7.
        first.switchFragment(FrameworkTestScreen.Second.class, null, 7);
        idle();
        FrameworkTestScreen second = top(activity);
        assertSame(first, second.getTargetFragment());
        assertEquals(7, second.getTargetRequestCode());

        Bundle result = new Bundle();
        // goBack with a bundle pops the second screen and passes the same bundle to the target's
        // onFragmentResult.
        second.goBack(result);
        assertSame(first, top(activity));
        assertSame(result, first.result);
    }

    @Test
    public void rotationRebuildsPanelAndRestoresTypedText() {
        ActivityContainer activity = open("第一页");
        FrameworkTestScreen screen = top(activity);
        View oldPanel = screen.mFragmentBaseView;
        EditText oldInput = screen.input;
        oldInput.setText("旋转前");

        // Adding the land qualifier before configurationChange makes the new configuration report
        // landscape.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();

        // The activity instance survives, so the change is handled in place, not by recreating the
        // activity.
        assertSame(activity, controller.get());
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, screen.mOrientation);
        // The panel and input are rebuilt for the new orientation, and the new panel is put back
        // under the same root.
        assertNotSame(oldPanel, screen.mFragmentBaseView);
        assertSame(screen.mFragmentRootView, screen.mFragmentBaseView.getParent());
        assertNotSame(oldInput, screen.input);
        // The text comes back through saveDataBeforeConfigurationChanged and
        // restoreDataFromLastConfiguration, since the input itself is new.
        assertEquals("旋转前", screen.input.getText().toString());
    }

    @Test
    public void alertAndConfirmDialogsShowMessageAndButtons() {
        FrameworkTestScreen screen = top(open("第一页"));
        // A one-element array lets the anonymous listener count clicks.
        final int[] confirmed = {0};
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmed[0]++;
            }
        };

        screen.showAlertDialog("提示内容", listener);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("提示内容", ((TextView) dialogPart(alert, "lib_dialog_message")).getText().toString());
        assertEquals("确定", ((Button) dialogPart(alert, "lib_dialog_positive")).getText().toString());
        // The alert has only the positive button; the negative one is gone.
        assertEquals(View.GONE, dialogPart(alert, "lib_dialog_negative").getVisibility());
        dialogPart(alert, "lib_dialog_positive").performClick();
        assertEquals(1, confirmed[0]);
        // The positive button both calls the listener and dismisses the dialog.
        assertFalse(alert.isShowing());

        screen.showConfirmDialog("确认吗", listener);
        Dialog cancelled = ShadowDialog.getLatestDialog();
        assertEquals("确认吗", ((TextView) dialogPart(cancelled, "lib_dialog_message")).getText().toString());
        assertEquals("取消", ((Button) dialogPart(cancelled, "lib_dialog_negative")).getText().toString());
        dialogPart(cancelled, "lib_dialog_negative").performClick();
        assertFalse(cancelled.isShowing());
        // Cancelling dismisses the dialog without calling the listener, so the count stays at 1.
        assertEquals(1, confirmed[0]);

        screen.showConfirmDialog("确认吗", listener);
        Dialog confirm = ShadowDialog.getLatestDialog();
        dialogPart(confirm, "lib_dialog_positive").performClick();
        assertFalse(confirm.isShowing());
        // The confirm button calls the listener, which takes the count to 2.
        assertEquals(2, confirmed[0]);
    }

    @Test
    public void hiddenPopUpOpensAtAnchorAndClosesOnItemClick() {
        ActivityContainer activity = open("第一页");
        View anchor = top(activity).mTitleLayout;
        final HiddenPopUp popUp = new HiddenPopUp(activity);
        final Object[] picked = new Object[1];
        // The list_content layout holds a ListView with id android.R.id.list, which is found
        // further down.
        popUp.setListView(android.R.layout.list_content);
        popUp.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Arrays.asList("甲", "乙")));
        popUp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                picked[0] = parent.getItemAtPosition(position);
                // The popup is hidden by the item listener itself.
                popUp.hidePopupWindow();
            }
        });

        popUp.showAndHideInMiddle(anchor);
        idle();
        assertTrue(popUp.isShowing());
        int[] anchorAt = new int[2];
        anchor.getLocationInWindow(anchorAt);
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) popUp.getContentView().getRootView().getLayoutParams();
        // The popup window's y must equal the anchor's top in the window plus its height, which
        // puts it just below the anchor.
        assertEquals(anchorAt[1] + anchor.getHeight(), at.y);

        ListView list = (ListView) popUp.getContentView().findViewById(android.R.id.list);
        // Position 1 picks the second item, "乙".
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals("乙", picked[0]);
        assertFalse(popUp.isShowing());
    }

    /**
     * content is found only through its ViewMapping id; content_layout matches an id by name but
     * has no annotation.
     */
    static class MappedViews {
        @ViewMapping(str_ID = "content_layout")
        FrameLayout content;
        FrameLayout content_layout;
    }

    /**
     * The title field is declared on the superclass so the test can tell own-field injection from
     * inherited-field injection.
     */
    static class NamedBase {
        TitleSampleLayout lib_title_layout;
    }

    static class NamedViews extends NamedBase {
        FrameLayout content_layout;
    }

    @Test
    public void injectorsFillFieldsByMappingAndByName() {
        LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
        View panel = inflater.inflate(ResourceUtil.getLayoutId(RuntimeEnvironment.getApplication(), "lib_fragment_big"), null);
        View content = panel.findViewById(ResourceUtil.getViewId(panel.getContext(), "content_layout"));
        View title = panel.findViewById(ResourceUtil.getViewId(panel.getContext(), "lib_title_layout"));

        MappedViews mapped = new MappedViews();
        ViewInjector.inject(mapped, panel);
        assertSame(content, mapped.content);
        // ViewInjector fills only annotated fields, so the field named like an id stays null.
        assertNull(mapped.content_layout);

        NamedViews own = new NamedViews();
        ViewInjector2.inject(own, panel);
        assertSame(content, own.content_layout);
        // ViewInjector2.inject matches fields by name but only on the object's own class, so the
        // inherited title field stays null.
        assertNull(own.lib_title_layout);

        NamedViews all = new NamedViews();
        ViewInjector2.injectInheritedViews(all, panel);
        assertSame(content, all.content_layout);
        // injectInheritedViews also walks the superclass fields, so both views are filled.
        assertSame(title, all.lib_title_layout);
    }
}
