/*
 * Opens a payment web page inside a WebView and keeps a loading dialog in step with the requests
 * and page loads. For the "mpay", "linepay" and "psms" channels the amount, siteCode, passport, t
 * and ck come from the Intent extras and the page URL is built at once. For any other channel
 * isLogin first posts the stored login values to get a session id, then getConvertMobile posts a
 * conversion request, and a "004" reply supplies the five values passed to loadWebview. The
 * WebView client hands "sms" links and LINE Pay URLs to outside apps and lets the WebView load the
 * rest. The floating window from FxService is hidden in onCreate and shown again in onDestroy.
 */
package com.obnovel.sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sytara.base.ObnoVelMSG;
import com.sytara.base.SytaraUserMSG;
import com.sytara.tool.JSONUtils;
import com.sytara.tool.LP_URL;
import com.sytara.tool.PhoneMSG;
import com.sytara.tool.VolleySSLHelper;
import com.sytara.tool.paySentToAppsflyer;
import com.sytara.view.SytaraGetView;
import com.sytara.view.LoadingDialog;
import com.sytara.view.ShowUI;
import com.sytara.view.VolleyErrorHelper;
import com.jalvebex.service.FxService;

import java.util.HashMap;
import java.util.Map;

public class SytaraTHWebActivity extends Activity implements View.OnClickListener {

	private TextView tv_mycard_return, tv_mycard_tel, tv_mycard_title;
	private WebView webview;
	private RequestQueue mQueue;
	private LoadingDialog loadingDialog;
	private String loadURL;
	/**
	 * Stays false until the window first gains focus. While false, onPageStarted and isLogin do
	 * not show the dialog, because onWindowFocusChanged shows it at that moment instead.
	 */
	private Boolean hasFocus = false;
	/**
	 * Filled from the Intent only on the three direct channels. On any other channel they stay "",
	 * except t, which is set to "0".
	 */
	private String amount = "", siteCode = "", passport = "", t = "", ck = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(SytaraGetView.getLayoutId(this,
				"sytara_activity_telserver"));

