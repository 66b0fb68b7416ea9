package com.selvabex.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.selvabex.tieeryuan.R;
import com.selvabex.ui.base.BaseActivity;

/**
 * 新闻详情：网页显示 "newsUrl"，底部写评论进入该新闻（"newsId"）的评论页。
 */
public class NewsDetailActivity extends BaseActivity implements View.OnClickListener {

	private WebView webView;

	private String newsId;

	private String newsUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newsdetail);
		initData();
		initViews();
	}

	private void initData() {
		Bundle b = getIntent().getExtras();
		if (b != null) {
			newsId = b.getString("newsId");
			newsUrl = b.getString("newsUrl");
		}
	}

	private void initViews() {
		TextView head_title = (TextView) findViewById(R.id.head_title);
		head_title.setVisibility(View.VISIBLE);
		head_title.setText("新闻详情");

		webView = (WebView) findViewById(R.id.webView);
		WebActivity.initWebView(webView);
		if (TextUtils.isEmpty(newsUrl)) {
			toastShow("新闻地址为空");
		} else {
			webView.loadUrl(newsUrl);
		}
		setOnClickListener(this, R.id.left_rela, R.id.write_comment_iv);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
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
		case R.id.write_comment_iv:
			Intent intent = new Intent(this, CommentsActivity.class);
			Bundle b = new Bundle();
			b.putString("newsId", newsId);
			intent.putExtras(b);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
