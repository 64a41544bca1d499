/*
 * Shows a terms text passed in the arguments. If the text contains a span from the first "https"
 * to the first "index", that span is coloured and the go-to button opens it in a web screen;
 * otherwise the button is hidden and the plain text is shown. The cancel button reports the click
 * and calls finishActivity.
 */
package com.evdavan.sdk.ui.login;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdavan.pay.util.PayTracker;
import com.evdavan.sdk.annotation.ViewMapping;
import com.evdavan.sdk.common.DfgaParams;
import com.evdavan.sdk.ui.ActivityContainer;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.util.ColorUtil;
import com.evdavan.sdk.util.ViewInjector;

public class ServiceTermsFragment extends BaseFragment{

	@ViewMapping(str_ID = "lib_textview")
	protected TextView contentTextView;

	@ViewMapping(str_ID = "lib_btn_cancel")
	protected Button cancelButton;

	@ViewMapping(str_ID = "lib_btn_goto")
	protected Button gotoButton;

    /**
     * Stays null until onInitData reads it from the arguments.
     */
    private String serviceTermsText = null;

	static final class ServiceTermsViewHolder {
		RelativeLayout	rootLayout;
		TextView		titleView;
		TextView		contentView;
	}

	@Override
	protected void onInitData() {
		super.onInitData();
		if (getArguments() != null) {
			// The key is read with exactly this spelling, so callers must use the same string. A
			// missing argument leaves the text null.
			serviceTermsText = getArguments().getString("sevice_terms_url", null);
		}
	}

	@Override
	protected void onInitTitle(boolean showTitle) {
		super.onInitTitle(true);
		hideTitleLeftArrow();
		showSolidLine();
		mTitleLayout.setTitle(getResString("lib_serve_terms_tips"));
	}

	/**
	 * 组装协议内容
	 */
	protected void bindTermsContent() {
		// Both searches return first occurrences found independently. For example, with "https" at
		// 10 and "index" at 30, the link covers characters 10 through 34, so the end is exclusive
		// at 35.
		int startIndex = serviceTermsText.indexOf("https");
		int endIndex = serviceTermsText.indexOf("index");

		if (startIndex != -1 && endIndex != -1) {
			// Final so the click listener below can capture it.
			final String linkUrl = serviceTermsText.substring(startIndex, endIndex + "index".length());
			SpannableStringBuilder builder = new SpannableStringBuilder(serviceTermsText);
			ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ColorUtil.getColor(mContext, "evdavan_user_terms_link_text_color"));
			// The span uses the same range as the substring, so the coloured text is exactly the
			// URL that the button opens.
			builder.setSpan(foregroundColorSpan, startIndex, endIndex + "index".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			contentTextView.setText(builder);

			gotoButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    PayTracker.getInstance().track(mContext, "monitorEvdavanAgeLimitGoto", DfgaParams.emptyParams());
                    startActivity(ActivityContainer.getWebIntent(mContext, linkUrl));
				}
			});
		} else {
			gotoButton.setVisibility(View.GONE);
			contentTextView.setText(serviceTermsText);
		}

		// The content colour is applied after the span, and a ForegroundColorSpan takes precedence
		// within its range, so the link keeps its own colour.
		contentTextView.setTextColor(ColorUtil.getColor(mContext, "evdavan_user_terms_content_text_color"));

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // The cancel click is reported before the activity is finished.
                PayTracker.getInstance().track(mContext, "monitorEvdavanAgeLimitCancel", DfgaParams.emptyParams());
				finishActivity();
			}
		});
	}

	@Override
	protected View onInitView(View baseView) {
		setBackgroundTransparent();
		View rootView = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_kind_tips"), null);
		ViewInjector.inject(this, rootView);
		// Needs the injected views and a non-null serviceTermsText, so it must run after inject and
		// after onInitData.
		bindTermsContent();
		return rootView;
	}
}
