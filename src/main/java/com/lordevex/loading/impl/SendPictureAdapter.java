/*
 * Grid adapter for photos to be sent. It shows each Photo's path and adds one extra last cell with
 * the add_pic image. Cells are square and sized from the screen width to fit the grid's four
 * columns, which the constructor sets.
 */
package com.lordevex.loading.impl;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.selvabex.adapter.base.AbstractAdapter;
import com.selvabex.beans.Photo;
import com.selvabex.asycnImage.ImageLoadHepler;
import com.selvabex.tieeryuan.R;
import com.selvabex.tools.ViewUtils;

import java.util.List;

public class SendPictureAdapter extends AbstractAdapter<Photo> {
	private ImageLoadHepler helper;
	private int itemWidth = 0;
	private int columnNum = 4;
	private GridView gridView;

	public SendPictureAdapter(Context context, List<Photo> list, GridView gridView) {
		super(context, list);
		this.gridView = gridView;
		gridView.setNumColumns(columnNum);
		helper = new ImageLoadHepler(context, ImageLoadHepler.Type.NONE);
	}

	@Override
	public int getCount() {
		// The extra last cell is the add button, so an empty list still has a count of 1.
		return list.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// The add cell has no Photo, so callers get null for it.
		if (position == getCount() - 1)
			return null;
		return list.get(position);
	}

	@Override
	public void renderData(int position, DataViewHolder holder, List<Photo> list) {
		ImageView picture = holder.getView(ImageView.class, R.id.picture);
		// The last position shows the drawable resource, which also keeps the list index in range.
		if (position == getCount() - 1) {
			helper.display(R.drawable.add_pic, picture);
		} else {
			helper.display(list.get(position).getPath(), picture);
		}
		// The cell width is worked out on the first render and cached after that; it comes from
		// the screen width, not the grid's measured width.
		if (itemWidth == 0) {
			initItemSize(gridView);
		}
		ViewGroup.LayoutParams params = picture.getLayoutParams();
		// Params change only when they differ, which avoids a layout request on every render, and
		// height copies width to keep cells square.
		if (params.width != itemWidth) {
			params.width = itemWidth;
			params.height = itemWidth;
			picture.requestLayout();
		}
	}

	@Override
	public ResInfo getResInfo() {
		ResInfo res = new ResInfo();
		res.layout = R.layout.item_moments_pictrue;
		res.initIds = new int[] { R.id.picture };
		return res;
	}

	private void initItemSize(GridView gridView) {
		int width = context.getResources().getDisplayMetrics().widthPixels;
		// A zero screen width falls back to 20 px cells.
		if (width == 0) {
			itemWidth = 20;
		} else {
			// Width less the padding and the gaps between the columns is shared among columnNum
			// columns; 4 columns over 400 px with no padding or spacing gives 100 px cells.
			itemWidth = (width - gridView.getPaddingLeft() - gridView.getPaddingRight() - ViewUtils
					.getHorizontalSpacing(gridView) * (columnNum - 1)) / columnNum;
		}
	}
}
