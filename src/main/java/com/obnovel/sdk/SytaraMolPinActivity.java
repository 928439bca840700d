/*
 * Takes the item chosen on the previous screen and opens the payment page for the current channel
 * outside the app with an ACTION_VIEW intent. For the Mol and MolMY channels it reads the lpoint
 * extra and builds the link with getMolURL, and it launches nothing when lpoint is missing. Any
 * other channel uses getMolPinUrl, which has no lpoint. Both builders append the passport, site,
 * game and server codes, the role id, a comma-joined device string and the app's package, language
 * and os. onCreate calls FxService.hideIfExistInstance and onDestroy calls showIfExistInstance, so
 * the two calls must stay paired.
 */
package com.obnovel.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sytara.base.ObnoVelMSG;
import com.sytara.base.SytaraUserMSG;
import com.sytara.tool.LP_URL;
import com.sytara.tool.PhoneMSG;
import com.sytara.tool.paySentToAppsflyer;
import com.sytara.view.SytaraGetView;
import com.sytara.view.LoadingDialog;
import com.jalvebex.service.FxService;
import com.jalvebex.service.SystemTool;

public class SytaraMolPinActivity extends Activity implements View.OnClickListener {

	private TextView tv_mycard_return;
	private TextView tv_mycard_tel;
	private TextView tv_mycard_title;
	private LoadingDialog loadingDialog;
	private WebView webview;
	private String loadURL;

	/**
	 * Stays null for any channel other than Mol and MolMY; getMolPinUrl never reads it.
	 */
	private String lpoint = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(SytaraGetView.getLayoutId(this, "sytara_activity_telserver"));

