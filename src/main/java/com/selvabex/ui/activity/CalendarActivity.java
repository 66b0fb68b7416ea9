/*
 * Shows a month as a grid of 42 cells, starting on Sunday. showMonth works out the first weekday
 * offset and the number of days for showYear/showMonth, and the adapter maps each cell to a day
 * through dayAt. The arrow buttons change the month; the forward arrow stops at today's month.
 * Tapping a day up to today returns it as a CustomDate.
 */
package com.selvabex.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvabex.calendar.CustomDate;
import com.selvabex.tieeryuan.R;
import com.selvabex.ui.base.BaseActivity;

import java.util.Calendar;

/**
 * 选择日期：按月显示，可前后翻月，只能选今天及以前的日子。传入的 "date"（CustomDate）决定显示
 * 哪个月，选中的日子以 "date" 返回 RESULT_OK。CustomDate 的月份为 1~12。
 */
public class CalendarActivity extends BaseActivity implements View.OnClickListener {

	/** 6 行 7 列，周日开头 */
	private static final int CELL_COUNT = 42;

	private TextView tvCurrentMonth;
	private ImageView btnNextMonth;
	private GridView gridview;
	private DayAdapter adapter;

	/** 当前显示的年、月（1~12） */
	private int showYear, showMonth;
	/** 传入的日期，在所在月份中标出 */
	private int selYear, selMonth, selDay;
	/** 今天 */
	private int todayYear, todayMonth, todayDay;
	/** 当前月第一天是星期几（0 = 周日）及本月天数 */
	private int firstWeekDay, monthDays;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_calendar);
		initData();
		initViews();
		showMonth();
	}

	private void initData() {
		Calendar today = Calendar.getInstance();
		todayYear = today.get(Calendar.YEAR);
		// Calendar months run 0 to 11, so one is added to match CustomDate's 1 to 12.
		todayMonth = today.get(Calendar.MONTH) + 1;
		todayDay = today.get(Calendar.DAY_OF_MONTH);
		CustomDate date = (CustomDate) getIntent().getSerializableExtra("date");
		if (date != null) {
			selYear = date.getYear();
			selMonth = date.getMonth();
			selDay = date.getDay();
		} else {
			selYear = todayYear;
			selMonth = todayMonth;
			selDay = todayDay;
		}
		showYear = selYear;
		showMonth = selMonth;
		// 不显示今天以后的月份
		if (compareMonth(showYear, showMonth, todayYear, todayMonth) > 0 || showMonth < 1
				|| showMonth > 12) {
			// Falls back to today's month as well when the passed month number lies outside 1 to
			// 12; the passed day is still highlighted if its month is shown.
			showYear = todayYear;
			showMonth = todayMonth;
		}
	}

	private void initViews() {
		TextView head_title = (TextView) findViewById(R.id.head_title);
		head_title.setVisibility(View.VISIBLE);
		head_title.setText("选择日期");
		tvCurrentMonth = (TextView) findViewById(R.id.tvCurrentMonth);
		btnNextMonth = (ImageView) findViewById(R.id.btnNextMonth);
		gridview = (GridView) findViewById(R.id.gridview);
		adapter = new DayAdapter();
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(onItemClickListener);
		setOnClickListener(this, R.id.left_rela, R.id.btnPreMonth, R.id.btnNextMonth);
	}

	private static int compareMonth(int y1, int m1, int y2, int m2) {
		// Turns each month into one running count, so years compare first: 2023-12 gives 24288 and
		// 2024-1 gives 24289.
		int a = y1 * 12 + m1, b = y2 * 12 + m2;
		return a < b ? -1 : (a == b ? 0 : 1);
	}

	private boolean isCurrentMonth() {
		return showYear == todayYear && showMonth == todayMonth;
	}

	private void showMonth() {
		Calendar c = Calendar.getInstance();
		// clear drops the current time, so only the date set here counts. Day 1 makes DAY_OF_WEEK
		// give the weekday of the month's first day.
		c.clear();
		c.set(showYear, showMonth - 1, 1);
		// Sunday maps to 0 and Saturday to 6, matching the Sunday-first columns.
		firstWeekDay = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		// getActualMaximum gives 28 to 31 for this month, including February in leap years.
		monthDays = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		tvCurrentMonth.setText(showYear + "年" + showMonth + "月");
		// The grey arrow shows that onClick will not step past today's month.
		btnNextMonth.setImageResource(isCurrentMonth() ? R.drawable.gray_right_month
				: R.drawable.right_month);
		adapter.notifyDataSetChanged();
	}

	/** 格子对应的日子，不在本月时为 0 */
	private int dayAt(int position) {
		// For a month that starts on Wednesday (firstWeekDay 3), cell 3 is day 1 and cell 2 gives
		// 0. 42 cells cover the largest case: an offset of 6 plus 31 days uses 37 cells.
		int day = position - firstWeekDay + 1;
		return day >= 1 && day <= monthDays ? day : 0;
	}

	private boolean isSelectable(int day) {
		// Only today's month blocks days, because the shown month never moves past today's month.
		return day > 0 && !(isCurrentMonth() && day > todayDay);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_rela:
			finish();
			break;
		case R.id.btnPreMonth:
			// Going back wraps from January to December of the previous year, with no lower limit.
			if (showMonth == 1) {
				showMonth = 12;
				showYear--;
			} else {
				showMonth--;
			}
			showMonth();
			break;
		case R.id.btnNextMonth:
			// Forward taps are ignored once today's month is shown.
			if (!isCurrentMonth()) {
				if (showMonth == 12) {
					showMonth = 1;
					showYear++;
				} else {
					showMonth++;
				}
				showMonth();
			}
			break;
		default:
			break;
		}
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			int day = dayAt(position);
			if (!isSelectable(day)) {
				// Empty cells return silently; only future days of the current month show the
				// toast.
				if (day > 0) {
					toastShow("不能选择今天以后的日期");
				}
				return;
			}
			Intent intent = new Intent();
			// Returns the shown year and month (1 to 12) with the tapped day.
			intent.putExtra("date", new CustomDate(showYear, showMonth, day));
			setResult(RESULT_OK, intent);
			finish();
		}
	};

	private class DayAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return CELL_COUNT;
		}

		@Override
		public Object getItem(int position) {
			return dayAt(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean areAllItemsEnabled() {
			// With isEnabled, this makes empty cells unclickable. Future days stay enabled so the
			// toast can show.
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return dayAt(position) > 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv;
			if (convertView == null) {
				// New cells are full column width and 44dp tall; density turns dp into pixels, for
				// example 44 × 2.0 = 88 px.
				tv = new TextView(CalendarActivity.this);
				float density = getResources().getDisplayMetrics().density;
				tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						(int) (44 * density)));
				tv.setGravity(Gravity.CENTER);
				tv.setTextSize(16);
			} else {
				tv = (TextView) convertView;
			}
			int day = dayAt(position);
			tv.setText(day > 0 ? String.valueOf(day) : "");
			// Cells are reused, so the background is cleared on every bind before empty cells
			// return.
			tv.setBackgroundColor(Color.TRANSPARENT);
			if (day == 0) {
				return tv;
			}
			// The order sets priority: the passed date wins even over greyed future days, then the
			// grey for unselectable days, then today's blue text, then normal text.
			if (showYear == selYear && showMonth == selMonth && day == selDay) {
				// 传入的日期
				tv.setBackgroundColor(0xff2fa8e1);
				tv.setTextColor(Color.WHITE);
			} else if (!isSelectable(day)) {
				tv.setTextColor(0xffc3c3c3);
			} else if (isCurrentMonth() && day == todayDay) {
				tv.setTextColor(0xff2fa8e1);
			} else {
				tv.setTextColor(0xff333333);
			}
			return tv;
		}
	}
}
