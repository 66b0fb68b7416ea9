package com.selvabex.adapter.impl;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selvabex.asycnImage.ImageLoadHepler;
import com.selvabex.beans.Photo;

import java.util.List;

/**
 * Full-screen pages of chosen photos (local files), one page per photo.
 */
public class PicViewPagerAdapter extends PagerAdapter {
	private Context context;
	private List<Photo> list;
	private ImageLoadHepler helper;

	public PicViewPagerAdapter(Context context, List<Photo> list) {
		this.context = context;
		this.list = list;
		helper = new ImageLoadHepler(context, ImageLoadHepler.Type.NONE);
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return PicViewPagerAdapter3.addImagePage(context, container, helper, list.get(position).getPath(), 0,
				ImageView.ScaleType.FIT_CENTER);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