		// channelname must be non-null here, because equals is called on it directly.
		if (SytaraUserMSG.channelname.equals("Mol") || SytaraUserMSG.channelname.equals("MolMY")) {
			lpoint = getIntent().getStringExtra("lpoint");
		}
		initView();
		FxService.hideIfExistInstance();
	}

	private void initView() {
		loadingDialog = new LoadingDialog(this);
		tv_mycard_return = (TextView) findViewById(SytaraGetView.getViewId(this, "tel_return"));
		tv_mycard_title = (TextView) findViewById(SytaraGetView.getViewId(this, "service_title"));
		webview = (WebView) findViewById(SytaraGetView.getViewId(this, "mywebview"));
		tv_mycard_title.setText(ObnoVelMSG.gameserver);

		tv_mycard_return.setOnClickListener(this);

		// Runs inside onCreate, so the external page is launched as soon as this screen is
		// created, and the screen stays behind it with its return button.
		loadWebview();

	}

	@Override
	public void onClick(View v) {
		// A click on any view that is neither tel_return nor tv_mycard_tel finishes the screen,
		// just as the return button does.
		if (v.getId() == SytaraGetView.findViewIdByName(this, "tel_return")) {

			try {
				paySentToAppsflyer.sendAppfly_Button(SytaraMolPinActivity.this,
						"MolPin",
						"MolPin_Return");
			} catch (Exception e) {
				e.printStackTrace();
			}

			finish();
		} else if (v.getId() == SytaraGetView.findViewIdByName(this, "tv_mycard_tel")) {
			try {
				paySentToAppsflyer.sendAppfly_Button(SytaraMolPinActivity.this,
						"MolPin",
						"MolPin_Service");

			} catch (Exception e) {
				e.printStackTrace();
			}

			Intent intent = new Intent();
			intent.setClass(this, SytaraTelServerActivity.class);
			startActivity(intent);
		} else {
			finish();
		}
	}

	private void loadWebview() {
		// An exception from the device lookups is printed and does not stop the link from being
		// built.
		try {
			this.getDeviceMSG();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (SytaraUserMSG.channelname.equals("Mol")
				|| SytaraUserMSG.channelname.equals("MolMY")) {
			// With no lpoint the method returns before anything is launched, and loadURL stays
			// unset.
			if (lpoint == null || "".equals(lpoint)) {
				return;
			}
			loadURL = getMolURL();
		} else {
			loadURL = getMolPinUrl();
		}
		Log.d("url", loadURL);
		// Uri.parse does not check the text; the link goes to whichever app handles VIEW for it.
		Intent intent= new Intent(Intent.ACTION_VIEW, Uri.parse(loadURL));
		startActivity(intent);
	}

	/**
	 * Joins the IMEI, model, network type and OS version with commas and ends with android: for
	 * values A, B, C and D it gives A,B,C,D,android. String.valueOf turns a null IMEI into the
	 * text null.
	 */
	private String getDeviceMSG() {
		String imei = PhoneMSG.getimei(this);
		StringBuilder telString = new StringBuilder(String.valueOf(imei)).append(",");

		telString = telString.append(PhoneMSG.getProductModel()).append(",");

		telString = telString.append(PhoneMSG.getNetWordType(this)).append(",");

		telString = telString.append(PhoneMSG.getOperaVesion()).append(",");

		telString = telString.append("android");
		return telString.toString();
	}
	
	/**
	 * MolMY selects LP_URL.MOL_MY and any other channel LP_URL.MOL. Query values are appended as
	 * plain text in a fixed order, and device_information here starts with the Android ID from
	 * SystemTool instead of an IMEI.
	 */
	private String getMolURL() {

		String device_id = SystemTool.getAndroid_id(this);
		String device_type = SystemTool.getProductModel();
		String net_type = SystemTool.getNetType(this);
		String op_version = SystemTool.getOperaVesion();

		StringBuilder url = new StringBuilder();
		if (SytaraUserMSG.channelname.equals("MolMY")) {
			url.append(LP_URL.MOL_MY);
		} else {
			url.append(LP_URL.MOL);
		}
		url.append("?");
		url.append("passport=").append(SytaraUserMSG.passport);
		url.append("&lpoint=").append(lpoint);
		url.append("&siteCode=").append(ObnoVelMSG.siteCode);
		url.append("&gameCode=").append(ObnoVelMSG.gameCode);
		url.append("&serverCode=").append(ObnoVelMSG.serverCode);
		url.append("&roleid=").append(SytaraUserMSG.roleid);
		url.append("&device_information=")
				.append(device_id).append(",").append(device_type)
				.append(",").append(net_type).append(",").append(op_version).append(",").append("android");
		// payGameLpoint is fixed at 0, and payTag matches the value that the item-list request in
		// SytaraMolActivity sends.
		url.append("&payTag=payGpointAndLpoint&payGameLpoint=0");

		url.append("&packageName=").append(getPackageName());
		url.append("&language=").append(SytaraGetView.findStringByName(this,
				"language"));
		url.append("&os=").append(SytaraGetView.findStringByName(this, "os"));

		return url.toString();
	}

	/**
	 * Builds the same query as getMolURL without lpoint; MolMY_pin selects LP_URL.MOL_MY_PIN and
	 * every other channel selects LP_URL.MOL_PIN.
	 */
	private String getMolPinUrl() {
		String device_id = SystemTool.getAndroid_id(this);
		String device_type = SystemTool.getProductModel();
		String net_type = SystemTool.getNetType(this);
		String op_version = SystemTool.getOperaVesion();

		StringBuilder url = new StringBuilder();

		if (SytaraUserMSG.channelname.equals("MolMY_pin")) {
			url.append(LP_URL.MOL_MY_PIN);
		} else {
			url.append(LP_URL.MOL_PIN);
		}
		url.append("?");
		url.append("passport=").append(SytaraUserMSG.passport);
		url.append("&siteCode=").append(ObnoVelMSG.siteCode);
		url.append("&gameCode=").append(ObnoVelMSG.gameCode);
		url.append("&serverCode=").append(ObnoVelMSG.serverCode);
		url.append("&roleid=").append(SytaraUserMSG.roleid);
		url.append("&device_information=")
				.append(device_id).append(",").append(device_type)
				.append(",").append(net_type).append(",").append(op_version).append(",").append("android");
		url.append("&payTag=payGpointAndLpoint&payGameLpoint=0");

		url.append("&packageName=").append(getPackageName());
		url.append("&language=").append(SytaraGetView.findStringByName(this,
				"language"));
		url.append("&os=").append(SytaraGetView.findStringByName(this, "os"));
		return url.toString();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void loadWebview(String url) {
		Log.e("123", url);

		// Returns at once for a null or empty url; otherwise it loads the page with JavaScript
		// enabled in the embedded WebView.
		if (url == null || "".equals(url)) {
			return;
		}
		webview.getSettings().setJavaScriptEnabled(true);
		webview.loadUrl(url);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Links starting with sms open the messaging app with the link as data, and links
				// with the web-pay prefix tested below are handed to an external app; returning
				// false for all other links keeps them inside the WebView.
				boolean result = false;
				if (url.startsWith("sms")) {

					Intent sendIntent = new Intent(Intent.ACTION_VIEW);
					sendIntent.setType("vnd.android-dir/mms-sms");
					sendIntent.setData(Uri.parse(url));
					view.getContext().startActivity(sendIntent);
					result = true;

				} else if (url.startsWith("https://web-pay.line.me")) {


					Intent sendIntent = new Intent(Intent.ACTION_VIEW);
					sendIntent.setData(Uri.parse(url));
					view.getContext().startActivity(sendIntent);
					result = true;
				}
				return result;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The dialog is shown at every page start, redirects included, and dismissed at
				// each finish.
				loadingDialog.show();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				loadingDialog.dismiss();
				super.onPageFinished(view, url);

			}

			// Pages with an invalid certificate are never loaded
			@Override
			public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
				handler.cancel();
			}
		});
		webview.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		loadingDialog.dismiss();
		FxService.showIfExistInstance();

	}

}
