package com.selvabex.dialog;

import android.content.Context;

import com.selvabex.tieeryuan.R;

/**
 * The loading box of the login and user screens: same behaviour as LoadingDialog over its own
 * layout.
 */
public class LoadingDialog2 extends LoadingDialog {

	public LoadingDialog2(Context context) {
		// Only the layout differs; the window setup comes from LoadingDialog.
		super(context, R.layout.layout_loading_dialog2);
	}
}
