/*
 * Runs the web page that binds a third-party or weibo account to the current account and turns the
 * page's result redirect into a toast and an updated account. Arguments and the current account
 * are read in onInitData. onInitViewDataAndAction then loads the bind URL once a WebViewConfig is
 * available. BindUrlClient watches each URL for "/m/home", reads error and msg from its query and
 * closes the fragment. On success it marks the bind type in the stored account and may share to
 * weibo with the bundle passed in.
 */
package com.evdavan.sdk.ui.bind;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.evdavan.sdk.AccountSession;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResponse;
import com.evdavan.sdk.bean.BindInfo;
import com.evdavan.sdk.bean.WebViewConfig;
import com.evdavan.sdk.manager.AccountManager;
import com.evdavan.sdk.ui.BaseWebViewCertainFragment;
import com.evdavan.sdk.util.Logger;
import com.evdavan.sdk.util.ToastUtil;

import java.net.URLDecoder;

public class BindThirdPartyFragment extends BaseWebViewCertainFragment {

	private short bindType;
	private Account account;
	private Bundle shareInfo;

	@Override
	protected void onInitData() {
		super.onInitData();
		if (getArguments() != null) {
			// With arguments present but no type key, the type is 2 (weibo). With no arguments at
			// all, the field keeps its short default of 0 (third party).
			bindType = getArguments().getShort("extra_bind_type", (short) 2);
			shareInfo = getArguments().getParcelable("extra_share_info");
		}

		account = mCorePlatform.getCurrentAccount(mContext);
	}

	@Override
	protected void onInitViewDataAndAction() {
		mWebView.setWebViewClient(new BindUrlClient());
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView webView, String title) {
			}
		});

		// Whether the config is returned at once or delivered to the callback, it goes through
		// loadBindPage, which ignores a null config.
		loadBindPage(mCorePlatform.getWebViewConfig(mContext, new com.evdavan.sdk.AccountManager.WebViewConfigCallback() {

			@Override
			public void onConfigLoaded(WebViewConfig config) {
				loadBindPage(config);
			}
		}));
	}

	private void loadBindPage(WebViewConfig config) {
		if (config != null) {
			mWebViewConfig = config;
			String url = buildBindUrl(config);
			mWebView.loadUrl(url);
		}
	}

	private String buildBindUrl(WebViewConfig config) {
		if (account == null) {
			return null;
		}
		String url = null;
		// Only types 0 and 2 map to a URL; any other value returns null.
		switch (bindType) {
		case 0:
			url = config.getThirdPartyBindUrl(mContext);
			break;
		case 2:
			url = config.getWeiboBindUrl(mContext);
			break;
		}
		return url;
	}

	final class BindUrlClient extends MyBaseWebViewClient {

		@Override
		public boolean urlIntercept(WebView view, String url) {
			Logger.log("WebViewBindThirdPartyFragment", "url:" + url);
			// The bind page reports its result by redirecting to a URL containing "/m/home". Every
			// other URL returns false and is left to the base client.
			if (url.contains("/m/home")) {
				try {
					url = URLDecoder.decode(url);
					// Without a '?', indexOf gives -1, so the whole decoded URL is split as the
					// query.
					String param = url.substring(url.indexOf("?") + 1);
					String[] params = param.split("&");
					if (params != null && params.length > 0) {
						ApiResponse response = new ApiResponse();
						for (String commInfo : params) {
							if (commInfo.contains("error=")) {
								// A non-numeric error value throws NumberFormatException, which
								// the catch turns into false. Example: "?error=0&msg=ok" gives
								// code 0 and the success path, and "?error=5&msg=denied" toasts
								// "denied".
								int code = Integer.parseInt(commInfo.substring(commInfo
										.indexOf("=") + 1));
								response.setCode(code);
							} else if (commInfo.contains("msg=")) {
								String message = commInfo.substring(commInfo.indexOf("=") + 1);
								response.setMessage(message);
							}
						}
						Logger.log("WebViewBindThirdPartyFragment",
								"code= " + response.getCode() + " msg=" + response.getMessage());
						if (response.getCode() != 0) {
							if (TextUtils.isEmpty(response.getMessage())) {
								ToastUtil.show(mContext, getResString("WebViewBindThirdPartyFragment_2"));
							} else {
								ToastUtil.show(mContext, response.getMessage() + "");
							}
						} else {
							ToastUtil.show(mContext, getResString("WebViewBindThirdPartyFragment_1"));
							
							// 如果绑定成功，还要更新account里得到bindInfo
							Account account = mCorePlatform.getCurrentAccount(mContext);
							if (account != null) {
								BindInfo bindInfo = account.getBindInfo();
								if (bindInfo == null) {
									bindInfo = new BindInfo();
								}
								switch (bindType) {
								case 0:
									bindInfo.setThirdPartyBound();
									break;
								case 2:
									bindInfo.setWeiboBound();
									break;
								}
								account.setBindInfo(bindInfo);
								AccountManager.setCurrentAccount(mContext, account);
							}
							AccountSession.getInstance().saveAccount(mCorePlatform.getCurrentAccount(mContext));

							// The keys read here match those the share picker puts in the bundle
							// it hands to the weibo bind, so the pending share runs after a
							// successful weibo bind.
							if (shareInfo != null && bindType == 2) {
								// 如果绑定新浪微博成功并且需要分享，则分享新浪微博
								String content = shareInfo.getString("share_content");
								String picPath = shareInfo.getString("share_pic_path");
								EvdavanPlatform.getInstance().shareToSinaWeibo(mContext, content, picPath);
							}
						}
						view.stopLoading();
						goBack();
					}
				} catch (Exception e) {
					return false;
				}
				return true;
			}
			return false;
		}
	}
}
