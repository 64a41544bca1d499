/*
 * Terms and privacy prompt that shows fixed HTML text with links and waits for an agree or
 * disagree tap, since the back key is ignored. Each answer logs an event, notifies
 * SdkCallbackDispatcher, stores the choice in ConfigManager only when termsSource is 1, then
 * finishes the activity. The nested public classes serve BaseWebViewCertainFragment rather than
 * this prompt. Its home, refresh and back buttons get click listeners, a WebViewClient animates
 * the refresh icon and enables back/forward from the page history, and a WebChromeClient drives
 * its progress bar. They reach that fragment's views only through its static accessor methods.
 */
package com.evdavan.sdk.ui.account;

import android.graphics.Bitmap;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.evdavan.pay.util.PayTracker;
import com.evdavan.sdk.SdkCallbackDispatcher;
import com.evdavan.sdk.annotation.ViewMapping;
import com.evdavan.sdk.common.DfgaParams;
import com.evdavan.sdk.config.ConfigManager;
import com.evdavan.sdk.config.SafeLinkMovement;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.BaseWebViewCertainFragment;
import com.evdavan.sdk.util.ResourceUtil;
import com.evdavan.sdk.util.ViewInjector;

import java.util.HashMap;

public class UserAgreementFragment extends BaseFragment {

    /**
     * Filled by ViewInjector.inject in onInitView from the ViewMapping id.
     */
    @ViewMapping(str_ID = "lib_content")
    TextView contentView;

    @ViewMapping(str_ID = "lib_serveTerms_disagreeButton")
    Button disagreeButton;

    @ViewMapping(str_ID = "lib_serveTerms_agreeButton")
    Button agreeButton;

    /**
     * Stays 1 without arguments; with arguments lacking "user_terms_source", Bundle.getInt yields
     * 0, so the answer is then not stored.
     */
    private int termsSource = 1;

    @Override
    protected void onInitData() {
        super.onInitData();
        if (getArguments() != null) {
            termsSource = getArguments().getInt("user_terms_source");
        }
    }

    @Override
    protected View onInitView(View view) {
        setBackgroundTransparent();
        View content = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_user_agreement"), null);
        ViewInjector.inject(this, content);
        return content;
    }

