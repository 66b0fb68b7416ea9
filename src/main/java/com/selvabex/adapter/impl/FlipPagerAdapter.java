package com.selvabex.adapter.impl;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selvabex.asycnImage.ImageLoadHepler;
import com.selvabex.beans.SchoolNews;
import com.selvabex.tieeryuan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Looping cover carousel over a column's news: each page is the cover picture of one news item
 * (the launcher icon when it has none). With two or more items the
 * pages are [last, 0, 1, ..., last, 0]: the pager starts at page 1, and reaching one of the two
 * copies at the ends jumps silently to the real page, so swiping never runs out. getFactPos maps
 * a pager page to its data index.
 */
public class FlipPagerAdapter extends PagerAdapter {

	private Context context;
	private List<SchoolNews> list = new ArrayList<SchoolNews>();
	private ViewPager mPager;
	private ImageLoadHepler helper;
	/**
	 * null means page events are not forwarded. The loop jump still happens.
	 */
	private OnExtraPageChangeListener onExtraPageChangeListener = null;

	public FlipPagerAdapter(Context context, List<SchoolNews> list, ViewPager pager) {
		this.context = context;
		setList(list);
		mPager = pager;
		helper = new ImageLoadHepler(context, ImageLoadHepler.Type.NONE);
		// The adapter needs the page events for the loop jump; callers get them through
		// setOnExtraPageChangeListener.
		pager.setOnPageChangeListener(new MyPageChangeListener());
	}

	private void setList(List<SchoolNews> list) {
		// A copy: the caller keeps appending pages of news to its own list, and the carousel must
		// not change size without being told.
		this.list = list == null ? new ArrayList<SchoolNews>() : new ArrayList<SchoolNews>(list);
	}

	/**
	 * Shows the covers of these news instead of the current ones.
	 */
	public void notifyDataSetChanged(List<SchoolNews> list) {
		setList(list);
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int size = list.size();
		// A single cover does not loop.
		return size <= 1 ? size : size + 2;
	}

	/**
	 * The data index shown by this pager page: page 0 is the last item, pages 1..n the items 0..n-1
	 * and page n+1 the first item again.
	 */
	public int getFactPos(int position) {
		int size = list.size();
		// Also covers an empty list, where 0 is not a valid index. getCurrentTitle checks for
		// emptiness before calling this.
		if (size <= 1) {
			return 0;
		}
		// With 3 items, page 0 gives 2, pages 1 to 3 give 0 to 2, and page 4 gives 0. Adding size
		// keeps page 0 non-negative, because (0 - 1) % 3 is -1 in Java.
		return ((position - 1) % size + size) % size;
	}

	/**
	 * Title of the news on this pager page ("" when there is none).
	 */
	public String getCurrentTitle(int position) {
		// No news means no title. This also avoids a get on an empty list.
		if (list.isEmpty()) {
			return "";
		}
		String title = list.get(getFactPos(position)).getNewslist_head();
		return title == null ? "" : title;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return PicViewPagerAdapter3.addImagePage(context, container, helper, list.get(getFactPos(position)).getNewslist_pic(),
				R.drawable.ic_launcher, ImageView.ScaleType.CENTER_CROP);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// Pages are rebuilt from the new list on every notifyDataSetChanged.
		return POSITION_NONE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			// The jump waits until scrolling has stopped so the swipe animation is not cut short.
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				int size = list.size();
				int current = mPager.getCurrentItem();
				// Landing on a copy at either end moves to the real page without animation.
				if (size > 1 && current == 0) {
					// With 3 items, page 0 shows item 2, whose real page is 3. Page 4 shows item
					// 0, whose real page is 1.
					mPager.setCurrentItem(size, false);
				} else if (size > 1 && current == size + 1) {
					mPager.setCurrentItem(1, false);
				}
			}
			// Forwarded after any jump, with the original state value.
			if (onExtraPageChangeListener != null) {
				onExtraPageChangeListener.onExtraPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (onExtraPageChangeListener != null) {
				onExtraPageChangeListener.onExtraPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			if (onExtraPageChangeListener != null) {
				onExtraPageChangeListener.onExtraPageSelected(position);
				// After landing on an end copy, the jump selects the real page, so the same data
				// index can be reported twice.
				onExtraPageChangeListener.OnSelectedItem(getFactPos(position));
			}
		}
	}

	/**
	 * Concrete class with empty methods so callers override only the callbacks they need. Pager
	 * positions are passed as they are; OnSelectedItem gets the data index of the selected page.
	 */
	public static class OnExtraPageChangeListener {
		public void onExtraPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onExtraPageSelected(int arg0) {
		}

		public void onExtraPageScrollStateChanged(int arg0) {
		}

		public void OnSelectedItem(int position) {
		}
	}

	public void setOnExtraPageChangeListener(OnExtraPageChangeListener onExtraPageChangeListener) {
		this.onExtraPageChangeListener = onExtraPageChangeListener;
	}
}
