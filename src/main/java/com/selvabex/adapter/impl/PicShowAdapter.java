package com.selvabex.adapter.impl;

import android.content.Context;
import android.text.TextUtils;
import android.widget.GridView;
import android.widget.ImageView;

import com.selvabex.adapter.base.AbstractAdapter;
import com.selvabex.asycnImage.ImageLoadHepler;
import com.selvabex.tieeryuan.R;

import java.util.List;

/**
 * Read-only grid of picture addresses (a homework's attachments) in square cells.
 */
public class PicShowAdapter extends AbstractAdapter<String> {
	private static final int COLUMN_NUM = 4;

	private ImageLoadHepler helper;
	private int itemWidth = 0;

	public PicShowAdapter(Context context, List<String> list) {
		super(context, list);
		helper = new ImageLoadHepler(context, ImageLoadHepler.Type.NONE);
	}

	@Override
	protected void onceInit(int position, DataViewHolder holder, List<String> list) {
		// Set here because it does not depend on position; cropping fills the square cell.
		holder.getView(ImageView.class, R.id.picture).setScaleType(ImageView.ScaleType.CENTER_CROP);
	}

	@Override
	public void renderData(int position, DataViewHolder holder, List<String> list) {
		ImageView picture = holder.getView(ImageView.class, R.id.picture);
		String path = list.get(position);
		if (TextUtils.isEmpty(path)) {
			// An empty address clears the cell so a reused view does not keep the previous
			// picture.
			picture.setImageDrawable(null);
		} else {
			helper.display(path, picture);
		}
		// Uses NoticePicAdapter's sizing, so both grids give the same cell width for the same
		// grid.
		NoticePicAdapter.setSquare(picture, itemWidth);
	}

	@Override
	public ResInfo getResInfo() {
		ResInfo res = new ResInfo();
		res.layout = R.layout.item_moments_pictrue;
		res.initIds = new int[] { R.id.picture };
		return res;
	}

	/**
	 * Gives the grid its columns and sizes the cells to share its width.
	 */
	public void initItemSize(final GridView gridView) {
		gridView.setNumColumns(COLUMN_NUM);
		itemWidth = NoticePicAdapter.getItemWidth(context, gridView, COLUMN_NUM);
		notifyDataSetChanged();
		// Before layout the screen width stands in for the grid's; it is measured again once the
		// grid has its own.
		gridView.post(new Runnable() {

			@Override
			public void run() {
				int width = NoticePicAdapter.getItemWidth(context, gridView, COLUMN_NUM);
				// Only a measured grid with a new width triggers a redraw.
				if (gridView.getWidth() > 0 && width != itemWidth) {
					itemWidth = width;
					notifyDataSetChanged();
				}
			}
		});
	}
}
