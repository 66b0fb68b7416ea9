/*
 * Fills each row of a sent-notice list with the SendNotice title and its send date formatted by
 * DateUtils.dateChange. The layout and the two view ids come from getResInfo.
 */
package com.selvabex.adapter.impl;

import android.content.Context;
import android.widget.TextView;

import com.selvabex.adapter.base.AbstractAdapter;
import com.selvabex.beans.SendNotice;
import com.selvabex.tieeryuan.R;
import com.selvabex.tools.DateUtils;

import java.util.List;

public class SendBoxAdapter extends AbstractAdapter<SendNotice> {

	public SendBoxAdapter(Context context, List<SendNotice> list) {
		super(context, list);
	}

	@Override
	public void renderData(int position, DataViewHolder holder, List<SendNotice> list) {
		SendNotice sendNotice = list.get(position);
		holder.getView(TextView.class, R.id.title).setText(sendNotice.getTitle());
		// The send date goes through DateUtils.dateChange before display, as in the
		// received-notice rows.
		holder.getView(TextView.class, R.id.date).setText(DateUtils.dateChange(sendNotice.getSendDate()));
	}

	@Override
	public ResInfo getResInfo() {
		ResInfo resInfo = new ResInfo();
		resInfo.layout = R.layout.item_notice_outbox_lv;
		// No listnnerIds are set, so no view in these rows is routed to onInnerClick.
		resInfo.initIds = new int[] { R.id.title, R.id.date };
		return resInfo;
	}
}
