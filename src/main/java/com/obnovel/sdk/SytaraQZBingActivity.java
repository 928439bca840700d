/*
 * Lets the user turn the session passed in by the caller into a registered account by entering an
 * account name, password, repeated password and email. onCreate reads the "BandType" and
 * "sessionID" extras, sizes the window, wires the views and picks a title from BandType. The bind
 * button runs binding(), which checks the fields through FormatAcccount and, only if they pass,
 * POSTs them with the session ID to LP_URL.UPGRADE_ACCOUNT. Only response code "1110" opens a
 * non-cancelable dialog whose OK button returns RESULT_OK with username and password extras. The
 * return view finishes with RESULT_CANCELED.
 */
package com.obnovel.sdk;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sytara.base.ObnoVelMSG;
import com.sytara.tool.FormatAcccount;
import com.sytara.tool.JSONUtils;
import com.sytara.tool.LP_URL;
import com.sytara.tool.VolleySSLHelper;
import com.sytara.view.SytaraGetView;
import com.sytara.view.VolleyErrorHelper;
import com.jalvebex.service.CustomAlertDialog;
import com.jalvebex.service.ToastEx;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SytaraQZBingActivity extends Activity implements View.OnClickListener{

	//控件
	private EditText edt_accountb_account,edt_accountb_password,edt_accountb_reppassword,edt_accountb_email;
	private Button btn_accountbing;
	//网络
	private	RequestQueue	mQueue;
	/**
	 * Both values come from the launching Intent and are null when the extra is absent; mSessionID
	 * is later sent unchanged as SessionID_LP.
	 */
	private	String	mBandType,mSessionID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(SytaraGetView.getLayoutId(this, "sytara_activity_accountbing"));
		initDialog();

		mBandType=getIntent().getStringExtra("BandType");
		mSessionID=getIntent().getStringExtra("sessionID");
		mQueue = VolleySSLHelper.getInstance().createSSLRequestQueue(this);
		edt_accountb_account=(EditText)findViewById(SytaraGetView.getViewId(this, "edt_accountb_account"));
		edt_accountb_password=(EditText)findViewById(SytaraGetView.getViewId(this, "edt_accountb_password"));
		edt_accountb_reppassword=(EditText)findViewById(SytaraGetView.getViewId(this, "edt_accountb_reppassword"));
		edt_accountb_email=(EditText)findViewById(SytaraGetView.getViewId(this, "edt_accountb_email"));
		btn_accountbing=(Button) findViewById(SytaraGetView.getViewId(this, "btn_accountbing"));
		btn_accountbing.setOnClickListener(this);
		findViewById(SytaraGetView.getViewId(this, "tv_accountbing_return")).setOnClickListener(this);
		

		TextView tv_notice = ((TextView) findViewById(SytaraGetView.getViewId(this, "tv_notice")));
		tv_notice.setVisibility(View.GONE);
		
		TextView tv_title=(TextView) findViewById(SytaraGetView.getViewId(this, "tv_title"));
		
		// Any other BandType, including null, leaves the layout's default title. Calling equals on
		// the literal keeps a null extra from throwing.
		if ("Login_new".equals(mBandType)) {
			tv_title.setText(SytaraGetView.findStringByName(this, "account_bang_play"));
		} else if ("Login_facebook".equals(mBandType)) {
			tv_title.setText(SytaraGetView.findStringByName(this, "account_bang_facebook"));
		}else if ("Login_google".equals(mBandType)) {
			tv_title.setText(SytaraGetView.findStringByName(this, "account_bang_google"));
		}
	}
	@Override
	public void onClick(View v) {
		int vid=v.getId();
		// IDs are resolved by resource name at runtime and compared with the clicked view, so
		// clicks on any other view do nothing.
		if (vid==SytaraGetView.findViewIdByName(this, "btn_accountbing")) {
			binding();
		}else if (vid==SytaraGetView.findViewIdByName(this, "tv_accountbing_return")) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	/**
	 * Shrinks the window to 70% of screen width and 90% of height, for example 756 by 1728 on a
	 * 1080 by 1920 display; the int cast drops any fraction.
	 */
	private void initDialog() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int mHeight = dm.heightPixels;
		int mWidth = dm.widthPixels;
		WindowManager.LayoutParams p = getWindow().getAttributes();
		p.width = (int) (mWidth * 0.7);
		p.height=(int) (mHeight*0.9);
		getWindow().setAttributes(p);
	}
	
	/**
	 * username and password are final because the response listener and getParams capture them and
	 * read them later.
	 */
	private void binding() {
		final	String	username=edt_accountb_account.getText().toString().trim();
		final	String	password=edt_accountb_password.getText().toString().trim();
		String	reppassword=edt_accountb_reppassword.getText().toString().trim();
		String	email=edt_accountb_email.getText().toString().trim();
		// Nothing is sent unless checkBandAccountMSG accepts all four values.
		if (FormatAcccount.checkBandAccountMSG(this,username,password,reppassword,email)) {
			StringRequest stringRequest = new StringRequest(Request.Method.POST, LP_URL.UPGRADE_ACCOUNT,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								JSONObject obj = new JSONObject(response);
								String code=JSONUtils.getString(obj, "code");
								String msg=JSONUtils.getString(obj, "msg");

								// "1110" is the only success code; any other code shows the
								// server's msg as a toast and leaves the form open for another
								// try.
								if ("1110".equals(code)) {// 帐号綁定成功
									CustomAlertDialog.Builder tBuilder=new CustomAlertDialog.Builder(SytaraQZBingActivity.this);
									tBuilder.setTitle(SytaraGetView.findStringIdByName(SytaraQZBingActivity.this, "dialog_title_tip"));
									tBuilder.setMessage(msg);
									tBuilder.setPositiveButton(SytaraGetView.findStringIdByName(SytaraQZBingActivity.this, "dialog_button_ok"),new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											Intent intent = new Intent();
											intent.putExtra("username", username);
											intent.putExtra("password", password);
											setResult(RESULT_OK, intent);
											finish();
										}
									});
									// With cancel turned off, OK is the only way out of the
									// dialog, so the caller always gets RESULT_OK with the
									// credentials after a successful bind.
									tBuilder.setCancelable(false);
									tBuilder.show();
								}else {
									ToastEx.show(SytaraQZBingActivity.this, msg);
								}
							} catch (Exception e) {
								// A body that is not valid JSON makes the JSONObject constructor
								// throw, which ends up here as a generic parse-error toast.
								e.printStackTrace();
								ToastEx.showParseError(SytaraQZBingActivity.this);
							}
						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// Transport and HTTP errors are passed to VolleyErrorHelper together
							// with the error text.
							VolleyErrorHelper.isNetworkConnectedandservice(SytaraQZBingActivity.this, error.toString());
						}
					}) {

				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("method", "upgradeUserAccount");
					map.put("username", username);
					map.put("password", password);
					map.put("repassword", reppassword);
					map.put("email", email);
					map.put("SessionID_LP", mSessionID);
					map.put("gameCode", ObnoVelMSG.gameCode);
					map.put("packageName", getPackageName());
					map.put("os", SytaraGetView.findStringByName(SytaraQZBingActivity.this, "os"));
					map.put("language", SytaraGetView.findStringByName(SytaraQZBingActivity.this, "language"));
					return map;
				}

			};
			mQueue.add(stringRequest);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mQueue!=null) {
			mQueue.cancelAll(this);
		}
	}


}
