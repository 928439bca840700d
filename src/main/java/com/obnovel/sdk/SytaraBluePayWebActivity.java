/*
 * Lets a logged-in player buy with the current payment channel and hands the payment page to
 * another app. On creation it either fetches the channel's list of purchase amounts into a
 * ListView, or, for the "BluePay_webCard" channel, skips the list and starts with amount "0".
 * Tapping a row calls getAuthInfo, and a "004" reply feeds its seven fields into getUrl. A "1000"
 * reply from getUrl yields a URL that is opened with ACTION_VIEW before the activity finishes.
 * Every request is tagged with this activity and queued on mQueue, and the shared hasFocus flag
 * decides whether a request shows the loading dialog itself.
 */
package com.obnovel.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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
import com.sytara.tool.PhoneMSG;
import com.sytara.tool.VolleySSLHelper;
import com.sytara.tool.paySentToAppsflyer;
import com.sytara.view.SytaraGetView;
import com.sytara.view.LoadingDialog;
import com.sytara.view.ShowUI;
import com.sytara.view.VolleyErrorHelper;
import com.jalvebex.service.ToastEx;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SytaraBluePayWebActivity extends Activity implements View.OnClickListener {

	/**
	 * Log tag, taken from the class's simple name.
	 */
	static final String TAG = SytaraBluePayWebActivity.class.getSimpleName();

	/**
	 * Built in onCreate through VolleySSLHelper. Each request posted here carries this activity as
	 * its tag, so onDestroy can cancel them together.
	 */
	private RequestQueue mQueue;
	
	private LoadingDialog loadingDialog;
	private TextView tv_mycard_return, tv_mycard_tel;
	private TextView tv_mycard_title;
	private WebView webview;
	/**
	 * Stays false until the window first gains focus. Until then the request methods do not show
	 * the dialog themselves, and onWindowFocusChanged shows it later unless a reply has already
	 * dismissed it.
	 */
	private Boolean hasFocus = false;
	
	private ListView mylistview;
	/**
	 * Filled from the channel item reply in getChannelPayItem. A tapped row's Integer tag is used
	 * as an index into this list.
	 */
	protected List<GoodsModel> goodsModelList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout and view ids are resolved by name at runtime through SytaraGetView rather
		// than through R constants.
		setContentView(SytaraGetView.getLayoutId(this, "sytara_activity_mycard"));

		mQueue = VolleySSLHelper.getInstance().createSSLRequestQueue(this);
		loadingDialog = new LoadingDialog(this);

        tv_mycard_return = (TextView) findViewById(SytaraGetView.getViewId(this, "tv_mycard_return"));
        tv_mycard_tel = (TextView) findViewById(SytaraGetView.getViewId(this, "tv_mycard_tel"));
        tv_mycard_title = (TextView) findViewById(SytaraGetView.getViewId(this, "tv_mycard_title"));

        mylistview = (ListView) findViewById(SytaraGetView.getViewId(this, "mylistview"));

		tv_mycard_title.setText(ObnoVelMSG.gameserver);
		tv_mycard_return.setOnClickListener(this);
		tv_mycard_tel.setOnClickListener(this);

		// For this channel no item list is fetched: amount "0" goes straight to the init step.
		// Every other channel first loads the list and waits for the user to pick a row.
		if("BluePay_webCard".equals(SytaraUserMSG.channelname)){
			mAmount = "0";
			getAuthInfo(mAmount);
		}else{
			getChannelPayItem();
		}
	}

	@Override
	public void onClick(View v) {

		int vid = v.getId();

		// The fast-click check runs before the ids are compared, so a rapid second tap is ignored
		// for both buttons.
		if (NoFastClickUtils.isFastClick()) {
			return;
		}

		if (vid == SytaraGetView.findViewIdByName(this, "tv_mycard_return")) {
			// The analytics call is wrapped so that an exception from it cannot stop the activity
			// from closing.
			try{
				paySentToAppsflyer.sendAppfly_Button(this, "BluePayWeb", "BluePayWeb_Return");
			}catch(Exception e){
				e.printStackTrace();
			}
			finish();

		} else if (vid == SytaraGetView.findViewIdByName(this, "tv_mycard_tel")) {
			try{
				paySentToAppsflyer.sendAppfly_Button(this, "BluePayWeb", "BluePayWeb_Service");
			}catch(Exception e){
				e.printStackTrace();
			}
			Intent intent=new Intent();
			intent.setClass(this, SytaraTelServerActivity.class);
			startActivity(intent);
			
		}else {
			finish();
		}
	}

	/**
	 * Index of the last tapped row. It is assigned before the fast-click check, so it changes even
	 * when the tap is then ignored.
	 */
	protected int position;
	
	//布局的选择点击事件
    private View.OnClickListener btn_paycListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The row's tag must be an Integer index into goodsModelList; a null tag would throw
			// on unboxing.
			int i = (Integer)v.getTag();
			position = i;
			if (!NoFastClickUtils.isFastClick()) {
				mAmount = goodsModelList.get(i).getAmount();
				// A row with no amount closes the activity instead of sending a request.
				if(TextUtils.isEmpty(mAmount)){
					finish();
					return;
				}
				Log.v(TAG, "amount:" + mAmount);
				//根据amount去请求初始化数据
				getAuthInfo(mAmount);

			}
		}
	};

	/**
	 * Starts as the amount the user chose, or "0", and is then overwritten with the "amount" field
	 * of the init reply before that value goes to getUrl.
	 */
	private String mAmount;

	/**
	 * 步骤1:
	 * 初始化
	 *
	 * @param amount  [string]
	 *
	 */
	private void getAuthInfo(final String amount) {
		// If any of these login fields is empty, the method stops silently with the dialog
		// dismissed. This check uses roleid, while getChannelPayItem checks channelname instead.
		if (JSONUtils.isEmpty(SytaraUserMSG.sessionid) || JSONUtils.isEmpty(SytaraUserMSG.passport)   //判断登陆完成没
				|| JSONUtils.isEmpty(SytaraUserMSG.roleid)) {
			loadingDialog.dismiss();
			return;
		}

		if (hasFocus) {
			loadingDialog.show();
		}

		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				LP_URL.BLUEPAY_WEB_INIT_AUTH,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject obj = new JSONObject(response);
							// The code is read from the raw response string and the other fields
							// from obj. A body that is not JSON throws at the line above, which
							// leads to the parse-error toast.
							String code = JSONUtils.getString(response, "code");
							// "004" is the success code of the init step. All seven fields are
							// passed unchanged to getUrl, which checks that none of them is empty.
							if ("004".equals(code)) {

								mAmount = JSONUtils.getString(obj, "amount");
								String siteCode = JSONUtils.getString(obj, "siteCode");
								String passport = JSONUtils.getString(obj, "passport");
								String t = JSONUtils.getString(obj, "t");
								String ck = JSONUtils.getString(obj, "ck");
								String roleID = JSONUtils.getString(obj, "roleID");
								String serverCode = JSONUtils.getString(obj, "serverCode");
								Log.v(TAG, "mAmount:" + mAmount);

								getUrl(mAmount, siteCode, passport, t, ck, roleID, serverCode);
								// Returning here skips the dismiss below, so the dialog stays up
								// while the getUrl request runs.
								return;

							} else {
								ToastEx.show(SytaraBluePayWebActivity.this, JSONUtils.getString(obj, "msg"));
							}
						} catch (Exception e) {
							//提示解析错误
							ToastEx.showParseError(SytaraBluePayWebActivity.this);
							e.printStackTrace();
						}
						// Reached on any code other than "004" and after a parse failure.
						loadingDialog.dismiss();
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				//提示网络异常
				VolleyErrorHelper.isNetworkConnectedandservice(SytaraBluePayWebActivity.this, error.toString());
				loadingDialog.dismiss();
			}
		}) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				// Volley calls getParams when it builds the body, so the login fields are read
				// when the request is sent. amount comes from the method argument; for example,
				// "0" for the webCard channel.
				Map<String, String> map = new HashMap<String, String>();
				map.put("passport", SytaraUserMSG.passport);
				map.put("amount", amount);
				map.put("siteCode", ObnoVelMSG.siteCode);
				map.put("serverCode", ObnoVelMSG.serverCode);
				map.put("gameCode", ObnoVelMSG.gameCode);
				map.put("roleID", SytaraUserMSG.roleid);
				map.put("packageName", getPackageName());
				map.put("os", SytaraGetView.findStringByName(SytaraBluePayWebActivity.this, "os"));
				map.put("language", SytaraGetView.findStringByName(SytaraBluePayWebActivity.this, "language"));

				LogURL.v(LP_URL.BLUEPAY_WEB_INIT_AUTH, map);
				return map;
			}
		};
		stringRequest.setTag(SytaraBluePayWebActivity.this);
		mQueue.add(stringRequest);
	}

	/**
	 * 获取支付链接
	 *
	 * @param amount			[string]
	 * @param siteCode			[string]
	 * @param passport			[string]
	 * @param t			    	[string]
	 * @param ck					[string]
	 * @param roleID 			[string]
	 * @param serverCode		[string]
	 *
	 */
	private void getUrl(final String amount, final String siteCode, final String passport, final String t,
			final String ck, final String roleID, final String serverCode) {
		// The same login check as in getAuthInfo is repeated, because the static login state may
		// change between the two requests.
		if(JSONUtils.isEmpty(SytaraUserMSG.sessionid) || JSONUtils.isEmpty(SytaraUserMSG.passport)   //判断登陆完成没
				|| JSONUtils.isEmpty(SytaraUserMSG.roleid)){
			loadingDialog.dismiss();
			return;
		}

		// All seven values from the init reply must be present. Otherwise a toast lists them and
		// the flow stops; for example, an empty t shows as "t:" with nothing after it.
		if(TextUtils.isEmpty(amount) || TextUtils.isEmpty(siteCode)
				|| TextUtils.isEmpty(passport) || TextUtils.isEmpty(t)
				|| TextUtils.isEmpty(ck) || TextUtils.isEmpty(roleID)
				| TextUtils.isEmpty(serverCode)){
			ToastEx.show(this, "参数不完整 amount:"+amount+", siteCode:"+siteCode+", passport:"+
					passport+", t:"+t + ", ck:" + ck + ", roleID:" + roleID + ", serverCode:" + serverCode);
			loadingDialog.dismiss();
			return;
		}

		if(hasFocus){
			loadingDialog.show();
		}

		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				LP_URL.BLUEPAY_WEB_GET_URL, new Response.Listener<String>(){

			@Override
			public void onResponse(String response) {
				try {
					JSONObject obj = new JSONObject(response);
					String code = JSONUtils.getString(response, "code");
					// "1000" is success. The URL is handed to whatever app handles ACTION_VIEW,
					// usually a browser. If startActivity throws, for instance
					// ActivityNotFoundException, the error is only printed.
					if("1000".equals(code)){

						try{
							String url = JSONUtils.getString(obj, "url");
							Intent intent = new  Intent(Intent.ACTION_VIEW, Uri.parse(url));
							startActivity(intent);
						}catch (Exception e){
							e.printStackTrace();
						}

						// The activity finishes after a "1000" reply, whether or not another app
						// was able to open the URL.
						finish();
						return;
					}else{
						ToastEx.show(SytaraBluePayWebActivity.this, JSONUtils.getString(obj, "msg"));
					}
				} catch (Exception e) {
					//提示解析错误
					ToastEx.showParseError(SytaraBluePayWebActivity.this);
					e.printStackTrace();
				}
				loadingDialog.dismiss();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				//提示网络异常
				VolleyErrorHelper.isNetworkConnectedandservice(SytaraBluePayWebActivity.this, error.toString());
				loadingDialog.dismiss();
			}
		}) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				// The init reply's fields are echoed back, along with the fixed payType
				// "paytolpoint" and payGameLpoint "0", and the device details taken from PhoneMSG.
				map.put("amount", amount);
				map.put("siteCode", siteCode);
				map.put("passport", passport);
				map.put("t",t);
				map.put("ck", ck);
				map.put("roleID",roleID);
				map.put("serverCode", serverCode);
				map.put("channel", SytaraUserMSG.channelname);
				map.put("payType", "paytolpoint");
				map.put("gameCode", ObnoVelMSG.gameCode);
				map.put("payGameLpoint", "0");
				map.put("packageName", getPackageName());
				map.put("os", SytaraGetView.findStringByName(SytaraBluePayWebActivity.this, "os"));
				map.put("language", SytaraGetView.findStringByName(SytaraBluePayWebActivity.this, "language"));
				
				map.put("device_id", PhoneMSG.getimei(SytaraBluePayWebActivity.this));
				map.put("device_os", SytaraGetView.findStringByName(SytaraBluePayWebActivity.this, "os"));
				map.put("device_type", PhoneMSG.getProductModel());
				map.put("net_type", PhoneMSG.getNetWordType(SytaraBluePayWebActivity.this));
				map.put("op_version", PhoneMSG.getOperaVesion());
				map.put("app_version", PhoneMSG.getVersionCode(SytaraBluePayWebActivity.this));
				map.put("app_version_name", PhoneMSG.getVersionName(SytaraBluePayWebActivity.this));
				// A null channel_flag is sent as an empty string, so the "type" key is always
				// present.
				map.put("type", SytaraUserMSG.channel_flag == null ? "" : SytaraUserMSG.channel_flag);
				
				LogURL.v(LP_URL.BLUEPAY_WEB_GET_URL, map);
				return map;
			}
		};
		stringRequest.setTag(SytaraBluePayWebActivity.this);
		mQueue.add(stringRequest);
	}

	private void loadWebview(final String url) {
		Log.d("001", url);
		if(url != null && !"".equals(url)){
			webview.getSettings().setJavaScriptEnabled(true);
			webview.loadUrl(url);
			webview.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					if(url.startsWith("sms")){
						Intent sendIntent = new Intent(Intent.ACTION_VIEW);
						sendIntent.setType("vnd.android-dir/mms-sms");
						sendIntent.setData(Uri.parse(url));
						view.getContext().startActivity(sendIntent);
						return true;
					}else if(url.startsWith("https://web-pay.line.me")){
						Intent sendIntent = new Intent(Intent.ACTION_VIEW);
						sendIntent.setData(Uri.parse(url));
						view.getContext().startActivity(sendIntent);
						return true;
					}
					else {
						return false;
					}
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					if(hasFocus){
						loadingDialog.show();
					}
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					loadingDialog.dismiss();
					super.onPageFinished(view, url);
				}

				@Override
				public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
					AlertDialog.Builder builder = new AlertDialog.Builder(SytaraBluePayWebActivity.this);
					builder.setMessage("Message");
					builder.setPositiveButton("continue", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							handler.proceed();
						}
					});
					builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							handler.cancel();
						}
					});
					final AlertDialog dialog = builder.create();
					dialog.show();
				}
			});
			webview.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					super.onProgressChanged(view, newProgress);
				}
			});
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The loading dialog is shown only on the first time the window gains focus, and only if no
		// request has already ended it. this.hasFocus is never set back to false, so later focus
		// changes do not show it again.
		if(hasFocus && !this.hasFocus){
			if(!loadingDialog.wasDismissed()){
				loadingDialog.show();
			}
			this.hasFocus = hasFocus;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The dialog is dismissed whenever the activity stops, which includes when the payment
		// URL is opened in another app.
		loadingDialog.dismiss();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mQueue != null){
			// Requests are tagged with this activity. Pending ones are cancelled only when it goes
			// away, since nothing sends them again when it merely stops and comes back.
			mQueue.cancelAll(this);
		}
		loadingDialog.dismiss();
	}
	
	/**
	 * 获取渠道支付的所有填写的数据
	 */
	private void getChannelPayItem() {
		// This check requires channelname instead of roleid because channelname is sent as
		// cashFlow.
		if(JSONUtils.isEmpty(SytaraUserMSG.sessionid) || JSONUtils.isEmpty(SytaraUserMSG.passport)   //判断登陆完成没
				|| JSONUtils.isEmpty(SytaraUserMSG.channelname)){
			loadingDialog.dismiss();
			return;
		}
		
		if(hasFocus){
			loadingDialog.show();
		}
		
		StringRequest stringRequest = new StringRequest(Request.Method.POST, 
				LP_URL.sytara_getchanelitem, new Response.Listener<String>(){
		
			@Override
			public void onResponse(String response) {
				Log.d(TAG, response);
				// Both values stay null if reading them throws, and the null code then takes the
				// failure branch below.
				String code = null, msg = null;
				try {
					code = JSONUtils.getString(response, "code");
					msg = JSONUtils.getString(response, "msg");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A missing code, or the literal string "null", counts as failure: the dialog is
				// dismissed and msg is shown.
				if(code == null || code.equals("null")){
					loadingDialog.dismiss();
					ShowUI.Toast(SytaraBluePayWebActivity.this, msg);
					return;
				}
				
				// "003" is the success code of the item-list step. JSONUtils.getGoodsModel parses
				// the list, and when it returns null the server msg is shown instead of rows.
				if(code.equals("003")){
					goodsModelList = JSONUtils.getGoodsModel(response);
					
					if(goodsModelList != null){
						setData(goodsModelList);
					}else{
						ShowUI.Toast(SytaraBluePayWebActivity.this, msg);
					}
					loadingDialog.dismiss();
					return;
				}
				// Any other code leaves the activity open with an empty list and shows msg.
				loadingDialog.dismiss();
				ShowUI.Toast(SytaraBluePayWebActivity.this, msg);
				return;
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				//提示网络异常
				VolleyErrorHelper.isNetworkConnectedandservice(SytaraBluePayWebActivity.this, error.toString());
				loadingDialog.dismiss();
			}
		}){
			@Override
			protected Map<String,String> getParams() 
					throws AuthFailureError {
				Map<String,String> map = new HashMap<String,String>();
				map.put("cashFlow", SytaraUserMSG.channelname);
				// paymentType is sent empty, and payTag asks for items with the fixed value
				// "payGpointAndLpoint".
				map.put("paymentType", "");
				map.put("payTag", "payGpointAndLpoint");
				map.put("serverCode", ObnoVelMSG.serverCode);
				map.put("glevel", ObnoVelMSG.glevel);
				map.put("gameCode", ObnoVelMSG.gameCode);
				map.put("packageName", getPackageName());
				map.put("os", SytaraGetView.findStringByName(SytaraBluePayWebActivity.this, "os"));
				map.put("language", SytaraGetView.findStringByName(SytaraBluePayWebActivity.this, "language"));
				map.put("type", SytaraUserMSG.channel_flag == null ? "" : SytaraUserMSG.channel_flag);
				LogURL.v(LP_URL.sytara_getchanelitem, map);
				return map;
			}
	    };
		stringRequest.setTag(SytaraBluePayWebActivity.this);
		mQueue.add(stringRequest);
	}
	
	/**
	 * 渠道购点列表
	 */
	private void setData(List<GoodsModel> goodsModelList) {
		// The adapter is given btn_paycListener, so a tap on any row starts the init step for that
		// row's amount.
		if (goodsModelList != null) {
			MycardItemAdapter mycardItemAdapter = new MycardItemAdapter(this, goodsModelList, btn_paycListener);
			mylistview.setAdapter(mycardItemAdapter);
		}
	}
}
