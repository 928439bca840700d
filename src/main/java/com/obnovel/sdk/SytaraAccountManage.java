/*
 * Shows a dialog-sized account menu. Its buttons open the password-change screen under request
 * code 112, or SytaraAccountBingActivity for the play or facebook band type under request code
 * 111. When either child screen returns RESULT_OK, onActivityResult saves the returned username
 * and password through SdCardDBHelper and switches mResultCode to RESULT_OK. The return link and
 * the back key both pass mResultCode to this screen's own caller.
 */
package com.obnovel.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.sytara.base.SytaraUserMSG;
import com.sytara.entity.NamePwd;
import com.sytara.tool.SdCardDBHelper;
import com.sytara.tool.paySentToAppsflyer;
import com.sytara.view.SytaraGetView;

public class SytaraAccountManage extends Activity implements View.OnClickListener {

	private WindowManager.LayoutParams p;
	private DisplayMetrics metrics;
	private Window window;
	
	private Button btn_accountmanage_google;
	
	/**
	 * Starts as RESULT_CANCELED and flips to RESULT_OK after any successful bind or password
	 * change. No code path sets it back.
	 */
	private int mResultCode = RESULT_CANCELED;// 成功回调结果--判断是否刷新上一个界面

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(SytaraGetView.getLayoutId(this, "sytara_activity_useraccountmanage"));
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		p = getWindow().getAttributes(); // 获取对话框当前的参数值
		window = getWindow();
		// metrics and p must be filled before this call, since initDialog reads both.
		initDialog();
		findViewById(SytaraGetView.getViewId(this, "txt_getpw_return")).setOnClickListener(this);
		findViewById(SytaraGetView.getViewId(this, "btn_acountmanage_updatepassword")).setOnClickListener(this);
		findViewById(SytaraGetView.getViewId(this, "btn_accountmanage_play")).setOnClickListener(this);
		findViewById(SytaraGetView.getViewId(this, "btn_accountmanage_facebook")).setOnClickListener(this);
		btn_accountmanage_google = (Button) findViewById(SytaraGetView.getViewId(this, "btn_accountmanage_google"));
		btn_accountmanage_google.setOnClickListener(this);
		
		/** 功能未处理，暂时先隐藏 */
		btn_accountmanage_google.setVisibility(View.GONE);

	}

	/**
	 * Uses 70% of the screen width and 90% of the height. For example, 720x1280 gives
	 * (int)(720*0.7)=504 by (int)(1280*0.9)=1152 pixels.
	 */
	private void initDialog() {
		int height = metrics.heightPixels;// 高度
		int width = metrics.widthPixels;// 宽度
		p.width = (int) (width * 0.7); // 宽度为屏幕的70%
		p.height = (int) (height * 0.9); // 设置高度 为屏幕的90%
		getWindow().setAttributes(p); // 设置生效

	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if (vid == SytaraGetView.findViewIdByName(this,"txt_getpw_return")) 
		{
			paySentToAppsflyer.sendAppfly_Button(this, "AccountManagePage_Return", "AccountManagePage_Return");
			setResult(mResultCode);
			finish();
		} 
		else if(vid == SytaraGetView.findViewIdByName(this, "btn_acountmanage_updatepassword"))
		{
			paySentToAppsflyer.sendAppfly_Button(this, "AccountManagePage_UpdatePassword", "AccountManagePage_UpdatePassword");
			Intent intent = new Intent(this,SytaraUpdatePasswordActivity.class);
			// onActivityResult matches request code 112 and reads username and newpassword from
			// the reply.
			startActivityForResult(intent, 112);
		}
		else if(vid == SytaraGetView.findViewIdByName(this, "btn_accountmanage_play")){
			paySentToAppsflyer.sendAppfly_Button(this, "AccountManagePage_Try", "AccountManagePage_Try");
			Intent intent_bang = new Intent(this,SytaraAccountBingActivity.class);
			intent_bang.putExtra(SytaraAccountBingActivity.PARM_BAND_TYPE, SytaraAccountBingActivity.BAND_TYPE_PLAY);
			// Request code 111 sends the reply to the bind branch of onActivityResult, which reads
			// username and password.
			startActivityForResult(intent_bang, 111);
		}else if(vid == SytaraGetView.findViewIdByName(this, "btn_accountmanage_facebook")){
			paySentToAppsflyer.sendAppfly_Button(this, "AccountManagePage_Facebook", "AccountManagePage_Facebook");
			Intent intent_bang = new Intent(this,SytaraAccountBingActivity.class);
			intent_bang.putExtra(SytaraAccountBingActivity.PARM_BAND_TYPE, SytaraAccountBingActivity.BAND_TYPE_FACEBOOK);
			startActivityForResult(intent_bang, 111);
		}else if(vid == SytaraGetView.findViewIdByName(this, "btn_accountmanage_google"))
		{
			paySentToAppsflyer.sendAppfly_Button(this, "AccountManagePage_Google", "AccountManagePage_Google");
			Intent intent_bang = new Intent(this,SytaraAccountBingActivity.class);
			intent_bang.putExtra(SytaraAccountBingActivity.PARM_BAND_TYPE, SytaraAccountBingActivity.BAND_TYPE_GOOGLE);
			startActivityForResult(intent_bang, 111);
		
		
		}
	};

	// 处理系统返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			setResult(mResultCode);
			finish();
		}
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	//绑定操作
	if(requestCode == 111){
		// A cancelled bind leaves both mResultCode and the stored accounts unchanged.
		if(resultCode == RESULT_OK){
			mResultCode = RESULT_OK;
			String username = data.getStringExtra("username"); 
			String pwd = data.getStringExtra("password");
			
			SdCardDBHelper helper = SdCardDBHelper.getInstance(this);
			// Stored with type "PT" and SytaraUserMSG.nowTime through the helper's asynchronous
			// save.
			helper.saveAccountInfoAsync(username, pwd, "PT", SytaraUserMSG.nowTime);
		}
	}
	
	//修改密码
	if (requestCode == 112) {
		if (resultCode == RESULT_OK) {
			mResultCode = RESULT_OK;
			String username = data.getStringExtra("username");
			String pwd = data.getStringExtra("newpassword");
			SdCardDBHelper helper = SdCardDBHelper.getInstance(this);
			NamePwd namePwd=new NamePwd(username, pwd, "PT", SytaraUserMSG.nowTime);
			// Rewrites the password of the saved entry for this username, using the same "PT" type
			// and timestamp as a bind.
			helper.updateAccountPwd(namePwd);// update 按钮"修改密码"点击处
		}
	} 
}

}
