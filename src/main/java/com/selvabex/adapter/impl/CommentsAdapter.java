/*
 * Renders news comments: each row shows the commenter name, date and content, with 游客 in place of
 * a missing name. The AbstractAdapter base takes the layout and the three text view ids from
 * getResInfo.
 */
package com.selvabex.adapter.impl;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.selvabex.adapter.base.AbstractAdapter;
import com.selvabex.beans.NewsComment;
import com.selvabex.tieeryuan.R;

import java.util.List;

/**
 * 
 * 评论列表
 * 
 * 
 */
public class CommentsAdapter extends AbstractAdapter<NewsComment> {

	public CommentsAdapter(Context context, List<NewsComment> list) {
		super(context, list);
	}

	@Override
	public void renderData(int position, DataViewHolder holder,
			List<NewsComment> list) {
		TextView comment_title = holder.getView(TextView.class, R.id.comment_title);
		TextView comment_time = holder.getView(TextView.class, R.id.comment_time);
		TextView comment_content = holder.getView(TextView.class, R.id.comment_content);
		
		NewsComment comment = list.get(position);
		// TextUtils.isEmpty treats both null and "" as empty, so either shows 游客.
		if(TextUtils.isEmpty(comment.getName())){
			comment_title.setText("游客");
		}
		else{
			comment_title.setText(comment.getName());
		}
		comment_time.setText(comment.getDate());
		comment_content.setText(comment.getContent());
	}

	@Override
	public ResInfo getResInfo() {
		ResInfo resInfo = new ResInfo();
		resInfo.layout = R.layout.item_comment_lv;
		resInfo.initIds = new int[]{R.id.comment_title, R.id.comment_time, R.id.comment_content};
		return resInfo;
	}

}
