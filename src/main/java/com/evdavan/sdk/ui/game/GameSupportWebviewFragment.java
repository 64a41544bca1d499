/*
 * Hosts a web page in a dialog-style fragment whose size, title, toolbar buttons and close action
 * come from the arguments read in onInitData. onInitViewDataAndAction then sets up JavaScript, a
 * page client that hides the error view on each page start, a download handler that passes URLs to
 * an outside app, and a chrome client that answers web file inputs. File picks share state through
 * the two pending callbacks: a chooser is launched with request code 11, and onActivityResult
 * hands the picked image URIs to whichever callback is set, then clears it. Page types 1 and 2 add
 * tracking events on open, load error and retry.
 */
package com.evdavan.sdk.ui.game;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.evdavan.pay.util.PayTracker;
import com.evdavan.sdk.common.CommonParams;
import com.evdavan.sdk.jsbridge.AccountProtocolCallNative;
import com.evdavan.sdk.ui.BaseWebViewCertainFragment;
import com.evdavan.sdk.util.Logger;
import com.evdavan.sdk.util.NetworkUtils;
import com.evdavan.sdk.util.statusbar.StatusBarUtil;

import java.util.HashMap;

public class GameSupportWebviewFragment extends BaseWebViewCertainFragment {
    private static final String TAG = "GameSupportWebviewFragment";
    /**
     * Pending callback from the single-URI openFileChooser variants; it is set before the chooser
     * opens and cleared once a result is delivered.
     */
    private ValueCallback<Uri> mUploadMessage;

    /**
     * Pending callback from onShowFileChooser; when set, onActivityResult answers it instead of
     * mUploadMessage.
     */
    private ValueCallback<Uri[]> mUploadMessageAboveL;

    private boolean mIsFullScreen;
    private String mTitleMessage;
    String mUrl;
    /**
     * Type 1 sends an open event, type 2 sends error and retry events that carry mUrl, and the
     * default 0 sends none.
     */
    int mWebviewType;
    /**
     * The true defaults hold only when there are no arguments, because onInitData overwrites both
     * with getBoolean, which returns false when the key is absent.
     */
    private boolean mIsShowRefreshButton = true;
    private boolean mIsShowNextPreviousButton = true;
    private boolean mIsShowWebTitle = false;
    private boolean mIsShowClose=false;

    @Override
    protected void onInitData() {
        super.onInitData();
        // Without arguments the fragment leaves through goBack, but the size is still set below,
        // using the cornered dialog size because mIsFullScreen stays false.
        if (getArguments() != null) {
            mTitleMessage = getArguments().getString("extra_webview_title");
            mUrl = getArguments().getString("extra_url_to_load");

            //是否显示刷新按钮
            mIsShowRefreshButton = getArguments().getBoolean("extra_wether_show_refresh_button");
            //是否显示前进后退按钮
            mIsShowNextPreviousButton = getArguments().getBoolean("extra_wether_show_next_previous_button");
            //是否全屏显示
            mIsFullScreen = getArguments().getBoolean("extra_is_full_screen", false);
            //是否显示web页中的標題
            mIsShowWebTitle = getArguments().getBoolean("extra_wether_show_web_title", false);
            mWebviewType = getArguments().getInt("extra_webview_type", 0);
            mIsShowClose = getArguments().getBoolean("extra_show_close", false);
        } else {
            goBack();
        }
        if (mIsFullScreen){
            setFragmentSize(FULL_FRAGMENT_DIALOG);
        }else {
            setFragmentSize(BIG_FRAGMENT_DIALOG_CORNERS);
        }
    }

