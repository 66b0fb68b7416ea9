/*
 * Expandable list adapter for a feed of Dynamic posts. Each group row shows one post: avatar,
 * name, time, text, praise names, a picture grid, and praise, comment and delete controls. Each
 * child row shows one reply under that post. Taps on a grid picture go to an optional
 * OnPictureClickListener, along with the group position and the feed list. Avatars load through
 * the ImageLoadHepler created in the constructor.
 */
package com.lordevex.loading.impl;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvabex.adapter.base.AbstractExpandableListAdapter;
import com.selvabex.data.Variables;
import com.selvabex.asycnImage.ImageLoadHepler;
import com.selvabex.tieeryuan.R;
import com.selvabex.ui.activity.classes.Dynamic;

import java.util.List;

public class DynamicExpandAdapter extends AbstractExpandableListAdapter<Dynamic> {
	private ImageLoadHepler helper;
	private OnPictureClickListener onPictureClickListener;

	public DynamicExpandAdapter(Context context, List<Dynamic> list) {
		super(context, list);
		helper = new ImageLoadHepler(context);
	}

	@Override
	public ResInfo getResInfo() {
		ResInfo resInfo = new ResInfo();
		resInfo.groupLayout = R.layout.item_dynamic_lv_group;
		resInfo.childLayout = R.layout.item_dynamic_lv_child;
		resInfo.groupIds = new int[] { R.id.extra_view, R.id.headPic, R.id.name, R.id.time, R.id.content,
				R.id.gridView, R.id.who_praise, R.id.praise, R.id.comment, R.id.delete_dynamic };
		resInfo.childIds = new int[] { R.id.from_name, R.id.reply, R.id.to_name, R.id.reply_content };
		resInfo.groupListnnerIds = new int[] { R.id.headPic, R.id.praise, R.id.comment, R.id.delete_dynamic };
		resInfo.childListnnerIds = new int[] { R.id.from_name, R.id.to_name, R.id.reply_content };
		return resInfo;
	}

	@Override
	public void renderChildData(int groupPosition, int childPosition, DataViewHolder holder, List<Dynamic> list) {
		Dynamic.Replya replya = list.get(groupPosition).getChild(childPosition);
		TextView replyName = holder.getView(TextView.class, R.id.from_name);
		TextView reply = holder.getView(TextView.class, R.id.reply);
		TextView toName = holder.getView(TextView.class, R.id.to_name);
		// A reply with a target reads "from, reply label, to: content". A reply without one reads
		// "from: content" with the middle views hidden. Visibility is set in both branches so a
		// reused row does not keep the previous reply's layout.
		if (replya.toName != null) {
			replyName.setText(replya.fromName);
			toName.setText(replya.toName + ":");
			reply.setVisibility(View.VISIBLE);
			toName.setVisibility(View.VISIBLE);
		} else {
			// 评论回复
			replyName.setText(replya.fromName + ":");
			reply.setVisibility(View.GONE);
			toName.setVisibility(View.GONE);
		}
		holder.setText(R.id.reply_content, replya.reply_content);
	}

	@Override
	public void renderGroupData(final int groupPosition, DataViewHolder holder, final List<Dynamic> list,
			boolean isExpand) {
		final Dynamic dynamic = list.get(groupPosition);
		helper.display(dynamic.getHeadPic(), holder.getView(ImageView.class, R.id.headPic));
		holder.setText(R.id.name, dynamic.getName());
		holder.setText(R.id.time, dynamic.getTime());
		holder.setText(R.id.content, dynamic.getDynamic_content());
		holder.setText(R.id.who_praise, dynamic.getPraise());
		// extra_view is hidden only on the first group.
		holder.setVisible(R.id.extra_view, groupPosition == 0 ? View.GONE : View.VISIBLE);
		// The delete control shows only when the post's name equals the current user's username; a
		// null post name throws NullPointerException.
		holder.setVisible(R.id.delete_dynamic, dynamic.getName().equals(Variables.userInfo.getUsername()) ? View.VISIBLE
				: View.GONE);

		GridView gridView = holder.getView(GridView.class, R.id.gridView);
		// The listener is set again on every render so that it captures this row's groupPosition
		// and list. The picture list is read from the list when the click happens.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				if (onPictureClickListener != null) {
					onPictureClickListener.onPictureClick(view, groupPosition, index, list, list.get(groupPosition)
							.getPictureList());
				}
			}
		});
		// Each grid gets its picture adapter once. Later renders pass the post's picture list to
		// that adapter's notifyDataSetChanged, and the cast requires the grid's adapter to be a
		// MomentsPictureAdapter.
		if (gridView.getAdapter() == null) {
			MomentsPictureAdapter adapter = new MomentsPictureAdapter(context, dynamic.getPictureList(), gridView);
			gridView.setAdapter(adapter);
		} else {
			MomentsPictureAdapter adapter = (MomentsPictureAdapter) gridView.getAdapter();
			adapter.notifyDataSetChanged(dynamic.getPictureList());
		}
		ImageView praise_iv = holder.getView(ImageView.class, R.id.praise);
		// The praise icon's selected state mirrors isPraise() and is set both ways, so a reused
		// row cannot keep a stale state.
		if (dynamic.isPraise()) {
			praise_iv.setSelected(true);
		} else {
			praise_iv.setSelected(false);
		}
	}

	/**
	 * With no listener set, picture taps are ignored.
	 */
	public void setOnPictureClickListener(OnPictureClickListener onPictureClickListener) {
		this.onPictureClickListener = onPictureClickListener;
	}

	/**
	 * Receives the tapped view, the post's position, the picture's index, the whole feed and that
	 * post's pictures.
	 */
	public interface OnPictureClickListener {
		void onPictureClick(View view, int groupPosition, int pictureIndex, List<Dynamic> list,
				List<Dynamic.Picture> pictureList);
	}
}
