/*
 * Declares how items are opened and closed by position, how open items and their SwipeLayout views
 * are tracked, and how the SwipeItemMangerImpl mode is read and set.
 */
package com.selvabex.c.swipe.interfaces;

import com.selvabex.c.swipe.SwipeLayout;
import com.selvabex.c.swipe.implments.SwipeItemMangerImpl;

import java.util.List;

public interface SwipeItemMangerInterface {

    void openItem(int position);

    void closeItem(int position);

    void closeAllExcept(SwipeLayout layout);

    List<SwipeLayout> getOpenLayouts();

    void removeShownLayouts(SwipeLayout layout);

    List<Integer> getOpenItems();

    boolean isOpen(int position);

    SwipeItemMangerImpl.Mode getMode();

    void setMode(SwipeItemMangerImpl.Mode mode);


}