		// If reading the channel or the extras throws, the catch leaves the fields at their
		// defaults and setup goes on.
		try {
			if (SytaraUserMSG.channelname.equals("mpay")
					|| SytaraUserMSG.channelname.equals("linepay")
					|| SytaraUserMSG.channelname.equals("psms")) {
				Intent intent = getIntent();
				amount = intent.getStringExtra("amount");
				siteCode = intent.getStringExtra("siteCode");
				passport = intent.getStringExtra("passport");
				t = intent.getStringExtra("t");
				ck = intent.getStringExtra("ck");
			} else {
				t = "0";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Must come after the extras are read, since initView passes these fields to loadWebview.
		initView();

		// 隐藏悬浮窗
		FxService.hideIfExistInstance();
	}

	private void initView() {

		// Requests added to this queue are tagged with the activity so that onDestroy can cancel
		// them.
		mQueue = VolleySSLHelper.getInstance().createSSLRequestQueue(this);
		loadingDialog = new LoadingDialog(this);

		tv_mycard_return = (TextView) findViewById(SytaraGetView.getViewId(
				this, "tel_return"));
		tv_mycard_title = (TextView) findViewById(SytaraGetView.getViewId(this,
				"service_title"));
		webview = (WebView) findViewById(SytaraGetView.getViewId(this,
				"mywebview"));

		tv_mycard_title.setText(ObnoVelMSG.gameserver);

		tv_mycard_return.setOnClickListener(this);
		// Uses the same channel test as onCreate to choose between loading the page at once and
		// running the login-then-convert chain.
		if (SytaraUserMSG.channelname.equals("mpay")
				|| SytaraUserMSG.channelname.equals("linepay")
				|| SytaraUserMSG.channelname.equals("psms")) {
			loadWebview(amount, siteCode, passport, t, ck);
		} else {
			t = "0";
			isLogin(t);
		}

	}

	/**
	 * 号码转换成mol金额 成功加载webview
	 */
	private void getConvertMobile(final String amount) {
		// Needs the session id that isLogin stores, a passport and a non-empty amount. Without
		// them no request is sent and the dialog is only dismissed.
		if (!JSONUtils.isEmpty(SytaraUserMSG.sessionid)
				&& !JSONUtils.isEmpty(SytaraUserMSG.passport)
				&& !JSONUtils.isEmpty(amount)) {
			StringRequest stringRequest = new StringRequest(Request.Method.POST,
					LP_URL.sytara_getconvertmol_th,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {

							// These locals shadow the fields and the method's arguments, so the
							// page is built from the values in the reply, not from the ones sent.
							String code = null;
							String msg = null;
							String amount = null;
							String siteCode = null;
							String passport = null;
							String t = null;
							String ck = null;
							try {
								code = JSONUtils.getString(response, "code");
								msg = JSONUtils.getString(response, "msg");
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Both a null code and the literal text "null" take the toast path.
							if (code != null && !code.equals("null")) {
								// Only "004" counts as success. If any of the five reply fields is
								// empty, the dialog is still dismissed but no page loads.
								if (code.equals("004")) {
									loadingDialog.dismiss();
									try {
										amount = JSONUtils.getString(response,
												"amount");
										siteCode = JSONUtils.getString(response,
												"siteCode");
										passport = JSONUtils.getString(response,
												"passport");
										t = JSONUtils.getString(response, "t");
										ck = JSONUtils.getString(response, "ck");
									} catch (Exception e) {
										e.printStackTrace();
									}
									if (!JSONUtils.isEmpty(amount)
											&& !JSONUtils.isEmpty(siteCode)
											&& !JSONUtils.isEmpty(passport)
											&& !JSONUtils.isEmpty(t)
											&& !JSONUtils.isEmpty(ck)) {
										loadWebview(amount, siteCode, passport,
												t, ck);
									}
								} else {
									loadingDialog.dismiss();
									ShowUI.Toast(SytaraTHWebActivity.this, msg);
								}
							} else {
								loadingDialog.dismiss();
								ShowUI.Toast(SytaraTHWebActivity.this, msg);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							VolleyErrorHelper.isNetworkConnectedandservice(
									SytaraTHWebActivity.this, error.toString());
							loadingDialog.dismiss();
						}
					}) {
				// The amount is this method's argument, while siteCode comes from ObnoVelMSG
				// rather than from the field of the same name.
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("method", "payConvertMolTH");
					map.put("amount", amount);
					map.put("siteCode", ObnoVelMSG.siteCode);
					map.put("SessionID_LP", SytaraUserMSG.sessionid);
					map.put("gameCode", ObnoVelMSG.gameCode);
					map.put("packageName", getPackageName());
					map.put("os",
							SytaraGetView.findStringByName(
									SytaraTHWebActivity.this, "os"));
					map.put("language", SytaraGetView
							.findStringByName(SytaraTHWebActivity.this,
									"language"));
					return map;
				};
			};

			// The tag lets cancelAll(this) in onDestroy find this request.
			stringRequest.setTag(SytaraTHWebActivity.this);
			mQueue.add(stringRequest);
		} else {
			loadingDialog.dismiss();
		}
	}

	private void loadWebview(final String amount, final String siteCode,
			final String passport, final String t, final String ck) {

		// If any one of the five values is empty, nothing loads and only the dialog is dismissed.
		if (JSONUtils.isEmpty(amount) || JSONUtils.isEmpty(siteCode)
				|| JSONUtils.isEmpty(passport) || JSONUtils.isEmpty(t)
				|| JSONUtils.isEmpty(ck)) {
			loadingDialog.dismiss();
		} else {
			// Each parameter begins with "&", so all of them are appended straight after the text
			// of LP_URL.sytara_getmolth_web. Channel, package and device details are added to the
			// five payment values.
			loadURL = LP_URL.sytara_getmolth_web + "&passport=" + passport
					+ "&siteCode=" + siteCode + "&gameCode="
					+ ObnoVelMSG.gameCode + "&serverCode="
					+ ObnoVelMSG.serverCode + "&t=" + t + "&ck=" + ck
					+ "&channel=" + SytaraUserMSG.channelname
					+ "&payType=paytogame" + "&payGameLpoint=0"
					+ "&packageName=" + getPackageName() + "&language="
					+ SytaraGetView.findStringByName(this, "language")
					+ "&os=" + SytaraGetView.findStringByName(this, "os")
					+ "&amount=" + amount + "&device_id="
					+ PhoneMSG.getimei(this) + "&device_os="
					+ SytaraGetView.findStringByName(this, "os")
					+ "&device_type=" + PhoneMSG.getProductModel()
					+ "&net_type=" + PhoneMSG.getNetWordType(this)
					+ "&op_version=" + PhoneMSG.getOperaVesion()
					+ "&app_version=" + PhoneMSG.getVersionCode(getApplicationContext())
					+ "&app_version_name=" + PhoneMSG.getVersionName(getApplicationContext());

			// trim strips leading and trailing whitespace, for example from the device values at
			// the end.
			loadWebview(loadURL.trim());
		}
	}

	private void loadWebview(String loadurl) {

		// A null or empty URL leaves the WebView untouched.
		if (loadurl != null && !"".equals(loadurl)) {

			webview.getSettings().setJavaScriptEnabled(true);
			webview.loadUrl(loadurl);
			webview.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Returning true tells the WebView that the app handled the URL itself. Only
					// "sms" links and LINE Pay URLs get that answer; any other URL returns false
					// and loads in place.
					boolean ret = true;

					if (url.startsWith("sms")) {
						Intent sendIntent = new Intent(Intent.ACTION_VIEW);
						sendIntent.setType("vnd.android-dir/mms-sms");
						sendIntent.setData(Uri.parse(url));
						// startActivity throws ActivityNotFoundException if no app can handle the
						// intent; the link is then dropped and the page stays as it is.
						try {
							view.getContext().startActivity(sendIntent);
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
					} else if (url.startsWith("https://web-pay.line.me")) {
						Intent sendIntent = new Intent(Intent.ACTION_VIEW);
						sendIntent.setData(Uri.parse(url));
						view.getContext().startActivity(sendIntent);
					} else {
						ret = false;
					}

					return ret;
				}

				@Override
				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					// Before the first focus the dialog is not shown here, since
					// onWindowFocusChanged shows it then.
					if (hasFocus) {
						loadingDialog.show();
					}
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					// Runs after every finished load, redirects included, so each load started by
					// onPageStarted clears the dialog.
					loadingDialog.dismiss();
					super.onPageFinished(view, url);
				}

				@Override
				public void onReceivedSslError(WebView view,
						final SslErrorHandler handler, SslError error) {
					super.onReceivedSslError(view, handler, error);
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
		if (hasFocus) {
			// Runs only on the first time the window gains focus. Unless onPageFinished or the
			// request callbacks have already dismissed it, it shows the dialog that they later
			// dismiss, and sets the flag that gates later show() calls.
			if (!this.hasFocus) {
				if (!loadingDialog.wasDismissed()) {
					loadingDialog.show();
				}
				this.hasFocus = hasFocus;
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Ids are looked up by resource name on each click and compared with the clicked view's
		// id.
		if (id == SytaraGetView.findViewIdByName(this, "tel_return")) {
			try {
				paySentToAppsflyer.sendAppfly_Button(
						SytaraTHWebActivity.this, "MolTHWeb",
						"MolTHWeb_Return");
			} catch (Exception e) {
				e.printStackTrace();
			}
			finish();
		} else if (id == SytaraGetView
				.findViewIdByName(this, "tv_mycard_tel")) {
			try {
				paySentToAppsflyer.sendAppfly_Button(
						SytaraTHWebActivity.this, "MolTHWeb",
						"MolTHWeb_Service");
			} catch (Exception e) {
				e.printStackTrace();
			}
			Intent intent = new Intent();
			intent.setClass(SytaraTHWebActivity.this,
					SytaraTelServerActivity.class);
			startActivity(intent);
		} else {
			// Any other clicked view also closes the screen.
			finish();
		}

	}

	/**
	 * Needs ck, passport, t and sitecode already stored in SytaraUserMSG; if any is empty, no
	 * request is sent. A "1000" reply with a non-empty sessionID moves on to getConvertMobile, and
	 * any other reply shows its msg.
	 */
	private void isLogin(final String amount) {
		if (!JSONUtils.isEmpty(SytaraUserMSG.ck)
				&& !JSONUtils.isEmpty(SytaraUserMSG.passport)
				&& !JSONUtils.isEmpty(SytaraUserMSG.t)
				&& !JSONUtils.isEmpty(SytaraUserMSG.sitecode)) {

			if (hasFocus) {
				loadingDialog.show();
			}

			StringRequest stringRequest = new StringRequest(Request.Method.POST,
					LP_URL.QUERY_SESSIONID, new Response.Listener<String>() {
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

							if (code != null && code.equals("1000")) {
								try {
									// Stored globally, where getConvertMobile reads it both for
									// its precondition check and for its request parameters.
									SytaraUserMSG.sessionid = JSONUtils
											.getString(response, "sessionID");
									if (SytaraUserMSG.sessionid == null
											|| "".equals(SytaraUserMSG.sessionid)) {
										loadingDialog.dismiss();
										ShowUI.Toast(SytaraTHWebActivity.this,
												msg);
									} else {
										getConvertMobile(amount);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								try {
									loadingDialog.dismiss();
									ShowUI.Toast(SytaraTHWebActivity.this, msg);
								} catch (Exception e) {

									e.printStackTrace();
								}
							}

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							VolleyErrorHelper.isNetworkConnectedandservice(
									SytaraTHWebActivity.this, error.toString());
							loadingDialog.dismiss();
						}
					}) {
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("method", "mobile_passport_login");
					map.put("passport", SytaraUserMSG.passport);
					map.put("sitecode", SytaraUserMSG.sitecode);
					map.put("t", SytaraUserMSG.t);
					map.put("ck", SytaraUserMSG.ck);
					map.put("gameCode", ObnoVelMSG.gameCode);
					map.put("packageName", getPackageName());
					map.put("os",
							SytaraGetView.findStringByName(
									SytaraTHWebActivity.this, "os"));
					map.put("language", SytaraGetView
							.findStringByName(SytaraTHWebActivity.this,
									"language"));
					return map;
				};
			};
			stringRequest.setTag(SytaraTHWebActivity.this);
			mQueue.add(stringRequest);
		} else {
			loadingDialog.dismiss();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only the dialog is closed here. Requests still in flight keep running, and their
		// callbacks dismiss the dialog again.
		loadingDialog.dismiss();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mQueue != null) {
			// cancelAll(this) cancels the requests tagged with this activity. It runs only when the
			// screen goes away, since nothing sends them again after a mere stop.
			mQueue.cancelAll(this);
		}
		loadingDialog.dismiss();

		// 显示悬浮窗
		FxService.showIfExistInstance();
	}
}
