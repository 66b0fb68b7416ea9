/*
 * Declares a single lookup from an item position to a layout resource id.
 */
package com.selvabex.c.swipe.interfaces;

public interface SwipeAdapterInterface {

    int getSwipeLayoutResourceId(int position);
}
