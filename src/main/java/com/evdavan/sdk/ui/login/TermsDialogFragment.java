/*
 * Shows a terms page in a web view inside a dialog with a title and two buttons. Each button
 * passes the click to the optional listener and then dismisses the dialog. The URL comes from the
 * arguments set by newInstance, with a fixed page used when it is empty. Links inside the page are
 * opened through a separate web activity instead of in place. On a configuration change the layout
 * is inflated and wired again inside the same container.
 */
package com.evdavan.sdk.ui.login;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.evdavan.sdk.config.ConfigManager;
import com.evdavan.sdk.base.BaseDialogFragment;
import com.evdavan.sdk.annotation.ViewMapping;
import com.evdavan.sdk.ui.ActivityContainer;
import com.evdavan.sdk.ui.BaseWebViewClient;
import com.evdavan.sdk.util.DisplayUtils;
import com.evdavan.sdk.util.ResourceUtil;
import com.evdavan.sdk.util.ViewInjector;
import com.evdavan.sdk.view.TitleSampleLayout;

/**
 * 脸部识别协议对话框
 */

public class TermsDialogFragment extends BaseDialogFragment {

    private static final String ARGUMENT_KEY_TERMS_URL = "terms_url";

    /**
     * Stores the URL in the fragment arguments, which are kept when the fragment is recreated. It
     * also sets the dialog theme from a style resource looked up by name.
     */
    public static TermsDialogFragment newInstance(Context context, String termsUrl) {
        TermsDialogFragment fragment = new TermsDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARGUMENT_KEY_TERMS_URL, termsUrl);
        fragment.setArguments(bundle);
        // A style of 0 is DialogFragment.STYLE_NORMAL; only the theme id is customised.
        fragment.setStyle(0, ResourceUtil.getStyleId(context, "EvdavanWebViewDialog"));
        return fragment;
    }

    @ViewMapping(str_ID = "title_layout")
    private TitleSampleLayout titleLayout;

    @ViewMapping(str_ID = "webview")
    private WebView webView;

    @ViewMapping(str_ID = "btn_positive")
    private Button positiveButton;

    @ViewMapping(str_ID = "btn_negative")
    private Button negativeButton;

    /**
     * Read from the arguments in onCreate; setupViews replaces an empty value with the default
     * page.
     */
    private String termsUrl;

    /**
     * Held only in memory and not in the arguments, so a recreated instance needs it set again.
     * While it is null, the buttons just dismiss.
     */
    private TermsDialogListener listener;

    public void setListener(TermsDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            termsUrl = getArguments().getString(ARGUMENT_KEY_TERMS_URL);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The dialog and, in immersive mode, its window are set up before the layout is inflated;
        // onConfigurationChanged repeats both steps.
        DisplayUtils.setupDialog(getDialog());

        if (ConfigManager.getInstance().isImmersive(context)) {
            DisplayUtils.setupWindow(getDialog().getWindow());
        }

        int dialogLayoutId = ResourceUtil.getLayoutId(context, "lib_dialog_facial_terms");
        return inflater.inflate(dialogLayoutId, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews(view);
    }

    private void setupViews(View view) {
        getDialog().setCanceledOnTouchOutside(false);
        ViewInjector.inject(this, view);
        // Disables the cache, so each load fetches the page rather than reusing a cached copy.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        titleLayout.setReturnListener(null);
        titleLayout.hideReturnButton();
        titleLayout.setTitle(ResourceUtil.getString(context, "lib_tips_title"));
        // Installs the client that sends link taps to a separate web activity.
        webView.setWebViewClient(new TermsWebViewClient(context));

        if (TextUtils.isEmpty(termsUrl)) {
            termsUrl = "https://terms.example/facial/facecontract.html";
        }
        // After this point termsUrl is never empty, so a later call to setupViews loads the same
        // page.
        webView.loadUrl(termsUrl);

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called before dismiss(), while the dialog is still showing.
                if (listener != null) {
                    listener.onPositiveClick(v);
                }
                dismiss();
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNegativeClick(v);
                }
                dismiss();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // getView() is the root returned by onCreateView; its children are replaced with a fresh
        // layout.
        final ViewGroup containerView = (ViewGroup) getView();
        if (containerView != null) {
            containerView.removeAllViewsInLayout();
            // Re-inflating also repeats the dialog setup. setupViews then re-injects the fields
            // onto the new views and wires the buttons again before the new layout is added.
            View newLayout = onCreateView(getActivity().getLayoutInflater(), containerView, null);
            setupViews(newLayout);
            containerView.addView(newLayout);
        }
    }

    private static class TermsWebViewClient extends BaseWebViewClient {

        /**
         * Kept so intercepted links can start the web activity.
         */
        private final Context context;

        private TermsWebViewClient(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public boolean urlIntercept(WebView webView, String url) {
            // Every intercepted URL starts a web activity and is reported as handled by returning
            // true.
            context.startActivity(ActivityContainer.getWebIntent(context, url));
            return true;
        }
    }

}
