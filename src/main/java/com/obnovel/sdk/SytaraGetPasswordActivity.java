/*
 * Presents a password-recovery screen sized as a floating window, reads an account name and an
 * e-mail, and posts them with game and device identifiers to LP_URL.GET_BACK_PWD through a Volley
 * queue. onCreate sizes the window first, then initView builds the queue and loading dialog and
 * routes both buttons to onClick. The submit button leads to getPassword, which sends nothing
 * unless FormatAcccount accepts the input. The request is tagged with this activity so that
 * onDestroy can cancel it, and both the response and the error listener dismiss the loading dialog
 * before reporting to the user.
 */
package com.obnovel.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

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
import com.sytara.tool.LogURL;
import com.sytara.tool.VolleySSLHelper;
import com.sytara.tool.paySentToAppsflyer;
import com.sytara.view.SytaraGetView;
import com.sytara.view.LoadingDialog;
import com.sytara.view.ShowUI;
import com.sytara.view.VolleyErrorHelper;
import com.jalvebex.service.ToastEx;

import java.util.HashMap;
import java.util.Map;

public class SytaraGetPasswordActivity extends Activity implements View.OnClickListener {
	private EditText edt_getpw_account;
	private EditText edt_getpw_email;
	private Button btn_getpw_getpassword;
	private ImageView txt_getpw_return;
	/**
	 * Created in initView; every request added here carries this activity as its tag, and that tag
	 * is what cancelAll(this) in onDestroy matches.
	 */
	private RequestQueue mQueue;
	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout and each view id are resolved from string names at runtime through
		// SytaraGetView, so these names must match the resources shipped with the app.
		this.setContentView(SytaraGetView.getLayoutId(this, "sytara_activity_getpassword"));

		initDialog();
		// initView has to run after setContentView, because findViewById only searches the layout
		// that is already inflated.
		initView();
	}

	private void initView() {
		mQueue = VolleySSLHelper.getInstance().createSSLRequestQueue(this);
		loadingDialog = new LoadingDialog(this);
		btn_getpw_getpassword = (Button) this.findViewById(SytaraGetView.getViewId(this, "btn_getpw_getpassword"));
		edt_getpw_account = (EditText) this.findViewById(SytaraGetView.getViewId(this, "edt_getpw_account"));
		edt_getpw_email = (EditText) this.findViewById(SytaraGetView.getViewId(this, "edt_getpw_email"));

		txt_getpw_return = (ImageView) this.findViewById(SytaraGetView.getViewId(this, "txt_getpw_return"));

		txt_getpw_return.setOnClickListener(this);
		btn_getpw_getpassword.setOnClickListener(this);
	}

	private void initDialog() {
		// Sizes the window relative to the display, truncating any fraction: a 1080x1920 screen
		// gives a window 756 wide and 1728 tall.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int height = displayMetrics.heightPixels;
		int width = displayMetrics.widthPixels;
		WindowManager.LayoutParams p = getWindow().getAttributes();
		p.width = (int) (width * 0.7); // 宽度设置为屏幕的0.7
		p.height = (int) (height * 0.9);
		getWindow().setAttributes(p);
	}

		@Override
	public void onClick(View v) {

			// Ids are compared with ids resolved by name at click time rather than with R
			// constants; any other view that reaches this listener just closes the screen.
			if (v.getId() == SytaraGetView.findViewIdByName(SytaraGetPasswordActivity.this,
					"txt_getpw_return")) {
				// The tracking call is wrapped so that an exception from it is only printed and
				// the screen still closes.
				try {
					paySentToAppsflyer.sendAppfly_Button(SytaraGetPasswordActivity.this,
							"GetPassword",
							"GetPassword_Return");
				} catch (Exception e) {
					e.printStackTrace();
				}
				finish();

			} else if (v.getId() == SytaraGetView.findViewIdByName(SytaraGetPasswordActivity.this,
					"btn_getpw_getpassword")) {
				try {
					paySentToAppsflyer.sendAppfly_Button(SytaraGetPasswordActivity.this,
							"GetPassword",
							"GetPassword_GetPassword");

				} catch (Exception e) {
					e.printStackTrace();
				}
				getPassword();

		} else {
			finish();
		}

	}

	private void getPassword() {

			// Both inputs are trimmed, so leading or trailing spaces never reach the server; the
			// final locals are captured by getParams, which Volley calls later.
			final String username = edt_getpw_account.getText().toString().trim();
			final String email = edt_getpw_email.getText().toString().trim();
			// When the check returns false, no request is queued and the loading dialog is never
			// shown.
			if (FormatAcccount.getPasswordCheckAccountMSG(SytaraGetPasswordActivity.this, username, email)) {
				loadingDialog.show();
				StringRequest stringRequest = new StringRequest(Request.Method.POST, LP_URL.GET_BACK_PWD,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								// code starts as null, so a throw while reading it sends the flow
								// to the parse-error branch below; msg may still be null when a
								// toast shows it.
								String code = null;
								String msg = null;
								try {
									code = JSONUtils.getString(response, "code");
									msg = JSONUtils.getString(response, "msg");
								} catch (Exception e) {
									e.printStackTrace();
								}
								// A missing code, "1020" and any other code all end the same way:
								// dismiss the dialog and show msg. An answer that could not be
								// parsed (or a literal "null" code) shows the parse error instead.
								if (code != null && !code.equals("null")) {
									if (code.equals("1020")) {
										loadingDialog.dismiss();
										ShowUI.Toast(SytaraGetPasswordActivity.this, msg);

									} else {
										loadingDialog.dismiss();
										ShowUI.Toast(SytaraGetPasswordActivity.this, msg);
									}
								} else {
									loadingDialog.dismiss();
									ToastEx.showParseError(SytaraGetPasswordActivity.this);
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								VolleyErrorHelper.isNetworkConnectedandservice(SytaraGetPasswordActivity.this,
										error.toString());
								loadingDialog.dismiss();
							}
						}) {
					@Override
					protected Map<String, String> getParams() throws AuthFailureError {
						// Volley calls this when it encodes the form-encoded POST body, so the
						// values are read at that point, not when the request is built; isIPGame
						// is always sent as y.
						Map<String, String> map = new HashMap<String, String>();
						map.put("username", username);
						map.put("email", email);
						map.put("isIPGame", "y");

						map.put("gameCode", ObnoVelMSG.gameCode);
						map.put("packageName", getPackageName());
						map.put("os", SytaraGetView.findStringByName(SytaraGetPasswordActivity.this, "os"));
						map.put("language", SytaraGetView.findStringByName(SytaraGetPasswordActivity.this, "language"));

						// Logs the target URL together with the full parameter map before the map
						// is returned.
						LogURL.v(LP_URL.GET_BACK_PWD, map);
						return map;
					}

				};
				// Because the tag is the activity, cancelAll(this) in onDestroy stops a reply from
				// being delivered after the screen is gone.
				stringRequest.setTag(SytaraGetPasswordActivity.this);
				mQueue.add(stringRequest);
			}

	}

	@Override
	protected void onStop() {
		super.onStop();
		// This only hides the dialog when the screen leaves view; a pending request keeps running
		// until onDestroy cancels it.
		loadingDialog.dismiss();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mQueue != null) {
			mQueue.cancelAll(this);
		}
		loadingDialog.dismiss();
	}
}
