/*
 * Shows a web page inside a windowed activity sized to a fraction of the screen, choosing its
 * title and address from the launch intent's "type" extra. onCreate sizes the window, configures
 * the WebView and hides it, then builds the URL from intent extras and fields read from other
 * classes and loads it. The WebViewClient keeps every navigation inside this view and reveals the
 * view when a page finishes. It also cancels any load with a certificate error once the user
 * closes an alert. For the FLOATBUTTON_BD type, each finished page also checks for storage read
 * permission, and a refusal is reported in a dialog. The hasFocus flag is shared by onCreate, the
 * page callbacks and onWindowFocusChanged.
 */
package com.jalvebex.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sytara.base.ObnoVelMSG;
import com.sytara.base.SytaraUserMSG;
import com.sytara.tool.LP_URL;
import com.sytara.tool.PhoneMSG;
import com.sytara.view.SytaraGetView;
import com.sytara.view.LoadingDialog;

public class WebViewActivity extends Activity implements View.OnClickListener {

	/**
	 * Read once in onCreate from the PARM_TYPE extra; it selects the title and URL there and in
	 * getUrl, and decides whether a finished page asks for storage permission.
	 */
	private String mParmType;
	private LoadingDialog loadingDialog;
	private WebView webView;
	private DisplayMetrics metrics;
	/**
	 * Starts false and is latched to true by the first window focus gain or by a finished
	 * FLOATBUTTON_BD page; onPageStarted shows the loading dialog only while it is true.
	 */
	private Boolean hasFocus = false;
	public static final String PARM_URL = "url";
	public static final String PARM_TYPE = "type";
	public static final String TYPE_INFO = "INFO";
	public static final String PARM_TITLE = "title";
	public static final String TYPE_STRATEGY = "STRATEGY";
	public static final String TYPE_EVALUATE = "EVALUATE";
	public static final String TYPE_DOWNLOAD = "DOWNLOAD";
	public static final String TYPE_BINDPHONE = "BINDPHONE";
	public static final String TYPE_FLOATBUTTON_BD = "FLOATBUTTON_BD";
	public static final String TYPE_FLOATBUTTON_BY = "FLOATBUTTON_BY";


