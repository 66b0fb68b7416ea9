/*
 * Lets an administrator browse news columns under two tabs, school and class, while
 * ManageNewsFragment shows the news of the chosen column. Each tab's column list is cached in
 * Variables. A null list has not been fetched yet, so whichNews runs schoolTask or classTask, and
 * an empty list means no permission, so the tip panel is shown. onSuccess caches the parsed list,
 * fills the side menu and points the fragment at the first column. onError reselects the last tab
 * that loaded and makes the tip panel tappable, and a tap on it retries the current tab.
 */
package com.selvabex.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lordevex.loading.impl.TipsLoadingView;
import com.lordevex.loading.interf.AsycnDialog;
import com.lordevex.loading.interf.Dialog;
import com.lordevex.loading.interf.WcfTask;
import com.lordevex.loading.task.ParamsTask;
import com.selvabex.adapter.impl.ManageNewsAdapter;
import com.selvabex.adapter.impl.NewsMenuAdapter;
import com.selvabex.beans.NewsMenu;
import com.selvabex.data.Variables;
import com.selvabex.json.JsonParser;
import com.selvabex.tieeryuan.R;
import com.selvabex.ui.base.WcfFragmentActivity;
import com.selvabex.ui.fragment.ManageNewsFragment;
import com.selvabex.ui.view.LoadingView;
import com.selvabex.ui.view.MenuLayout;

import java.util.ArrayList;
import java.util.List;

