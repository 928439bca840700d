/*
 * Lists purchasable goods with one row per GoodsModel, each showing a text line with the amount
 * and its price in points, plus a pay button. Every button shares the listener passed to the
 * constructor. Each button is tagged with its row position, so that listener can tell which row
 * was tapped. The button caption comes from a string resource chosen by the value of the language
 * resource.
 */
package com.sytara.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.sytara.entity.GoodsModel;
import com.sytara.view.SytaraGetView;

import java.util.List;

public class MycardItemAdapter extends BaseAdapter {
	private View.OnClickListener btn_listenerpay;
	private Context mContext;
	private List<GoodsModel> goodsModelList;
	protected int selectedPosition = -1; // 选中的位置
	

	public MycardItemAdapter(Context mContext, List<GoodsModel> goodsModelList,View.OnClickListener btn_paycListener) {
		this.mContext = mContext;
		this.goodsModelList = goodsModelList;
		this.btn_listenerpay = btn_paycListener;
		
	}

	@Override
	public int getCount() {
		return goodsModelList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	public  void setSelectedPosition(int position) {
        selectedPosition = position;
    }
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(SytaraGetView.getLayoutId(mContext,"googleplay_item"), parent, false);
		}
		TextView tv = (TextView) BaseViewHolder.get(convertView,
				SytaraGetView.findViewIdByName(mContext, "tv_item"));
		
		Button btn_pay = (Button) BaseViewHolder.get(convertView, SytaraGetView.findViewIdByName(mContext, "btn_pay"));
		// Fields are joined without separators: amount 100, currency TWD, lpoint 500 and coinname
		// Coins give 100TWD=500Coins.
		tv.setText(goodsModelList.get(position).getAmount()+goodsModelList.get(position).getCurrency()+"="+goodsModelList.get(position).getLpoint()+goodsModelList.get(position).getCoinname());

		// The tag is reset on every bind, so a recycled row's button reports its current position,
		// not the one it held before.
		btn_pay.setTag(position);
		btn_pay.setOnClickListener(btn_listenerpay);
		String language =SytaraGetView.findStringByName(mContext, "language");
		// Any language value other than English, TH or ZH falls back to mycard_item_btnname, the
		// same caption used for TW.
		if (language.equals("TW")) {
			btn_pay.setText(SytaraGetView.findStringByName(mContext, "mycard_item_btnname"));
		} else if(language.equals("English")){
			btn_pay.setText(SytaraGetView.findStringByName(mContext, "mycard_item_btnname_en"));
		}else if(language.equals("TH")){
			btn_pay.setText(SytaraGetView.findStringByName(mContext, "mycard_item_btnname_th"));
		}else if(language.equals("ZH")){
			btn_pay.setText(SytaraGetView.findStringByName(mContext, "mycard_item_btnname_zh"));
		} else {
			btn_pay.setText(SytaraGetView.findStringByName(mContext, "mycard_item_btnname"));
		}
		return convertView;
	}
	

}
