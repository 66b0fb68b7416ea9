/*
 * Lists photo albums, each row showing the album name with its photo count and the album's first
 * photo as a cover, loaded through ImageLoadHepler. The AbstractAdapter base takes the layout and
 * ids from getResInfo and calls renderData per position.
 */
package com.selvabex.adapter.impl;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvabex.adapter.base.AbstractAdapter;
import com.selvabex.beans.PhotoAlbum;
import com.selvabex.asycnImage.ImageLoadHepler;
import com.selvabex.tieeryuan.R;

import java.util.List;

/**
 * 
 * 相册列表
 * 
 * 
 */

public class AlbumAllAdapter extends AbstractAdapter<PhotoAlbum> {

	private ImageLoadHepler hepler;
	
	public AlbumAllAdapter(Context context, List<PhotoAlbum> list) {
		super(context, list);
		hepler = new ImageLoadHepler(context);
	}

	@Override
	public void renderData(int position, DataViewHolder holder,
			List<PhotoAlbum> list) {
		PhotoAlbum photoAlbum = list.get(position);
		TextView album_name = holder.getView(TextView.class, R.id.album_name);
		ImageView album_photo = holder.getView(ImageView.class, R.id.album_photo);
		// An album named X with 3 photos shows "X(3)".
		album_name.setText(photoAlbum.getName()+"("+photoAlbum.photoList.size()+")");
		// The cover is photoList.get(0), so each album passed in must hold at least one photo.
		hepler.display(photoAlbum.photoList.get(0).getPath(), album_photo);
	}

	@Override
	public ResInfo getResInfo() {
		ResInfo resInfo = new ResInfo();
		resInfo.layout = R.layout.item_album_all_listview;
		resInfo.initIds = new int[]{R.id.album_photo, R.id.album_name};
		return resInfo;
	}

}
