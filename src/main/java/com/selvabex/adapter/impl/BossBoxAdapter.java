/*
 * Shows message-box letters, each row pairing the message text with the principal's reply under
 * fixed prefixes; the layout and the two text view ids come from getResInfo for the
 * AbstractAdapter base.
 */
package com.selvabex.adapter.impl;

import android.content.Context;
import android.widget.TextView;

import com.selvabex.adapter.base.AbstractAdapter;
import com.selvabex.beans.BoxLetter;
import com.selvabex.tieeryuan.R;

import java.util.List;

/**
 * 
 * 留言箱列表
 * 
 * 
 */
public class BossBoxAdapter extends AbstractAdapter<BoxLetter> {

	public BossBoxAdapter(Context context, List<BoxLetter> list) {
		super(context, list);
	}

	@Override
	public void renderData(int position, DataViewHolder holder,
			List<BoxLetter> list) {
		BoxLetter boxLetter = list.get(position);
		TextView words_content = holder.getView(TextView.class, R.id.words_content);
		TextView reply_content = holder.getView(TextView.class, R.id.reply_content);
		
		// Both prefixes are always added, so a letter without a reply still shows the 校长回复: label.
		words_content.setText("留言内容:" + boxLetter.getWords_content());
		reply_content.setText("校长回复:" + boxLetter.getReply_content());
	}

	@Override
	public ResInfo getResInfo() {
		ResInfo resInfo = new ResInfo();
		resInfo.layout = R.layout.item_boss_box_lv;
		resInfo.initIds = new int[]{R.id.words_content, R.id.reply_content};
		return resInfo;
	}

}
