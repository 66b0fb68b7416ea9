package com.selvabex.dialog;

import android.content.Context;
import android.view.View;

/**
 * Dialog over one layout: initIds are the views reachable through getView, listenerIds the views
 * whose clicks go to the OnCustomDialogListener.
 */
public class MyDialog extends AbstractDialog implements View.OnClickListener {

	public MyDialog(Context context, int layoutRes, int[] initIds, int[] listenerIds) {
		super(context);
		setDialogContentView(layoutRes, initIds);
		if (listenerIds != null) {
			for (int id : listenerIds) {
				// Ids not in initIds are found through getView's lookup. Ids missing from the
				// layout are skipped.
				View view = getView(View.class, id);
				if (view != null) {
					view.setOnClickListener(this);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		dispatchClick(v);
	}
}
