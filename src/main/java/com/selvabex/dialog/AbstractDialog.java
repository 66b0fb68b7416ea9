package com.selvabex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's own dialogs: a title-less window with a transparent background whose content is
 * one inflated layout. Views named at construction are looked up once and served by getView; the
 * custom listener gets the clicks and one init call when the dialog is first created (after the
 * content view is set, before the first show listener runs).
 */
public abstract class AbstractDialog extends Dialog {

	/** Share of the screen width a centred dialog takes. */
	private static final float CENTER_WIDTH_RATE = 0.85f;

	private View contentView;
	private final SparseArray<View> views = new SparseArray<View>();
	private final List<Object> extraObj = new ArrayList<Object>();
	private OnCustomDialogListener onCustomDialogListener;
	private boolean created;
	private boolean inited;

	public AbstractDialog(Context context) {
		super(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		// This must come before any content is set, so subclasses set their content only after
		// this constructor.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layouts draw their own background; the theme's frame and padding are dropped.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * Inflates the layout as this dialog's content and keeps the views of initIds for getView.
	 */
	protected View setDialogContentView(int layoutRes, int[] initIds) {
		contentView = LayoutInflater.from(getContext()).inflate(layoutRes, null);
		// A new layout drops the lookups made in the old one.
		views.clear();
		if (initIds != null) {
			for (int id : initIds) {
				views.put(id, contentView.findViewById(id));
			}
		}
		setContentView(contentView);
		return contentView;
	}

	/**
	 * The view with this id in the content, or null when there is none.
	 */
	public <V> V getView(Class<V> type, int id) {
		View view = views.get(id);
		// Ids not named at construction are looked up on first use and cached. Misses are not
		// cached, so they are searched again each time.
		if (view == null && contentView != null) {
			view = contentView.findViewById(id);
			if (view != null) {
				views.put(id, view);
			}
		}
		// A null view passes the cast; a view of another type throws ClassCastException.
		return type.cast(view);
	}

	/**
	 * Objects a caller attaches to the dialog, e.g. the item it was opened for.
	 */
	public List getExtraObj() {
		// This returns the live list, and callers add and remove items on it directly.
		return extraObj;
	}

	/**
	 * Shows the dialog across the full width at the bottom of the screen.
	 */
	public void showAtBottom() {
		place(Gravity.BOTTOM, WindowManager.LayoutParams.MATCH_PARENT);
		show();
	}

	/**
	 * Shows the dialog in the middle of the screen.
	 */
	public void showAtCenter() {
		// On a screen 1080 pixels wide this is 918 pixels.
		int width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * CENTER_WIDTH_RATE);
		place(Gravity.CENTER, width);
		show();
	}

	private void place(int gravity, int width) {
		Window window = getWindow();
		window.setGravity(gravity);
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = width;
		// In both placements the height follows the layout.
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Once created, a listener set later must get its init call at once.
		created = true;
		callInit();
	}

	private void callInit() {
		// inited keeps init to a single call, even when the listener is replaced.
		if (!inited && onCustomDialogListener != null) {
			inited = true;
			onCustomDialogListener.init(this);
		}
	}

	public void setOnCustomDialogListener(OnCustomDialogListener onCustomDialogListener) {
		this.onCustomDialogListener = onCustomDialogListener;
		// A listener set after the first show still gets its init call once.
		if (created) {
			callInit();
		}
	}

	/**
	 * Passes a click on one of the dialog's views to the custom listener.
	 */
	protected void dispatchClick(View v) {
		if (onCustomDialogListener != null) {
			onCustomDialogListener.onClick(v, this);
		}
	}

	/**
	 * Receives the dialog's clicks; init runs once, when the dialog is first created.
	 */
	public abstract static class OnCustomDialogListener {

		public abstract void onClick(View v, AbstractDialog dialog);

		public void init(AbstractDialog dialog) {
		}
	}
}
