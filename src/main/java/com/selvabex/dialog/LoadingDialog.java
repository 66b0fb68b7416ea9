package com.selvabex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.selvabex.tieeryuan.R;

/**
 * Small centred "加载中..." box shown by a task while it runs (it is the task's
 * com.lordevex.loading.interf.Dialog: shown before the call, dismissed after it).
 */
public class LoadingDialog extends Dialog implements com.lordevex.loading.interf.Dialog {

	public LoadingDialog(Context context) {
		// This uses the default loading layout; subclasses pass their own.
		this(context, R.layout.layout_loading_dialog);
	}

	protected LoadingDialog(Context context, int layoutRes) {
		// The plain dialog theme sizes the window to the box (no minimum width).
		super(context, android.R.style.Theme_Dialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The box layout draws its own background, so the window frame is hidden.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(layoutRes);
		// A tap beside the box must not hide it while the request is still running.
		setCanceledOnTouchOutside(false);
	}
}