    @Override
    protected void onInitTitle(boolean showTitle) {
        // The title bar is always initialised whatever showTitle says; when mIsShowWebTitle is
        // set, the text is filled in later by onReceivedTitle instead of from the argument.
        super.onInitTitle(true);
        if (!mIsShowWebTitle)
            mTitleLayout.setTitle(mTitleMessage);
        // The close button only gets a listener when extra_show_close was passed as true.
        if (mIsShowClose)
            mTitleLayout.setCloseListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finishActivity();
                }
            });
    }

    private void setStatusBar() {
        if (mIsFullScreen) {
            StatusBarUtil.setTranslucent(mActivity);
            setSupportFullScreenStatusBar();
        } else {
            setBackgroundTransparent();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onInitViewDataAndAction() {
        // Runs first so the window is translucent or transparent before the layouts below are
        // shown or hidden.
        setStatusBar();
        if (mWebviewType == 1) {
            PayTracker.getInstance().track(mContext, 1, "openSetPolicyView", CommonParams.contextUidParams(mContext));
        }
        // Full screen swaps the title bar for the control bar; otherwise the control bar is
        // hidden, so the refresh and navigation flags below only show an effect in full screen.
        if (mIsFullScreen) {
            mTitleLayout.setVisibility(View.GONE);
            mControlLayout.setVisibility(View.VISIBLE);
        } else {
            mTitleLayout.setVisibility(View.VISIBLE);
            mControlLayout.setVisibility(View.GONE);
        }
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Registered before loadUrl so the first page already sees the accountProtocol object.
        addJavascriptInterfaces();
        mWebView.setWebViewClient(new MyBaseWebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each new page start hides the network error view, so a page that loads after an
                // earlier failure becomes visible again.
                mNetErrorLayout.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onErrorException() {
                if (mWebviewType == 2) {
                    HashMap<String, String> statInfo = CommonParams.contextUidParams(mContext);
                    statInfo.put("url", mUrl);
                    PayTracker.getInstance().track(mContext, 1, "openPPTipsSubpageError", statInfo);
                }
            }

            @Override
            public boolean urlIntercept(WebView view, String url) {
                // Returning false lets the WebView follow every link itself.
                return false;
            }
        });
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // Downloads are not fetched in the app; the URL is opened by whatever browsable
                // app handles it, and if none exists the failure is only logged.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse(url));
                // A detached fragment has no context, so the download is dropped.
                if (getContext() == null) {
                    return;
                }
                try {
                    getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Logger.log(TAG, "no app opens the download", e);
                }
            }
        });
        mWebView.setWebChromeClient(new ChooseFileWebChromeClient());

        if (!mIsShowRefreshButton) {
            mControlLayout.setRefreshButtonGone();
        }
        if (!mIsShowNextPreviousButton) {
            mControlLayout.setNextPreviousButtonGone();
        }
        // A null URL leaves the WebView empty.
        if (mUrl != null) {
            mWebView.loadUrl(mUrl);
        }
    }

    private void addJavascriptInterfaces() {
        mWebView.addJavascriptInterface(new AccountProtocolCallNative(mContext), "accountProtocol");
    }

    @Override
    protected void onErrorRetry() {
        if (mWebviewType == 2) {
            HashMap<String, String> statInfo = CommonParams.contextUidParams(mContext);
            statInfo.put("url", mUrl);
            PayTracker.getInstance().track(mContext, 1, "clickPPTipsSubpageRetryButton", statInfo);
        }
        // The reload is issued first; then network availability decides the views, so when offline
        // the error view is shown again no matter what the reload does.
        mNetErrorLayout.setVisibility(View.GONE);
        mWebView.setVisibility(View.VISIBLE);
        mWebView.reload();
        if (!(NetworkUtils.getInstance(mContext).isNetworkAvailable())) {
            mNetErrorLayout.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.GONE);
        } else {
            mNetErrorLayout.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Page history is walked first, and the fragment itself is left only when there is no
        // earlier page.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            goBack();
        }
    }

    /**
     * Every file request, whatever accept type or capture value it asks for, ends in the same
     * image chooser.
     */
    final class ChooseFileWebChromeClient extends MyBaseWebChromeClient {


        public void openFileChooser(ValueCallback<Uri> uploadMessage) {
            mUploadMessage = uploadMessage;
            universalOpenFileChooser();
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            Logger.debug(TAG, "onReceivedTitle =" + title);
            // The page title replaces the argument title only when extra_wether_show_web_title was
            // set.
            if (mIsShowWebTitle) {
                mTitleLayout.setTitle(title);
            }
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            mUploadMessage = uploadMsg;
            universalOpenFileChooser();
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
                                    String capture) {
            mUploadMessage = uploadMsg;
            universalOpenFileChooser();
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            mUploadMessageAboveL = filePathCallback;
            universalOpenFileChooser();
            // Returning true tells the WebView the callback will be answered later, which
            // onActivityResultAboveL does.
            return true;
        }
    }

    /**
     * Always asks for images and uses request code 11, the value onActivityResult checks for.
     */
    private void universalOpenFileChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "File Chooser"), 11);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode != 11) {
            return;
        }
        // A result that arrives with no pending callback is ignored.
        if (mUploadMessage == null && mUploadMessageAboveL == null) {
            return;
        }
        // A cancelled pick or a missing intent gives null, which is still delivered so the web
        // file input is released.
        Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
        // When both callbacks are pending, only the array callback is answered and mUploadMessage
        // keeps its value.
        if (mUploadMessageAboveL != null) {
            onActivityResultAboveL(requestCode, resultCode, intent);
        } else {
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        if (requestCode != 11 || mUploadMessageAboveL == null)
            return;
        // results stays null on cancel; picking three images through ClipData gives a
        // three-element array, but a non-null data string then replaces it with a single-element
        // array.
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
        }
        mUploadMessageAboveL.onReceiveValue(results);
        // Cleared after delivery so a later result cannot be sent to the same callback twice.
        mUploadMessageAboveL = null;
    }

    private final class DownloadCompleteReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            Logger.debug("onReceive. intent:{}", intent != null ? intent.toUri(0) : null);
            if (intent == null || !DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                return;
            }
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            Logger.debug("downloadId:{}", String.valueOf(downloadId));

            final DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            String type = downloadManager.getMimeTypeForDownloadedFile(downloadId);
            Logger.debug("getMimeTypeForDownloadedFile:{}", type);
            if (TextUtils.isEmpty(type)) {
                type = "*/*";
            }
            Uri uri = downloadManager.getUriForDownloadedFile(downloadId);
            if (uri != null) {
                context.grantUriPermission(context.getPackageName(), uri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                                Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                Logger.debug("UriForDownloadedFile:{}", uri.toString());
                final Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                viewIntent.setDataAndType(uri, type);
                context.startActivity(viewIntent);
            } else {
                Logger.debug("UriForDownloadedFile:{}", null);
            }
        }
    }
}
