/*
 * Lets the user edit text and post it with an optional picture to weibo for the current account,
 * keeping the text at 140 characters or fewer. The text and picture path come from the arguments,
 * and the typed text and focus are kept across configuration changes. A live counter shows how far
 * the text runs over 140. submitShare checks the same limit before starting WeiboShareTask, which
 * posts through ApiClient off the UI thread. The task reports 0 or 1 through setShareResult and
 * goes back only on success.
 */
package com.evdavan.sdk.ui.share;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.bean.ApiResponse2;
import com.evdavan.sdk.ui.AbstractResponseHandler;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector2;

public class ShareToWeiboFragment extends BaseFragment {
	EditText contentEdit;
	TextView hintText;
	private Button shareButton;
	/**
	 * The field holds the argument text first and later the text saved before a configuration
	 * change.
	 */
	private String content;
	private String picPath;
	private boolean contentFocused;

	@Override
	protected void saveDataBeforeConfigurationChanged() {
		// The field is overwritten only when the editor has text, so an empty editor leaves the
		// earlier value to be restored.
		if (!TextUtils.isEmpty(contentEdit.getText())) {
			content = contentEdit.getText().toString();
		}
		contentFocused = contentEdit.isFocused();
	}

	@Override
	protected void restoreDataFromLastConfiguration() {
		if (!TextUtils.isEmpty(content)) {
			contentEdit.setText(content);
		}
		if (contentFocused) {
			contentEdit.requestFocus();
		}
	}

	@Override
	protected void onInitData() {
		if (getArguments() != null) {
			content = getArguments().getString("share_content");
			picPath = getArguments().getString("share_pic_path");
		}
	}

	@Override
	protected void onInitTitle(boolean showTitle) {
		super.onInitTitle(true);
		mTitleLayout.setTitle(getResString("ShareToWeiboFragment_sina_weibo"));
	}

	@Override
	protected View onInitView(View view) {
		LayoutInflater inflater = mActivity.getLayoutInflater();
		View rootView = inflater.inflate(getResLayoutId("lib_fragment_share_to_weibo"), null);
		ViewInjector2.inject(this, rootView);
		contentEdit.setHint(getResString("lib_share_to_weibo_content"));
		shareButton.setText(getResString("lib_share_to_weibo"));
		shareButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				submitShare();
			}
		});
		if (!TextUtils.isEmpty(content)) {
			// The text is set before the watcher is added, so a pre-filled text longer than 140
			// shows no counter until the next edit.
			contentEdit.setText(content);
		}
		hintText.setVisibility(View.INVISIBLE);
		contentEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				// Shows by how many characters the text exceeds the weibo limit.
				int overflow = s.length() - 140;
				if (overflow > 0) {
					hintText.setText(String.valueOf(overflow));
					hintText.setVisibility(View.VISIBLE);
				} else {
					hintText.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
		return rootView;
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	private void submitShare() {
		if (TextUtils.isEmpty(contentEdit.getText())) {
			ToastUtil.show(mContext, getResString("ShareToWeiboFragment_2"));
			return;
		}
		// The limit counts Java chars, the same unit as the counter, so both agree on when the
		// text is too long.
		if (contentEdit.getText().length() > 140) {
			ToastUtil.show(mContext, getResString("ShareToWeiboFragment_5"));
			return;
		}
		// The post runs off the UI thread with the editor text as checked here.
		new WeiboShareTask().execute(new Object[0]);
	}

	final class WeiboShareTask extends AbstractResponseHandler {
		/**
		 * The text is copied when the task is built on the UI thread, so doInBackground never
		 * reads the EditText from the worker thread.
		 */
		private final String content = contentEdit.getText().toString();

		public WeiboShareTask() {
			super(ShareToWeiboFragment.this.mContext,
					ShareToWeiboFragment.this.getResString("ShareToWeiboFragment_3"));
		}

		@Override
		protected void onSuccess(ApiResponse2<?> response) {
			ToastUtil.show(mContext,
					getResString("ShareToWeiboFragment_4"));
			mCorePlatform.setShareResult(0);
			goBack();
		}

		@Override
		protected void onError(ApiResponse2<?> response) {
			// On error the fragment stays open with the text, so the user can submit again.
			mCorePlatform.setShareResult(1);
		}

		@Override
		protected Object doInBackground(Object[] params) {
			ApiClient apiClient = new ApiClient(mContext);
			// The account is read at send time, not when the fragment opened.
			return apiClient.shareToWeibo(mCorePlatform.getCurrentAccount(mContext), content, picPath);
		}
	}
}
