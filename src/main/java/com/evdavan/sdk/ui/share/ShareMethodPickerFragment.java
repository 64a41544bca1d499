/*
 * Shows a dialog-sized picker of five share targets (email, SMS, weibo, WeChat and WeChat friends)
 * for a title, URL, text and picture passed in as arguments. The current account is read at init
 * and read again in onResume, so each click sees bind state changed elsewhere. Email, SMS and
 * weibo clicks log a "callSingleShare" event with their type. Email and SMS hand an Intent to the
 * system and go back. WeChat clicks report the SDK's answer through setShareResult. Weibo either
 * opens ShareToWeiboFragment with the text and picture path or, when weibo is not yet bound,
 * starts the weibo bind with the same bundle and finishes the activity.
 */
package com.evdavan.sdk.ui.share;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import android.support.v4.content.FileProvider;

import com.evdavan.pay.util.PayTracker;
import com.evdavan.sdk.AccountManager;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.util.ResourceUtil;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector2;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ShareMethodPickerFragment extends BaseFragment {
	/**
	 * These five views are assigned nowhere in this class except by ViewInjector2.inject, so the
	 * setText calls after injection need every one of them filled.
	 */
	private TextView emailView;
	private TextView smsView;
	private TextView weiboView;
	private TextView weixinView;
	private TextView weixinFriendView;
	Account account;
	String shareTitle;
	String shareUrl;
	String shareContent;
	String sharePicUrl;
	String sharePicPath;

	@Override
	protected void onInitData() {
		account = mCorePlatform.getCurrentAccount(mContext);
		if (getArguments() != null) {
			shareTitle = getArguments().getString("share_title");
			shareUrl = getArguments().getString("share_url");
			shareContent = getArguments().getString("share_content");
			sharePicUrl = getArguments().getString("share_pic_url");
			sharePicPath = getArguments().getString("share_pic_path");
		}
		setFragmentSize(START_FRAGMENT_DIALOG_CORNERS);
	}

	@Override
	protected void onInitTitle(boolean showTitle) {
		// The title bar is always shown, whatever showTitle says.
		super.onInitTitle(true);
		hideSolidLine();
		hideTitleLeftArrow();
		mTitleLayout.setCloseListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	protected View onInitView(View view) {
		setBackgroundTransparent();
		LayoutInflater inflater = mActivity.getLayoutInflater();
		int resId = getResId("lib_fragment_share_method_picker", "layout");
		View rootView = inflater.inflate(resId, null);

		ViewInjector2.inject(this, rootView);
		weixinFriendView.setText(getResString("ShareMethodPickerFragment_7"));
		weixinView.setText(getResString("ShareMethodPickerFragment_6"));
		weiboView.setText(getResString("ShareMethodPickerFragment_4"));
		smsView.setText(getResString("ShareMethodPickerFragment_2"));
		emailView.setText(getResString("ShareMethodPickerFragment_1"));
		
		// "openShareAllView" is logged each time the view is built, not once per share.
		Map resultMap = ResourceUtil.getEventParams(mContext);
		resultMap.put("result", "success");
		PayTracker.trackEvent(mContext, "openShareAllView", resultMap);

		emailView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				shareByEmail();
			}
		});

		smsView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				shareBySms();
			}
		});
		weiboView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				shareToWeibo();
			}
		});
		weixinView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The format resource gets username, content, title and URL in that order; with
				// nobody logged in the WeChat buttons do nothing, as weibo's does.
				if (account == null) {
					return;
				}
				boolean sent = EvdavanPlatform.getInstance().shareToWeixin(mContext, shareTitle,
						String.format(
								getResString("ShareMethodPickerFragment_5"),
								account.getUsername(), shareContent, shareTitle, shareUrl), sharePicUrl, shareUrl);
				// The WeChat SDK's answer is the result: 0 handed to WeChat, 1 not (for example
				// WeChat is not installed).
				mCorePlatform.setShareResult(sent ? 0 : 1);
				goBack();
			}
		});
		weixinFriendView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (account == null) {
					return;
				}
				boolean sent = EvdavanPlatform.getInstance().shareToWeixinFriend(
						mContext,
						shareTitle,
						String.format(
								getResString("ShareMethodPickerFragment_5"),
								account.getUsername(), shareContent, shareTitle, shareUrl), sharePicUrl, shareUrl);
				mCorePlatform.setShareResult(sent ? 0 : 1);
				goBack();
			}
		});
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshing here means a weibo bind finished in another flow is seen by the next click
		// instead of the account read in onInitData.
		account = mCorePlatform.getCurrentAccount(mContext);
		hiddenInputKeyboard();
	}

	private void shareByEmail() {
		HashMap map = ResourceUtil.getEventParams(mContext);
		map.put("type", "email");
		PayTracker.trackEvent(mContext, "callSingleShare", map);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// An empty recipient list leaves the address for the user to enter in the mail app.
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{});
		intent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
		intent.putExtra(Intent.EXTRA_TEXT, shareContent);
		// A picture is attached only when a path was passed. The FileProvider authority is the
		// package name plus ".fileprovider", and FileProvider throws IllegalArgumentException if
		// no provider with that authority covers the file.
		if (!TextUtils.isEmpty(sharePicPath)) {
			File file = new File(sharePicPath);
			// Newer Android versions need a content URI instead of a file URI.
			intent.putExtra(Intent.EXTRA_STREAM,
					Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Uri.fromFile(file)
					: FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", file));
			// The receiving app may read the content URI.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setType("image/*");
			intent.setType("message/rfc822");
		}
		// The chooser lets the user pick the mail or send app, and the picker closes right after
		// starting it.
		startActivity(Intent.createChooser(intent, getResString("ShareMethodPickerFragment_10")));
		goBack();
	}

	private void shareBySms() {
		HashMap map = ResourceUtil.getEventParams(mContext);
		map.put("type", "sms");
		PayTracker.trackEvent(mContext, "callSingleShare", map);
		// "smsto:" with no number opens the messaging app with only the body filled, so the user
		// picks the recipient.
		Uri uri = Uri.parse("smsto:");
		Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
		intent.putExtra("sms_body", shareContent);
		startActivity(intent);
		goBack();
	}

	private void shareToWeibo() {
		HashMap map = ResourceUtil.getEventParams(mContext);
		map.put("type", "weibo");
		PayTracker.trackEvent(mContext, "callSingleShare", map);
		// Empty text stops the weibo share with a toast. A null account does nothing beyond the
		// logged event.
		if (!TextUtils.isEmpty(shareContent)) {
			if (account != null) {
				// Bind state is required before deciding whether to bind or to share, so a missing
				// BindInfo ends here with a toast.
				if (account.getBindInfo() == null) {
					ToastUtil.show(mContext, getResString("lib_not_get_bind_info"));
					return;
				}
				Bundle bundle = new Bundle();
				bundle.putString("share_content", shareContent);
				bundle.putString("share_pic_path", sharePicPath);
				// Without a bound weibo account the bind flow runs first and shares afterwards.
				if (!account.getBindInfo().isWeiboBound()) {
					AccountManager.getInstance().startWeiboBind(mContext, bundle);
					finishActivity();
					return;
				}
				// ShareToWeiboFragment reads the same "share_content" and "share_pic_path" keys
				// from this bundle.
				switchFragment(ShareToWeiboFragment.class, bundle);
			}
		} else {
			ToastUtil.show(mContext, getResString("ShareMethodPickerFragment_9"));
		}
	}
}
