/*
 * Feeds a swipeable list of Favorite items, where each row has a front layout showing the title
 * and a right-side back layout holding a delete control. There is no left-side layout. getView
 * builds a row or reuses one through a ViewHolder kept in the view's tag, then wires the delete
 * click to an optional listener. That listener receives the row position and the adapter's current
 * list. Callers swap data through notifyDataSetChanged(list), which replaces the held list before
 * refreshing.
 */
package com.selvabex.adapter.impl;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.roamer.slidelistview.SlideBaseAdapter;
import com.selvabex.beans.Favorite;
import com.selvabex.tieeryuan.R;

import java.util.List;

public class FavSlideAdapter extends SlideBaseAdapter {

    /**
     * Holds the caller's list reference as given; getCount, getItem and the delete callback all
     * read it.
     */
    private List<Favorite> favList;

    public FavSlideAdapter(Context context, List<Favorite> list) {
        super(context);
        favList = list;
    }

    @Override
    public int getFrontViewId(int position) {
        return R.layout.item_slide_above;
    }

    @Override
    public int getLeftBackViewId(int position) {
        // Returns 0 for every position instead of a layout id, unlike the right side.
        return 0;
    }

    @Override
    public int getRightBackViewId(int position) {
        return R.layout.item_slide_behind;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ViewHolder holderRef;
        if (view == null) {
            // The two TextViews are looked up only for a fresh view; a recycled view gets them
            // back from its tag in the else branch.
            view = createConvertView(position);
            holderRef = new ViewHolder();
            holderRef.news_title = (TextView) view.findViewById(R.id.news_title);
            holderRef.delete_news = (TextView) view.findViewById(R.id.delete_news);
            view.setTag(holderRef);
        } else {
            holderRef = (ViewHolder) view.getTag();
        }
        Favorite fav = favList.get(position);
        holderRef.news_title.setText(fav.getTitle());
        Log.e("getView", fav.getTitle());
        // A new listener is attached on every call, so the captured position matches the row this
        // reused view currently shows.
        holderRef.delete_news.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listenner != null) {
                    // Hands over favList itself, so a listener that edits it and then calls
                    // notifyDataSetChanged(list) changes what the adapter shows.
                    listenner.onAdapterClick(holderRef.delete_news, position, favList);
                }
            }
        });
        return view;
    }

    private class ViewHolder {
        public TextView news_title;
        public TextView delete_news;
    }

    @Override
    public long getItemId(int i) {
        // The row index doubles as the id.
        return i;
    }

    @Override
    public int getCount() {
        return favList.size();
    }

    @Override
    public Object getItem(int i) {
        return favList.get(i);
    }

    public void notifyDataSetChanged(List<Favorite> list) {
        favList = list;
        super.notifyDataSetChanged();
    }

    public void setOnAdapterListenner(OnAdapterListenner listenner) {
        this.listenner = listenner;
    }

    /**
     * Stays null until setOnAdapterListenner is called; until then delete clicks do nothing.
     */
    private OnAdapterListenner listenner = null;

    public interface OnAdapterListenner {
        void onAdapterClick(View view, int position, List<Favorite> favorites);
    }
}
