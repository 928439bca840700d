/*
 * Shows the goods of the current payment channel and starts a purchase for the row tapped. Each
 * onResume reloads the list from sytara_getchanelitem, and a "003" answer fills a
 * MycardItemAdapter whose pay buttons all share btn_paycListener. A tap stores the row index in
 * position and asks the server to convert that item's amount. Both requests need the session and
 * passport in SytaraUserMSG. They are tagged with this activity so onDestroy can cancel them, and
 * they share one loadingDialog.
 */
package com.obnovel.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sytara.adapter.MycardItemAdapter;
import com.sytara.base.ObnoVelMSG;
import com.sytara.base.SytaraUserMSG;
import com.sytara.entity.GoodsModel;
import com.sytara.tool.JSONUtils;
import com.sytara.tool.LP_URL;
import com.sytara.tool.NoFastClickUtils;
import com.sytara.tool.VolleySSLHelper;
import com.sytara.tool.paySentToAppsflyer;
import com.sytara.view.SytaraGetView;
import com.sytara.view.LoadingDialog;
import com.sytara.view.ShowUI;
import com.sytara.view.VolleyErrorHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the goods of the Thai channels psms, linepay and mpay. The chosen item's amount is
 * converted on the server, and the amount, siteCode, passport, t and ck it answers are handed to
 * SytaraTHWebActivity, which opens the payment page.
 */
public class SytaraMolTHActivity extends Activity implements View.OnClickListener {

