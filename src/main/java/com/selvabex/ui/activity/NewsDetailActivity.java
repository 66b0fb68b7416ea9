/*
 * Overrides initPage to use its own layout and read newsId and newsUrl, then reuses WebActivity's
 * showPage. The comment button opens CommentsActivity with newsId; other clicks go to WebActivity.
 */
package com.selvabex.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.selvabex.tieeryuan.R;

/**
 * 新闻详情：网页显示 "newsUrl"，底部写评论进入该新闻（"newsId"）的评论页。
 */
public class NewsDetailActivity extends WebActivity {

	private String newsId;

	@Override
	protected void initPage(Bundle b) {
		setContentView(R.layout.activity_newsdetail);
		newsId = b == null ? null : b.getString("newsId");
		showPage("新闻详情", b == null ? null : b.getString("newsUrl"), "新闻地址为空");
		setOnClickListener(this, R.id.write_comment_iv);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.write_comment_iv:
			Intent intent = new Intent(this, CommentsActivity.class);
			Bundle b = new Bundle();
			b.putString("newsId", newsId);
			intent.putExtras(b);
			startActivity(intent);
			break;
		default:
			super.onClick(v);
			break;
		}
	}
}
