/*
 * Shows the image paths passed in the "pathList" extra in a swipeable pager, starting at the
 * "position" extra, with a header showing the 1-based current page over the path count.
 */
package com.selvabex.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.selvabex.adapter.impl.PicViewPagerAdapter3;
import com.selvabex.tieeryuan.R;
import com.selvabex.ui.base.BaseActivity;

import java.util.List;

public class ShowPicActivity3 extends BaseActivity implements View.OnClickListener {
	private int mPosition = 0;
	private ViewPager viewPager;
	private List<String> photoList;
	private PicViewPagerAdapter3 adapter;
	private TextView head_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_pic3);
		initAll();
	}

	private void initAll() {
		getData();
		initViews();
		initViewPager();
	}

	private void getData() {
		Bundle b = getIntent().getExtras();
		// Reads the path list and start index from the launching intent's extras.
		photoList = b.getStringArrayList("pathList");
		mPosition = b.getInt("position");
	}

	private void initViews() {
		head_title = (TextView) findViewById(R.id.head_title);
		// Example: position 2 of five paths shows "3/5".
		head_title.setText((mPosition + 1) + "/" + photoList.size());
		head_title.setVisibility(View.VISIBLE);
		setOnClickListener(this, R.id.left_rela);
	}

	private void initViewPager() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		adapter = new PicViewPagerAdapter3(this, photoList);
		viewPager.setAdapter(adapter);
		// Opens the pager on the requested page before the listener is attached.
		viewPager.setCurrentItem(mPosition);
		viewPager.setOnPageChangeListener(onPageChangeListener);
	}

	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Updates the header as pages change, again 1-based.
			head_title.setText((position + 1) + "/" + photoList.size());
			mPosition = position;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int scrollState) {

		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_rela:
			// Back simply closes the viewer without setting a result.
			finish();
			break;
		}
	}
}
