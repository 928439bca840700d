/*
 * Shows the same goods list as the other channel screens, but a kept tap runs a server chain
 * around the PayPal SDK. isSuccessBefore checks for an open order, initPaypal creates the order
 * and starts PaymentActivity for a result, and onActivityResult hands the confirmation to
 * payCallback. The order id, amount and currency from initPaypal are kept in fields so the result
 * can be matched to its order. One loadingDialog stays up from the open-order check until the
 * order answer. Every request is tagged with this activity and cancelled in onDestroy, and the
 * floating menu is hidden while the screen exists.
 */
package com.obnovel.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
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
import com.sytara.tool.LogURL;
import com.sytara.tool.NoFastClickUtils;
import com.sytara.tool.VolleySSLHelper;
import com.sytara.tool.paySentToAppsflyer;
import com.sytara.view.SytaraGetView;
import com.sytara.view.LoadingDialog;
import com.sytara.view.ShowUI;
import com.sytara.view.VolleyErrorHelper;
import com.jalvebex.service.CustomAlertDialog;
import com.jalvebex.service.FxService;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the PayPal goods and runs the purchase. The chain is PAYPAL_IS_SUCCESS_BEFORE (an earlier
 * order still open is shown in the paypal_dialog first), then PAYPAL_INIT, which answers the order;
 * the PayPal SDK's payment screen takes it. A payment that PayPal confirmed is reported to
 * PAYPAL_PAY_CALLBACK, and the server's answer is shown. Whether the order was paid is only ever
 * the server's answer.
 */
public class SytaraPayPalActivity extends Activity implements View.OnClickListener {

