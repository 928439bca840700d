/*
 * Builds and binds one row of the recent-accounts list, where each row holds a NamePwd.
 * onCreateView inflates the row and wires two listeners. Tapping the row passes its account to the
 * popup's selectListener and then to SdCardDBHelper.updateAccountTiem. Tapping the delete icon
 * opens a confirmation dialog. onRefreshView writes the account name and picks a login-type icon.
 * Both listeners read the account from adapter.listData at this holder's position, so that list
 * and position must agree when a tap arrives.
 */
package com.sytara.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytara.entity.NamePwd;
import com.sytara.tool.SdCardDBHelper;
import com.sytara.view.SytaraGetView;
import com.sytara.view.GHUserAccountPop;
import com.jalvebex.service.CustomAlertDialog;

/**
* @Description 多用户切换界面最近登录用户的列表项
*/
@SuppressLint("NewApi")
public class UserAccountHolder extends BaseHolderLV{
	public GHUserAccountPop ghUserAccountPop;
	private TextView tv;
	private ImageView iv;
	private ImageView imagetype;
	/**
	 * Kept for onRefreshView, which resolves the type icons by name through this context.
	 */
	private Context context;
	
	public UserAccountHolder(Context context, ViewGroup parent,
			BaseAdapterLV adapter, int position, Object bean, GHUserAccountPop ghUserAccountPop) {
		super(context, parent, adapter, position, bean);
		this.ghUserAccountPop = ghUserAccountPop;
		this.context = context;
	}

	@Override
	public View onCreateView(final Context context, final ViewGroup parent) {
		View item = LayoutInflater.from(context).inflate(SytaraGetView.getLayoutId(context, "gh_login_account_item"), null);
		tv = (TextView) item.findViewById(SytaraGetView.getViewId(context, "tv_test1"));
		iv = (ImageView) item.findViewById(SytaraGetView.getViewId(context, "item_del"));
		imagetype = (ImageView) item.findViewById(SytaraGetView.getViewId(context, "lp_loginchanll_type"));
		item.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NamePwd account = (NamePwd) adapter.listData.get(position);
				ghUserAccountPop.selectListener.onSelect(account);
				SdCardDBHelper.getInstance(context).updateAccountTiem(account);
				
			}
		});
		iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no selectListener set, tapping the delete icon does nothing and no dialog
				// is shown.
				if(ghUserAccountPop.selectListener != null){
					// The account is read when the icon is tapped and captured as final, so the
					// database delete and onDelete use that object even if the list shifts before
					// OK is pressed.
					final NamePwd account = (NamePwd) adapter.listData.get(position);

		            CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(context);
					builder.setTitle(SytaraGetView.findStringIdByName(context, "dialog_title_tip"));
					builder.setMessage(SytaraGetView.findStringByName(context, "login_codeaccount_del_msg"));
					builder.setPositiveButton(SytaraGetView.findStringIdByName(context, "dialog_button_ok"),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The entry leaves the in-memory list and the adapter redraws
									// before the stored record is deleted by name and the popup's
									// listener is told. Removal is by position, so it relies on
									// that index still pointing at this account.
									adapter.listData.remove(position);
									adapter.notifyDataSetChanged();
									SdCardDBHelper.getInstance(context).deleteAccountInfo(account.getName());
									ghUserAccountPop.selectListener.onDelete(account);
								}
							});
					builder.setNegativeButton(SytaraGetView.findStringIdByName(context, "dialog_button_cancel"),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Cancel only dismisses the dialog, leaving the list and
									// storage untouched.
									return;
								}
							});
					builder.show();
				}
			}
		});
		return item;
	}
	@Override
	protected void onRefreshView(Object bean, int position) {
		tv.setText(((NamePwd) bean).getName());
		String type = ((NamePwd) bean).getType();
		// A null type, or any value other than PT, SW, FB and G, leaves imagetype's background
		// unchanged.
		if (type != null) {
			if ("PT".equals(type)) {

				// Each icon is found by drawable name in the app package; getIdentifier returns 0
				// for a missing name, and getDrawable then throws Resources.NotFoundException.
				Drawable drawableType = ContextCompat
						.getDrawable(
								context,
								context.getResources().getIdentifier(
										"lp_zhanghaologin", "drawable",
										context.getPackageName()));
				drawableType.setBounds(0, 0,
						drawableType.getIntrinsicWidth(),
						drawableType.getIntrinsicHeight());

				imagetype.setBackground(drawableType);
			} else if ("SW".equals(type)) {

				Drawable drawableType = ContextCompat
						.getDrawable(
								context,
								context.getResources().getIdentifier(
										"lp_shiwan", "drawable",
										context.getPackageName()));
				drawableType.setBounds(0, 0,
						drawableType.getIntrinsicWidth(),
						drawableType.getIntrinsicHeight());
				imagetype.setBackground(drawableType);

			} else if ("FB".equals(type)) {

				Drawable drawableType = ContextCompat
						.getDrawable(
								context,
								context.getResources().getIdentifier(
										"lp_facebook", "drawable",
										context.getPackageName()));
				drawableType.setBounds(0, 0,
						drawableType.getIntrinsicWidth(),
						drawableType.getIntrinsicHeight());
				imagetype.setBackground(drawableType);
			} else if ("G".equals(type)) {

				Drawable drawableType = ContextCompat
						.getDrawable(
								context,
								context.getResources().getIdentifier(
										"google", "drawable",
										context.getPackageName()));
				drawableType.setBounds(0, 0,
						drawableType.getIntrinsicWidth(),
						drawableType.getIntrinsicHeight());
				imagetype.setBackground(drawableType);
			} 

		}
	}

}
