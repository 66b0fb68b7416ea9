/*
 * Admin news screen that shows a school news fragment on launch and swaps to a class news fragment
 * through a menu. Both fragments are created once in onCreate and reused, so switching back
 * restores the same instance. Menu position 0 selects school news and position 1 selects class
 * news. replecFragment swaps whichever is showing in the admin_news_list container.
 */
package com.selvabex.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selvabex.adapter.impl.NewsMenuAdapter;
import com.selvabex.tieeryuan.R;
import com.selvabex.ui.fragment.AdminClassNewsFragment;
import com.selvabex.ui.fragment.AdminSchoolNesFragment;
import com.selvabex.ui.view.MenuLayout;

public class AdminNewsActivity extends FragmentActivity implements View.OnClickListener {
	private static final String TAG = AdminNewsActivity.class.getSimpleName();
	MenuLayout menuLayout;
	ImageView icon_button;
	private AdminSchoolNesFragment schoolfragment;
	private AdminClassNewsFragment classfragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_admin_news);
		schoolfragment = new AdminSchoolNesFragment();
		classfragment = new AdminClassNewsFragment();
		replecFragment(schoolfragment);

		initVews();
	}

	private void initVews() {
		menuLayout = (MenuLayout) findViewById(R.id.menuLayout);
		RelativeLayout back = (RelativeLayout) findViewById(R.id.left_rela);
		back.setOnClickListener(this);
		menuLayout.setAdapter(new NewsMenuAdapter(this));
		menuLayout.setOnItemClickListener(menuListener);
	}

	private MenuLayout.OnItemClickListener menuListener = new MenuLayout.OnItemClickListener() {

		@Override
		public void onClick(int position, View v) {
			switch (position) {
				case 0:
					replecFragment(schoolfragment);
					break;
				case 1:
					replecFragment(classfragment);
					break;
			}
		}
	};

	/**
	 * The replace is committed without addToBackStack, so the back key does not undo swaps; the
	 * left_rela button closes the whole activity.
	 */
	public void replecFragment(Fragment fragment) {
		Log.e("zxx","huanfragment");
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction trans = fm.beginTransaction();
		trans.replace(R.id.admin_news_list, fragment).commit();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.left_rela:
				finish();
				break;
		}
	}
}
