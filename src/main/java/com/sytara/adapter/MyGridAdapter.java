/*
 * Binds a list of KeyValuePair entries to grid cells: each cell shows the pair's value as text and
 * an icon background chosen from the pair's key. getView reuses a recycled cell when one is
 * offered, otherwise it inflates the layout found by name, then looks up the text and image views
 * by name on every bind. Labels longer than 15 characters are drawn at a fixed 12dip size. The key
 * picks a drawable through a chain of exact string matches. getItem and getItemId both return the
 * position, not the element.
 */
package com.sytara.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytara.entity.KeyValuePair;
import com.sytara.view.SytaraGetView;

import java.util.List;

public class MyGridAdapter extends BaseAdapter {
	/**
	 * The list is kept by reference, so getCount and getView see later changes to it; it must not
	 * be null, because getCount calls size() on it.
	 */
	private Context mContext;
	private List<KeyValuePair> mList;
	public MyGridAdapter(Context mContext, List<KeyValuePair> list) {
		this.mContext = mContext;
		this.mList = list;
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an Integer rather than the KeyValuePair at that index;
		// getItemId returns the same number as a long.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A non-null convertView is a cell the grid is recycling, so the layout is inflated only
		// when none is offered; parent is passed so layout parameters apply, and attachToRoot is
		// false because the grid adds the returned view itself.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(SytaraGetView.findLayoutIdByName(mContext, "grid_item"), parent, false);
		}
		// Both child views are resolved by resource name on every bind, whether the cell is new or
		// recycled.
		TextView tv = (TextView) BaseViewHolder.get(convertView, SytaraGetView.findViewIdByName(mContext, "tv_item"));
		ImageView iv = (ImageView) BaseViewHolder.get(convertView, SytaraGetView.findViewIdByName(mContext, "iv_item"));
		/** 给Grid填充数据 */
		KeyValuePair kv = mList.get(position);
		// A null value throws at length() below, so every entry needs a non-null value.
		String value = kv.getValue();
		
		Log.d("123", value.length()+"....");
		// The cutoff is strictly greater than 15: a 15-character label keeps the layout's text
		// size, while a 16-character one is shrunk to 12dip.
		if (value.length() > 15) {
			// The size span runs from 0 to the string's length, so the whole label shrinks, not
			// just the part past 15 characters.
			SpannableString ss = new SpannableString(value);
			AbsoluteSizeSpan ass = new AbsoluteSizeSpan(12, true); // 第二个参数boolean
																	// dip，如果为false，表示前面的字体大小单位为px，即像素，如果为true，表示单位为dip
			ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv.setText(new SpannedString(ss));
		} else {
			// Plain setText replaces any spanned text left on a recycled cell, so a short label
			// does not inherit the 12dip size from a long one shown there earlier.
			tv.setText(value);
		}

		// A null key matches none of the literals below, since equals on a constant returns false
		// for null, and so it reaches the final else.
		String key = kv.getKey();

