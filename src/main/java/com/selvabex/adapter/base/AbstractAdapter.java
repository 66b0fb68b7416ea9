package com.selvabex.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter base: each row is inflated from getResInfo().layout, the views named in initIds are
 * looked up once and kept in a DataViewHolder (stored as the row's tag), and the views named in
 * listnnerIds send their clicks to onInnerClick with the row's current position.
 */
public abstract class AbstractAdapter<T> extends BaseAdapter {

	protected Context context;
	protected List<T> list;
	private OnAdapterListenner<T> listener;
	private ResInfo resInfo;

	public AbstractAdapter(Context context, List<T> list) {
		this.context = context;
		// A null list is kept as an empty one so getCount never throws.
		this.list = list == null ? new ArrayList<T>() : list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever items move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DataViewHolder holder;
		// Rows tagged with something other than this holder type are not reused and get inflated
		// fresh.
		if (convertView == null || !(convertView.getTag() instanceof AbstractAdapter.DataViewHolder)) {
			// The resource description is asked for once and reused for every new row.
			if (resInfo == null) {
				resInfo = getResInfo();
			}
			convertView = LayoutInflater.from(context).inflate(resInfo.layout, parent, false);
			holder = new DataViewHolder(convertView, resInfo.initIds);
			holder.position = position;
			// Listeners are attached once per inflated row. They read holder.position when
			// clicked, not the position at creation.
			initListeners(holder, resInfo.listnnerIds);
			convertView.setTag(holder);
			// Runs before the first renderData, so renderData may rely on what it sets up.
			onceInit(position, holder, list);
		} else {
			holder = (DataViewHolder) convertView.getTag();
		}
		// Recycled rows carry the position they now show, so clicks report the right item.
		holder.position = position;
		renderData(position, holder, list);
		return convertView;
	}

	private void initListeners(final DataViewHolder holder, int[] ids) {
		if (ids == null) {
			return;
		}
		// One listener is shared by all of a row's click ids. The clicked view is told apart by v.
		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onInnerClick(v, holder.position, list, holder);
			}
		};
		for (int id : ids) {
			View view = holder.getView(View.class, id);
			if (view != null) {
				view.setOnClickListener(clickListener);
			}
		}
	}

	/**
	 * Binds one row; called on every getView.
	 */
	public abstract void renderData(int position, DataViewHolder holder, List<T> list);

	/**
	 * Row layout, the ids kept by the holder and the ids that report clicks.
	 */
	public abstract ResInfo getResInfo();

	/**
	 * Called once for each newly inflated row, before its first renderData.
	 */
	protected void onceInit(int position, DataViewHolder holder, List<T> list) {
	}

	/**
	 * Click on one of the listnnerIds views; the default passes it to the adapter listener.
	 */
	public void onInnerClick(View v, int position, List<T> list, DataViewHolder holder) {
		if (listener != null) {
			listener.onAdapterClick(v, position, list, this, holder);
		}
	}

	public void setOnAdapterListenner(OnAdapterListenner<T> listener) {
		this.listener = listener;
	}

	/**
	 * Replaces the data with the given list (kept by reference) and refreshes the views.
	 */
	public void notifyDataSetChanged(List<T> list) {
		// null is kept as an empty list, as in the constructor.
		this.list = list == null ? new ArrayList<T>() : list;
		notifyDataSetChanged();
	}

	/**
	 * Views of one row, looked up once by id, with the position the row shows now.
	 */
	public class DataViewHolder extends AbstractExpandableListAdapter.DataViewHolder {
		private int position;

		DataViewHolder(View rootView, int[] ids) {
			super(rootView, ids);
		}
	}

	/**
	 * Row description returned by getResInfo.
	 */
	public static class ResInfo {
		public int layout;
		public int[] initIds;
		public int[] listnnerIds;
	}

	public interface OnAdapterListenner<T> {
		void onAdapterClick(View v, int position, List<T> list, AbstractAdapter<T> adapter,
				AbstractAdapter<T>.DataViewHolder holder);
	}
}
