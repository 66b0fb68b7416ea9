/*
 * Shows a web page in a WebView. onCreate hands the extras to initPage, which subclasses override;
 * initPage sets the layout and then calls showPage, which finds the views in it. Back first steps
 * back through the page history, and the WebView is destroyed along with the page.
 */
package com.selvabex.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.selvabex.tieeryuan.R;
import com.selvabex.ui.base.BaseActivity;

/**
 * 网页详情：显示 "url" 指向的页面，标题取 "title"（公告详情、通知详情）。
 */
public class WebActivity extends BaseActivity implements View.OnClickListener {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initPage(getIntent().getExtras());
	}

	/**
	 * 设好本页的布局与网页（子类换成自己的布局与参数）。
	 */
	protected void initPage(Bundle b) {
		// The layout must be set before showPage, because showPage looks up head_title and webView
		// in it.
		setContentView(R.layout.activity_web);
		String title = b == null ? null : b.getString("title");
		String url = b == null ? null : b.getString("url");
		showPage(TextUtils.isEmpty(title) ? "详情" : title, url, "页面地址为空");
	}

	/**
	 * 显示标题，返回键关闭本页，加载 url（为空时提示 emptyTip）。页面内的链接仍在本页打开，
	 * 不跳到外部浏览器。
	 */
	protected void showPage(String title, String url, String emptyTip) {
		TextView head_title = (TextView) findViewById(R.id.head_title);
		head_title.setVisibility(View.VISIBLE);
		head_title.setText(title);

		webView = (WebView) findViewById(R.id.webView);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDefaultTextEncodingName("utf-8");
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setBuiltInZoomControls(true);
		// Loading the link in this view and returning true keeps link taps inside the WebView.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		// With an empty url the WebView stays blank and only the tip is shown.
		if (TextUtils.isEmpty(url)) {
			toastShow(emptyTip);
		} else {
			webView.loadUrl(url);
		}
		setOnClickListener(this, R.id.left_rela);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键先在网页内后退
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// webView is still null if showPage was never called.
		if (webView != null) {
			webView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_rela:
			finish();
			break;
		default:
			break;
		}
	}
}
