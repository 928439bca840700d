/*
 * Shows a password-change form in a window sized to part of the screen and posts the change to the
 * server. On submit the four fields are trimmed and checked by FormatAcccount, and only then is
 * the request sent. A "1009" reply returns RESULT_OK with the username and new password as extras.
 * The return button and the back key return RESULT_CANCELED.
 */
package com.obnovel.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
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
import com.sytara.tool.VolleySSLHelper;
import com.sytara.tool.paySentToAppsflyer;
import com.sytara.view.SytaraGetView;
import com.sytara.view.LoadingDialog;
import com.sytara.view.VolleyErrorHelper;
import com.jalvebex.service.ToastEx;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SytaraUpdatePasswordActivity extends Activity implements View.OnClickListener{
	
	private Button btn_updatepassword;
	private ImageView txt_updatepassword_return;
	private EditText edt_updatepw_account,edt_updatepw_oldpassword,
		edt_updatepw_newpassword,edt_updatepw_reppassword;
	private RequestQueue mQueue;
	private LoadingDialog loadingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(SytaraGetView.getLayoutId(this, "sytara_activity_updatepassword"));
		
		initView();
		// Runs after setContentView and resizes the activity's window, not its views.
		initDialog();
	}
	/**
     * 窗体尺寸
     */
    private void initDialog(){
        DisplayMetrics dm = new DisplayMetrics(); 
        getWindowManager().getDefaultDisplay().getMetrics(dm); 
        // 70% of the screen width by 90% of the screen height, for example 720x1280 gives
        // 504x1152.
        int height = dm.heightPixels;//高度
        int width = dm.widthPixels;//宽度
        
        WindowManager.LayoutParams p = getWindow().getAttributes();

        // The int cast truncates, so a width of 1081 gives 756.7, which becomes 756.
        p.width = (int )(width * 0.7);
        p.height = (int)(height * 0.9);
        getWindow().setAttributes(p);
    }
	
	private void initView() {
		mQueue = VolleySSLHelper.getInstance().createSSLRequestQueue(this);
		loadingDialog = new LoadingDialog(this);
		btn_updatepassword = (Button) findViewById(getViewId("btn_updatepassword"));
		edt_updatepw_account = (EditText) findViewById(getViewId("edt_updatepw_account"));
		findViewById(getViewId("txt_updatepassword_return")).setOnClickListener(this);
		edt_updatepw_oldpassword = (EditText) findViewById(getViewId("edt_updatepw_oldpassword"));
		edt_updatepw_newpassword = (EditText) findViewById(getViewId("edt_updatepw_newpassword"));
		edt_updatepw_reppassword = (EditText) findViewById(getViewId("edt_updatepw_reppassword"));
		btn_updatepassword.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == SytaraGetView.findViewIdByName(this,
				"btn_updatepassword")) {
			paySentToAppsflyer.sendAppfly_Button(
					SytaraUpdatePasswordActivity.this,
					"UpdatePassword",
					"UpdatePassword_UpdatePassword");
			updatePassword();
			
		}else if (id == SytaraGetView.findViewIdByName(this,
				"txt_updatepassword_return")) {
			paySentToAppsflyer.sendAppfly_Button(
					SytaraUpdatePasswordActivity.this,
					"UpdatePassword",
					"UpdatePassword_Return");
			SytaraUpdatePasswordActivity.this.setResult(Activity.RESULT_CANCELED);
			finish();
		}
	}
	private void updatePassword() {
		final String username = edt_updatepw_account.getText().toString().trim();
		final String oldpassword = edt_updatepw_oldpassword.getText().toString().trim();
		final String newpassword = edt_updatepw_newpassword.getText().toString().trim();
		final String reppassword = edt_updatepw_reppassword.getText().toString().trim();
		
		// When the check fails, no request is sent and the loading dialog is not shown.
		if (FormatAcccount.checkUpdatePasswordAccountMSG(this, username, oldpassword, 
				newpassword, reppassword)) {
			loadingDialog.show();
			StringRequest stringRequest = new StringRequest(Request.Method.POST, LP_URL.EIDT_PWD, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					// The dialog is dismissed before parsing, so it closes even when the reply
					// cannot be read.
					loadingDialog.dismiss();
					try {
						JSONObject obj = new JSONObject(response);
						String code = JSONUtils.getString(obj, "code");
						// The server's msg is shown for every code, success included.
						ToastEx.show(SytaraUpdatePasswordActivity.this, JSONUtils.getString(obj, "msg"));
						// Only "1009" closes the screen; any other code leaves the form open for
						// another try.
						if("1009".equals(code)){
							Intent intent = new Intent();
							// The caller gets the trimmed username and new password.
							intent.putExtra("username", username);
							intent.putExtra("newpassword", newpassword);
							setResult(Activity.RESULT_OK, intent);
							finish();
						}
					} catch (Exception e) {
						e.printStackTrace();
						ToastEx.showParseError(SytaraUpdatePasswordActivity.this);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					VolleyErrorHelper.isNetworkConnectedandservice(SytaraUpdatePasswordActivity.this, error.toString());
					loadingDialog.dismiss();
				}
			}){
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("method", "js_changePassword");
					map.put("username", username);
					// The old password is sent under the key "password".
					map.put("password", oldpassword);
					map.put("newpassword", newpassword);
					map.put("renewpassword", reppassword);
					map.put("isMobile", "yes");
					map.put("gameCode", ObnoVelMSG.gameCode);
					map.put("packageName", getPackageName());
					map.put("os", SytaraGetView
							.findStringByName(
									SytaraUpdatePasswordActivity.this, "os"));
					map.put("language", SytaraGetView
							.findStringByName(SytaraUpdatePasswordActivity.this, "language"));
					return map;
				};
			};
			
			mQueue.add(stringRequest);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mQueue != null) {
			mQueue.cancelAll(this);
		}
		loadingDialog.dismiss();
	}
	
	private int getViewId(String name){
    	return SytaraGetView.getViewId(this, name);
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back sets RESULT_CANCELED and finishes but returns false; every other key goes to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			SytaraUpdatePasswordActivity.this.setResult(Activity.RESULT_CANCELED);
			finish();
		}else{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
