package com.selvabex.adapter.impl;

import android.content.Context;

import com.selvabex.beans.Photo;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen pages of chosen photos (local files), one page per photo; the photos' paths are
 * taken when the adapter is made.
 */
public class PicViewPagerAdapter extends PicViewPagerAdapter3 {

	public PicViewPagerAdapter(Context context, List<Photo> list) {
		// The paths are taken once here, so later changes to the Photo list do not reach the
		// pager.
		super(context, paths(list));
	}

	private static List<String> paths(List<Photo> photos) {
		if (photos == null) {
			// A null list passes through and gives a pager with no pages.
			return null;
		}
		List<String> paths = new ArrayList<String>();
		for (Photo photo : photos) {
			paths.add(photo.getPath());
		}
		return paths;
	}
}
