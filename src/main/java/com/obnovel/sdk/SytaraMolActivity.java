/*
 * Shows the purchasable items for the current payment channel and passes the chosen item to
 * SytaraMolPinActivity. Each onResume posts to LP_URL.sytara_getchanelitem with the channel,
 * server and game identifiers, but only while sessionid, passport and channelname are all
 * non-empty. A reply with code 003 is parsed into goodsModelList and bound to the ListView through
 * MycardItemAdapter, which receives btn_paycListener. The hasFocus flag splits the showing of the
 * loading dialog between that request and onWindowFocusChanged, and onStop cancels the requests
 * tagged with this activity.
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

public class SytaraMolActivity extends Activity implements View.OnClickListener {

	private TextView tv_mycard_return;
	private TextView tv_mycard_tel;
	private ListView mylistview;
	/**
	 * Index of the most recently tapped item, taken from the tag of the clicked view.
	 */
	private int position;
	private RequestQueue mQueue;
	private LoadingDialog loadingDialog;
	/**
	 * Replaced on each successful load; btn_paycListener reads it by index.
	 */
	private List<GoodsModel> goodsModelList;
	private TextView tv_mycard_title;
	/**
	 * Stays false until the window first gains focus; while it is false, getChannelPayItem leaves
	 * showing the dialog to onWindowFocusChanged.
	 */
	private Boolean hasFocus = false;
	private String authCode = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(SytaraGetView.getLayoutId(this, "sytara_activity_mycard"));
		// 初始化
		initView();
	}

	private void initView() {
		mQueue = VolleySSLHelper.getInstance().createSSLRequestQueue(this);

		loadingDialog = new LoadingDialog(this);
		tv_mycard_return = (TextView) findViewById(SytaraGetView.getViewId(this, "tv_mycard_return"));
		tv_mycard_tel = (TextView) findViewById(SytaraGetView.getViewId(this, "tv_mycard_tel"));
		tv_mycard_title = (TextView) findViewById(SytaraGetView.getViewId(this, "tv_mycard_title"));
		mylistview = (ListView) findViewById(SytaraGetView.getViewId(this, "mylistview"));
		tv_mycard_title.setText(ObnoVelMSG.gameserver);

		tv_mycard_return.setOnClickListener(this);
		tv_mycard_tel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A tap that NoFastClickUtils reports as too fast is dropped entirely, on the return
		// button as well.
		if (!NoFastClickUtils.isFastClick()) {
			if (v.getId() == SytaraGetView.findViewIdByName(SytaraMolActivity.this,
					"tv_mycard_return")) {
				paySentToAppsflyer.sendAppfly_Button(SytaraMolActivity.this,
						"Mol",
						"Mol_Return");
				finish();
			} else if (v.getId() == SytaraGetView.findViewIdByName(SytaraMolActivity.this,
					"tv_mycard_tel")) {
				paySentToAppsflyer.sendAppfly_Button(SytaraMolActivity.this,
						"Mol",
						"Mol_Service");
				Intent intent = new Intent();
				intent.setClass(SytaraMolActivity.this, SytaraTelServerActivity.class);
				startActivity(intent);
			}
		}
	}

	/**
	 * Handed to the adapter; it expects the clicked view's tag to be an Integer index into
	 * goodsModelList, and the cast or the unboxing throws if the tag is null or of another type.
	 */
	private View.OnClickListener btn_paycListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				paySentToAppsflyer.sendAppfly_Button(SytaraMolActivity.this,
						"Mol",
						"Pay");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The tracking call and the update of position both happen before the fast-click
			// check, so a tap that is dropped still changes position.
			position = (Integer) v.getTag();
			if (!NoFastClickUtils.isFastClick()) {
				String lpoint = null;
				try {
					// An index out of range or a null list is caught here and leaves lpoint null,
					// in which case no screen opens; otherwise the item's lpoint is sent on as its
					// string form.
					lpoint = String.valueOf(goodsModelList.get(position).getLpoint());
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (lpoint != null) {
					Intent intent = new Intent();
					intent.putExtra("lpoint", lpoint);
					intent.setClass(SytaraMolActivity.this, SytaraMolPinActivity.class);
					startActivity(intent);
				}
			}
		}
	};

	private void setData(List<GoodsModel> goodsModelList) {// 设置界面的数据
		// A null list is ignored and the previous adapter stays in place; each non-null list gets
		// a new adapter.
		if (goodsModelList != null) {
			mylistview.setAdapter(new MycardItemAdapter(this, goodsModelList, btn_paycListener));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The list is fetched again every time the screen comes back to the foreground, for
		// example on return from SytaraMolPinActivity.
		getChannelPayItem();
	}

	private void getChannelPayItem() {
		// If any of the three session values is empty, nothing is requested and a dialog that is
		// showing is dismissed.
		if (!JSONUtils.isEmpty(SytaraUserMSG.sessionid) && !JSONUtils.isEmpty(SytaraUserMSG.passport)
				&& !JSONUtils.isEmpty(SytaraUserMSG.channelname)) {

			if (hasFocus) {
				loadingDialog.show();
			}
			StringRequest stringRequest = new StringRequest(Request.Method.POST, LP_URL.sytara_getchanelitem,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							String code = null;
							String msg = null;
							try {
								code = JSONUtils.getString(response, "code");
								msg = JSONUtils.getString(response, "msg");
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (code != null && !code.equals("null")) {
								// Only 003 leads to parsing the goods list; every other code, and
								// a reply that could not be parsed, just shows msg, which is null
								// when parsing failed.
								if (code.equals("003")) {
									goodsModelList = JSONUtils.getGoodsModel(response);
									if (goodsModelList != null) {
										setData(goodsModelList);
									} else {
										ShowUI.Toast(SytaraMolActivity.this, msg);
									}
									loadingDialog.dismiss();
								} else {
									loadingDialog.dismiss();
									ShowUI.Toast(SytaraMolActivity.this, msg);
								}
							} else {
								loadingDialog.dismiss();
								ShowUI.Toast(SytaraMolActivity.this, msg);
							}
						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					VolleyErrorHelper.isNetworkConnectedandservice(SytaraMolActivity.this, error.toString());
					loadingDialog.dismiss();
				}
			}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {// 参数传递
					Map<String, String> map = new HashMap<String, String>();
					map.put("cashFlow", SytaraUserMSG.channelname);
					map.put("paymentType", "");
					map.put("payTag", "payGpointAndLpoint");
					map.put("serverCode", ObnoVelMSG.serverCode);
					map.put("glevel", ObnoVelMSG.glevel);
					map.put("gameCode", ObnoVelMSG.gameCode);
					map.put("packageName", getPackageName());
					map.put("os", SytaraGetView.findStringByName(SytaraMolActivity.this, "os"));
					map.put("language", SytaraGetView.findStringByName(SytaraMolActivity.this, "language"));

					// A null channel_flag is sent as an empty string rather than as null, and
					// paymentType is always sent empty.
					map.put("type", SytaraUserMSG.channel_flag == null ? "" : SytaraUserMSG.channel_flag);

					return map;
				}
			};
			stringRequest.setTag(SytaraMolActivity.this);
			mQueue.add(stringRequest);
		} else {
			loadingDialog.dismiss();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs only on the first gain of focus, so later focus changes show no dialog; nor does it
		// when the load has already dismissed it.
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
		// Cancelling on stop drops a load that is still in flight once the screen is covered;
		// onResume issues a new one when the screen returns.
		if (mQueue != null) {
			mQueue.cancelAll(this);
			loadingDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		loadingDialog.dismiss();
	}

}