    @Override
    protected void onInitViewData() {
        // 报埋点
        HashMap<String, String> map = DfgaParams.contextUidParams(mContext);
        map.put("result", "success");
        PayTracker.getInstance().trackEvent(mContext, "openPPTipsView", map);

        // Fixed HTML holding three links; setHtmlText renders it and makes the links tappable.
        String text = "<body>\n" +
                "<!-- 用户协议和个人信息保护政策-1 -->\n" +
                "<p>欢迎使用示例游戏服务！在您使用我们的服务前，请您审慎阅读<font color='#5A90D4'><a href=\"https://static.sample-games.example/www/contract.html\" target=\"_blank\"><u>示例游戏用户协议</u></a></font>和<font color='#5A90D4'><a href=\"https://static.sample-games.example/www/privacy.html\" target=\"_blank\"><u>示例游戏个人信息保护政策</u></a></font>，以了解我们的服务内容和个人信息处理规则。<br/><br/>\n" +
                "<b>同意个人信息保护政策并不表示政策中列明的所有个人信息均会被一次性收集，在您使用具体业务功能时才会收集您相应的个人信息。</b><br/><br/>\n" +
                "如您通过通过联运渠道方账号登录和使用我们的手游服务，该渠道方通过我们的服务收集的个人信息可参见<u><font color='#5A90D4'><a href=\"https://static.sample-games.example/www/channelprivacy.html\" target=\"_blank\" t=\"示例渠道方信息收集与分享情况表\">这里</a></font></u>，并适用该第三方的隐私政策。</p>\n" +
                "</body>";
        setHtmlText(contentView, text);

        disagreeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 报埋点
                HashMap<String, String> map = DfgaParams.contextUidParams(mContext);
                // Both answer events tag the prompt as page "1".
                map.put("page", "1");
                PayTracker.getInstance().trackEvent(mContext, "clickPPTipsDisagreeButton", map);

                onDisagree();
            }
        });
        agreeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 报埋点
                HashMap<String, String> map = DfgaParams.contextUidParams(mContext);
                map.put("page", "1");
                PayTracker.getInstance().trackEvent(mContext, "clickPPTipsAgreeButton", map);

                onAgree();
            }
        });
    }

    private void setHtmlText(TextView view, String text) {
        // Empty text leaves the view untouched, with no movement method installed.
        if (!TextUtils.isEmpty(text)) {
            view.setText(fromHtml(text));
            // Without a movement method the links in the TextView would render but not react to
            // taps.
            view.setMovementMethod(SafeLinkMovement.getInstance());
        }
    }

    /**
     * 兼容性
     */
    @SuppressWarnings("deprecation")
    private static Spanned fromHtml(String html) {
        Spanned result;
        // API 24 and later need the flags overload; FROM_HTML_MODE_LEGACY keeps the same rendering
        // as the older single-argument form used below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(html);
        }
        return result;
    }

    /**
     * The back key keeps the screen: it closes only once the player has answered.
     */
    @Override
    public void onBackPressed() {
    }

    private void onDisagree() {
        // The dispatcher is notified before the choice is stored and the screen closes, for both
        // answers.
        SdkCallbackDispatcher.getInstance().onPrivacyDisagreed();
        // Only a source of 1 records the answer; other sources just report it and close.
        if (termsSource == 1) {
            ConfigManager.getInstance().setTermsAgreed(mContext, false);
        }
        finishActivity();
    }

    private void onAgree() {
        SdkCallbackDispatcher.getInstance().onPrivacyAgreed();
        if (termsSource == 1) {
            ConfigManager.getInstance().setTermsAgreed(mContext, true);
        }
        finishActivity();
    }

    /**
     * Returns the web view to the fragment's starting URL, as read through urlOf.
     */
    public static final class WebHomeClickListener implements View.OnClickListener {
        final BaseWebViewCertainFragment fragment;

        public WebHomeClickListener(BaseWebViewCertainFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onClick(View v) {
            BaseWebViewCertainFragment.webViewOf(fragment).loadUrl(BaseWebViewCertainFragment.urlOf(fragment));
        }
    }

    public static final class WebRefreshClickListener implements View.OnClickListener {
        final BaseWebViewCertainFragment fragment;

        public WebRefreshClickListener(BaseWebViewCertainFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onClick(View v) {
            // Reloads whatever page the web view currently shows, not the starting URL.
            BaseWebViewCertainFragment.webViewOf(fragment).reload();
        }
    }

    public static final class WebBackClickListener implements View.OnClickListener {
        final BaseWebViewCertainFragment fragment;

        public WebBackClickListener(BaseWebViewCertainFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onClick(View v) {
            // Delegates to the fragment's own back handling, so the button and the back key behave
            // the same.
            fragment.onBackPressed();
        }
    }

    public static final class ControlBarWebViewClient extends WebViewClient {
        final BaseWebViewCertainFragment fragment;

        public ControlBarWebViewClient(BaseWebViewCertainFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap bitmap) {
            // On each page start the refresh icon switches to its loading drawable and begins the
            // loading animation.
            BaseWebViewCertainFragment.refreshIconOf(fragment).setBackgroundResource(ResourceUtil.getResId(BaseWebViewCertainFragment.contextOf(fragment), "lib_gamedata_refresh2", "drawable"));
            Animation animation = AnimationUtils.loadAnimation(fragment.mContext, BaseWebViewCertainFragment.animIdOf(fragment, "lib_gamedata_loading_anim"));
            BaseWebViewCertainFragment.refreshIconOf(fragment).startAnimation(animation);
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            // Clearing the animation and restoring the idle drawable undoes the onPageStarted
            // state once the page finishes.
            BaseWebViewCertainFragment.refreshIconOf(fragment).setAnimation(null);
            BaseWebViewCertainFragment.refreshIconOf(fragment).setBackgroundResource(BaseWebViewCertainFragment.drawableIdOf(fragment, "lib_gamedata_refresh1"));

            // Back and forward buttons are re-evaluated after every finished page, so they track
            // the web view's history.
            if (BaseWebViewCertainFragment.webViewOf(fragment).canGoBack()) {
                BaseWebViewCertainFragment.backButtonOf(fragment).setEnabled(true);
            } else {
                BaseWebViewCertainFragment.backButtonOf(fragment).setEnabled(false);
            }

            if (BaseWebViewCertainFragment.webViewOf(fragment).canGoForward()) {
                BaseWebViewCertainFragment.forwardButtonOf(fragment).setEnabled(true);
            } else {
                BaseWebViewCertainFragment.forwardButtonOf(fragment).setEnabled(false);
            }

        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the web view load every link itself instead of handing it to
            // another app.
            return false;
        }
    }

    public static final class ProgressChromeClient extends WebChromeClient {
        final BaseWebViewCertainFragment fragment;

        public ProgressChromeClient(BaseWebViewCertainFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onProgressChanged(WebView view, int newProgress) {
            // The bar follows the reported progress, and at 100 it drops back to 0; a load
            // reporting 40 then 100 shows 40 and then an empty bar.
            BaseWebViewCertainFragment.progressBarOf(fragment).setProgress(newProgress);
            if (newProgress >= 100) {
                BaseWebViewCertainFragment.progressBarOf(fragment).setProgress(0);
            }
        }
    }
}
