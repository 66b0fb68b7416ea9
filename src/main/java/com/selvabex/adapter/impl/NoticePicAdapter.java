package com.selvabex.adapter.impl;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.selvabex.adapter.base.AbstractAdapter;
import com.selvabex.asycnImage.ImageLoadHepler;
import com.selvabex.beans.Photo;
import com.selvabex.tieeryuan.R;
import com.selvabex.tools.ViewUtils;

import java.util.List;

/**
 * Attachment grid of a notice or homework: the chosen photos plus one trailing add cell, so
 * getCount() - 1 is always the add cell. Cells are square; initItemSize sets the grid's columns and
 * the cell size.
 */
public class NoticePicAdapter extends AbstractAdapter<Photo> {
	/**
	 * The cell width is the grid width shared among this many columns, so it must match the grid's
	 * column count.
	 */
	private static final int COLUMN_NUM = 4;

	private ImageLoadHepler helper;
	/**
	 * Stays 0 until initItemSize runs; setSquare then keeps the layout's own size.
	 */
	private int itemWidth = 0;

	public NoticePicAdapter(Context context, List<Photo> list) {
		super(context, list);
		helper = new ImageLoadHepler(context, ImageLoadHepler.Type.NONE);
	}

	@Override
	public int getCount() {
		// The extra slot is the add button, so an empty list still shows one cell.
		return list.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// The add slot has no photo behind it.
		if (position == getCount() - 1)
			return null;
		return list.get(position);
	}

	@Override
	public void renderData(int position, DataViewHolder holder, List<Photo> list) {
		ImageView picture = holder.getView(ImageView.class, R.id.picture);
		// The last position is always the add cell; every other position maps one to one onto a
		// photo.
		if (position == getCount() - 1) {
			helper.display(R.drawable.add_pic, picture);
		} else {
			helper.display(list.get(position).getPath(), picture);
		}
		// Applied on every bind so cells drawn before the grid was measured take the new width
		// after notifyDataSetChanged.
		setSquare(picture, itemWidth);
	}

	@Override
	public ResInfo getResInfo() {
		ResInfo res = new ResInfo();
		res.layout = R.layout.item_add_notice_pic;
		res.initIds = new int[] { R.id.picture };
		return res;
	}

	/**
	 * Gives the grid its columns and sizes the cells to share its width.
	 */
	public void initItemSize(final GridView gridView) {
		gridView.setNumColumns(COLUMN_NUM);
		itemWidth = getItemWidth(context, gridView, COLUMN_NUM);
		notifyDataSetChanged();
		// Before layout the screen width stands in for the grid's; it is measured again once the
		// grid has its own.
		gridView.post(new Runnable() {

			@Override
			public void run() {
				int width = getItemWidth(context, gridView, COLUMN_NUM);
				// A grid with no width yet is skipped, and an unchanged width skips a needless
				// redraw.
				if (gridView.getWidth() > 0 && width != itemWidth) {
					itemWidth = width;
					notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Width of one square cell of a grid with columnNum columns: the grid's width (the screen's
	 * while the grid is not laid out yet) less its padding and the gaps between the columns.
	 */
	public static int getItemWidth(Context context, GridView gridView, int columnNum) {
		int width = gridView.getWidth();
		if (width <= 0) {
			width = context.getResources().getDisplayMetrics().widthPixels;
		}
		// For example, a 1080 px grid with 20 px padding each side and 10 px spacing gives (1080 -
		// 40 - 30) / 4 = 252 px cells.
		int space = width - gridView.getPaddingLeft() - gridView.getPaddingRight()
				- ViewUtils.getHorizontalSpacing(gridView) * (columnNum - 1);
		// A grid too narrow for its padding still shows small cells.
		return Math.max(space / columnNum, 20);
	}

	/**
	 * Makes the cell view a square of this side; a side of 0 keeps the layout's size.
	 */
	public static void setSquare(ImageView picture, int side) {
		if (side <= 0) {
			return;
		}
		ViewGroup.LayoutParams params = picture.getLayoutParams();
		// Layout is requested only on a real change, so rebinding at the same size costs no layout
		// pass.
		if (params.width != side || params.height != side) {
			params.width = side;
			params.height = side;
			picture.requestLayout();
		}
	}
}
