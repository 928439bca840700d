/*
 * Shows a list of items that can be bought with MyCard and runs the purchase as a chain of POST
 * requests on one Volley queue. Each time the screen resumes, getChannelPayItem loads the
 * payment-type radio buttons and the item list. A pay button stores its row in position and calls
 * getConvertMobile. On code "004" that calls getAuthCode, which on "011" keeps authCode and opens
 * the returned URL in a browser. onActivityResult calls paySuccess to post authCode back. Each
 * request is tagged with the activity, so onDestroy can cancel all of them at once.
 */
package com.obnovel.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.mycard.paymentsdk.MyCardSDK;
import tw.com.mycard.paymentsdk.baseLib.Config;

public class SytaraMycardNavActivity extends Activity implements View.OnClickListener {

	private TextView tv_mycard_return, tv_mycard_tel,tv_mycard_title;

	private ListView mylistview;

	/**
	 * Items from the latest "003" response. getConvertMobile and getAuthCode read the row at
	 * position from this list when they build their request bodies.
	 */
	private List<GoodsModel> goodsModelList;
	
	/**
	 * Row index of the tapped pay button. It is set before getConvertMobile and read again later
	 * by getAuthCode, so it must not change between those two requests.
	 */
	private int position;

	private LoadingDialog loadingDialog;

	private MyCardSDK sdk;

	/**
	 * Set only by a "011" response in getAuthCode. paySuccess sends it, so a successful
	 * getAuthCode must come before paySuccess in the same activity instance.
	 */
	private String authCode = null;

	/**
	 * hasFocus turns true at the first window focus and then stays true. hasPaymentTypeOptions
	 * turns true once the radio buttons have been built, so they are built only once.
	 */
	private Boolean hasFocus = false, hasPaymentTypeOptions = false;

	// The payment type of the checked button; empty while none is checked.
	private String checkedPaymentType = "";

	/**
	 * Every request goes through this queue, and every request is tagged with this activity so
	 * onDestroy can cancel them.
	 */
	private RequestQueue mQueue;

