/*
 * Shows a drop-down list of saved name/password entries under a parent view and lets the user pick
 * or delete one. The static show method sizes the window from the parent, inflates the list layout
 * and binds an anonymous adapter straight over the caller's list, so deletions change that same
 * list. Picking an entry reports name and password and closes the window. Deleting reports only
 * the name, and the window closes once the list is empty.
 */
package com.obnovel.sdk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sytara.entity.NamePwd;
import com.sytara.view.SytaraGetView;

import java.util.List;

/**
 * 包装PopupWindow，便于直接调用
 *
 */
public class MoreUserPopupWindow extends PopupWindow
{

	public MoreUserPopupWindow(Context context, View contentView, int width, int height)
	{
		// The final true makes the popup focusable.
		super(contentView, width, height, true);
		this.setAnimationStyle(SytaraGetView.findStyleIdByName(context, "AnimFade"));
		this.setTouchable(true);
		// Returning false consumes no touch, so every touch goes on to the normal popup and view
		// handling.
		this.setTouchInterceptor(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return false;
			}
		});
		// A background is set alongside outside-touchable because on older platform versions
		// outside taps only dismiss a PopupWindow that has a background.
		this.setBackgroundDrawable(context.getResources().getDrawable(SytaraGetView.findDrawableIdByName(context, "transparent")));
		// 这里设置显示PopuWindow之后在外面点击是否有效。
		// 如果为false的话，那么点击PopuWindow外面并不会关闭PopuWindow。
		this.setOutsideTouchable(true);
	}

	public static void show(final Context context, View parent, final List<NamePwd> list, OnDismissListener dismissListener, final OnItemClickListener onItemSelectedListener)
	{
		// With no context or anchor there is nothing to attach to, so the method returns without
		// showing anything.
		if (context == null || parent == null)
		{
			return;
		}
		// An empty or null list also returns silently; no window is created.
		if (list == null || (list != null && list.size() <= 0))
		{
			return;
		}
		// The window is at most three rows tall, each row as tall as the parent. For example, 5
		// entries under a 40px parent give 3 × 40 = 120px, and the ListView scrolls to reach the
		// rest.
		int size = list.size() <= 3 ? list.size() : 3;
		View view = LayoutInflater.from(context).inflate(SytaraGetView.getLayoutId(context, "popwin_moreuser"), null);
		final MoreUserPopupWindow window = new MoreUserPopupWindow(context, view, parent.getWidth(), parent.getHeight() * size);
		window.setOnDismissListener(dismissListener);
		window.showAsDropDown(parent);
		// Taps on the content background (not consumed by a row) close the window.
		view.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				if (window != null)
				{
					window.dismiss();
				}
			}
		});
		ListView lv_moreuser = (ListView) view.findViewById(SytaraGetView.getViewId(context, "lv_moreuser"));
		final BaseAdapter adapter = new BaseAdapter()
		{

			@Override
			public int getCount()
			{
				return list.size();
			}

			@Override
			public Object getItem(int position)
			{
				return list.get(position);
			}

			@Override
			public long getItemId(int position)
			{
				return 0;
			}

			@Override
			public View getView(int position, View view, ViewGroup viewGroup)
			{
				// Keeps a handle on this adapter so the delete listener can refresh the list after
				// removing an entry.
				final BaseAdapter dataAdapter = this;
				final NamePwd namePwd = list.get(position);
				// A fresh row is inflated on every call; the recycled view passed in is replaced.
				view = LayoutInflater.from(context).inflate(SytaraGetView.getLayoutId(context, "item_popwin_moreuser"), null);
				TextView tv_user = (TextView) view.findViewById(SytaraGetView.getViewId(context, "tv_user"));
				tv_user.setText(namePwd.getName());
				view.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						if (onItemSelectedListener != null)
						{
							onItemSelectedListener.selected(namePwd.getName(),namePwd.getPwd());
						}
						if (window != null)
						{
							window.dismiss();
						}
					}
				});
				view.findViewById(SytaraGetView.getViewId(context, "iv_del_namepwd")).setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						// Deletion only happens when a listener exists; with a null listener the
						// delete icon does nothing.
						if (onItemSelectedListener != null)
						{
							// Removes from the caller's own list, so the caller sees the change
							// after the popup closes.
							list.remove(namePwd);
							dataAdapter.notifyDataSetChanged();
							if (list.size() <= 0)
							{
								if (window != null)
								{
									window.dismiss();
								}
							}
							// The listener is told after the removal and any dismissal have
							// already happened.
							onItemSelectedListener.delete(namePwd.getName());
						}
					}
				});
				return view;
			}
		};
		lv_moreuser.setAdapter(adapter);

	}

	/**
	 * Callbacks from show: selected on row tap, delete on the row's delete icon.
	 */
	public interface OnItemClickListener
	{
		void selected(String name,String pwd);
		void delete(String name);
	}
}
