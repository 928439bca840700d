package com.sytara.adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * View-holder helper for list and grid cells: the child views of a cell are found once and then
 * kept in a SparseArray stored as the cell's tag.
 */
public class BaseViewHolder {

	@SuppressWarnings("unchecked")
	public static View get(View convertView, int id) {
		// Fails if the tag already holds something else, such as a BaseHolderLV.
		SparseArray<View> viewHolder = (SparseArray<View>) convertView.getTag();
		if (viewHolder == null) {
			viewHolder = new SparseArray<View>();
			convertView.setTag(viewHolder);
		}
		View childView = viewHolder.get(id);
		if (childView == null) {
			childView = convertView.findViewById(id);
			// An id not in the cell caches null and is searched again on the next call.
			viewHolder.put(id, childView);
		}
		return childView;
	}
}
