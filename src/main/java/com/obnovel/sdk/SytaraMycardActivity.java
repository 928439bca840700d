/*
 * Shows the purchase items for a payment channel and runs a MyCard purchase through a chain of
 * POST requests. Each resume reloads the list into the ListView. Tapping a row's pay button stores
 * its index in position; getConvertMobile then fetches auth info, whose success feeds getAuthCode,
 * and that success stores authCode and opens the returned URL in a browser. A payment result for
 * request code 9999 leads to paySuccess, which reports authCode to the server. All four requests
 * share one Volley queue tagged with this activity and one loading dialog, and read session and
 * game values from the static SytaraUserMSG and ObnoVelMSG fields.
 */
package com.obnovel.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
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
import com.jalvebex.service.FxService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.mycard.paymentsdk.MyCardSDK;
import tw.com.mycard.paymentsdk.baseLib.Config;

public class SytaraMycardActivity extends Activity implements View.OnClickListener {

	private RequestQueue mQueue;
	private LoadingDialog loadingDialog;
	private ListView mylistview;
	/**
	 * Replaced by each successful list load; getParams reads it at position when a request is
	 * sent, so a reload between the tap and a later request changes which item that request reads.
	 */
	private List<GoodsModel> goodsModelList;
	private TextView tv_mycard_tel;
	private TextView tv_mycard_title;
	private TextView tv_mycard_return;
	/**
	 * A boxed flag that starts false and is set true once, on the first window focus; it decides
	 * whether getChannelPayItem shows the dialog itself.
	 */
	private Boolean hasFocus = false;
	private MyCardSDK sdk;
	/**
	 * Stays null until a getAuthCode response with code 011, and is overwritten by each later one.
	 */
	private String authCode = null;
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layout and view ids are looked up by resource name through SytaraGetView, not through
		// generated R constants.
		setContentView(SytaraGetView.getLayoutId(this, "sytara_activity_mycard"));
		initView();
		// Paired with showIfExistInstance in onDestroy, so the floating service view stays hidden
		// while this screen exists.
		FxService.hideIfExistInstance();
	}

	private void initView() {
		// One queue carries every request made here, which lets onDestroy cancel them all by the
		// activity tag.
		mQueue = VolleySSLHelper.getInstance().createSSLRequestQueue(this);
		loadingDialog = new LoadingDialog(this);
		// A failed MyCardSDK construction is only logged, and sdk then stays null.
		try {
			sdk = new MyCardSDK(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		tv_mycard_return = 	(TextView) findViewById(SytaraGetView.getViewId(this,"tv_mycard_return"));
		tv_mycard_tel = (TextView) findViewById(SytaraGetView.getViewId(this,"tv_mycard_tel"));
		tv_mycard_title = (TextView) findViewById(SytaraGetView.getViewId(this,"tv_mycard_title"));
		mylistview = (ListView) findViewById(SytaraGetView.getViewId(this,"mylistview"));
		tv_mycard_title.setText(ObnoVelMSG.gameserver);
		tv_mycard_return.setOnClickListener(this);
		tv_mycard_tel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		// Throttled clicks do nothing; a click on any view other than the two known ids closes the
		// screen.
		if (!NoFastClickUtils.isFastClick()) {
			if (vid == SytaraGetView.findViewIdByName(this, "tv_mycard_return")) {
				paySentToAppsflyer.sendAppfly_Button(this, "Mycard", "Mycard_Return");
				 finish();
			} else if (vid == SytaraGetView.findViewIdByName(this, "tv_mycard_tel")) {
				paySentToAppsflyer.sendAppfly_Button(this, "Mycard", "Mycard_Service");
				Intent intent = new Intent();
	        	intent.setClass(this,SytaraTelServerActivity.class);
				startActivity(intent);
			} else {
				finish();
			}
		}
	}

	/**
	 * Handed to the adapter, which attaches it to each row's pay button.
	 */
	private View.OnClickListener btn_paycListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A failing analytics call is only logged, so it cannot stop the purchase flow below.
			try {
				paySentToAppsflyer.sendAppfly_Button(SytaraMycardActivity.this, "Mycard", "Mycard_Pay");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The tag is the row index set by the adapter; it is stored only when the click is not
			// throttled, and the later requests read goodsModelList at this index.
			int i = (int) v.getTag();
			if (!NoFastClickUtils.isFastClick()) {
				position = i;
				getConvertMobile();
			}
		}
	};

	private void setData(List<GoodsModel> goodsModelList) {
		// A null list leaves the current adapter, if any, in place.
		if (goodsModelList != null) {
			mylistview.setAdapter(new MycardItemAdapter(this, goodsModelList, btn_paycListener));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The list reloads on every resume, including a return from the browser or the service
		// screen.
		getChannelPayItem();
	}

	/**
	 * 获取支付列表
	 */
	private void getChannelPayItem() {
		// Without a session id, passport and channel name no request is sent and the dialog is
		// just dismissed.
		if (!JSONUtils.isEmpty(SytaraUserMSG.sessionid) && !JSONUtils.isEmpty(SytaraUserMSG.passport)
				&& !JSONUtils.isEmpty(SytaraUserMSG.channelname)) {
			// Before the first focus the dialog is not shown here; onWindowFocusChanged shows it
			// once the window is ready.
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
							// Only code 003 counts as success here; a success whose list cannot be
							// parsed shows the server message instead.
							if (code != null && !code.equals("null")) {
								if (code.equals("003")) {
									goodsModelList = JSONUtils.getGoodsModel(response);
									if (goodsModelList != null) {
										setData(goodsModelList);
									} else {
										ShowUI.Toast(SytaraMycardActivity.this, msg);
									}
									loadingDialog.dismiss();
								} else {
									loadingDialog.dismiss();
									ShowUI.Toast(SytaraMycardActivity.this, msg);
								}
							} else {
								loadingDialog.dismiss();
								ShowUI.Toast(SytaraMycardActivity.this, msg);
							}
						}
					}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					// Network and server errors go to the shared error helper as text, and the
					// dialog is closed in every case.
					VolleyErrorHelper.isNetworkConnectedandservice(SytaraMycardActivity.this,error.toString());
					loadingDialog.dismiss();
				}
			}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("cashFlow", SytaraUserMSG.channelname);
					map.put("paymentType", "");
					map.put("payTag", "payGpointAndLpoint");
					map.put("serverCode", ObnoVelMSG.serverCode);
					map.put("glevel", ObnoVelMSG.glevel);
					map.put("gameCode", ObnoVelMSG.gameCode);
					map.put("packageName", getPackageName());
					map.put("os", SytaraGetView.findStringByName(SytaraMycardActivity.this, "os"));
					map.put("language", SytaraGetView.findStringByName(SytaraMycardActivity.this, "language"));
					// A null channel flag is sent as an empty value rather than omitted.
					map.put("type", SytaraUserMSG.channel_flag==null?"":SytaraUserMSG.channel_flag);
					return map;
				}
			};
			// The tag is what cancelAll(this) in onDestroy matches on.
			stringRequest.setTag(SytaraMycardActivity.this);
			mQueue.add(stringRequest);
		} else {
			loadingDialog.dismiss();
		}
	}

	/**
	 * 将乐点转换为手机卡城点
	 */
	private void getConvertMobile() {
		// Unlike the list load, this step checks only the session id and passport.
		if (!JSONUtils.isEmpty(SytaraUserMSG.sessionid) && !JSONUtils.isEmpty(SytaraUserMSG.passport)) {
			loadingDialog.show();
			StringRequest stringRequest = new StringRequest(Request.Method.POST, LP_URL.MYCARD_GET_AUTH_INFO,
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
								// On code 004 the dialog is closed first and getAuthCode shows it
								// again; if any of the five returned fields is empty, the flow
								// stops here with no message.
								if (code.equals("004")) {
									loadingDialog.dismiss();
									String lpoint = null;
									String siteCode = null;
									String passport = null;
									String t = null;
									String ck = null;
									try {
										lpoint = JSONUtils.getString(response, "lpoint");
										siteCode = JSONUtils.getString(response, "siteCode");
										passport = JSONUtils.getString(response, "passport");
										t = JSONUtils.getString(response, "t");
										ck = JSONUtils.getString(response, "ck");
									} catch (Exception e) {
										e.printStackTrace();
									}

									if (!JSONUtils.isEmpty(lpoint) && !JSONUtils.isEmpty(siteCode)
											&& !JSONUtils.isEmpty(passport) && !JSONUtils.isEmpty(t)
											&& !JSONUtils.isEmpty(ck)) {
										// 获取授权码
										getAuthCode(lpoint, siteCode, passport, t, ck);
									}
								} else {
									loadingDialog.dismiss();
									ShowUI.Toast(SytaraMycardActivity.this, msg);
								}
							} else {
								loadingDialog.dismiss();
								ShowUI.Toast(SytaraMycardActivity.this, msg);
							}
						}
					}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					VolleyErrorHelper.isNetworkConnectedandservice(SytaraMycardActivity.this,error.toString());
					loadingDialog.dismiss();
				}
			}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("method", "mycardConvertMobile");
					// The selected item's lpoint is sent here; the server's echoed lpoint, not
					// this one, is what getAuthCode sends on.
					map.put("lpoint", String.valueOf(goodsModelList.get(position).getLpoint()));
					map.put("siteCode", ObnoVelMSG.siteCode);
					map.put("passport", SytaraUserMSG.passport);
					map.put("gameCode", ObnoVelMSG.gameCode);
					map.put("packageName", getPackageName());
					map.put("os", SytaraGetView.findStringByName(SytaraMycardActivity.this, "os"));
					map.put("language", SytaraGetView.findStringByName(SytaraMycardActivity.this, "language"));
					return map;
				}
			};
			stringRequest.setTag(SytaraMycardActivity.this);
			mQueue.add(stringRequest);
		} else {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Takes the five values returned by getConvertMobile and adds the selected item's payment type
	 * and item code.
	 */
	private void getAuthCode(String lpoint, String siteCode, String passport, String t, String ck) {
		if (!JSONUtils.isEmpty(SytaraUserMSG.sessionid) && !JSONUtils.isEmpty(SytaraUserMSG.passport)) {
			loadingDialog.show();
			StringRequest stringRequest = new StringRequest(Request.Method.POST, LP_URL.MYCARD_GET_AUTH_CODE,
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
								// On code 011 the dialog is left showing while the browser opens;
								// onStop closes it once the browser covers this screen.
								if (code.equals("011")) {
									String loadURL = JSONUtils.getString(response, "url");
									// The auth code the pay-success callback sends back.
									authCode = JSONUtils.getString(response, "authCode");
									//在浏览器中打开支付页面
									Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(loadURL));
									startActivity(intent);
								} else {
									loadingDialog.dismiss();
									ShowUI.Toast(SytaraMycardActivity.this, msg);
								}
							} else {
								loadingDialog.dismiss();
								ShowUI.Toast(SytaraMycardActivity.this, msg);
							}
						}
					}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					VolleyErrorHelper.isNetworkConnectedandservice(SytaraMycardActivity.this,error.toString());
					loadingDialog.dismiss();
				}
			}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("lpoint", lpoint);
					map.put("t", t);
					map.put("ck", ck);
					// Both item fields are read from goodsModelList at position when the request
					// is sent, with payGameLpoint fixed at 0.
					map.put("paymentType", goodsModelList.get(position).getPaymentType());
					map.put("itemCode", goodsModelList.get(position).getItemCode());
					map.put("payType", "paytolpoint");
					map.put("serverCode", ObnoVelMSG.serverCode);
					map.put("payGameLpoint", "0");
					map.put("gameCode", ObnoVelMSG.gameCode);
					map.put("packageName", getPackageName());
					map.put("os", SytaraGetView.findStringByName(SytaraMycardActivity.this, "os"));
					map.put("language", SytaraGetView.findStringByName(SytaraMycardActivity.this, "language"));
					return map;
				}
			};
			stringRequest.setTag(SytaraMycardActivity.this);
			mQueue.add(stringRequest);
		} else {
			loadingDialog.dismiss();
		}
	}

	/**
	 * 支付成功后通知服务器
	 */
	private void paySuccess() {
		// Sends the stored authCode as it is, null if no getAuthCode call has succeeded yet.
		if (!JSONUtils.isEmpty(SytaraUserMSG.sessionid) && !JSONUtils.isEmpty(SytaraUserMSG.passport)) {
			loadingDialog.show();
			StringRequest stringRequest = new StringRequest(Request.Method.POST, LP_URL.MYCARD_PAY_CALLBACK,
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
							// Every outcome here ends the same way: the dialog closes and the
							// server's message is shown, code 012 included.
							if (code != null && !code.equals("null")) {
								if (code.equals("012")) {
									loadingDialog.dismiss();
									ShowUI.Toast(SytaraMycardActivity.this, msg);
								} else {
									loadingDialog.dismiss();
									ShowUI.Toast(SytaraMycardActivity.this, msg);
								}
							} else {
								loadingDialog.dismiss();
								ShowUI.Toast(SytaraMycardActivity.this, msg);
							}
						}
					}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					VolleyErrorHelper.isNetworkConnectedandservice(SytaraMycardActivity.this,error.toString());
					loadingDialog.dismiss();
				}
			}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("authCode", authCode);
					map.put("gameCode", ObnoVelMSG.gameCode);
					map.put("packageName", getPackageName());
					map.put("os", SytaraGetView.findStringByName(SytaraMycardActivity.this, "os"));
					map.put("language", SytaraGetView.findStringByName(SytaraMycardActivity.this, "language"));
					return map;
				}
			};
			stringRequest.setTag(SytaraMycardActivity.this);
			mQueue.add(stringRequest);
		} else {
			loadingDialog.dismiss();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs once, on the first time the window gains focus. The dialog is shown here, unless the
		// first load has already ended, because the window is ready only at this point; from then
		// on the flag also lets getChannelPayItem show the dialog itself.
		if (hasFocus && !this.hasFocus) {
			if (!loadingDialog.wasDismissed()) {
				loadingDialog.show();
			}
			this.hasFocus = hasFocus;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 9999 is handled; -1 is Activity.RESULT_OK, and any other result code
		// shows the cancel message.
		if (!JSONUtils.isEmpty(resultCode + "") && !JSONUtils.isEmpty(requestCode + "")) {
			if (requestCode == 9999) {
				if (-1 == resultCode) {
					try {
						JSONObject js = new JSONObject(data.getStringExtra(Config.PaySDK_Result));
						// A missing key yields the text null, which never equals 1 or 3 in the
						// check below.
						String returnCode = js.optString("returnCode", "null");
						String payResult = js.optString("payResult", "null");
						if (!JSONUtils.isEmpty(returnCode) && !JSONUtils.isEmpty(payResult)) {
							// Only returnCode 1 together with payResult 3 counts as a completed
							// payment; any other pair shows the failure message.
							if ("1".equals(returnCode) && "3".equals(payResult)) {
								// 支付成功
								// 支付成功回调游戏服务器
								paySuccess();
							} else {
								ShowUI.Toast(this,
										SytaraGetView.findStringByName(this, "mycard_code_payfailue"));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					ShowUI.Toast(this, SytaraGetView.findStringByName(this, "mycard_code_paycancel"));
				}
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Closes a dialog left open by a request still in flight, including the one left showing
		// when getAuthCode opens the browser.
		loadingDialog.dismiss();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != mQueue) {
			// Cancels queued requests tagged with this activity when it is destroyed, so that
			// their callbacks do not run on a finished activity. Not on stop: a return from the
			// browser sends none of the purchase requests again.
			mQueue.cancelAll(this);
		}
		loadingDialog.dismiss();
		FxService.showIfExistInstance();
	}
}
