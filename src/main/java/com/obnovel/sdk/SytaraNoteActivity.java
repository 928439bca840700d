/*
 * Shows a notice text in a window sized relative to the screen and closes with RESULT_OK when its
 * button is tapped. onCreate fills the views first and then resizes the window.
 */
package com.obnovel.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.sytara.base.SytaraUserMSG;
import com.sytara.view.SytaraGetView;

public class SytaraNoteActivity extends Activity implements View.OnClickListener{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(SytaraGetView.getLayoutId(this, "sytara_activity_note"));
		initView();
		initDialog();
	}
	
	private void initDialog(){
		DisplayMetrics dm = new DisplayMetrics();
		//得到当前屏幕的像素尺寸
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int height = dm.heightPixels;
		int width = dm.widthPixels;
		
		WindowManager.LayoutParams p = getWindow().getAttributes();
		// Width becomes 70% and height 90% of the screen; on a 1080 by 1920 screen that is 756 by
		// 1728 pixels, with fractions truncated by the int cast.
		p.width = (int) (width * 0.7);
		p.height = (int) (height * 0.9);
		getWindow().setAttributes(p);
	}

	private void initView(){
		
		Button btn_gogame = (Button) findViewById(SytaraGetView.getViewId(this, "btn_gogame"));
		btn_gogame.setOnClickListener(this);
		// Each literal "/n" in the stored text becomes a real line break; the text is then
		// indented with three tabs, and web URLs and email addresses become tappable links.
		String s = SytaraUserMSG.code_note_content.replace("/n", "\n");
		TextView tv_bbs = (TextView) findViewById(SytaraGetView.getViewId(this, "tv_bbs"));
		tv_bbs.setText("\t\t\t" + s);
		Linkify.addLinks(tv_bbs, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
		
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == SytaraGetView.findViewIdByName(this, "btn_gogame")){
			Intent intent = new Intent();
			// The empty intent carries no data; the caller only sees RESULT_OK, while leaving by
			// the back key gives the default cancelled result.
			setResult(RESULT_OK, intent);
			finish();
		}
		
	}
	
	
}
