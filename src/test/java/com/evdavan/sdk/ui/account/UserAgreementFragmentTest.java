/*
 * Opens the terms prompt as its own screen twice, once per answer, and checks that back does not
 * close it and that the content text uses SafeLinkMovement. Each button must finish the prompt,
 * store the answer under terms_agreed in the evdavan_config preferences and pass it to the privacy
 * listener. The listener is set on the platform singleton, so it is cleared at the end to keep it
 * out of later tests.
 */
package com.evdavan.sdk.ui.account;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.config.SafeLinkMovement;
import com.evdavan.sdk.ui.ActivityContainer;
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
public class UserAgreementFragmentTest {

    @Test
    public void backKeepsThePromptAndAgreeAndDisagreeAreStoredTheGameIsToldAndThePromptCloses() {
        Context app = RuntimeEnvironment.getApplication();
        final List<Boolean> answers = new ArrayList<>();
        // Every answer is appended, so the list also shows their order.
        EvdavanPlatform.getInstance().setPrivacyListener(answers::add);
        for (String button : new String[]{"lib_serveTerms_agreeButton", "lib_serveTerms_disagreeButton"}) {
            // Each pass builds a new prompt, so the second answer is not given on a screen that is
            // already finishing.
            Intent intent = ActivityContainer.createIntent(app, UserAgreementFragment.class).putExtra("user_terms_source", 1);
            ActivityContainer prompt = Robolectric.buildActivity(ActivityContainer.class, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            TextView content = prompt.findViewById(ResourceUtil.getViewId(prompt, "lib_content"));
            assertTrue(content.getMovementMethod() instanceof SafeLinkMovement);
            prompt.onBackPressed();
            // Back is swallowed, so the prompt stays until a button is pressed.
            assertFalse(prompt.isFinishing());

            prompt.findViewById(ResourceUtil.getViewId(prompt, button)).performClick();
            assertTrue(prompt.isFinishing());
            // The stored value must equal the answer just passed to the listener.
            assertEquals(answers.get(answers.size() - 1),
                    app.getSharedPreferences("evdavan_config", Context.MODE_PRIVATE).getBoolean("terms_agreed", false));
        }
        // Agree comes first, then disagree, so the answers read true, then false.
        assertEquals("[true, false]", answers.toString());
        // The platform keeps its listener across tests, so it is reset here.
        EvdavanPlatform.getInstance().setPrivacyListener(null);
    }
}
