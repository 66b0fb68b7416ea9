/*
 * Binds each picture of one list into a three-column grid cell. It fills the image from
 * simplePhoto through one shared loader, or clears it when the path is empty, then sizes the cell
 * from the grid's width. While the grid has no width yet, renderData posts a single refresh to run
 * after layout. The waitingLayout flag stops every cell bound in the same pass from posting its
 * own.
 */
package com.lordevex.loading.impl;

import android.content.Context;
import android.text.TextUtils;
import android.widget.GridView;
import android.widget.ImageView;

import com.selvabex.adapter.base.AbstractAdapter;
import com.selvabex.adapter.impl.NoticePicAdapter;
import com.selvabex.asycnImage.ImageLoadHepler;
import com.selvabex.tieeryuan.R;
import com.selvabex.ui.activity.classes.Dynamic;

import java.util.List;

/**
 * Picture grid of one dynamic: the small photos in square cells, no add cell.
 */
public class MomentsPictureAdapter extends AbstractAdapter<Dynamic.Picture> {
	private ImageLoadHepler helper;
	private int columnNum = 3;
	private GridView gridView;
	/**
	 * True from the moment the layout check is posted until it runs, so at most one check is
	 * pending at a time.
	 */
	private boolean waitingLayout;

	public MomentsPictureAdapter(Context context, List<Dynamic.Picture> list, GridView gridView) {
		super(context, list);
		this.gridView = gridView;
		gridView.setNumColumns(columnNum);
		helper = new ImageLoadHepler(context, ImageLoadHepler.Type.NONE);
	}

	@Override
	protected void onceInit(int position, DataViewHolder holder, List<Dynamic.Picture> list) {
		// The scale type is set once per inflated row in onceInit, so renderData does not repeat
		// it on every bind.
		holder.getView(ImageView.class, R.id.picture).setScaleType(ImageView.ScaleType.CENTER_CROP);
	}

	@Override
	public void renderData(int position, DataViewHolder holder, List<Dynamic.Picture> list) {
		ImageView picture = holder.getView(ImageView.class, R.id.picture);
		String path = list.get(position).simplePhoto;
		// An empty path clears the drawable, so a recycled cell does not keep the picture of the
		// item it showed before.
		if (TextUtils.isEmpty(path)) {
			picture.setImageDrawable(null);
		} else {
			helper.display(path, picture);
		}
		// The grid sits in a list row; once it is laid out its own width is used.
		NoticePicAdapter.setSquare(picture, NoticePicAdapter.getItemWidth(context, gridView, columnNum));
		if (gridView.getWidth() <= 0 && !waitingLayout) {
			waitingLayout = true;
			gridView.post(new Runnable() {

				@Override
				public void run() {
					waitingLayout = false;
					// The refresh re-enters renderData with a positive width, so it posts nothing
					// more and cannot loop. If the width is still zero, the cleared flag lets the
					// next bind post again.
					if (gridView.getWidth() > 0) {
						notifyDataSetChanged();
					}
				}
			});
		}
	}

	@Override
	public ResInfo getResInfo() {
		ResInfo res = new ResInfo();
		res.layout = R.layout.item_moments_pictrue;
		res.initIds = new int[] { R.id.picture };
		return res;
	}
}
