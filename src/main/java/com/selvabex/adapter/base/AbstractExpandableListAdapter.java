package com.selvabex.adapter.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Expandable list adapter base: groups are the list items, children come from each item through
 * ChildCount. Group and child rows are inflated from getResInfo(), their views looked up once into
 * a DataViewHolder (kept as the row's tag), and clicks on the listener ids are reported with the
 * row's current positions.
 */
public abstract class AbstractExpandableListAdapter<T extends ChildCount> extends BaseExpandableListAdapter {

	protected Context context;
	private List<T> list;
	private OnAdapterListenner<T> listener;
	private ResInfo resInfo;
	/** The row view last bound to each group position. */
	private SparseArray<View> groupViews = new SparseArray<View>();

	public AbstractExpandableListAdapter(Context context, List<T> list) {
		this.context = context;
		this.list = list == null ? new ArrayList<T>() : list;
	}

	private ResInfo resInfo() {
		if (resInfo == null) {
			resInfo = getResInfo();
		}
		return resInfo;
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Asked on every call, so the item's current children count. Every group item must be
		// non-null.
		return list.get(groupPosition).getChildCount();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition).getChild(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids repeat across groups. hasStableIds is false, so the list does not rely on
		// them.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		DataViewHolder holder;
		// Only rows carrying a holder are reused. Any other convertView is replaced by a new
		// inflation.
		if (convertView == null || !(convertView.getTag() instanceof DataViewHolder)) {
			ResInfo info = resInfo();
			convertView = LayoutInflater.from(context).inflate(info.groupLayout, parent, false);
			holder = new DataViewHolder(convertView, info.groupIds);
			initGroupListeners(holder, info.groupListnnerIds);
			convertView.setTag(holder);
		} else {
			holder = (DataViewHolder) convertView.getTag();
			// A recycled row no longer shows its old group.
			if (holder.groupPosition != groupPosition && groupViews.get(holder.groupPosition) == convertView) {
				groupViews.remove(holder.groupPosition);
			}
		}
		holder.groupPosition = groupPosition;
		// -1 marks a group row. Child rows always set a real index.
		holder.childPosition = -1;
		// getContainerView returns this row for the group from now on.
		groupViews.put(groupPosition, convertView);
		renderGroupData(groupPosition, holder, list, isExpanded);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		DataViewHolder holder;
		if (convertView == null || !(convertView.getTag() instanceof DataViewHolder)) {
			ResInfo info = resInfo();
			convertView = LayoutInflater.from(context).inflate(info.childLayout, parent, false);
			holder = new DataViewHolder(convertView, info.childIds);
			initChildListeners(holder, info.childListnnerIds);
			convertView.setTag(holder);
		} else {
			// Child rows are never recorded in groupViews.
			holder = (DataViewHolder) convertView.getTag();
		}
		holder.groupPosition = groupPosition;
		holder.childPosition = childPosition;
		renderChildData(groupPosition, childPosition, holder, list);
		return convertView;
	}

	private void initGroupListeners(final DataViewHolder holder, int[] ids) {
		if (ids == null) {
			return;
		}
		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener is read at click time, so setting it after rows exist still works.
				if (listener != null) {
					listener.onGroupClick(v, holder.groupPosition, list, AbstractExpandableListAdapter.this, holder);
				}
			}
		};
		setListener(holder, ids, clickListener);
	}

	private void initChildListeners(final DataViewHolder holder, int[] ids) {
		if (ids == null) {
			return;
		}
		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					// Positions come from the holder at click time, so recycled rows report what
					// they show now.
					listener.OnChildClick(v, holder.groupPosition, holder.childPosition, list,
							AbstractExpandableListAdapter.this, holder);
				}
			}
		};
		setListener(holder, ids, clickListener);
	}

	private void setListener(DataViewHolder holder, int[] ids, View.OnClickListener clickListener) {
		for (int id : ids) {
			View view = holder.getView(View.class, id);
			if (view != null) {
				view.setOnClickListener(clickListener);
			}
		}
	}

	/**
	 * Group and child layouts, the ids kept by their holders and the ids that report clicks.
	 */
	public abstract ResInfo getResInfo();

	public abstract void renderGroupData(int groupPosition, DataViewHolder holder, List<T> list, boolean isExpanded);

	public abstract void renderChildData(int groupPosition, int childPosition, DataViewHolder holder, List<T> list);

	public void setOnAdapterListenner(OnAdapterListenner<T> listener) {
		this.listener = listener;
	}

	/**
	 * Replaces the data with the given list (kept by reference) and refreshes the views.
	 */
	public void notifyDataSetChanged(List<T> list) {
		this.list = list == null ? new ArrayList<T>() : list;
		notifyDataSetChanged();
	}

	public List<T> getList() {
		return list;
	}

	/**
	 * The row view currently showing this group, or null when none has been made for it.
	 */
	public View getContainerView(int groupPosition) {
		return groupViews.get(groupPosition);
	}

	/**
	 * Views of one group or child row, looked up once by id.
	 */
	public static class DataViewHolder {
		private final View rootView;
		private final SparseArray<View> views = new SparseArray<View>();
		private int groupPosition;
		private int childPosition = -1;

		DataViewHolder(View rootView, int[] ids) {
			this.rootView = rootView;
			if (ids != null) {
				for (int id : ids) {
					// Ids absent from the layout store null, and getView looks them up again each
					// time.
					views.put(id, rootView.findViewById(id));
				}
			}
		}

		/**
		 * The view with this id, or null when the row has none.
		 */
		public <V> V getView(Class<V> type, int id) {
			View view = views.get(id);
			// Also finds ids not listed at creation and caches them. Misses are not cached.
			if (view == null) {
				view = rootView.findViewById(id);
				if (view != null) {
					views.put(id, view);
				}
			}
			// Throws ClassCastException when the view is of another type. A missing view returns
			// null.
			return type.cast(view);
		}

		public void setText(int id, CharSequence text) {
			TextView textView = getView(TextView.class, id);
			// Silently does nothing when the row has no such view.
			if (textView != null) {
				textView.setText(text);
			}
		}

		public void setVisible(int id, int visibility) {
			View view = getView(View.class, id);
			if (view != null) {
				view.setVisibility(visibility);
			}
		}
	}

	/**
	 * Row description returned by getResInfo.
	 */
	public static class ResInfo {
		public int groupLayout, childLayout;
		public int[] groupIds, childIds, groupListnnerIds, childListnnerIds;
	}

	public interface OnAdapterListenner<T extends ChildCount> {
		void onGroupClick(View v, int groupPosition, List<T> list, AbstractExpandableListAdapter<T> adapter,
				DataViewHolder holder);

		void OnChildClick(View v, int groupPosition, int childPosition, List<T> list,
				AbstractExpandableListAdapter<T> adapter, DataViewHolder holder);
	}
}
