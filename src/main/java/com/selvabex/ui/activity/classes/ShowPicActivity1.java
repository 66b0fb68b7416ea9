/*
 * Full-screen pager over the selected photos, opened from the post screen at a given position,
 * with a check toggle per photo. The pager works on a copy of Variables.selectedPhotoList, so
 * toggling a photo off removes it from the shared list without removing its page. Back returns
 * RESULT_OK so the caller reloads its grid from the shared list.
 */
package com.selvabex.ui.activity.classes;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.selvabex.adapter.impl.PicViewPagerAdapter;
import com.selvabex.beans.Photo;
import com.selvabex.data.Variables;
import com.selvabex.tieeryuan.R;
import com.selvabex.ui.base.BaseActivity;
import com.selvabex.ui.view.CheckImageView;

import java.util.ArrayList;
import java.util.List;

public class ShowPicActivity1 extends BaseActivity implements
		View.OnClickListener {
	private TextView head_title;
	private ViewPager viewPager;
	private PicViewPagerAdapter adapter;
	private CheckImageView right_check_iv;
	private List<Photo> photoList;
	/**
	 * Index of the page on screen; the toggle acts on this photo.
	 */
	private int mPosition = 0;
	private static final String POSITION = "position";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_pic1);
		initAll();
	}

	private void initAll() {
		getData();
		initViews();
		initViewPager();
	}

	private void getData() {
		Bundle b = getIntent().getExtras();
		// The copy keeps removals from the shared list from shifting pages. The extras must carry
		// a position, as no null check is made on them.
		photoList = new ArrayList<Photo>(Variables.selectedPhotoList);
		mPosition = b.getInt(POSITION);
	}

	private void initViews() {
		// One-based counter, e.g. position 2 of 5 photos shows "3/5".
		head_title = (TextView) setTextViewText(R.id.head_title, (mPosition + 1)
				+ "/" + photoList.size());
		right_check_iv = (CheckImageView) findViewById(R.id.right_check_iv);
		// Set checked on open without reading the first photo's flag; later pages read their flag
		// in onPageSelected.
		right_check_iv.setChecked(true);

		setOnClickListener(this, new int[] { R.id.left_rela, R.id.right_rela });
	}

	private void initViewPager() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		adapter = new PicViewPagerAdapter(this, photoList);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(mPosition);
		viewPager.setOnPageChangeListener(onPageChangeListener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_rela:
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.right_rela:
			Photo photo = photoList.get(mPosition);
			// The flag before the flip decides both the list change and the new check state, e.g.
			// a selected photo is removed, the check clears and its flag becomes false.
			if (photo.isSelected()) {
				Variables.selectedPhotoList.remove(photo);
			} else {
				Variables.selectedPhotoList.add(photo);
			}
			right_check_iv.setChecked(!photo.isSelected());
			photo.setSelected(!photo.isSelected());
			break;
		default:
			break;
		}
	}

	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			head_title.setText((position + 1) + "/" + photoList.size());
			right_check_iv.setChecked(photoList.get(position).isSelected());
			// Kept in step so the toggle acts on the page now shown.
			mPosition = position;
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};
}