	private TextView tv_mycard_return;
	private TextView tv_mycard_tel;
	private TextView tv_mycard_title;
	private ListView mylistview;
	/**
	 * Row index of the last tapped pay button, read at once to look up that item's amount.
	 */
	private int position;
	private RequestQueue mQueue;
	private LoadingDialog loadingDialog;
	/**
	 * Null until the first "003" answer; replaced on each reload.
	 */
	private List<GoodsModel> goodsModelList;
	/**
	 * False until the window first gains focus; until then the list request does not show the
	 * loading dialog.
	 */
	private Boolean hasFocus = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(SytaraGetView.getLayoutId(this, "sytara_activity_mycard"));
		initView();
	}

	private void initView() {
		// One queue for this screen. Every request added to it is tagged with the activity, so
		// onDestroy can cancel them all.
		mQueue = VolleySSLHelper.getInstance().createSSLRequestQueue(this);
		loadingDialog = new LoadingDialog(this);
		tv_mycard_return = (TextView) findViewById(SytaraGetView.getViewId(this, "tv_mycard_return"));
		tv_mycard_tel = (TextView) findViewById(SytaraGetView.getViewId(this, "tv_mycard_tel"));
		tv_mycard_title = (TextView) findViewById(SytaraGetView.getViewId(this, "tv_mycard_title"));
		mylistview = (ListView) findViewById(SytaraGetView.getViewId(this, "mylistview"));
		// The title comes from ObnoVelMSG.gameserver, not from a string resource.
		tv_mycard_title.setText(ObnoVelMSG.gameserver);

		tv_mycard_return.setOnClickListener(this);
		tv_mycard_tel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A tap that NoFastClickUtils counts as too fast is dropped before either branch, so no
		// event is sent and nothing opens or closes.
		if (!NoFastClickUtils.isFastClick()) {
			if (v.getId() == SytaraGetView.findViewIdByName(SytaraMolTHActivity.this, "tv_mycard_return")) {
				// The tap is reported before the screen closes.
				paySentToAppsflyer.sendAppfly_Button(SytaraMolTHActivity.this, "MolTH", "MolTH_Return");
				finish();
			} else if (v.getId() == SytaraGetView.findViewIdByName(SytaraMolTHActivity.this, "tv_mycard_tel")) {
				paySentToAppsflyer.sendAppfly_Button(SytaraMolTHActivity.this, "MolTH", "MolTH_Service");
				Intent intent = new Intent();
				intent.setClass(SytaraMolTHActivity.this, SytaraTelServerActivity.class);
				startActivity(intent);
			}
		}
	}

	/**
	 * Handed to each new adapter, so every row's pay button runs this one listener.
	 */
	private View.OnClickListener btn_paycListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			paySentToAppsflyer.sendAppfly_Button(SytaraMolTHActivity.this, "MolTH", "MolTH_Pay");
			// The adapter tags each pay button with its row index.
			position = (Integer) v.getTag();
			// A dropped tap sends nothing. A kept tap reads the amount at the tapped row; for row
			// 2 that is goodsModelList.get(2).getAmount().
			if (!NoFastClickUtils.isFastClick()) {
				getConvertMobile(goodsModelList.get(position).getAmount());
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Because the list loads on every resume, it is fetched again after returning from the
		// payment page or customer service.
		getChannelPayItem();
	}

	/**
	 * 获取支付列表
	 */
	private void getChannelPayItem() {
		// Without a session id, passport and channel name, no request is sent and only the dialog
		// is closed.
		if (!JSONUtils.isEmpty(SytaraUserMSG.sessionid) && !JSONUtils.isEmpty(SytaraUserMSG.passport)
				&& !JSONUtils.isEmpty(SytaraUserMSG.channelname)) {
			// Before the first focus the dialog is not shown here; onWindowFocusChanged may show
			// it then, going by loadingDialog.wasDismissed().
			if (hasFocus) {
				loadingDialog.show();
			}
			StringRequest stringRequest = new StringRequest(Request.Method.POST, LP_URL.sytara_getchanelitem,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							String code = JSONUtils.getString(response, "code");
							String msg = JSONUtils.getString(response, "msg");
							// The dialog closes on every answer, before the code is checked.
							loadingDialog.dismiss();
							// "003" is the only code that shows goods. A null list or any other
							// code shows the server's msg instead.
							if ("003".equals(code)) {
								goodsModelList = JSONUtils.getGoodsModel(response);
								if (goodsModelList != null) {
									// A new adapter is set on each load, so the list shows only
									// the latest answer.
									mylistview.setAdapter(new MycardItemAdapter(SytaraMolTHActivity.this, goodsModelList, btn_paycListener));
								} else {
									ShowUI.Toast(SytaraMolTHActivity.this, msg);
								}
							} else {
								ShowUI.Toast(SytaraMolTHActivity.this, msg);
							}
						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// The error text goes to VolleyErrorHelper, and the list is left as it was.
					VolleyErrorHelper.isNetworkConnectedandservice(SytaraMolTHActivity.this, error.toString());
					loadingDialog.dismiss();
				}
			}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("cashFlow", SytaraUserMSG.channelname);
					// paymentType is sent empty and payTag is fixed; the channel itself goes as
					// cashFlow.
					map.put("paymentType", "");
					map.put("payTag", "payGpointAndLpoint");
					map.put("serverCode", ObnoVelMSG.serverCode);
					map.put("glevel", ObnoVelMSG.glevel);
					map.put("gameCode", ObnoVelMSG.gameCode);
					map.put("packageName", getPackageName());
					map.put("os", SytaraGetView.findStringByName(SytaraMolTHActivity.this, "os"));
					map.put("language", SytaraGetView.findStringByName(SytaraMolTHActivity.this, "language"));
					// A null channel flag is sent as an empty string.
					map.put("type", SytaraUserMSG.channel_flag == null ? "" : SytaraUserMSG.channel_flag);
					return map;
				}
			};
			stringRequest.setTag(SytaraMolTHActivity.this);
			mQueue.add(stringRequest);
		} else {
			loadingDialog.dismiss();
		}
	}

	/**
	 * 金额转换成mol泰国金额 成功后打开支付页面
	 * Converts the item's amount on the server, the same request SytaraTHWebActivity sends for
	 * the other Thai channels, and opens the payment page with the five values it answers.
	 */
	private void getConvertMobile(final String amount) {
		// An empty amount, such as a goods item that has none, sends no request.
		if (!JSONUtils.isEmpty(SytaraUserMSG.sessionid) && !JSONUtils.isEmpty(SytaraUserMSG.passport)
				&& !JSONUtils.isEmpty(amount)) {
			loadingDialog.show();
			StringRequest stringRequest = new StringRequest(Request.Method.POST, LP_URL.sytara_getconvertmol_th,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							String code = JSONUtils.getString(response, "code");
							String msg = JSONUtils.getString(response, "msg");
							// Dismissed before the code check, so the dialog closes on every
							// answer.
							loadingDialog.dismiss();
							// "004" is the only code that opens the page; if any of the five values
							// is missing nothing opens.
							if ("004".equals(code)) {
								// This local holds the server's converted value and shadows the
								// parameter, so the page receives the converted amount.
								String amount = JSONUtils.getString(response, "amount");
								String siteCode = JSONUtils.getString(response, "siteCode");
								String passport = JSONUtils.getString(response, "passport");
								String t = JSONUtils.getString(response, "t");
								String ck = JSONUtils.getString(response, "ck");
								if (!JSONUtils.isEmpty(amount) && !JSONUtils.isEmpty(siteCode)
										&& !JSONUtils.isEmpty(passport) && !JSONUtils.isEmpty(t)
										&& !JSONUtils.isEmpty(ck)) {
									Intent intent = new Intent();
									intent.putExtra("amount", amount);
									intent.putExtra("siteCode", siteCode);
									intent.putExtra("passport", passport);
									intent.putExtra("t", t);
									intent.putExtra("ck", ck);
									intent.setClass(SytaraMolTHActivity.this, SytaraTHWebActivity.class);
									startActivity(intent);
								}
							} else {
								ShowUI.Toast(SytaraMolTHActivity.this, msg);
							}
						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					VolleyErrorHelper.isNetworkConnectedandservice(SytaraMolTHActivity.this, error.toString());
					loadingDialog.dismiss();
				}
			}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("method", "payConvertMolTH");
					map.put("amount", amount);
					// siteCode and gameCode come from ObnoVelMSG. The session goes as
					// SessionID_LP, and no passport is sent with this request.
					map.put("siteCode", ObnoVelMSG.siteCode);
					map.put("SessionID_LP", SytaraUserMSG.sessionid);
					map.put("gameCode", ObnoVelMSG.gameCode);
					map.put("packageName", getPackageName());
					map.put("os", SytaraGetView.findStringByName(SytaraMolTHActivity.this, "os"));
					map.put("language", SytaraGetView.findStringByName(SytaraMolTHActivity.this, "language"));
					return map;
				}
			};
			stringRequest.setTag(SytaraMolTHActivity.this);
			mQueue.add(stringRequest);
		} else {
			loadingDialog.dismiss();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Acts only on the first gain of focus. this.hasFocus is then set true and never reset
		// here, so later focus changes do nothing.
		if (hasFocus && !this.hasFocus) {
			if (!loadingDialog.wasDismissed()) {
				loadingDialog.show();
			}
			this.hasFocus = hasFocus;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Closing the dialog on stop keeps it from staying over a screen that is no longer
		// visible. Queued requests keep running, and their listeners dismiss it again.
		loadingDialog.dismiss();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mQueue != null) {
			// Cancels every request tagged with this activity, so Volley delivers no late answer
			// to the views after destroy.
			mQueue.cancelAll(this);
		}
		loadingDialog.dismiss();
	}
}
