package com.sytara.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * One row of a BaseAdapterLV. The constructor only builds the row view (onCreateView) and tags
 * it with this holder; onRefreshView runs later, from the adapter's getView, once the subclass
 * constructor has finished.
 */
public abstract class BaseHolderLV<T> {

	protected BaseAdapterLV<T> adapter;
	/** The row this holder currently shows; updated on every refresh as rows are recycled. */
	protected int position;
	protected View convertView;

	public BaseHolderLV(Context context, ViewGroup parent, BaseAdapterLV<T> adapter, int position, T bean) {
		this.adapter = adapter;
		// Set before onCreateView so that it can already read the position.
		this.position = position;
		convertView = onCreateView(context, parent);
		// getView finds this holder again through the tag, so the row view's tag must not be
		// replaced.
		convertView.setTag(this);
	}

	public View getConvertView() {
		return convertView;
	}

	public void refreshView(T bean, int position) {
		// Updated first so onRefreshView and later clicks see the row now shown.
		this.position = position;
		onRefreshView(bean, position);
	}

	/**
	 * Builds the row view. Runs inside the base constructor, so it may use only its arguments
	 * and the base fields, not fields the subclass constructor sets.
	 */
	public abstract View onCreateView(Context context, ViewGroup parent);

	/**
	 * Runs for new and recycled rows alike, so it must set every view it changes.
	 */
	protected abstract void onRefreshView(T bean, int position);
}
