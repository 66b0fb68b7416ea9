package com.selvabex.c.swipe.implments;

import android.view.View;
import android.widget.BaseAdapter;

import com.selvabex.c.swipe.SimpleSwipeListener;
import com.selvabex.c.swipe.SwipeLayout;
import com.selvabex.c.swipe.interfaces.SwipeAdapterInterface;
import com.selvabex.c.swipe.interfaces.SwipeItemMangerInterface;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps track of which rows of a swipe adapter are open, so a reused row view shows the state of
 * the position it now holds. In Single mode opening a row closes the others.
 */
public class SwipeItemMangerImpl implements SwipeItemMangerInterface {

    public enum Mode {
        Single, Multiple
    }

    private Mode mode = Mode.Single;

    private final BaseAdapter adapter;
    private final Set<Integer> openPositions = new HashSet<Integer>();
    private final Set<SwipeLayout> shownLayouts = new HashSet<SwipeLayout>();

    public SwipeItemMangerImpl(BaseAdapter adapter) {
        if (!(adapter instanceof SwipeAdapterInterface)) {
            throw new IllegalArgumentException("adapter must implement SwipeAdapterInterface");
        }
        this.adapter = adapter;
    }

    /** Hooks up a newly built row view for this position. */
    public void initialize(View target, int position) {
        SwipeLayout layout = findLayout(target, position);
        if (layout == null) {
            return;
        }
        PositionListener listener = new PositionListener(position);
        layout.addSwipeListener(listener);
        layout.setTag(((SwipeAdapterInterface) adapter).getSwipeLayoutResourceId(position), listener);
        shownLayouts.add(layout);
        showState(layout, position);
    }

    /** A reused row view now shows this position. */
    public void updateConvertView(View target, int position) {
        SwipeLayout layout = findLayout(target, position);
        if (layout == null) {
            return;
        }
        Object tag = layout.getTag(((SwipeAdapterInterface) adapter).getSwipeLayoutResourceId(position));
        if (tag instanceof PositionListener) {
            ((PositionListener) tag).position = position;
        } else {
            initialize(target, position);
            return;
        }
        shownLayouts.add(layout);
        showState(layout, position);
    }

    private SwipeLayout findLayout(View target, int position) {
        int id = ((SwipeAdapterInterface) adapter).getSwipeLayoutResourceId(position);
        View view = target.getId() == id ? target : target.findViewById(id);
        return view instanceof SwipeLayout ? (SwipeLayout) view : null;
    }

    private void showState(SwipeLayout layout, int position) {
        if (openPositions.contains(position)) {
            layout.open(false);
        } else {
            layout.close(false);
        }
    }

    @Override
    public void openItem(int position) {
        if (mode == Mode.Single) {
            openPositions.clear();
        }
        openPositions.add(position);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void closeItem(int position) {
        openPositions.remove(position);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void closeAllExcept(SwipeLayout layout) {
        for (SwipeLayout s : new ArrayList<SwipeLayout>(shownLayouts)) {
            if (s != layout) {
                s.close();
            }
        }
    }

    @Override
    public List<SwipeLayout> getOpenLayouts() {
        List<SwipeLayout> open = new ArrayList<SwipeLayout>();
        for (SwipeLayout s : shownLayouts) {
            if (s.isOpen()) {
                open.add(s);
            }
        }
        return open;
    }

    @Override
    public void removeShownLayouts(SwipeLayout layout) {
        shownLayouts.remove(layout);
    }

    @Override
    public List<Integer> getOpenItems() {
        return new ArrayList<Integer>(openPositions);
    }

    @Override
    public boolean isOpen(int position) {
        return openPositions.contains(position);
    }

    @Override
    public Mode getMode() {
        return mode;
    }

    @Override
    public void setMode(Mode mode) {
        this.mode = mode;
        openPositions.clear();
        shownLayouts.clear();
        adapter.notifyDataSetChanged();
    }

    /** Follows one row view: records its position as open or closed when the user swipes it. */
    private class PositionListener extends SimpleSwipeListener {

        int position;

        PositionListener(int position) {
            this.position = position;
        }

        @Override
        public void onStartOpen(SwipeLayout layout) {
            if (mode == Mode.Single) {
                closeAllExcept(layout);
            }
        }

        @Override
        public void onOpen(SwipeLayout layout) {
            if (mode == Mode.Single) {
                openPositions.clear();
            }
            openPositions.add(position);
        }

        @Override
        public void onClose(SwipeLayout layout) {
            openPositions.remove(position);
        }
    }
}
