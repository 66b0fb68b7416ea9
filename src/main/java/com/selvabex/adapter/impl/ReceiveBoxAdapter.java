/*
 * Binds ReceiveNotice items into rows of a notice list. It gives the AbstractAdapter base the row
 * layout and view ids through getResInfo and fills those views in renderData with the title,
 * content, formatted date and a read-state icon.
 */
package com.selvabex.adapter.impl;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.selvabex.adapter.base.AbstractAdapter;
import com.selvabex.beans.ReceiveNotice;
import com.selvabex.asycnImage.ImageLoadHepler;
import com.selvabex.tieeryuan.R;
import com.selvabex.tools.DateUtils;

import java.util.List;

public class ReceiveBoxAdapter extends AbstractAdapter<ReceiveNotice> {

	private static final String TAG = ReceiveBoxAdapter.class.getSimpleName();
	private ImageLoadHepler hepler;
	private DisplayImageOptions options;

	public ReceiveBoxAdapter(Context context, List<ReceiveNotice> list) {
		super(context, list);
		hepler = new ImageLoadHepler(context);
	}

	@Override
	public void renderData(int position, DataViewHolder holder, List<ReceiveNotice> list) {
		ReceiveNotice receiveNotice = list.get(position);
		holder.getView(TextView.class, R.id.title).setText(receiveNotice.getTitle());
		holder.getView(TextView.class, R.id.context).setText(receiveNotice.getContent());
		// The raw date is shown only after DateUtils.dateChange has turned it into display text.
		holder.getView(TextView.class, R.id.date).setText(DateUtils.dateChange(receiveNotice.getDate()));
		ImageView imageView = holder.getView(ImageView.class, R.id.state_iv);
		Log.e(TAG, "state=" + receiveNotice.getState());
		// Only the state "0" gets the unread icon; every other value, such as "1", shows the read
		// icon.
		if (receiveNotice.getState().equals("0")) {
			hepler.display(R.drawable.unread, imageView);
		} else {
			hepler.display(R.drawable.read, imageView);
		}

	}

	@Override
	public ResInfo getResInfo() {
		ResInfo resInfo = new ResInfo();
		resInfo.layout = R.layout.item_notice_box_lv;
		// These are the ids that renderData fetches from the holder, so any view used there must
		// be listed.
		resInfo.initIds = new int[] { R.id.state_iv, R.id.title, R.id.context, R.id.date };
		return resInfo;
	}

}
