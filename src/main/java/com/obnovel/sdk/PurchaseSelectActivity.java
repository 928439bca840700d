/*
 * Lets the user choose a payment method and returns the choice to the launching activity under the
 * "type" extra. The two payment views finish with RESULT_OK and "gp" or "thirdpart". The cancel
 * view and the Back key finish with RESULT_CANCELED and "cancel".
 */
package com.obnovel.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.sytara.view.SytaraGetView;

/**
 * 選擇支付方式活動
 *
 */
public class PurchaseSelectActivity extends Activity implements View.OnClickListener
{
	/**
	 * Extra key the caller reads; its value is one of the three constants below.
	 */
	public static final String RESULT_TYPE = "type";
	public static final String RESULT_GP = "gp";
	public static final String RESULT_CANCEL = "cancel";
	public static final String TYPE_THIRDPART = "thirdpart";
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(SytaraGetView.getLayoutId(this,"activity_purchase_select"));
		findViewById(SytaraGetView.getViewId(this, "lay_gp_pay")).setOnClickListener(this);
		findViewById(SytaraGetView.getViewId(this, "lay_lpoint_pay")).setOnClickListener(this);
		findViewById(SytaraGetView.getViewId(this, "tv_cancel")).setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		Intent intent = new Intent();
		if(v.getId() == SytaraGetView.getViewId(this, "lay_gp_pay")){
			intent.putExtra(RESULT_TYPE,RESULT_GP);
			setResult(RESULT_OK,intent);
		}else if(v.getId() == SytaraGetView.getViewId(this, "lay_lpoint_pay")){
			// This option reports TYPE_THIRDPART rather than a RESULT_ constant.
			intent.putExtra(RESULT_TYPE,TYPE_THIRDPART);
			setResult(RESULT_OK,intent);
		}else if(v.getId() == SytaraGetView.getViewId(this, "tv_cancel")){
			intent.putExtra(RESULT_TYPE,RESULT_CANCEL);
			setResult(RESULT_CANCELED,intent);
		}
		// Every click closes the screen once its result has been set.
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back produces the same cancel result as the cancel view. The method returns false for
		// every key, Back included.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent();
			intent.putExtra(RESULT_TYPE,RESULT_CANCEL);
			setResult(RESULT_CANCELED,intent);
			finish();
		}
		return false;
	}

}