	@SuppressLint({ "SetJavaScriptEnabled", "InlinedApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(SytaraGetView.getLayoutId(WebViewActivity.this, "activity_webview"));
		initDialog();
		// Paired with showIfExistInstance in onDestroy, so whatever this hides stays hidden for
		// the activity's lifetime.
		FxService.hideIfExistInstance();
		mParmType = getIntent().getStringExtra(PARM_TYPE);
		// Must exist before the WebViewClient callbacks and onWindowFocusChanged run, since all of
		// them use it.
		loadingDialog = new LoadingDialog(this);
		findViewById(SytaraGetView.getViewId(WebViewActivity.this, "iv_back")).setOnClickListener(this);
		TextView tv_title = (TextView) findViewById(SytaraGetView.getViewId(WebViewActivity.this,
				"tv_title"));
		webView = (WebView) findViewById((SytaraGetView.getViewId(WebViewActivity.this, "webView")));
		if (hasFocus)
			loadingDialog.show();
		// Stays hidden until onPageFinished makes it visible.
		webView.setVisibility(View.GONE);
		webView.setInitialScale(100);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webView.getSettings().setUseWideViewPort(true);
		webView.requestFocus();
		webView.setHorizontalScrollBarEnabled(true);
		webView.setVerticalScrollBarEnabled(true);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loads every requested URL in this same view and returns true to tell the WebView
				// the navigation has been handled here.
				webView.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (hasFocus)
					loadingDialog.show();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs for every finished page, including ones reached through
				// shouldOverrideUrlLoading, so for FLOATBUTTON_BD the permission check repeats on
				// each page.
				loadingDialog.dismiss();
				webView.setVisibility(View.VISIBLE);
				if (TYPE_FLOATBUTTON_BD.equals(mParmType)) {
					hasFocus = true;
					showStoragePermDialog();
				}
				super.onPageFinished(view, url);
			}
			@Override
			public void onReceivedSslError(WebView view,final SslErrorHandler handler,
	                SslError error) {
				
				 // Both buttons call handler.cancel() and the dialog is not cancelable, so a page
				 // with a certificate error is never loaded; the title and message are fixed
				 // strings.
				 CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(WebViewActivity.this);  
		            //  设置对话框 title  
		            builder.setTitle("messege");  
		             
		            //  设置显示的message  
		            builder.setMessage("alert");  
		            //  证书无效, 不加载该页面: OK and Cancel both cancel the load
		            DialogInterface.OnClickListener cancelLoad = new DialogInterface.OnClickListener() {  
		  
		                @Override  
		                public void onClick(DialogInterface dialog, int which) {  
		  
		                    handler.cancel();   
		                }  
		            };  
		            //  设置确定按钮  
		            builder.setPositiveButton("OK", cancelLoad);  
		            //  设置取消按钮,用户点击"取消"按钮的时候取消WebView的加载  
		            builder.setNegativeButton("Cancel", cancelLoad);  
		            builder.setCancelable(false);  
		            builder.show();  
			}
		});
		webView.setWebChromeClient(new WebChromeClient());
		// Stays null when the type matches none of the branches below, and that null is what
		// reaches loadUrl.
		String url = null;
		// INFO and STRATEGY take the title from the intent and let getUrl build the address, which
		// picks its base by the same type.
		if (TYPE_INFO.equals(mParmType)) {
			tv_title.setText(getIntent().getStringExtra(PARM_TITLE));
			url = getUrl();
		} else if (TYPE_STRATEGY.equals(mParmType)) {
			tv_title.setText(getIntent().getStringExtra(PARM_TITLE));
			url = getUrl();
		} else if (TYPE_EVALUATE.equals(mParmType)) {
			tv_title.setText(SytaraGetView.findStringByName(WebViewActivity.this,
					"gift_eva_ui_title"));
			url = getIntent().getStringExtra(PARM_URL);
		} else if (TYPE_DOWNLOAD.equals(mParmType)) {
			tv_title.setVisibility(View.GONE);
			url = getIntent().getStringExtra(PARM_URL);
		} else if (TYPE_BINDPHONE.equals(mParmType)) {
			tv_title.setText(SytaraGetView.findStringByName(WebViewActivity.this,
					"bind_phone_title"));
			// The result has the shape BIND_PHONE + "?passport=<passport>&gameCode=<gameCode>",
			// with the values concatenated as they are.
			url = LP_URL.BIND_PHONE + "?passport=" + SytaraUserMSG.passport + "&gameCode="
					+ ObnoVelMSG.gameCode;
		} else if (TYPE_FLOATBUTTON_BD.equals(mParmType)) {
			tv_title.setText(getIntent().getStringExtra(PARM_TITLE));
			// FLOATBUTTON_BD and FLOATBUTTON_BY append the same query to the PARM_URL extra. It
			// carries passport, gameCode and serverCode, language and os from string resources,
			// and roleID. Because "?" is always added, the extra should carry no query of its own.
			url = getIntent().getStringExtra(PARM_URL)
					+ "?passport="
					+ SytaraUserMSG.passport
					+ "&gameCode="
					+ ObnoVelMSG.gameCode
					+ "&serverCode="
					+ ObnoVelMSG.serverCode
					+ "&language="
					+ SytaraGetView.findStringByName(WebViewActivity.this,
							"language") + "&os="
					+ SytaraGetView.findStringByName(WebViewActivity.this, "os")
					+ "&roleID=" + SytaraUserMSG.roleid;
		} else if (TYPE_FLOATBUTTON_BY.equals(mParmType)) {
			tv_title.setText(getIntent().getStringExtra(PARM_TITLE));
			url = getIntent().getStringExtra(PARM_URL)
					+ "?passport="
					+ SytaraUserMSG.passport
					+ "&gameCode="
					+ ObnoVelMSG.gameCode
					+ "&serverCode="
					+ ObnoVelMSG.serverCode
					+ "&language="
					+ SytaraGetView.findStringByName(WebViewActivity.this,
							"language") + "&os="
					+ SytaraGetView.findStringByName(WebViewActivity.this, "os")
					+ "&roleID=" + SytaraUserMSG.roleid;
		}
		webView.loadUrl(url);
		if (!PhoneMSG.isNetAvailable(this)) {
		}
	}

	/**
	 * Resizes the activity window to 70% of screen width and 90% of height; for example, on a
	 * 1080x1920 screen it becomes 756x1728 pixels, truncated by the int casts.
	 */
	private void initDialog() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int height = metrics.heightPixels; // 屏幕高度（像素）
		int width = metrics.widthPixels; // 屏幕宽度（像素）
		WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		p.width = (int) (width * 0.7);
		p.height = (int) (height * 0.9);
		getWindow().setAttributes(p); // 设置生效
	}

	@SuppressLint("NewApi")  
    private void showStoragePermDialog() {  
        // Runtime permissions exist only from API 23; on older versions nothing is requested.
        // Request code 10 must match the check in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){  
            int permission = ContextCompat.checkSelfPermission(this,  
                    android.Manifest.permission.READ_EXTERNAL_STORAGE);  
            if (permission!= PackageManager.PERMISSION_GRANTED) {  
                //申请权限  
                ActivityCompat.requestPermissions(this,  
                        new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},  
                        10);  
            }  
        }  
    }  
  
    @TargetApi(Build.VERSION_CODES.M)  
    @Override  
    public void onRequestPermissionsResult(int requestCode, String[] permissions,  
                                           int[] grantResults) {  
  
        //回调  
        if (requestCode == 10) {  
            // Only the first result is inspected, matching the single permission requested; an
            // empty result array shows nothing, and the OK listener's body is empty.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {  
            	CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);  
	        	builder.setTitle(SytaraGetView.findStringIdByName(this,"dialog_title_tip"));  
	        	builder.setMessage(SytaraGetView.findStringByName(WebViewActivity.this,
						"binding_tel_refuse_storage"));  
	        	builder.setPositiveButton(SytaraGetView.findStringIdByName(this, "dialog_button_ok"),  
	        	new DialogInterface.OnClickListener(){  
	        	public void onClick(DialogInterface dialog,int which){  
	        		
	        	}  
	        	});  
	        	builder.setCancelable(false);
	        	builder.show();  
            }  
        }  
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);  
    }  
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Restores what onCreate hid, and the loading dialog is dismissed in case a page was still
		// loading.
		FxService.showIfExistInstance();
		loadingDialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		// Compares against the id resolved by name at runtime, the same lookup used to attach this
		// listener in onCreate.
		if (v.getId() == SytaraGetView.getViewId(WebViewActivity.this, "iv_back"))
			finish();
	}

	/**
	 * Builds, for example, QUERY_INFO_URL + "?gameCode=G&packageName=P&os=O&language=L"; any type
	 * other than INFO gets the strategy base address.
	 */
	private String getUrl() {
		StringBuilder sb = new StringBuilder();
		if (TYPE_INFO.equals(mParmType))
			sb.append(LP_URL.QUERY_INFO_URL);
		else
			sb.append(LP_URL.QUERY_STRATEGY_URL);
		sb.append("?gameCode=");
		sb.append(ObnoVelMSG.gameCode);
		sb.append("&packageName=");
		sb.append(getPackageName());
		sb.append("&os=");
		sb.append(SytaraGetView.findStringByName(WebViewActivity.this, "os"));
		sb.append("&language=");
		sb.append(SytaraGetView.findStringByName(WebViewActivity.this, "language"));
		return sb.toString();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Acts only on the first focus gain: it shows the loading dialog and latches the field to
		// true, after which onPageStarted shows the dialog for each new page.
		if (hasFocus && !this.hasFocus) {
			loadingDialog.show();
			this.hasFocus = hasFocus;
		}
	}
}
