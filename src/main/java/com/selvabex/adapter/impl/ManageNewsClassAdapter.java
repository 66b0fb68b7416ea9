package com.selvabex.adapter.impl;

import android.content.Context;

import com.selvabex.beans.NewsMenu;

import java.util.List;

/**
 * The class news columns an administrator manages (one row per class column, named as the parser
 * built them from the grades); rows look and behave like ManageNewsAdapter's.
 */
public class ManageNewsClassAdapter extends ManageNewsAdapter {

	public ManageNewsClassAdapter(Context context, List<NewsMenu> list) {
		// Adds nothing, so class columns render with the same layout and row text as the school
		// ones.
		super(context, list);
	}
}