public class ManageNewsActivity extends WcfFragmentActivity implements
		View.OnClickListener {

	private MenuLayout menuLayout;

	private ManageNewsFragment fragment;

	private ListView menu_list;

	private static final String TAG = ManageNewsActivity.class
			.getSimpleName();

	String no = "";

	private AsycnDialog dialog;

	/**
	 * Static, so it is shared beyond this instance; tab switches, menu taps and load results all
	 * update it.
	 */
	public static boolean isSchoolTab = true;

	private LoadingView loadingView, large_loadingView;

	private TextView loading_tv;

	private FrameLayout loading_rela;

	private WcfTask classTask;

	private WcfTask schoolTask;

	private final String schoolMethod = "getadminmenu";

	private final String classMethod = "getadminclassmenu";

	private static final String CLASS = "class";

	private static final String SCHOOL = "school";

	private ManageNewsAdapter adapter;

	/**
	 * Tab position at the time the last list load succeeded; onError selects it again so the tabs
	 * match the list on screen.
	 */
	private int menuPos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_news);
		initAll();
	}

	private void initAll() {
		// The order matters: initWcf needs the loading views, and initFragment needs the adapter
		// and the tasks built before it.
		initViews();
		initWcf();
		initListView();
		initFragment();
	}

	/**
	 * Exposes the small loading dialog; it is null until initWcf has run.
	 */
	public Dialog getAsycnDialog() {
		return dialog;
	}

	private void initViews() {
		menuLayout = (MenuLayout) findViewById(R.id.menuLayout);
		menuLayout.setAdapter(new NewsMenuAdapter(this));
		menuLayout.setOnItemClickListener(menuListener);
		menu_list = (ListView) findViewById(R.id.menu_list);
		loadingView = (LoadingView) findViewById(R.id.loadingView);
		large_loadingView = (LoadingView) findViewById(R.id.large_loadingView);
		loading_rela = (FrameLayout) findViewById(R.id.loading_rela);
		loading_tv = (TextView) findViewById(R.id.loading_tv);
		loading_rela.setOnClickListener(this);
		setOnClickListener(this, new int[] { R.id.left_image });
	}

	private void initListView() {
		adapter = new ManageNewsAdapter(this, new ArrayList<NewsMenu>());
		menu_list.setAdapter(adapter);
		menu_list.setOnItemClickListener(onitemClickListener);
	}

	private MenuLayout.OnItemClickListener menuListener = new MenuLayout.OnItemClickListener() {

		@Override
		public void onClick(int position, View v) {
			switch (position) {
			case 0:
				loadSchool();
				break;
			case 1:
				loadClass();
				break;

			default:
				break;
			}

		}
	};

	private void initWcf() {
		TipsLoadingView tipsLoadingView = new TipsLoadingView(large_loadingView,
				loading_tv, loading_rela);
		tipsLoadingView.buildTipText().emptyText("您没有管理此栏目的权限")
				.falseText("点击屏幕中心,重新加载").loadingText("正在加载,请稍后...");
		dialog = new AsycnDialog(loadingView);
		// Both tasks share the same session-key params and tip view, so their loading, empty and
		// failure texts are the same.
		Object[] params = { Variables.userInfo.getSession_key() };
		schoolTask = new ParamsTask(params, schoolMethod, SCHOOL,
				tipsLoadingView);
		classTask = new ParamsTask(params, classMethod, CLASS, tipsLoadingView);
	}

	private void initFragment() {
		// the school tab shows first, whatever tab an earlier screen left isSchoolTab at
		isSchoolTab = true;
		fragment = new ManageNewsFragment();
		Bundle b = new Bundle();
		// A cached non-empty list opens its first column at once and an empty one shows the
		// no-permission tip. A null list means nothing is cached, so the fragment starts without a
		// column and the school list is fetched.
		if (Variables.adminSchoolMenuList != null) {
			if (Variables.adminSchoolMenuList.size() > 0) {
				loading_rela.setVisibility(View.GONE);
				adapter.setNews(Variables.adminSchoolMenuList);
				b.putString("programa_id", Variables.adminSchoolMenuList.get(0)
						.getPrograma_id());
				fragment.setArguments(b);
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.replace_frala, fragment).commit();
			} else {
				loading_rela.setVisibility(View.VISIBLE);
				loading_tv.setText("您没有管理此栏目的权限");
				// the class tab still shows its news in the fragment
				fragment.setArguments(b);
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.replace_frala, fragment).commit();
			}
		} else {
			fragment.setArguments(b);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.replace_frala, fragment).commit();
			// The tip panel stays unclickable while a fetch runs, so a tap cannot start a second
			// one; onError makes it clickable again.
			loading_rela.setClickable(false);
			execute(schoolTask);
		}
	}

	private AdapterView.OnItemClickListener onitemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Log.e("zxx", position + "");
			// The tapped position indexes the current tab's cached list directly, with position 0
			// as its first column.
			if (menuLayout.getCurPosition() == 0) {
				isSchoolTab = true;
				Log.e(TAG, Variables.adminSchoolMenuList.get(position)
						.getPrograma_id());
				fragment.setChange(Variables.adminSchoolMenuList.get(position)
						.getPrograma_id(), true);
				Log.e(TAG, "进入school");
			} else {
				isSchoolTab = false;
				Log.e(TAG, "进入class");
				Log.e(TAG, Variables.adminClassMenuList.get(position) + "");
				fragment.setChange(Variables.adminClassMenuList.get(position)
						.getPrograma_id(), true);
			}

		}
	};

	private void loadSchool() {
		whichNews(Variables.adminSchoolMenuList, true);
	}

	private void loadClass() {
		whichNews(Variables.adminClassMenuList, false);
	}

	private void whichNews(List<NewsMenu> newsMenuList, boolean isSchool) {
		// Null marks a list not yet fetched; the result arrives in onSuccess, which then sets
		// isSchoolTab and fills the menu.
		if (newsMenuList == null) {
			loading_rela.setClickable(false);
			if (isSchool) {
				execute(schoolTask);
			} else {
				execute(classTask);
			}
		} else {
			isSchoolTab = isSchool;
			adapter.setNews(newsMenuList);
			if (newsMenuList.size() > 0) {
				loading_rela.setVisibility(View.GONE);
				fragment.setChange(newsMenuList.get(0).getPrograma_id(), true);
			} else {
				loading_rela.setVisibility(View.VISIBLE);
				loading_tv.setText("您没有管理此栏目的权限");
			}
		}
	}

	@Override
	public boolean onSuccess(String result, WcfTask wcfTask) {
		Log.e(TAG, result);
		String taskName = wcfTask.getName();
		List<NewsMenu> newsMenuList = new ArrayList<NewsMenu>();
		if (taskName.equals(SCHOOL)) {
			isSchoolTab = true;
			newsMenuList = JsonParser.getAdminNewsMenuList(result);
			Variables.adminSchoolMenuList = newsMenuList;
			menuPos = menuLayout.getCurPosition();
		} else if (taskName.equals(CLASS)) {
			isSchoolTab = false;
			// Class columns arrive as grades; the grade list is cached as well and converted to
			// NewsMenu, so both tabs share one adapter.
			Variables.adminGradeList = JsonParser.getSchoolGradeList(result);
			newsMenuList = JsonParser.changeGradeToNewsMenu2(Variables.adminGradeList);
			Variables.adminClassMenuList = newsMenuList;
			menuPos = menuLayout.getCurPosition();
		}
		adapter.setNews(newsMenuList);
		// Returns true only when the loaded list is empty.
		boolean isNextExecute = true;
		if (newsMenuList.size() > 0) {
			isNextExecute = false;
			fragment.setChange(newsMenuList.get(0).getPrograma_id(), true);
		} else {
			isNextExecute = true;
		}
		return isNextExecute;
	}

	@Override
	public void onError(WcfTask wcfTask) {
		toastShow("网络异常,加载失败,请点击重试");
		// The failed tab's cached list is still null, so the tabs move back to the one whose list
		// last loaded.
		menuLayout.selectItem(menuPos);
		loading_rela.setClickable(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_image:
			finish();
			break;
		case R.id.loading_rela:
			// Retries whichever tab is selected; its list is still null after a failure, so this
			// fetches it again.
			loading_rela.setClickable(false);
			if (menuLayout.getCurPosition() == 0) {
				loadSchool();
			} else {
				loadClass();
			}
			break;
		default:
			break;
		}
	}
}
