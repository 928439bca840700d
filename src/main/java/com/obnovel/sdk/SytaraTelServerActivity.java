package com.obnovel.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sytara.tool.NoFastClickUtils;
import com.sytara.tool.Sytara_SDK;
import com.sytara.tool.paySentToAppsflyer;
import com.sytara.view.SytaraGetView;
import com.sytara.view.LoadingDialog;
import com.jalvebex.service.FxService;

/**
 * 客服界面
 * Customer-service screen. A caller may hand it a page ("url") and a title ("name"), as the
 * floating menu's customer-service button does; without a url it shows the game's
 * customer-service page from LP_URL.sytara_getserver.
 */
public class SytaraTelServerActivity extends Activity implements View.OnClickListener {

	private TextView tel_return, service_title;
	private WebView webview;
	private LoadingDialog loadingDialog;
	/**
	 * Becomes true on the first window focus and never goes back to false; until then
	 * onPageStarted leaves showing the dialog to onWindowFocusChanged.
	 */
	private Boolean hasFocus = false;
	/** True from the start of a page until it has finished. */
	private boolean pageLoading = false;
	private String loadURL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(SytaraGetView.getLayoutId(this, "sytara_activity_telserver"));
		initView();
		// 隐藏悬浮窗
		FxService.hideIfExistInstance();
	}

	private void initView() {
		loadingDialog = new LoadingDialog(this);
		tel_return = (TextView) findViewById(SytaraGetView.getViewId(this, "tel_return"));
		service_title = (TextView) findViewById(SytaraGetView.getViewId(this, "service_title"));
		webview = (WebView) findViewById(SytaraGetView.getViewId(this, "mywebview"));
		tel_return.setOnClickListener(this);

		Intent intent = getIntent();
		String name = intent.getStringExtra("name");
		loadURL = intent.getStringExtra("url");
		// Without a title the layout's own customer-service title stays.
		if (!TextUtils.isEmpty(name)) {
			service_title.setText(name);
		}
		if (TextUtils.isEmpty(loadURL)) {
			loadURL = Sytara_SDK.customerServiceUrl(this);
		}
		loadWebview(loadURL);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void loadWebview(String url) {
		// JavaScript is enabled before loadUrl so the first page already runs with it.
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Web pages stay in the WebView; tel:, mailto:, sms: and other links go to the app
				// that handles them.
				if (url.startsWith("http://") || url.startsWith("https://")) {
					return false;
				}
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				} catch (Exception e) {
					// startActivity throws when no app handles the link's scheme; this is only
					// logged, and the page stays as it is.
					e.printStackTrace();
				}
				// True even when no app opened the link, so the WebView never tries to load a
				// scheme it cannot show.
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				pageLoading = true;
				// Before the window first has focus, onWindowFocusChanged shows the dialog.
				if (hasFocus) {
					loadingDialog.show();
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				pageLoading = false;
				loadingDialog.dismiss();
				super.onPageFinished(view, url);
			}
		});
		webview.setWebChromeClient(new WebChromeClient());
		// The clients are set before loading, so the first page's onPageStarted and onPageFinished
		// reach them.
		webview.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		if (!NoFastClickUtils.isFastClick()) {
			if (v.getId() == SytaraGetView.findViewIdByName(this, "tel_return")) {
				// A failure to report the tap is only logged, so the return button always closes
				// the screen.
				try {
					paySentToAppsflyer.sendAppfly_Button(this, "TelServer", "TelServer_Return");
				} catch (Exception e) {
					e.printStackTrace();
				}
				finish();
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Only the first gain of focus does anything; later focus changes show nothing.
		if (hasFocus && !this.hasFocus) {
			// The dialog cannot be cancelled, so it is shown only while a page is still loading.
			if (pageLoading) {
				loadingDialog.show();
			}
			this.hasFocus = hasFocus;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The dialog is not shown again on return unless a new page starts, because
		// onWindowFocusChanged acts only on the first focus.
		loadingDialog.dismiss();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A page started after onStop can show the dialog again; one still showing at destroy
		// would leak its window.
		loadingDialog.dismiss();
		// 显示悬浮窗
		FxService.showIfExistInstance();
	}
}
