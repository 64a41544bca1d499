/*
 * Tests two terms screens. TermsDialogFragment loads a URL in its WebView, sends each button to
 * the listener, and closes. ServiceTermsFragment, hosted in ActivityContainer, shows the given
 * text with a link coloured; its goto button opens that link in a web intent, and its cancel
 * button finishes the activity. Each test builds its own host activity and drains the main looper
 * after actions that post work.
 */
package com.evdavan.sdk.ui.login;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.evdavan.sdk.ui.ActivityContainer;
import com.evdavan.sdk.util.ColorUtil;
import com.evdavan.sdk.util.ResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TermsDialogsTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theFacialTermsDialogLoadsItsPageAndEachButtonReachesTheListenerAndCloses() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final List<String> clicks = new ArrayList<>();
        TermsDialogListener listener = new TermsDialogListener() {
            @Override
            public void onPositiveClick(View view) {
                clicks.add("agree");
            }

            @Override
            public void onNegativeClick(View view) {
                clicks.add("disagree");
            }
        };
        // A new dialog is made on each pass because every click closes the one shown; the loop
        // order fixes the recorded order.
        for (String button : new String[]{"btn_positive", "btn_negative"}) {
            TermsDialogFragment dialog = TermsDialogFragment.newInstance(activity, "https://terms.example/facial/v2.html");
            dialog.setListener(listener);
            dialog.show(activity.getSupportFragmentManager(), "terms");
            idle();
            WebView webView = dialog.getView().findViewById(ResourceUtil.getViewId(activity, "webview"));
            assertEquals("https://terms.example/facial/v2.html", shadowOf(webView).getLastLoadedUrl());

            dialog.getView().findViewById(ResourceUtil.getViewId(activity, button)).performClick();
            idle();
            // Either button both reaches the listener and dismisses the dialog.
            assertFalse(dialog.isAdded());
        }
        assertEquals("[agree, disagree]", clicks.toString());
    }

    @Test
    public void theAgeLimitTipsColourTheLinkOpenItAndCancelCloses() {
        String text = "根据相关规定，本游戏适合16岁以上用户，详情见 https://age.example/tips/index.html 。";
        Intent intent = ActivityContainer.createIntent(RuntimeEnvironment.getApplication(), ServiceTermsFragment.class)
                .putExtra("sevice_terms_url", text);
        ActivityContainer activity = Robolectric.buildActivity(ActivityContainer.class, intent).setup().get();
        idle();

        TextView content = activity.findViewById(ResourceUtil.getViewId(activity, "lib_textview"));
        assertEquals(text, content.getText().toString());
        Spanned spanned = (Spanned) content.getText();
        // Only the first coloured span is checked.
        ForegroundColorSpan span = spanned.getSpans(0, spanned.length(), ForegroundColorSpan.class)[0];
        assertEquals("https://age.example/tips/index", text.substring(spanned.getSpanStart(span), spanned.getSpanEnd(span)));
        assertEquals(ColorUtil.getColor(activity, "evdavan_user_terms_link_text_color"), span.getForegroundColor());

        activity.findViewById(ResourceUtil.getViewId(activity, "lib_btn_goto")).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        // Extras are compared by their text, because Bundle does not override equals.
        assertEquals(ActivityContainer.getWebIntent(activity, "https://age.example/tips/index").getExtras().toString(),
                web.getExtras().toString());
        // Opening the link leaves the tips screen open; only cancel finishes it.
        assertFalse(activity.isFinishing());

        activity.findViewById(ResourceUtil.getViewId(activity, "lib_btn_cancel")).performClick();
        assertTrue(activity.isFinishing());
    }
}
