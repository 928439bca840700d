/*
 * Shows a web page whose title and URL come from the launching intent's "name" and "url" extras,
 * with a return button. initView looks up the views and checks the extras, finishing when either
 * is missing or empty. loadWebview then enables JavaScript, starts the load and attaches a client
 * that hands sms links and one pay host to outside activities. A loading dialog appears on the
 * first window focus and on later page starts, and is dismissed when a page finishes, on stop and
 * on destroy.
 */
package com.obnovel.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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

import com.android.volley.RequestQueue;
import com.sytara.tool.NoFastClickUtils;
import com.sytara.tool.VolleySSLHelper;
import com.sytara.tool.paySentToAppsflyer;
import com.sytara.view.SytaraGetView;
import com.sytara.view.LoadingDialog;

/**
 * 精彩內容界面
 *
 */
public class SytaraWebViewActivity extends Activity implements View.OnClickListener
{

	private WebView webview;
	private TextView tv_mycard_tel, tv_mycard_title, tv_mycard_return;
	private RequestQueue mQueue;
	private LoadingDialog loadingDialog;
	/**
	 * Set true on the first focus gain and never reset. It gates onPageStarted, so a page that
	 * starts before the window has focus shows no dialog.
	 */
	private Boolean hasFocus = false;
	private String amount = "", siteCode = "", passport = "", t = "", ck = "";
	private String  loadURL;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(SytaraGetView.getLayoutId(this, "sytara_activity_telserver"));
		initView();
	}

	/**
	 * 初始化控件
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initView()
	{
		// Within this activity the queue is only used to cancel requests tagged with this activity
		// in onStop.
		mQueue = VolleySSLHelper.getInstance().createSSLRequestQueue(this);
		loadingDialog = new LoadingDialog(this);
		tv_mycard_return = (TextView) findViewById(SytaraGetView.getViewId(this, "tel_return"));
		tv_mycard_title = (TextView) findViewById(SytaraGetView.getViewId(this, "service_title"));
		webview = (WebView) findViewById(SytaraGetView.getViewId(this, "mywebview"));
		try
		{
			Intent intent = getIntent();
			String name = intent.getStringExtra("name");
			loadURL = intent.getStringExtra("url");
			// A missing or empty title or URL closes the screen. The return keeps loadWebview from
			// running with a null URL.
			if (name == null || "".equals(name) || loadURL == null || "".equals(loadURL))
			{
				finish();
				return;
			} else
			{
				tv_mycard_title.setText(name);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		tv_mycard_return.setOnClickListener(this);
		loadWebview(loadURL);
	}


	@Override
	public void onClick(View v)
	{
		int vid = v.getId();
		// When isFastClick reports true, the click is ignored entirely.
		if (!NoFastClickUtils.isFastClick())
		{
			if (vid == SytaraGetView.findViewIdByName(this, "tel_return"))
			{
				try
				{
					paySentToAppsflyer.sendAppfly_Button(this, "SytaraWebViewActivity", "SytaraWebViewActivity_Return");
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				finish();
			} else if (vid == SytaraGetView.findViewIdByName(this, "tv_mycard_tel"))
			{
				try
				{
					paySentToAppsflyer.sendAppfly_Button(this, "SytaraWebViewActivity", "SytaraWebViewActivity_Service");
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				Intent intent = new Intent();
				intent.setClass(this, SytaraTelServerActivity.class);
				startActivity(intent);
			} else
			{
				finish();
			}
		}
	}

	/**
	 * WebView加載精彩內容在線url
	 *
	 * @param url
	 */
	private void loadWebview(String url)
	{
		// Logs the requested URL under the tag "001".
		Log.d("001", url);
		if (url != null && !"".equals(url))
		{
			webview.getSettings().setJavaScriptEnabled(true);
			webview.loadUrl(url);
			webview.setWebViewClient(new WebViewClient()
			{
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url)
				{
					// sms links are handed to an outside activity via ACTION_VIEW; returning true
					// stops the WebView from loading them itself.
					if (url.startsWith("sms"))
					{
						Intent sendIntent = new Intent(Intent.ACTION_VIEW);
						sendIntent.setType("vnd.android-dir/mms-sms");
						sendIntent.setData(Uri.parse(url));
						view.getContext().startActivity(sendIntent);

						return true;
					} else if (url.startsWith("https://web-pay.line.me"))
					{
						Intent sendIntent = new Intent(Intent.ACTION_VIEW);
						sendIntent.setData(Uri.parse(url));
						view.getContext().startActivity(sendIntent);

						return true;
					}
					// Returning false lets the WebView load every other URL in place.
					return false;
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon)
				{
					if (hasFocus)
					{
						loadingDialog.show();
					}
				}

				@Override
				public void onPageFinished(WebView view, String url)
				{
					// Dismissed on every page finish, including each step of a redirect chain.
					loadingDialog.dismiss();
					super.onPageFinished(view, url);

				}

				/**
				 * 處理https请求
				 */
				@Override
				public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error)
				{
					// Calling super keeps the default handling, which cancels the load on a
					// certificate error.
					super.onReceivedSslError(view, handler, error);
				}
			});
			webview.setWebChromeClient(new WebChromeClient()
			{
				@Override
				public void onProgressChanged(WebView view, int newProgress)
				{
					super.onProgressChanged(view, newProgress);
				}
			});
		}
	}


	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		// Only the first focus gain shows the dialog; afterwards the flag stays true, so later
		// focus changes do nothing here.
		if (hasFocus && !this.hasFocus)
		{
			loadingDialog.show();
			this.hasFocus = hasFocus;
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		if (mQueue != null)
		{
			mQueue.cancelAll(this);
		}
		loadingDialog.dismiss();
	}

	@Override
	protected void onDestroy()
	{
		// Dismissed again here in case a page start showed the dialog after onStop.
		loadingDialog.dismiss();
		super.onDestroy();
	}
}
