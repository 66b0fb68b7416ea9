/*
 * Shows a list of NewsMenu entries as ViewPager pages, each backed by a NewsPagerFragment whose
 * arguments carry the menu's programa_id and its index. instantiateItem adds a fragment to the
 * FragmentManager on first use, runs the transaction at once and attaches the fragment's view to
 * the pager; destroyItem only detaches that view. notifyDataSetChanged(List) removes the added
 * fragments and builds a new list. Because getItemPosition returns POSITION_NONE, the pager then
 * recreates every page. An inner page-change listener pauses and resumes fragments as pages change
 * and forwards each event to an optional extra listener.
 */
package com.selvabex.adapter.impl;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.selvabex.beans.NewsMenu;
import com.selvabex.ui.fragment.NewsPagerFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsPagerAdapter extends PagerAdapter {

	private FragmentManager manager;
	private List<Fragment> fragmentList;
	@SuppressLint("UseSparseArrays")
	private Map<Integer, Fragment> instantFragmets = new HashMap<Integer, Fragment>();
	private FragmentTransaction transaction;
	private MyPageChangeListener myPageChangeListener = new MyPageChangeListener();
	private OnExtraPageChangeListener onExtraPageChangeListener = null;
	private ViewPager mPager;

	/**
	 * Index of the last selected page; onPageSelected pauses the fragment at this index before it
	 * moves on, and notifyDataSetChanged resets it to 0.
	 */
	private int currentPageIndex = 0;

	public NewsPagerAdapter(FragmentManager fm, List<NewsMenu> newsMenuList, ViewPager pager) {
		manager = fm;
		fragmentList = new ArrayList<Fragment>();
		pager.setOnPageChangeListener(myPageChangeListener);
		mPager = pager;
		int position = 0;
		for (NewsMenu newsMenu : newsMenuList) {
			Fragment fragment = new NewsPagerFragment();
			Bundle b = new Bundle();
			b.putString("programa_id", newsMenu.getPrograma_id());
			// The index counts up per menu, so the first menu gets 0 and the second gets 1,
			// matching the fragment's place in fragmentList.
			b.putInt("position", position++);
			fragment.setArguments(b);

			fragmentList.add(fragment);
		}
	}

	public NewsPagerFragment getFragment(int position) {
		return (NewsPagerFragment) fragmentList.get(position);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = fragmentList.get(position);
		if (!fragment.isAdded()) { // 如果fragment还没有added
			FragmentTransaction ft = manager.beginTransaction();
			// The fragment is added without a container id, so the manager does not place its
			// view; the view is put into the pager below. Every page uses the class's simple name
			// as its tag.
			ft.add(fragment, fragment.getClass().getSimpleName());
			ft.commitAllowingStateLoss();
			// 立即执行提交的事务，保证下面能取到fragment的视图
			manager.executePendingTransactions();
			instantFragmets.put(position, fragment);
		}
		// A view that still has a parent is not added again, because adding a view that already
		// has a parent throws IllegalStateException.
		if (fragment.getView().getParent() == null) {
			container.addView(fragment.getView());// 为viewpager增加布局
		}
		// The page key is the view itself, so isViewFromObject can use an identity check.
		return fragment.getView();
	}

	public void notifyDataSetChanged(List<NewsMenu> newsMenuList) {
		currentPageIndex = 0;
		// The pager is moved to the first page before the old fragments are removed.
		mPager.setCurrentItem(currentPageIndex);
		transaction = manager.beginTransaction();
		for (Fragment fragment : fragmentList) {
			if (fragment.isAdded()) {
				transaction = transaction.remove(fragment);
			}
		}
		transaction.commitAllowingStateLoss();
		// commitAllowingStateLoss does not run the removals at once, but the list is cleared and
		// refilled straight away.
		fragmentList.clear();
		int position = 0;
		for (NewsMenu newsMenu : newsMenuList) {
			Fragment fragment = new NewsPagerFragment();
			Bundle b = new Bundle();
			b.putString("programa_id", newsMenu.getPrograma_id());
			b.putInt("position", position++);
			fragment.setArguments(b);
			fragmentList.add(fragment);
		}
		// The base notify makes the pager call getItemPosition for each live page, and
		// POSITION_NONE there forces each page to be destroyed and instantiated again.
		super.notifyDataSetChanged();
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		Fragment fragment = instantFragmets.get(position);
		container.removeView(fragment.getView());
	}

	public List<Fragment> getiInstantFragmets() {
		// The order of the result follows HashMap iteration, not page order.
		List<Fragment> fragmentList = new ArrayList<Fragment>();
		for (Map.Entry<Integer, Fragment> entry : instantFragmets.entrySet()) {
			fragmentList.add(entry.getValue());
		}
		return fragmentList;
	}

	@Override
	public int getCount() {
		return fragmentList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
			if (onExtraPageChangeListener != null) {
				onExtraPageChangeListener.onExtraPageScrollStateChanged(arg0);
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			if (onExtraPageChangeListener != null) {
				onExtraPageChangeListener.onExtraPageScrolled(arg0, arg1, arg2);
			}
		}

		@Override
		public void onPageSelected(int arg0) {
			// onPause and onResume are called directly on the fragments. For example, moving from
			// page 0 to page 2 pauses fragment 0, resumes fragment 2 if it is added, and then
			// stores 2.
			fragmentList.get(currentPageIndex).onPause(); // 调用切换前Fargment的onPause()
			if (fragmentList.get(arg0).isAdded()) {
				fragmentList.get(arg0).onResume(); // 调用切换后Fargment的onResume()
			}

			currentPageIndex = arg0;
			if (onExtraPageChangeListener != null) {
				onExtraPageChangeListener.onExtraPageSelected(arg0);
			}
		}
	}

	/**
	 * The methods are empty, so a caller overrides only the ones it needs; this adapter never
	 * calls OnSelectedItem.
	 */
	public static class OnExtraPageChangeListener {
		public void onExtraPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onExtraPageSelected(int arg0) {
		}

		public void onExtraPageScrollStateChanged(int arg0) {
		}
		
		public void OnSelectedItem(int position) {
		};
	}

	public OnExtraPageChangeListener getOnExtraPageChangeListener() {
		return onExtraPageChangeListener;
	}

	public void setOnExtraPageChangeListener(OnExtraPageChangeListener onExtraPageChangeListener) {
		this.onExtraPageChangeListener = onExtraPageChangeListener;
	}

}