	// mycard購買按鈕點擊回調
	private View.OnClickListener btn_paycListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			//appsflyer购买按钮
			try {
				// The analytics call is wrapped so that a failure there is logged and does not
				// stop the purchase below.
				paySentToAppsflyer.sendAppfly_Button(SytaraMycardNavActivity.this, "MycardNav", "MycardNav_Pay");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// The tag is cast to Integer and later used as an index into goodsModelList. The click
			// is ignored when NoFastClickUtils reports a repeated tap.
			int i = (Integer) v.getTag();
			if (!NoFastClickUtils.isFastClick()) {
				position = i;
				getConvertMobile();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is looked up by resource name through SytaraGetView, not by a generated R
		// constant.
		super.setContentView(SytaraGetView.getLayoutId(this, "sytara_activity_mycard_nav"));

		initView();
		
		// 隐藏悬浮球
		FxService.hideIfExistInstance();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		mQueue = VolleySSLHelper.getInstance().createSSLRequestQueue(SytaraMycardNavActivity.this);

		loadingDialog = new LoadingDialog(this);

		// If the SDK constructor throws, the error is only logged and sdk stays null.
		try {
			sdk = new MyCardSDK(SytaraMycardNavActivity.this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 關閉按鈕
		tv_mycard_return = (TextView) findViewById(SytaraGetView.getViewId(this, "tv_mycard_return"));
		// 客服電話
		tv_mycard_tel = (TextView) findViewById(SytaraGetView.getViewId(this, "tv_mycard_tel"));
		// 標題（遊戲伺服器）
		tv_mycard_title = (TextView) findViewById(SytaraGetView.getViewId(this, "tv_mycard_title"));

		mylistview = (ListView) findViewById(SytaraGetView.getViewId(this, "mylistview"));
		
		// The title shows the game server name held in ObnoVelMSG.gameserver.
		tv_mycard_title.setText(ObnoVelMSG.gameserver);

		// 設置監聽事件
		tv_mycard_tel.setOnClickListener(this);
		tv_mycard_return.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if (!NoFastClickUtils.isFastClick()) {
			// View ids are resolved by name on each click and compared with the id of the clicked
			// view.
			if (vid == SytaraGetView.findViewIdByName(SytaraMycardNavActivity.this, "tv_mycard_return")) {
				//appsflyer关闭事件回调
				paySentToAppsflyer.sendAppfly_Button(SytaraMycardNavActivity.this, "MycardNav", "MycardNav_Return");
				finish();
			} else if (vid == SytaraGetView.findViewIdByName(SytaraMycardNavActivity.this, "tv_mycard_tel")) {
				//appsflyer客服事件回调
				paySentToAppsflyer.sendAppfly_Button(SytaraMycardNavActivity.this, "MycardNav", "MycardNav_Service");
				
				Intent intent = new Intent();
				intent.setClass(SytaraMycardNavActivity.this, SytaraTelServerActivity.class);
				startActivity(intent);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// The item list is reloaded each time the screen returns, for example after the browser
		// payment page, for the payment type that is checked.
		getChannelPayItem(checkedPaymentType);
	}

	// 設置數據適配器
	private void setData(List<GoodsModel> goodsModelList) {
		// A null list changes nothing, and the adapter from the last load stays on screen.
		if (goodsModelList == null) { }
		else {
			// Each load builds a fresh adapter that wires btn_paycListener to the pay buttons of
			// the rows.
			final MycardItemAdapter mycardadpter = new MycardItemAdapter(this, goodsModelList, btn_paycListener);
			mylistview.setAdapter(mycardadpter);
			mycardadpter.notifyDataSetChanged();

			mylistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					mycardadpter.setSelectedPosition(position);
					mycardadpter.notifyDataSetInvalidated();
				}
			});
		}
	}

	// 支付方式
	private void setPaymentTypeOptions(ArrayList<String> list_Convertinformation, ArrayList<String> list_paymentType) {
		// The buttons are built on the first "003" response only. Later reloads from onResume or
		// from a radio change reuse them, which avoids adding duplicate buttons.
		if (!hasPaymentTypeOptions) {
			RadioButton radioButton = null;
			RadioGroup radioGroup = (RadioGroup) findViewById(SytaraGetView.getViewId(this, "an1_RadioGroup_web"));
			// The two lists are read in parallel by index. The payment-type list must therefore be
			// at least as long as the title list, or get(i) throws.
			for (int i = 0; i < list_Convertinformation.size(); i++) {
				radioButton = (RadioButton) LayoutInflater.from(this).inflate(SytaraGetView.getLayoutId(this, "mycard_myradiobutton_web"), null);
				radioButton.setText(list_Convertinformation.get(i));
				String paymentType = list_paymentType.get(i);

				radioButton.setOnCheckedChangeListener(new myredioubuttononchang(paymentType));
				// The height and the margins are given in pixels, not dp.
				radioButton.setHeight(90);
				RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT,
						RadioGroup.LayoutParams.WRAP_CONTENT);
				params.setMargins(5, 5, 10, 5);

				radioGroup.addView(radioButton, params);
			}
			hasPaymentTypeOptions = true;
		}
	}

	class myredioubuttononchang implements CompoundButton.OnCheckedChangeListener{
		String paymentType;
		
		myredioubuttononchang(String paymentType){
			this.paymentType=paymentType;
		}
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Only the newly checked button acts. The unchecked one also fires with isChecked
			// false, so each switch sends exactly one request.
			if (isChecked ) {
				checkedPaymentType = paymentType;
				getChannelPayItem(paymentType);
			}
		}	
	}
	