	/**
	 * Tag for the verbose logs of each server answer.
	 */
	static final String TAG = SytaraPayPalActivity.class.getSimpleName();
	private RequestQueue mQueue;
	private LoadingDialog loadingDialog;
	private TextView tv_mycard_return, tv_mycard_tel, tv_mycard_title;
	private ListView mylistview;
	/**
	 * Row of the last pay tap that passed the fast-click check. initPaypal reads it only when it
	 * builds its parameters, after the open-order check.
	 */
	private int position;
	/**
	 * Null until the first "003" answer; replaced on each reload.
	 */
	private List<GoodsModel> goodsModelList;
	/**
	 * False until the window first gains focus; until then the list request does not show the
	 * loading dialog.
	 */
	private Boolean hasFocus = false;
	/**
	 * onActivityResult handles only results carrying this request code.
	 */
	private static final int REQUEST_CODE_PAYMENT = 1;
	/** The order that the PayPal payment screen was last started for. */
	private String mOrderID = null;
	/**
	 * mAmount and mCurrency hold the order's values from the init answer and are sent back with
	 * the payment id. They stay null until a "004" answer that has an order id.
	 */
	private String mAmount = null;
	private String mCurrency = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(SytaraGetView.getLayoutId(this, "sytara_activity_mycard"));
		initView();
		// 隐藏悬浮窗
		FxService.hideIfExistInstance();
	}

	private void initView() {
		// Every request added to this queue is tagged with the activity, so onDestroy can cancel
		// them all.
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
		// The id is read once and compared with ids looked up by name.
		int vid = v.getId();
		// A tap counted as too fast is dropped, so no event is sent and nothing opens or closes.
		if (!NoFastClickUtils.isFastClick()) {
			if (vid == SytaraGetView.findViewIdByName(this, "tv_mycard_return")) {
				paySentToAppsflyer.sendAppfly_Button(this, "Paypal", "Paypal_Return");
				finish();
			} else if (vid == SytaraGetView.findViewIdByName(this, "tv_mycard_tel")) {
				paySentToAppsflyer.sendAppfly_Button(this, "Paypal", "Paypal_Service");
				Intent intent = new Intent();
				intent.setClass(this, SytaraTelServerActivity.class);
				startActivity(intent);
			}
		}
	}

	private View.OnClickListener btn_paycListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			paySentToAppsflyer.sendAppfly_Button(SytaraPayPalActivity.this, "Paypal", "Paypal_Pay");
			// The adapter tags each pay button with its row index; it is stored only for a tap that
			// is not dropped as too fast, since the order made later reads the item at position.
			int i = (Integer) v.getTag();
			if (!NoFastClickUtils.isFastClick()) {
				position = i;
				// Starts the chain. The chosen item is not read until initPaypal builds its
				// request.
				isSuccessBefore();
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Android calls onActivityResult before onResume, so the list also reloads after each
		// return from the payment screen.
		getChannelPayItem();
	}

	/**
	 * Back from the PayPal payment screen: only a confirmed payment is reported. A cancelled one
	 * sends nothing; the open-order check tells of it next time.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// All three checks must pass. A result without data or with another code leaves the stored
		// order untouched.
		if (requestCode == REQUEST_CODE_PAYMENT && resultCode == RESULT_OK && data != null) {
			PaymentConfirmation confirm = data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
			if (confirm != null) {
				// The fields saved by initPaypal pair the confirmation with its order; only
				// PayPal's payment id is taken from the confirmation.
				payCallback(mOrderID, mAmount, mCurrency, confirm.getProofOfPayment().getPaymentId());
			}
		}
	}

	/**
	 * 获取支付列表
	 */
	private void getChannelPayItem() {
		// Without a session id, passport and channel name, no request is sent and only the dialog
		// is closed.
		if (JSONUtils.isEmpty(SytaraUserMSG.sessionid) || JSONUtils.isEmpty(SytaraUserMSG.passport)
				|| JSONUtils.isEmpty(SytaraUserMSG.channelname)) {
			loadingDialog.dismiss();
			return;
		}
		// Before the first focus the dialog is not shown here; onWindowFocusChanged may show it
		// later.
		if (hasFocus) {
			loadingDialog.show();
		}
		StringRequest stringRequest = new StringRequest(Request.Method.POST, LP_URL.sytara_getchanelitem,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						String code = JSONUtils.getString(response, "code");
						String msg = JSONUtils.getString(response, "msg");
						loadingDialog.dismiss();
						// "003" is the only code that shows goods. A null list or any other code
						// shows the server's msg.
						if ("003".equals(code)) {
							goodsModelList = JSONUtils.getGoodsModel(response);
							if (goodsModelList != null) {
								// A new adapter is set on each load, wired to btn_paycListener.
								mylistview.setAdapter(new MycardItemAdapter(SytaraPayPalActivity.this, goodsModelList, btn_paycListener));
							} else {
								ShowUI.Toast(SytaraPayPalActivity.this, msg);
							}
						} else {
							ShowUI.Toast(SytaraPayPalActivity.this, msg);
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyErrorHelper.isNetworkConnectedandservice(SytaraPayPalActivity.this, error.toString());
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
				map.put("os", SytaraGetView.findStringByName(SytaraPayPalActivity.this, "os"));
				map.put("language", SytaraGetView.findStringByName(SytaraPayPalActivity.this, "language"));
				// A null channel flag is sent as an empty string.
				map.put("type", SytaraUserMSG.channel_flag == null ? "" : SytaraUserMSG.channel_flag);
				return map;
			}
		};
		stringRequest.setTag(SytaraPayPalActivity.this);
		mQueue.add(stringRequest);
	}

	/**
	 * PAYPAL支付是否之前有订单未完成
	 * "1000": no earlier order is open, the purchase goes on. "1001": an earlier PayPal order is
	 * still open; the paypal_dialog tells the user, who may go on or stop. Any other code only
	 * shows msg.
	 */
	private void isSuccessBefore() {
		if (JSONUtils.isEmpty(SytaraUserMSG.sessionid) || JSONUtils.isEmpty(SytaraUserMSG.passport)) {
			loadingDialog.dismiss();
			return;
		}
		// Shown here and kept up on "1000" until initPaypal's answer closes it.
		loadingDialog.show();
		StringRequest stringRequest = new StringRequest(Request.Method.POST, LP_URL.PAYPAL_IS_SUCCESS_BEFORE,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.v(TAG, response);
						String code = JSONUtils.getString(response, "code");
						String msg = JSONUtils.getString(response, "msg");
						if ("1000".equals(code)) {
							// The dialog stays open across the init request, which dismisses it.
							initPaypal();
						} else if ("1001".equals(code)) {
							// Closed before the dialog opens; OK in that dialog shows it again for
							// initPaypal.
							loadingDialog.dismiss();
							showPaypalDialog(msg);
						} else {
							loadingDialog.dismiss();
							ShowUI.Toast(SytaraPayPalActivity.this, msg);
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyErrorHelper.isNetworkConnectedandservice(SytaraPayPalActivity.this, error.toString());
				loadingDialog.dismiss();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				// Only account, session and server values are sent; the chosen item is not part of
				// this check.
				map.put("passport", SytaraUserMSG.passport);
				map.put("SessionID_LP", SytaraUserMSG.sessionid);
				map.put("serverCode", ObnoVelMSG.serverCode);
				map.put("gameCode", ObnoVelMSG.gameCode);
				map.put("packageName", getPackageName());
				map.put("os", SytaraGetView.findStringByName(SytaraPayPalActivity.this, "os"));
				map.put("language", SytaraGetView.findStringByName(SytaraPayPalActivity.this, "language"));
				// LogURL logs the URL with its parameters each time the body is built.
				LogURL.v(LP_URL.PAYPAL_IS_SUCCESS_BEFORE, map);
				return map;
			}
		};
		stringRequest.setTag(SytaraPayPalActivity.this);
		mQueue.add(stringRequest);
	}

	/**
	 * Tells the user an earlier PayPal order is still open. The server's msg is shown, or a
	 * standard text when it sends none; the layout adds how to reach customer service. OK goes on
	 * with the new purchase, cancel stops.
	 */
	private void showPaypalDialog(String msg) {
		// A plain Dialog with the paypal_dialog layout rather than CustomAlertDialog, so its four
		// views are looked up here.
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(SytaraGetView.getLayoutId(this, "paypal_dialog"));

		TextView tv_title = (TextView) dialog.findViewById(SytaraGetView.getViewId(this, "tv_title"));
		TextView tv_tips = (TextView) dialog.findViewById(SytaraGetView.getViewId(this, "tv_tips"));
		Button btn_ok = (Button) dialog.findViewById(SytaraGetView.getViewId(this, "btn_ok"));
		Button btn_cancel = (Button) dialog.findViewById(SytaraGetView.getViewId(this, "btn_cancel"));

		tv_title.setText(SytaraGetView.findStringByName(this, "paypal_code_pop_title"));
		if (JSONUtils.isEmpty(msg)) {
			tv_tips.setText(SytaraGetView.findStringByName(this, "paypal_code_pop_msg_empty"));
		} else {
			tv_tips.setText(msg);
		}
		btn_ok.setText(SytaraGetView.findStringByName(this, "paypal_code_pop_ok"));
		btn_cancel.setText(SytaraGetView.findStringByName(this, "paypal_code_pop_cancel"));
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes this dialog first, then shows the loading dialog that initPaypal's answer
				// will close.
				dialog.dismiss();
				loadingDialog.show();
				initPaypal();
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// The back key cannot close it, so the user must pick one of the two buttons.
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * PAYPAL支付初始化数据参数
	 * Creates the order for the chosen item. On "004" the answer holds the order (clientID,
	 * productName, amount, currency, lpOrderID), which the PayPal SDK's payment screen takes.
	 */
	private void initPaypal() {
		// initPaypal does not show the loading dialog itself; both of its callers show it before
		// calling.
		if (JSONUtils.isEmpty(SytaraUserMSG.sessionid) || JSONUtils.isEmpty(SytaraUserMSG.passport)) {
			loadingDialog.dismiss();
			return;
		}
		StringRequest stringRequest = new StringRequest(Request.Method.POST, LP_URL.PAYPAL_INIT,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.v(TAG, response);
						// Closed on every answer, before the code is checked.
						loadingDialog.dismiss();
						String code = JSONUtils.getString(response, "code");
						String msg = JSONUtils.getString(response, "msg");
						if ("004".equals(code)) {
							// The list is read by index: 0 client id, 1 product name, 2 amount, 3
							// currency, 4 order id.
							ArrayList<String> info = JSONUtils.getPaypalinformation(response);
							// Without an order id there is nothing to pay, and nothing opens.
							if (info != null && !JSONUtils.isEmpty(info.get(4))) {
								// Stored before the payment screen starts, so onActivityResult
								// reports the same order.
								mAmount = info.get(2);
								mCurrency = info.get(3);
								mOrderID = info.get(4);
								// The client id is taken from the server's answer rather than
								// fixed in this class.
								PayPalConfiguration config = new PayPalConfiguration().clientId(info.get(0));
								// The amount text becomes a BigDecimal, so "4.99" stays exactly
								// 4.99. Text that is not a number throws NumberFormatException
								// here.
								PayPalPayment payment = new PayPalPayment(new BigDecimal(mAmount), mCurrency, info.get(1),
										PayPalPayment.PAYMENT_INTENT_SALE);
								Intent intent = new Intent(SytaraPayPalActivity.this, PaymentActivity.class);
								intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
								intent.putExtra(PaymentActivity.EXTRA_PAYMENT, payment);
								// Started for a result, so the outcome comes back through
								// onActivityResult with REQUEST_CODE_PAYMENT.
								startActivityForResult(intent, REQUEST_CODE_PAYMENT);
							} else {
								ShowUI.Toast(SytaraPayPalActivity.this, msg);
							}
						} else {
							ShowUI.Toast(SytaraPayPalActivity.this, msg);
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyErrorHelper.isNetworkConnectedandservice(SytaraPayPalActivity.this, error.toString());
				loadingDialog.dismiss();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				// Every item value comes from the row stored in position when the pay tap was
				// kept. getParams runs when Volley builds the body.
				map.put("itemCode", goodsModelList.get(position).getItemCode());
				map.put("amount", goodsModelList.get(position).getAmount());
				map.put("currency", goodsModelList.get(position).getCurrency());
				map.put("lpoint", String.valueOf(goodsModelList.get(position).getLpoint()));
				map.put("paymentType", goodsModelList.get(position).getPaymentType());
				// payType and payGameLpoint are fixed for this flow; lpoint is the item's number
				// sent as text.
				map.put("payType", "paytolpoint");
				map.put("payGameLpoint", "0");
				map.put("siteCode", ObnoVelMSG.siteCode);
				map.put("serverCode", ObnoVelMSG.serverCode);
				map.put("passport", SytaraUserMSG.passport);
				map.put("SessionID_LP", SytaraUserMSG.sessionid);
				map.put("gameCode", ObnoVelMSG.gameCode);
				map.put("packageName", getPackageName());
				map.put("os", SytaraGetView.findStringByName(SytaraPayPalActivity.this, "os"));
				map.put("language", SytaraGetView.findStringByName(SytaraPayPalActivity.this, "language"));
				LogURL.v(LP_URL.PAYPAL_INIT, map);
				return map;
			}
		};
		stringRequest.setTag(SytaraPayPalActivity.this);
		mQueue.add(stringRequest);
	}

	/**
	 * 支付后通知服务器
	 * Reports the order and PayPal's payment id back; the server checks it with PayPal and its msg,
	 * paid or not, is shown.
	 */
	private void payCallback(final String orderID, final String amount, final String currency, final String paymentId) {
		// Without a session id and passport, the payment is not reported and only the dialog is
		// closed.
		if (JSONUtils.isEmpty(SytaraUserMSG.sessionid) || JSONUtils.isEmpty(SytaraUserMSG.passport)) {
			loadingDialog.dismiss();
			return;
		}
		// Shown while the server checks the payment; closed by either listener.
		loadingDialog.show();
		StringRequest stringRequest = new StringRequest(Request.Method.POST, LP_URL.PAYPAL_PAY_CALLBACK,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.v(TAG, response);
						loadingDialog.dismiss();
						// Every answer, paid or not, ends in the same alert showing msg under the
						// tip title.
						CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(SytaraPayPalActivity.this);
						builder.setTitle(SytaraGetView.findStringIdByName(SytaraPayPalActivity.this, "dialog_title_tip"));
						builder.setMessage(JSONUtils.getString(response, "msg"));
						// OK only closes the dialog.
						builder.setPositiveButton(SytaraGetView.findStringIdByName(SytaraPayPalActivity.this, "dialog_button_ok"), null);
						// The back key cannot close it; only OK does.
						builder.setCancelable(false);
						builder.show();
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On a network or server error no alert is shown, only VolleyErrorHelper's
				// handling.
				VolleyErrorHelper.isNetworkConnectedandservice(SytaraPayPalActivity.this, error.toString());
				loadingDialog.dismiss();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				// lpOrderID is the order from initPaypal and paymentId is PayPal's. Amount and
				// currency are the values from the init answer, not the list row.
				map.put("lpOrderID", orderID);
				map.put("paymentId", paymentId);
				map.put("amount", amount);
				map.put("currency", currency);
				map.put("passport", SytaraUserMSG.passport);
				map.put("SessionID_LP", SytaraUserMSG.sessionid);
				map.put("serverCode", ObnoVelMSG.serverCode);
				map.put("gameCode", ObnoVelMSG.gameCode);
				map.put("packageName", getPackageName());
				map.put("os", SytaraGetView.findStringByName(SytaraPayPalActivity.this, "os"));
				map.put("language", SytaraGetView.findStringByName(SytaraPayPalActivity.this, "language"));
				LogURL.v(LP_URL.PAYPAL_PAY_CALLBACK, map);
				return map;
			}
		};
		stringRequest.setTag(SytaraPayPalActivity.this);
		mQueue.add(stringRequest);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Acts only on the first gain of focus; this.hasFocus then stays true.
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
		// Queued requests keep running after stop, and their listeners dismiss the dialog again.
		loadingDialog.dismiss();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mQueue != null) {
			// Cancels every request tagged with this activity, so Volley delivers no late answer
			// after destroy.
			mQueue.cancelAll(this);
		}
		// Dismissed after the requests are cancelled, so no late answer reopens it. The floating
		// menu hidden in onCreate is shown again next.
		loadingDialog.dismiss();
		// 显示悬浮窗
		FxService.showIfExistInstance();
	}
}