		// The key match is exact and case-sensitive. An unknown key clears the background, so a
		// recycled cell does not keep the previous item's icon.
		if ("Google".equals(key)) {
			// Each drawable id is resolved by name at bind time, and several keys share one image:
			// MycardIngame_mobile_DJ and MycardIngame_mobile both use tu_mycard_01, and MolMY and
			// MolMY_pin both use payway_mol_my.
			iv.setBackgroundResource(SytaraGetView.findDrawableIdByName(mContext, "tu_googleplay_01"));
		} else if ("MycardIngame_mobile_DJ".equals(key)) {//mycard渠道
			iv.setBackgroundResource(SytaraGetView.findDrawableIdByName(mContext, "tu_mycard_01"));
		} else if ("MycardMember_mobile_DJ".equals(key)) {// mycard会员
			iv.setBackgroundResource(SytaraGetView.findDrawableIdByName(mContext, "mycardmerber_01"));
		} else if ("MycardCreditCard_mobile_DJ".equals(key)) {// mycard信用卡
			iv.setBackgroundResource(SytaraGetView.findDrawableIdByName(mContext, "mycardcreditcard_01"));
		} else if ("MycardPHONE_mobile_DJ".equals(key)) {// mycard电信点数卡
			iv.setBackgroundResource(SytaraGetView.findDrawableIdByName(mContext, "mycardnew_01"));

		} else if ("MycardADSL_mobile_DJ".equals(key)) {// mycard宽带
			iv.setBackgroundResource(SytaraGetView.findDrawableIdByName(mContext, "mycard_asdl_01"));
		}  else if ("MycardIngame_mobile".equals(key)) {
			iv.setBackgroundResource(SytaraGetView.findDrawableIdByName(mContext, "tu_mycard_01"));
		} else if ("Mol".equals(key)) {
			iv.setBackgroundResource(SytaraGetView.findDrawableIdByName(mContext, "pw_mol_selector"));
		} else if ("Paypal_mobile".equals(key)) {
			iv.setBackgroundResource(SytaraGetView.findDrawableIdByName(mContext, "paypal_01"));
		} else if ("GashATM_mobile".equals(key)) {
			iv.setBackgroundResource(SytaraGetView.findDrawableIdByName(mContext, "tu_atm_01"));
		} else if ("GashPHONE_mobile".equals(key)) {
			iv.setBackgroundResource(SytaraGetView.findDrawableIdByName(mContext, "tu_phone_01"));
		} else if ("Gash_mobile".equals(key)) {
			iv.setBackgroundResource(SytaraGetView.findDrawableIdByName(mContext, "tu_gash_01"));
		} else if ("Mol_pin".equals(key)) {
			iv.setBackgroundResource(SytaraGetView.findDrawableIdByName(mContext, "pw_mol_pin_selector"));
		} else if ("MolMY_pin".equals(key)) {
			iv.setBackgroundResource(SytaraGetView.findDrawableIdByName(mContext, "payway_mol_my"));
		} else if ("MolMY".equals(key)) {
			iv.setBackgroundResource(SytaraGetView.findDrawableIdByName(mContext, "payway_mol_my"));
		} else if ("MycardIngame_mobile".equals(key)) {
			iv.setBackgroundResource(SytaraGetView.findDrawableIdByName(mContext, "tu_mycard_01"));
		}  else if ("psms".equals(key)) {
			iv.setBackgroundResource(SytaraGetView.findDrawableIdByName(mContext, "logo_easy2pay_payment_th_border_1"));
		} else if ("linepay".equals(key)) {
			iv.setBackgroundResource(SytaraGetView.findDrawableIdByName(mContext, "linepay_1"));
		} else if ("mpay".equals(key)) {
			iv.setBackgroundResource(SytaraGetView.findDrawableIdByName(mContext, "mpay_logo_1"));
		} else if ("molpoints".equals(key)) {
			iv.setBackgroundResource(SytaraGetView.findDrawableIdByName(mContext, "payment_molpointscard_1"));
		} else if ("dtachappy".equals(key)) {
			iv.setBackgroundResource(SytaraGetView.findDrawableIdByName(mContext, "payment_happy_1"));
		} else if ("truemoney".equals(key)) {
			iv.setBackgroundResource(SytaraGetView.findDrawableIdByName(mContext, "payment_truemoney_1"));
		} else if ("12call".equals(key)) {
			iv.setBackgroundResource(SytaraGetView.findDrawableIdByName(mContext, "mol_icon_12call_1"));
		}  else if ("MycardIngame_mobile_TW".equals(key)) {
			// The _TW keys map to their own images with a _tw suffix, while the matching _DJ keys
			// above use the images without that suffix.
			iv.setBackgroundResource(SytaraGetView.findDrawableIdByName(mContext, "tu_mycard_tw_01"));
		} else if ("MycardADSL_mobile_TW".equals(key)) {
			iv.setBackgroundResource(SytaraGetView.findDrawableIdByName(mContext, "mycard_asdl_tw_01"));
		} else if ("MycardMember_mobile_TW".equals(key)) {
			iv.setBackgroundResource(SytaraGetView.findDrawableIdByName(mContext, "mycardmerber_tw_01"));
		} else if ("MycardCreditCard_mobile_TW".equals(key)) {
			iv.setBackgroundResource(SytaraGetView.findDrawableIdByName(mContext, "mycardcreditcard_tw_01"));
		} else if ("MycardPhone_mobile_TW".equals(key)) {
			iv.setBackgroundResource(SytaraGetView.findDrawableIdByName(mContext, "mycardnew_tw_01"));
		}
		//bluepay 
		else if ("BluePay_sdksms".equals(key)) {
			// BluePay_sdksms and BluePay_websms share payway_bluepay_web_sms, and BluePay_webBank
			// and BluePay_sdkBank share payway_bluepay_sdkbank.
			iv.setBackgroundResource(SytaraGetView.findDrawableIdByName(mContext, "payway_bluepay_web_sms"));
		} else if ("BluePay_linePay".equals(key)) {
			iv.setBackgroundResource(SytaraGetView.findDrawableIdByName(mContext, "payway_bluepay_linepay"));
		} else if ("BluePay_websms".equals(key)) {
			iv.setBackgroundResource(SytaraGetView.findDrawableIdByName(mContext, "payway_bluepay_web_sms"));
		} else if ("BluePay_webCard".equals(key)) {
			iv.setBackgroundResource(SytaraGetView.findDrawableIdByName(mContext, "payway_bluepay_web_cashcard"));
		} else if ("BluePay_sdkCard_blueCoin".equals(key)) {
			iv.setBackgroundResource(SytaraGetView.findDrawableIdByName(mContext, "payway_bluepay_sdk_bluecoins"));
		} else if ("BluePay_sdkCard_12call".equals(key)) {
			iv.setBackgroundResource(SytaraGetView.findDrawableIdByName(mContext, "payway_bluepay_sdk_onetwocall"));
		} else if ("BluePay_sdkCard_trueMoney".equals(key)) {
			iv.setBackgroundResource(SytaraGetView.findDrawableIdByName(mContext, "payway_bluepay_sdk_truemoney"));
		} else if ("BluePay_sdkCard_datc".equals(key)) {
			iv.setBackgroundResource(SytaraGetView.findDrawableIdByName(mContext, "payway_bluepay_sdk_dtac"));
			
		} else if ("BluePay_webBank".equals(key)) {
			iv.setBackgroundResource(SytaraGetView.findDrawableIdByName(mContext, "payway_bluepay_sdkbank"));
			
		} else if ("BluePay_sdkCard_mogplay".equals(key)) {
			iv.setBackgroundResource(SytaraGetView.findDrawableIdByName(mContext, "payway_bluepay_sdkcard_mogplay"));
			
		} else if ("BluePay_sdkCard_gameOn".equals(key)) {
			iv.setBackgroundResource(SytaraGetView.findDrawableIdByName(mContext, "payway_bluepay_sdkcard_gameon"));
			
		} else if ("BluePay_offline_OTC".equals(key)) {
			iv.setBackgroundResource(SytaraGetView.findDrawableIdByName(mContext, "payway_bluepay_offline_otc"));
			
		} else if ("BluePay_offline_ATM".equals(key)) {
			iv.setBackgroundResource(SytaraGetView.findDrawableIdByName(mContext, "payway_bluepay_offline_atm"));
		} 
		else if ("BluePay_sdkBank".equals(key)) {
			iv.setBackgroundResource(SytaraGetView.findDrawableIdByName(mContext, "payway_bluepay_sdkbank"));
		} else {
			iv.setBackgroundResource(0);
		}

		// When recycling, this is the same view instance that came in as convertView, now rebound;
		// otherwise it is the newly inflated cell.
		return convertView;
	}
	

}