	/*
	 * 支付渠道獲取可兌換物品與麻將值，在獲取支付小類型列表
	 */
	private void getChannelPayItem(final String paymentType) {
		// No request is sent without a session id, passport and channel name. In that case only
		// the dialog is dismissed.
		if (JSONUtils.isEmpty(SytaraUserMSG.sessionid) || JSONUtils.isEmpty(SytaraUserMSG.passport) || JSONUtils.isEmpty(SytaraUserMSG.channelname)){
			loadingDialog.dismiss();
		} else {
			// Before the first window focus the dialog is not shown here; onWindowFocusChanged
			// shows it then if this load has not already dismissed it.
			if (hasFocus) {
				loadingDialog.show();
			}
			
			StringRequest stringRequest = new StringRequest(Request.Method.POST, LP_URL.sytara_getchanelitem,
				new Response.Listener<String>() {
					@Override
					public void onResponse(final String response) {
						String code = null, msg = null;
						try {
							code = JSONUtils.getString(response, "code");
							msg = JSONUtils.getString(response, "msg");
						} catch (Exception e) {
							e.printStackTrace();
						}

						// A null code and the text "null" both count as no code and lead to a
						// toast of msg. Only "003" fills the screen.
						if (code != null && !code.equals("null")) {
							if (code.equals("003")) {
								ArrayList<String> list_mycardphonetitle = JSONUtils.getMycardphone_moble_title(response);
								ArrayList<String> list_PaymentType = JSONUtils.getMycardphone_moble_PaymentType(response);

								if ((list_mycardphonetitle != null) && (list_PaymentType != null)) {
									setPaymentTypeOptions(list_mycardphonetitle, list_PaymentType);
								}

								// The list is replaced on every "003" response. When the item list
								// is missing, the server msg is shown instead.
								goodsModelList = JSONUtils.getGoodsModel(response);
								if (goodsModelList != null) {
									setData(goodsModelList);
								} else {
									ShowUI.Toast(SytaraMycardNavActivity.this, msg);
								}

								loadingDialog.dismiss();
							} else {
								loadingDialog.dismiss();
								ShowUI.Toast(SytaraMycardNavActivity.this, msg);
							}
						} else {
							loadingDialog.dismiss();
							ShowUI.Toast(SytaraMycardNavActivity.this, msg);
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyErrorHelper.isNetworkConnectedandservice(SytaraMycardNavActivity.this, error.toString());
						loadingDialog.dismiss();
					}
				}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("cashFlow", SytaraUserMSG.channelname);
					// An empty string asks for the default item list, as sent from onResume while
					// no button is checked. A radio button passes its own payment type instead.
					map.put("paymentType", paymentType); // 支付方式大類
					map.put("payTag", "payGpointAndLpoint");
					map.put("serverCode", ObnoVelMSG.serverCode);
					map.put("glevel", ObnoVelMSG.glevel);
					map.put("gameCode", ObnoVelMSG.gameCode);
					map.put("packageName", getPackageName());
					map.put("os", SytaraGetView.findStringByName(SytaraMycardNavActivity.this, "os"));
					map.put("language", SytaraGetView.findStringByName(SytaraMycardNavActivity.this, "language"));
					map.put("type", SytaraUserMSG.channel_flag == null ? "" : SytaraUserMSG.channel_flag);
					return map;
				}
			};
			// The tag lets onDestroy's cancelAll(this) find and cancel this request.
			stringRequest.setTag(SytaraMycardNavActivity.this);
			mQueue.add(stringRequest);
		}
	}

	/**
	 * 兌換為mycard卡
	 */
	private void getConvertMobile() {
		// The same session check applies here, minus the channel name. The later steps of the
		// chain repeat it.
		if (JSONUtils.isEmpty(SytaraUserMSG.sessionid) || JSONUtils.isEmpty(SytaraUserMSG.passport)){
			loadingDialog.dismiss();
		} else {
			loadingDialog.show();
			
			StringRequest stringRequest = new StringRequest(Request.Method.POST, LP_URL.MYCARD_GET_AUTH_INFO,
				new Response.Listener<String>() {
					@Override
					public void onResponse(final String response) {
						String code = null, msg = null;
						String lpoint = null, siteCode = null, passport = null, t = null, ck = null;
						
						try {
							code = JSONUtils.getString(response, "code");
							msg = JSONUtils.getString(response, "msg");
						} catch (Exception e) {
							e.printStackTrace();
						}

						if (code != null && !code.equals("null")) {
							// Only "004" goes on to getAuthCode. If any of the five fields is
							// empty, the dialog closes and nothing else happens, with no toast.
							if (code.equals("004")) {
								loadingDialog.dismiss();
								try {
									lpoint = JSONUtils.getString(response, "lpoint");
									siteCode = JSONUtils.getString(response, "siteCode");
									passport = JSONUtils.getString(response, "passport");
									t = JSONUtils.getString(response, "t");
									ck = JSONUtils.getString(response, "ck");
								} catch (Exception e) {
									e.printStackTrace();
								}
								// 麻將點數、SITECODE、passport、時間戳、校驗碼
								if ((!JSONUtils.isEmpty(lpoint)) && (!JSONUtils.isEmpty(siteCode)) &&
										(!JSONUtils.isEmpty(passport))	&& (!JSONUtils.isEmpty(t)) && (!JSONUtils.isEmpty(ck))) {
									// 獲取MYCARD驗證碼參數
									getAuthCode(lpoint, siteCode, passport, t, ck);
								}
							} else {
								loadingDialog.dismiss();
								ShowUI.Toast(SytaraMycardNavActivity.this, msg);
							}
						} else {
							loadingDialog.dismiss();
							ShowUI.Toast(SytaraMycardNavActivity.this, msg);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyErrorHelper.isNetworkConnectedandservice(SytaraMycardNavActivity.this, error.toString());
						loadingDialog.dismiss();
					}
				}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("method", "mycardConvertMobile");
					// 麻將点数
					map.put("lpoint", String.valueOf(goodsModelList.get(position).getLpoint()));
					map.put("siteCode", ObnoVelMSG.siteCode);
					map.put("passport", SytaraUserMSG.passport);
					map.put("gameCode", ObnoVelMSG.gameCode);
					map.put("packageName", getPackageName());
					map.put("os", SytaraGetView.findStringByName(SytaraMycardNavActivity.this, "os"));
					map.put("language", SytaraGetView.findStringByName(SytaraMycardNavActivity.this, "language"));
					return map;
				}
			};
			stringRequest.setTag(SytaraMycardNavActivity.this);
			mQueue.add(stringRequest);
		}
	}

