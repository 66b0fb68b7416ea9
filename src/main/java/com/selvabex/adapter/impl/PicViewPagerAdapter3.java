package com.selvabex.adapter.impl;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selvabex.asycnImage.ImageLoadHepler;

import java.util.List;

/**
 * Full-screen picture pages over a list of picture addresses (URLs or local paths), one page per
 * picture.
 */
public class PicViewPagerAdapter3 extends PagerAdapter {
	private Context context;
	private List<String> list;
	private ImageLoadHepler helper;

	public PicViewPagerAdapter3(Context context, List<String> list) {
		this.context = context;
		this.list = list;
		helper = new ImageLoadHepler(context, ImageLoadHepler.Type.NONE);
	}

	@Override
	public int getCount() {
		// A null list yields no pages instead of failing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// With 0 as the empty drawable, a page without an address stays blank; FIT_CENTER shows
		// the whole picture.
		return addImagePage(context, container, helper, list.get(position), 0, ImageView.ScaleType.FIT_CENTER);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The object is the page view that addImagePage returned, so it can be removed directly.
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This holds because instantiateItem returns the page view itself as its key.
		return view == object;
	}

	/**
	 * Adds a page to the pager: an ImageView filling it that shows the picture at path, or the
	 * drawable emptyRes (when not 0) if there is no path. Returns the page, which is also the
	 * pager's key object for it.
	 */
	public static ImageView addImagePage(Context context, ViewGroup container, ImageLoadHepler helper, String path,
			int emptyRes, ImageView.ScaleType scaleType) {
		ImageView imageView = new ImageView(context);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		imageView.setScaleType(scaleType);
		if (!TextUtils.isEmpty(path)) {
			helper.display(path, imageView);
		} else if (emptyRes != 0) {
			helper.display(emptyRes, imageView);
		}
		// A PagerAdapter must add the page to the container itself before returning it.
		container.addView(imageView);
		return imageView;
	}
}
