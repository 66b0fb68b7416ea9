/*
 * Shows ContactMember entries as rows with a name, a head picture and a check image. Clicks on the
 * select frame are routed to onInnerClick, which flips both the member's selected flag and the
 * check image. Because the model and the view change together, a later rebind shows the same
 * state.
 */
package com.selvabex.adapter.impl;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selvabex.adapter.base.AbstractAdapter;
import com.selvabex.beans.ContactMember;
import com.selvabex.asycnImage.ImageLoadHepler;
import com.selvabex.tieeryuan.R;
import com.selvabex.ui.view.CheckImageView;

import java.util.List;

public class SearchAdapter extends AbstractAdapter<ContactMember> {

	private ImageLoadHepler hepler;
	private ImageLoader imageLoader;
	private DisplayImageOptions options1;

	public SearchAdapter(Context context, List<ContactMember> list) {
		super(context, list);
		hepler = new ImageLoadHepler(context);
	}

	@Override
	public void renderData(int position, DataViewHolder holder, List<ContactMember> list) {
		ContactMember student = list.get(position);
		holder.getView(TextView.class, R.id.child_name).setText(student.getMemberName());
		ImageView headPic = holder.getView(ImageView.class, R.id.head_pic);
		// ImageLoadHepler loads the head picture from the member's getHeadPic value.
		hepler.display(student.getHeadPic(), headPic);
		CheckImageView selectedImageView = holder.getView(CheckImageView.class, R.id.child_select_iv);
		// The check state is read from the model on every bind, so a recycled row does not keep
		// the previous row's check.
		selectedImageView.setChecked(student.isSelected());
	}

	@Override
	public ResInfo getResInfo() {
		ResInfo resInfo = new ResInfo();
		resInfo.layout = R.layout.item_contact_child;
		resInfo.initIds = new int[] { R.id.head_pic, R.id.child_name, R.id.child_select_iv, R.id.select_child_frame };
		// select_child_frame is the view whose clicks reach onInnerClick, which switches on that
		// id.
		resInfo.listnnerIds = new int[] { R.id.select_child_frame };
		return resInfo;
	}

	@Override
	public void onInnerClick(View v, int position, List<ContactMember> list, DataViewHolder holder) {
		switch (v.getId()) {
		case R.id.select_child_frame:
			CheckImageView selectedImageView = holder.getView(CheckImageView.class, R.id.child_select_iv);
			// Both writes use the checked value from before the toggle: if the image was checked,
			// the member becomes unselected and the image unchecked.
			list.get(position).setSelected(!selectedImageView.isChecked());
			selectedImageView.setChecked(!selectedImageView.isChecked());
			break;
		}
		// After the toggle, the base class also receives the click.
		super.onInnerClick(v, position, list, holder);

	}

}
