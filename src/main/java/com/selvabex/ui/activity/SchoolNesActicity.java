/*
 * Shows school news as a ViewPager of fragment pages under a horizontal tab strip, one tab per
 * menu entry. The menu list is cached in Variables.schoolMenuList: when it is present it fills the
 * pages and tabs directly; otherwise newsTask is executed and onSuccess parses the JSON result,
 * stores it in the cache and fills both. Tab selection scrolls the pager and page selection checks
 * the matching tab. A tap on the loading area retries the request, and isRefreshing keeps a second
 * request from starting while one is running.
 */
package com.selvabex.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lordevex.loading.impl.TipsLoadingView;
import com.lordevex.loading.interf.WcfTask;
import com.lordevex.loading.task.ParamsTask;
import com.selvabex.adapter.impl.NewsPagerAdapter;
import com.selvabex.beans.NewsMenu;
import com.selvabex.data.Variables;
import com.selvabex.json.JsonParser;
import com.selvabex.tieeryuan.LaunchIndexActivity;
import com.selvabex.tieeryuan.R;
import com.selvabex.ui.base.WcfFragmentActivity;
import com.selvabex.ui.view.HorizontalTabView;
import com.selvabex.ui.view.LoadingView;

import java.util.ArrayList;
import java.util.List;

public class SchoolNesActicity extends WcfFragmentActivity implements
		View.OnClickListener {

	private static final String TAG = SchoolNesActicity.class.getSimpleName();

	/** HorizontalTabView */
	private HorizontalTabView horizontalTabView;

	/** 菜单数据 */
	private List<NewsMenu> newsMenuList = new ArrayList<NewsMenu>();

	/** headList */
	private List<String> textList;

	/** viewpager 适配器 */
	private NewsPagerAdapter adapter;

	/** ViewPager */
	private ViewPager viewPager;

	/** loading */
	private FrameLayout loading_frala;

	/** loading */
	private LoadingView loadingView;

	/** 提示语 */
	private TextView indicate_tv;

	/** 加载器 */
	private TipsLoadingView tipsLoadingView;

	/**
	 * Arguments passed to the task together with the getmenu string.
	 */
	private final Object[] newMenus = { "02" };

	/** 新闻菜单标识 */
	private final String getmenu = "getmenu";

	/** param */
	private ParamsTask newsTask;

	/** 正在刷新 */
	private boolean isRefreshing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_news);
		initAll();
	}

	private void initAll() {
		initViews();
		initLoadingProg();
		initTask();
		initPager();
	}

	private void initViews() {
		TextView headTilte = (TextView) findViewById(R.id.head_title);
		headTilte.setVisibility(View.VISIBLE);
		headTilte.setText("校园资讯");
		horizontalTabView = (HorizontalTabView) findViewById(R.id.horizontalTabView);
		loading_frala = (FrameLayout) findViewById(R.id.loading_frala);
		loadingView = (LoadingView) findViewById(R.id.loadingView);
		indicate_tv = (TextView) findViewById(R.id.indicate_tv);
		horizontalTabView.setOnItemSelectedListener(onItemSelectedListener);
		loading_frala.setOnClickListener(this);

		setOnClickListener(this, R.id.left_rela, R.id.right_tv);
	}

	/**
	 * 加载器
	 */
	private void initLoadingProg() {
		tipsLoadingView = new TipsLoadingView(loadingView, indicate_tv,
				loading_frala);
		// Sets the texts the loading view shows while loading, when the result is empty and when
		// loading fails.
		tipsLoadingView.buildTipText().loadingText("正在加载中,请稍后...")
				.emptyText("暂无校园新闻,可点击重试").falseText("加载失败,点击重试");
	}

	private void initTask() {
		// Built once and reused for the first load and for every retry from the loading area.
		newsTask = new ParamsTask(newMenus, getmenu, "", tipsLoadingView);
	}

	private void initPager() {
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		// The adapter starts with the empty list; filled menu lists reach it later through
		// notifyDataSetChanged.
		adapter = new NewsPagerAdapter(getSupportFragmentManager(),
				newsMenuList, viewPager);
		adapter.setOnExtraPageChangeListener(onExtraPageChangeListener);
		viewPager.setAdapter(adapter);

		// A cached menu list skips the network request entirely.
		if (Variables.schoolMenuList != null) {
			newsMenuList = Variables.schoolMenuList;
			adapter.notifyDataSetChanged(newsMenuList);
			textList = new ArrayList<String>();
			for (NewsMenu newsMenu : newsMenuList) {
				textList.add(newsMenu.getPrograma_name());
			}
			horizontalTabView.addItems(textList);
		} else {
			isRefreshing = true;
			execute(newsTask);
		}
	}

	private HorizontalTabView.OnItemSelectedListener onItemSelectedListener = new HorizontalTabView.OnItemSelectedListener() {

		@Override
		public void OnSelected(int position) {
			// Keeps the pager on the tab the user picked, with a smooth scroll.
			viewPager.setCurrentItem(position, true);
		}
	};

	private NewsPagerAdapter.OnExtraPageChangeListener onExtraPageChangeListener = new NewsPagerAdapter.OnExtraPageChangeListener() {

		@Override
		public void onExtraPageSelected(int i) {
			// Refreshes the fragment of the newly selected page and checks the tab at the same
			// index.
			adapter.getFragment(i).outSideRefresh();
			horizontalTabView.setItemChecked(i);
		}
	};

	@Override
	public boolean onSuccess(String result, WcfTask wcfTask) {
		// Clears the in-flight flag, then caches the parsed menu list so later openings skip the
		// request.
		Log.e(TAG, result);
		isRefreshing = false;
		Variables.schoolMenuList = JsonParser.getNewsMenuList(result);
		newsMenuList = Variables.schoolMenuList;
		adapter.notifyDataSetChanged(newsMenuList);
		textList = new ArrayList<String>();
		// Tab titles are built in page order, so tab i always names page i.
		for (NewsMenu newsMenu : newsMenuList) {
			textList.add(newsMenu.getPrograma_name());
		}
		horizontalTabView.addItems(textList);
		// Returns true exactly when the parsed menu list has no entries.
		return newsMenuList.size() == 0;
	}

	@Override
	public void onError(WcfTask wcfTask) {
		// Clearing the flag lets a tap on the loading area start another attempt.
		isRefreshing = false;
		toastShow("网络异常,加载失败");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_rela:
			finish();
			break;
		case R.id.right_tv:
			LaunchIndexActivity.toClassNewsActivity(this);
			break;
		case R.id.loading_frala:
			// Ignores taps while a request is already in flight, so only one runs at a time.
			if (!isRefreshing) {
				isRefreshing = true;
				execute(newsTask);
			}
			break;
		}
	}

}