	/**
	 * 獲取驗證碼authcode
	 */
	private void getAuthCode(final String lpoint, final String siteCode, final String passport, final String t, final String ck) {
		if (JSONUtils.isEmpty(SytaraUserMSG.sessionid) || JSONUtils.isEmpty(SytaraUserMSG.passport)){
			loadingDialog.dismiss();
		} else {
			loadingDialog.show();
			
			StringRequest stringRequest = new StringRequest(Request.Method.POST, LP_URL.MYCARD_GET_AUTH_CODE,
				new Response.Listener<String>() {
					@Override
					public void onResponse(final String response) {
						String code = null, msg = null;
						
						try {
							code = JSONUtils.getString(response, "code");
							msg = JSONUtils.getString(response, "msg");
						} catch (Exception e) {
							e.printStackTrace();
						}

						if (code != null && !code.equals("null")) {
							// On "011" the dialog is left showing. Starting the browser sends this
							// activity to the background, and onStop then dismisses the dialog.
							if (code.equals("011")) {
								String loadURL = JSONUtils.getString(response, "url");
								// The auth code the pay-success callback sends back.
								authCode = JSONUtils.getString(response, "authCode");
								
								//打开URL连接
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(loadURL));
								startActivity(intent);
							} else {
								loadingDialog.dismiss();
								ShowUI.Toast(SytaraMycardNavActivity.this, msg);
							}
						} else {
							loadingDialog.dismiss();
							ShowUI.Toast(SytaraMycardNavActivity.this, msg);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyErrorHelper.isNetworkConnectedandservice(SytaraMycardNavActivity.this, error.toString());
						loadingDialog.dismiss();
					}
				}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					// lpoint, t, ck, siteCode and passport are the values from the "004" response,
					// sent back exactly as received.
					map.put("lpoint", lpoint);
					map.put("t", t);
					map.put("ck", ck);
					map.put("siteCode", siteCode); // 麻將平臺
					map.put("passport", passport); // 請求 passport
					map.put("isweb", "2");
					// The payment type and item code come from the row at position, the same row
					// whose lpoint was sent in getConvertMobile.
					map.put("paymentType", goodsModelList.get(position).getPaymentType()); // 支付小类型
					map.put("itemCode", goodsModelList.get(position).getItemCode()); // 物品代码
					map.put("payType", "paytolpoint"); // 兑换麻将点
					map.put("serverCode", ObnoVelMSG.serverCode);
					map.put("payGameLpoint", "0"); // 支付所需麻将点数
					map.put("gameCode", ObnoVelMSG.gameCode);
					map.put("packageName", getPackageName());
					map.put("os", SytaraGetView.findStringByName(SytaraMycardNavActivity.this, "os"));
					map.put("language", SytaraGetView.findStringByName(SytaraMycardNavActivity.this, "language"));
					return map;
				}
			};
			stringRequest.setTag(SytaraMycardNavActivity.this);
			mQueue.add(stringRequest);
		}
	}

	/**
	 * 支付成功向服务器发送请求payBack
	 */
	private void paySuccess() {
		if (JSONUtils.isEmpty(SytaraUserMSG.sessionid) || JSONUtils.isEmpty(SytaraUserMSG.passport)){
			loadingDialog.dismiss();
		} else {
			loadingDialog.show();
			StringRequest stringRequest = new StringRequest(Request.Method.POST, LP_URL.MYCARD_PAY_CALLBACK,
				new Response.Listener<String>() {
					@Override
					public void onResponse(final String response) {
						String code = null, msg = null;
						
						try {
							code = JSONUtils.getString(response, "code");
							msg = JSONUtils.getString(response, "msg");
						} catch (Exception e) {
							e.printStackTrace();
						}

						if (code != null && !code.equals("null")) {
							// Code "012" and every other code end the same way: the dialog closes
							// and the server msg is toasted.
							if (code.equals("012")) {
								loadingDialog.dismiss();
								ShowUI.Toast(SytaraMycardNavActivity.this, msg);
							} else {
								loadingDialog.dismiss();
								ShowUI.Toast(SytaraMycardNavActivity.this, msg);
							}
						} else {
							loadingDialog.dismiss();
							ShowUI.Toast(SytaraMycardNavActivity.this, msg);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyErrorHelper.isNetworkConnectedandservice(SytaraMycardNavActivity.this, error.toString());
						loadingDialog.dismiss();
					}
				}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					// authCode holds the value from the last "011" response, or null if
					// getAuthCode never succeeded.
					map.put("authCode", authCode);
					map.put("gameCode", ObnoVelMSG.gameCode);
					map.put("packageName", getPackageName());
					map.put("os", SytaraGetView.findStringByName(SytaraMycardNavActivity.this, "os"));
					map.put("language", SytaraGetView.findStringByName(SytaraMycardNavActivity.this, "language"));
					return map;
				}
			};
			stringRequest.setTag(SytaraMycardNavActivity.this);
			mQueue.add(stringRequest);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// This acts only on the first time the window gains focus, so the dialog is shown once
			// for the initial item load, unless that load has already ended, and is not re-shown on
			// every focus regain.
			if (!this.hasFocus) {
				// If the first load has already finished, and so dismissed the dialog, before
				// focus arrives, the dialog is not shown again.
				if (!loadingDialog.wasDismissed()) {
					loadingDialog.show();
				}
				// After this, getChannelPayItem shows the dialog itself, because hasFocus is now
				// true.
				this.hasFocus = hasFocus;
			}
		}
	}

	// mycard支付回调
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (JSONUtils.isEmpty(resultCode + "") || JSONUtils.isEmpty(requestCode + "")){
			return;
		} else {
			// Only this request code is handled, and results from any other request code are
			// ignored. A resultCode of -1 is Activity.RESULT_OK.
			if (requestCode == 9999) {
				//resultCode -1 为正常返回
				if (-1 == resultCode) {
					try {
						//解析mycard的回调参数
						JSONObject js = new JSONObject(data.getStringExtra(Config.PaySDK_Result));
						String returnCode, payResult;
						returnCode = js.optString("returnCode", "null");
						payResult = js.optString("payResult", "null");
						
						if (!JSONUtils.isEmpty(returnCode) && !JSONUtils.isEmpty(payResult)) {
							//returnCode 1 且 payResult 3 为交易成功
							if ("1".equals(returnCode)&&"3".equals(payResult)) {
								//向自己的平台发送paySuccess请求
								paySuccess();
							} else {
								//支付失败
								ShowUI.Toast(SytaraMycardNavActivity.this,
										SytaraGetView.findStringByName(SytaraMycardNavActivity.this, "mycard_code_payfailue"));
							}
						}
					} catch (JSONException e) {
						// A result that is not valid JSON is only logged, with no toast.
						e.printStackTrace();
					}
				} else {
					//取消支付
					ShowUI.Toast(SytaraMycardNavActivity.this,
							SytaraGetView.findStringByName(SytaraMycardNavActivity.this, "mycard_code_paycancel"));
				}
			}
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Dismissing here closes the dialog whenever the screen leaves the foreground, for example
		// when getAuthCode opens the browser.
		loadingDialog.dismiss();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mQueue is set in initView. The null check guards against onDestroy running when initView
		// did not complete. The requests are cancelled only here, as a return from the browser
		// sends none of the purchase requests again.
		if (mQueue != null) {
			mQueue.cancelAll(this);
		}

		// The floating view hidden in onCreate is shown again here, so the two calls form a pair
		// over this activity's lifetime.
		loadingDialog.dismiss();
		
		// 恢复悬浮球
		FxService.showIfExistInstance();
	}
}
