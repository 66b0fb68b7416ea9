package com.selvabex.adapter.base;

import android.view.View;

/**
 * Supplies the look of the item views of a MenuLayout: the layout creates one view per item and
 * asks the adapter to fill it, tag it, and restyle it when the selection moves.
 */
public interface ViewAdapter {

	/**
	 * Fills the item view at this position (text, initial style).
	 */
	void holdProperty(int position, View view);

	void setViewTag(View view);

	void selectItem(int position, View view);

	/**
	 * The same view is restyled again on every selection change, so this should undo what
	 * selectItem changed.
	 */
	void unSelectItem(int position, View view);
}
