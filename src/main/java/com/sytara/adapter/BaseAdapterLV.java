package com.sytara.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over listData whose rows are BaseHolderLV holders: a holder is created for a new
 * row, kept as the row view's tag, and refreshed with the row's bean each time the row is shown.
 */
public abstract class BaseAdapterLV<T> extends BaseAdapter {

	protected Context context;

	/**
	 * The list shown. Holders change it directly (for example remove a row) and then call
	 * notifyDataSetChanged.
	 */
	public List<T> listData;

	public BaseAdapterLV(Context context, List<T> listData) {
		this.context = context;
		// A null list becomes an empty one, so getCount and getView never meet null.
		this.listData = listData == null ? new ArrayList<T>() : listData;
	}

	/**
	 * Shows the given list itself (not a copy); null shows an empty list.
	 */
	public void setDatas(List<T> listData) {
		this.listData = listData == null ? new ArrayList<T>() : listData;
		notifyDataSetChanged();
	}

	public abstract BaseHolderLV<T> createViewHolder(Context context, ViewGroup parent, T bean, int position);

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids change whenever rows are added or removed.
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Throws if listData shrank without notifyDataSetChanged being called.
		T bean = listData.get(position);
		BaseHolderLV<T> holder;
		if (convertView == null) {
			holder = createViewHolder(context, parent, bean, position);
		} else {
			// A recycled row must still carry its BaseHolderLV tag; any other tag fails this cast.
			holder = (BaseHolderLV<T>) convertView.getTag();
		}
		// Refreshing only after construction lets a holder set its own fields first.
		holder.refreshView(bean, position);
		return holder.getConvertView();
	}
}
