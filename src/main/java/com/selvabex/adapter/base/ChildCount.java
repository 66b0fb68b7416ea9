package com.selvabex.adapter.base;

/**
 * A group item that knows its own children, so AbstractExpandableListAdapter can answer
 * getChildrenCount and getChild from the item itself.
 */
public interface ChildCount {

	int getChildCount();

	/**
	 * childPosition ranges from 0 to getChildCount() - 1.
	 */
	Object getChild(int childPosition);
}
