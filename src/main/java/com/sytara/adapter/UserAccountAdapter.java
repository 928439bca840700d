/*
 * Backs the account-switch list by building a UserAccountHolder for each row, handing it this
 * adapter, the row's position and bean, and the popup whose selectListener receives selections and
 * deletions.
 */
package com.sytara.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.sytara.view.GHUserAccountPop;

import java.util.List;

/**
* @Description 多用户切换界面的adapter
*/
public class UserAccountAdapter extends BaseAdapterLV{
	public GHUserAccountPop ghUserAccountPop;
	
	public UserAccountAdapter(Context context, List listData,
			GHUserAccountPop ghUserAccountPop) {
		super(context, listData);
		this.ghUserAccountPop = ghUserAccountPop;
	}

	@Override
	public BaseHolderLV createViewHolder(Context context, ViewGroup parent,
			Object bean, int position) {
		return new UserAccountHolder(context, parent, this, position, bean,ghUserAccountPop);
	}
}
