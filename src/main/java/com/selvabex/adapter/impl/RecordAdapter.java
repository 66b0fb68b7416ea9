/*
 * Feeds Record recordings into a SlideListView row that has a front layout and a right back
 * layout. The OPEN/CLOSE state set through open() is shared by every row. getView moves each bound
 * row's front view toward that state with a 150 ms left-margin animation between 0 and offset.
 * Sliding is enabled only after an opening animation ends. Clicks on the reduce icon and on the
 * delete text go to one OnAdapterListenner with the row position and the list.
 */
package com.selvabex.adapter.impl;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gy.aac.impl.TimeUtils;
import com.gy.record.beans.Record;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.roamer.slidelistview.SlideBaseAdapter;
import com.roamer.slidelistview.SlideListView;
import com.selvabex.tieeryuan.R;

import java.util.List;

/***
 * 录音适配器
 * 
 */
public class RecordAdapter extends SlideBaseAdapter {

	public static enum State {
		OPEN, CLOSE
	}

	/**
	 * The target state for every row; getView compares each row's current margin against it.
	 */
	private State state = State.CLOSE;
	/**
	 * Equals 30dp in pixels; at a density of 2.0 it is 60 px. It is the front view's left margin
	 * when a row is open.
	 */
	private int offset;
	private List<Record> recordList;
	private OnAdapterListenner listenner = null;

	public RecordAdapter(Context context, List<Record> recordList) {
		super(context);
		this.recordList = recordList;
		float density = context.getResources().getDisplayMetrics().density;
		offset = (int) (30 * density);
	}

	/**
	 * Set by ExpandAnimation when it ends: true after an open and false after a close. While it is
	 * false (the default), getSlideModeInPosition returns NONE, so rows cannot slide.
	 */
	private boolean isCanScroll;

	@Override
	public SlideListView.SlideMode getSlideModeInPosition(int position) {
		if (isCanScroll) {
			return super.getSlideModeInPosition(position);
		} else {
			return SlideListView.SlideMode.NONE;
		}
	}

	public void open(boolean isOpen) {
		if (isOpen) {
			state = State.OPEN;
		} else {
			state = State.CLOSE;
		}
		// The refresh rebinds the visible rows, and getView starts their animations.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return recordList.size();
	}

	@Override
	public Object getItem(int position) {
		return recordList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// createConvertView comes from SlideBaseAdapter. The holder caches the child views so
			// that a recycled row skips findViewById.
			convertView = createConvertView(position);
			holder = new ViewHolder();
			holder.reduce_iv = (ImageView) convertView.findViewById(R.id.reduce_iv);
			holder.record_name = (TextView) convertView.findViewById(R.id.record_name);
			holder.record_duration = (TextView) convertView.findViewById(R.id.record_duration);
			holder.record_date = (TextView) convertView.findViewById(R.id.record_date);
			holder.delete_record = (TextView) convertView.findViewById(R.id.delete_record);
			holder.above_view = (LinearLayout) convertView.findViewById(R.id.above_view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Record record = recordList.get(position);
		holder.record_name.setText(record.getName());
		holder.record_duration.setText(TimeUtils.convertMilliSecondToMinute2(record.getDuration()));
		holder.record_date.setText(record.getDate());
		// CLOSE animates only a view whose margin is exactly offset, and OPEN animates only a view
		// whose margin is exactly 0. A view at any other margin is left as it is.
		if (state == State.CLOSE && !isClose(holder.above_view)) {
			ExpandAnimation animation = new ExpandAnimation(holder.above_view, false);
			animation.start();
		} else if (state == State.OPEN && !isOpen(holder.above_view)) {
			ExpandAnimation animation = new ExpandAnimation(holder.above_view, true);
			animation.start();
		}

		// A new listener is made on each bind and captures the final position, so a recycled view
		// reports the row it currently shows.
		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listenner != null) {
					listenner.onAdapterClick(v, position, recordList);
				}
			}
		};
		holder.reduce_iv.setOnClickListener(onClickListener);
		holder.delete_record.setOnClickListener(onClickListener);
		return convertView;
	}

	@Override
	public int getFrontViewId(int position) {
		return R.layout.item_record_slide_above;
	}

	@Override
	public int getLeftBackViewId(int position) {
		return 0;
	}

	@Override
	public int getRightBackViewId(int position) {
		return R.layout.item_record_slide_behind;
	}

	public boolean isOpen() {
		if (state == State.OPEN) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * True for any left margin other than 0.
	 */
	private boolean isOpen(View view) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
		if (params.leftMargin != 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * True for any left margin other than offset. Both helpers cast to LinearLayout params, so the
	 * view must sit in a LinearLayout.
	 */
	private boolean isClose(View view) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
		if (params.leftMargin != offset) {
			return true;
		} else {
			return false;
		}
	}

	public interface OnAdapterListenner {
		public void onAdapterClick(View v, int position, List<Record> recordList);
	}

	public void setOnAdapterListenner(OnAdapterListenner listenner) {
		this.listenner = listenner;
	}

	private class ViewHolder {
		public ImageView reduce_iv;
		public TextView record_name;
		public TextView record_duration;
		public TextView record_date;
		public TextView delete_record;
		public LinearLayout above_view;
	}

	/** 向右展开 **/
	private class ExpandAnimation extends ValueAnimator {
		private View view;
		private boolean open;

		public ExpandAnimation(View view, boolean open) {
			this.view = view;
			this.open = open;
			init();
		}

		private void init() {
			// Each frame writes the animated value into leftMargin and requests a layout; an open
			// goes 0 to offset, and a close goes offset to 0.
			setDuration(150);
			if (open) {
				setIntValues(0, offset);
			} else {
				setIntValues(offset, 0);
			}
			addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					int value = (Integer) animation.getAnimatedValue();
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
					params.leftMargin = value;
					view.requestLayout();

				}
			});
			addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					// A cancelled animation leaves isCanScroll unchanged, since only the end
					// callback sets it.
					if (open) {
						isCanScroll = true;
					} else {
						isCanScroll = false;
					}
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});
		}
	}

	public void notifyDataSetChanged(List<Record> recordList) {
		// The passed list replaces the stored reference, and later counts and clicks read from it.
		this.recordList = recordList;
		notifyDataSetChanged();
	}
}
