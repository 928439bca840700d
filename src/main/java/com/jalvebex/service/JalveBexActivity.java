/*
 * Shows a popup activity sized to part of the screen, with seven icon slots that are filled from a
 * list of FloatButton entries. onCreate fills the slots from Sytara_SDK.mList using PNG files
 * under the app's files directory. queryFloatButton offers a second path: it posts a request and,
 * on a "001" code, renders the returned list from image URLs through showButton. Each filled slot
 * keeps its FloatButton as its view tag. onClick reads that tag, and switchTo uses the entry's
 * func code to open another screen before the popup finishes. The close and hide controls also
 * finish the activity, and hide first tells FxServiceHelper to close the float.
 */
package com.jalvebex.service;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sytara.base.ObnoVelMSG;
import com.sytara.base.SytaraUserMSG;
import com.sytara.entity.FloatButton;
import com.sytara.tool.Sytara_SDK;
import com.sytara.tool.JSONUtils;
import com.sytara.tool.LP_URL;
import com.sytara.tool.LogURL;
import com.sytara.tool.VolleySSLHelper;
import com.sytara.view.SytaraGetView;
import com.sytara.view.LoadingDialog;
import com.sytara.view.VolleyErrorHelper;
import com.obnovel.sdk.SytaraTelServerActivity;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class JalveBexActivity extends FragmentActivity implements
		View.OnClickListener {
	/**
	 * Created in onCreate and used by queryFloatButton; onStop cancels the requests in it that are
	 * tagged with this activity.
	 */
	private RequestQueue mQueue;
	/**
	 * Changes only from false to true, on the first window focus; after that, queryFloatButton
	 * shows the loading dialog while a request is pending.
	 */
	private Boolean hasFocus = false;
	
	/**
	 * Slot n shows list entry n-1, and its tag carries that FloatButton to onClick.
	 */
	private ImageView iv_1, iv_2, iv_3, iv_4, iv_5, iv_6, iv_7;
	
	private LoadingDialog loadingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(SytaraGetView.getLayoutId(this,"activity_jalvebex"));
		mQueue = VolleySSLHelper.getInstance().createSSLRequestQueue(this);
		loadingDialog = new LoadingDialog(this);
		// initView must run before either fill method, because it assigns the iv_ fields those
		// methods write to.
		initView();
		initDialog();
		showButtonFromFiles(Sytara_SDK.mList);
	}
	
	/**
	 * Written only by the network response, which hands it to showButton.
	 */
	private List<FloatButton> mList = null;
	
	// 从本地文件加载按钮图标
	private void showButtonFromFiles(List<FloatButton> buttons){
		
		// With a null or empty list the slots keep the layout's own images and get no tag, so
		// onClick ignores taps on them.
		if(buttons == null || buttons.size() <= 0){
			return;
		}
		
		SytaraGetView.findDrawableIdByName(this,"sytara_float_defaut");
		int defaultTrans = SytaraGetView.findColorIdByName(this,"transparent");
		if(buttons.size() >= 1){
			String filePath = this.getFilesDir().getPath()+buttons.get(0).getName()+".png";
			File file = new File(filePath);
			Log.d("lpSDK", buttons.get(0).getName());
			// Picasso decodes the file in the background and sets it into the slot later, while
			// the tag is set right away, so the slot already responds to taps.
			Picasso.with(this).load(file).into(iv_1);
			iv_1.setTag(buttons.get(0));
		}else{
			iv_1.setImageResource(defaultTrans);
		}
		
		// The same step repeats for each slot, and entries after the seventh are ignored. Example:
		// a list of three tags iv_1 to iv_3 and gives iv_4 to iv_7 the transparent resource.
		if(buttons.size() >= 2){
			String filePath = this.getFilesDir().getPath()+buttons.get(1).getName()+".png";
			File file = new File(filePath);
			Picasso.with(this).load(file).into(iv_2);
			iv_2.setTag(buttons.get(1));
		}else{
			iv_2.setImageResource(defaultTrans);
		}
		if(buttons.size() >= 3){
			String filePath = this.getFilesDir().getPath()+buttons.get(2).getName()+".png";
			File file = new File(filePath);
			Picasso.with(this).load(file).into(iv_3);
			iv_3.setTag(buttons.get(2));
		}else{
			iv_3.setImageResource(defaultTrans);
		}
		if(buttons.size() >= 4){
			String filePath = this.getFilesDir().getPath()+buttons.get(3).getName()+".png";
			File file = new File(filePath);
			Picasso.with(this).load(file).into(iv_4);
			iv_4.setTag(buttons.get(3));
		}else{
			iv_4.setImageResource(defaultTrans);
		}
		
		if(buttons.size() >= 5){
			String filePath = this.getFilesDir().getPath()+buttons.get(4).getName()+".png";
			File file = new File(filePath);
			Picasso.with(this).load(file).into(iv_5);
			iv_5.setTag(buttons.get(4));
		}else{
			iv_5.setImageResource(defaultTrans);
		}
		
		if(buttons.size() >= 6){
			String filePath = this.getFilesDir().getPath()+buttons.get(5).getName()+".png";
			File file = new File(filePath);
			Picasso.with(this).load(file).into(iv_6);
			iv_6.setTag(buttons.get(5));
		}else{
			iv_6.setImageResource(defaultTrans);
		}
		if(buttons.size() >= 7){
			String filePath = this.getFilesDir().getPath()+buttons.get(6).getName()+".png";
			File file = new File(filePath);
			Picasso.with(this).load(file).into(iv_7);
			iv_7.setTag(buttons.get(6));
		}else{
			iv_7.setImageResource(defaultTrans);
		}
	}
	
	private void initDialog() {
		// Example: a 1080x1920 display gives a window of 756x1536 pixels.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenHeight = dm.heightPixels;
		int screenWidth = dm.widthPixels;
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		lp.width = (int)(screenWidth * 0.7);
		lp.height = (int)(screenHeight * 0.8);
		this.getWindow().setAttributes(lp);
	}

	private void initView() {

		// View ids are resolved by name at runtime, so the layout must contain views with these
		// exact names. All nine views share this activity's onClick.
		findViewById(SytaraGetView.getViewId(this,"iv_close")).setOnClickListener(this);
		findViewById(SytaraGetView.getViewId(this,"iv_hide")).setOnClickListener(this);
		
		iv_1 = (ImageView)findViewById(SytaraGetView.getViewId(this,"iv_1"));
		iv_2 = (ImageView)findViewById(SytaraGetView.getViewId(this,"iv_2"));
		iv_3 = (ImageView)findViewById(SytaraGetView.getViewId(this,"iv_3"));
		iv_4 = (ImageView)findViewById(SytaraGetView.getViewId(this,"iv_4"));
		iv_5 = (ImageView)findViewById(SytaraGetView.getViewId(this,"iv_5"));
		iv_6 = (ImageView)findViewById(SytaraGetView.getViewId(this,"iv_6"));
		iv_7 = (ImageView)findViewById(SytaraGetView.getViewId(this,"iv_7"));
		
		iv_1.setOnClickListener(this);
		iv_2.setOnClickListener(this);
		iv_3.setOnClickListener(this);
		iv_4.setOnClickListener(this);
		iv_5.setOnClickListener(this);
		iv_6.setOnClickListener(this);
		iv_7.setOnClickListener(this);
	}

	// 从网络加载按钮图标
	private void showButton(List<FloatButton> buttons){
		
		// Slots map to entries as in showButtonFromFiles, but images load from each entry's URL,
		// with the default drawable shown while loading and on failure.
		if(buttons == null || buttons.size() <= 0){
			return;
		}
		
		int defImgId = SytaraGetView.findDrawableIdByName(this,"sytara_float_defaut");
		int defaultTrans = SytaraGetView.findColorIdByName(this,"transparent");
		if(buttons.size() >= 1){
			Picasso.with(this).load(buttons.get(0).getImgUrl()).placeholder(defImgId).error(defImgId).into(iv_1);
			iv_1.setTag(buttons.get(0));
		}else{
			iv_1.setImageResource(defaultTrans);
		}
		
		if(buttons.size() >= 2){
			Picasso.with(this).load(buttons.get(1).getImgUrl()).placeholder(defImgId).error(defImgId).into(iv_2);
			iv_2.setTag(buttons.get(1));
		}else{
			iv_2.setImageResource(defaultTrans);
		}
		if(buttons.size() >= 3){
			Picasso.with(this).load(buttons.get(2).getImgUrl()).placeholder(defImgId).error(defImgId).into(iv_3);
			iv_3.setTag(buttons.get(2));
		}else{
			iv_3.setImageResource(defaultTrans);
		}
		if(buttons.size() >= 4){
			Picasso.with(this).load(buttons.get(3).getImgUrl()).placeholder(defImgId).error(defImgId).into(iv_4);
			iv_4.setTag(buttons.get(3));
		}else{
			iv_4.setImageResource(defaultTrans);
		}
		
		if(buttons.size() >= 5){
			Picasso.with(this).load(buttons.get(4).getImgUrl()).placeholder(defImgId).error(defImgId).into(iv_5);
			iv_5.setTag(buttons.get(4));
		}else{
			iv_5.setImageResource(defaultTrans);
		}
		
		if(buttons.size() >= 6){
			Picasso.with(this).load(buttons.get(5).getImgUrl()).placeholder(defImgId).error(defImgId).into(iv_6);
			iv_6.setTag(buttons.get(5));
		}else{
			iv_6.setImageResource(defaultTrans);
		}
		if(buttons.size() >= 7){
			Picasso.with(this).load(buttons.get(6).getImgUrl()).placeholder(defImgId).error(defImgId).into(iv_7);
			iv_7.setTag(buttons.get(6));
		}else{
			iv_7.setImageResource(defaultTrans);
		}
	}

	@Override
	public void onClick(View v) {
		// Ids are resolved by name on each click; any other view acts only when its tag is a
		// FloatButton, which only filled slots have.
		if (v.getId() == SytaraGetView.getViewId(this,"iv_close")) {
			finish();
		} else if(v.getId() ==  SytaraGetView.getViewId(this,"iv_hide")){
			Intent intent = new Intent(this, FxServiceHelper.class);
			// A new-task flag is set on the request to FxServiceHelper, which receives type
			// "closefloat" before the popup closes.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("type", "closefloat");
			startActivity(intent);
			finish();
		}
		else {
			if(v.getTag() != null && v.getTag() instanceof FloatButton){
				Log.d("123",((FloatButton)v.getTag()).getUrl());
				switchTo((FloatButton) v.getTag());
				// The popup finishes after switchTo in every case, even when no screen was
				// started.
				finish();
			}
		}
	}

	/**
	 * Unknown func codes start nothing. "zx" sends only a title with type INFO, while "gl", "bd"
	 * and "by" also pass the entry's URL to WebViewActivity, each under its own type. "lb" passes
	 * the name to GiftActivity, and "yq" sends type "fbinvite" to FxServiceHelper.
	 */
	private void switchTo(FloatButton btn) {
		System.out.println(btn.toString());
		if(btn != null){
			Intent intent = new Intent();
			if("zx".equals(btn.getFunc())){//跳转到资讯界面
				intent.putExtra("type", "INFO");
				intent.putExtra("title", btn.getName());
				intent.setClass(this, WebViewActivity.class);
				startActivity(intent);
			}else if("gl".equals(btn.getFunc())){//跳转到攻略界面
				intent.putExtra("type", "STRATEGY");
				intent.putExtra("title", btn.getName());
				intent.putExtra("url",btn.getUrl());
				intent.setClass(this, WebViewActivity.class);
				startActivity(intent);
			}else if("kf".equals(btn.getFunc())){//客服
				String url = btn.getUrl();
				String name = btn.getName();
				// Customer service opens only when both name and url are non-empty; otherwise
				// nothing is started.
				if(JSONUtils.isEmpty(name)||JSONUtils.isEmpty(url))
					return;
				intent.putExtra("name", name);
				intent.putExtra("url", url);
				intent.setClass(this, SytaraTelServerActivity.class);
				startActivity(intent);
			}else if("lb".equals(btn.getFunc())){//礼包
				Log.d("123",btn.getName());
				intent.putExtra("name", btn.getName());
				intent.setClass(this, GiftActivity.class);
				startActivity(intent);
			}else if("bd".equals(btn.getFunc())){
				intent.putExtra("type", "FLOATBUTTON_BD");
				intent.putExtra("title", btn.getName());
				intent.putExtra("url", btn.getUrl());
				intent.setClass(this, WebViewActivity.class);
				startActivity(intent);
			}else if("yq".equals(btn.getFunc())){//邀请
				
				intent.putExtra("type", "fbinvite");
				intent.setClass(this, FxServiceHelper.class);
				startActivity(intent);
			}else if("by".equals(btn.getFunc())){
				intent.putExtra("type", "FLOATBUTTON_BY");
				intent.putExtra("title", btn.getName());
				intent.putExtra("url", btn.getUrl());
				intent.setClass(this, WebViewActivity.class);
				startActivity(intent);
			}
		}
	}
	
	  private void queryFloatButton(){
			// A request is sent only when both sessionid and passport are non-empty; otherwise the
			// dialog is dismissed and nothing is queued.
			if (!JSONUtils.isEmpty(SytaraUserMSG.sessionid) && !JSONUtils.isEmpty(SytaraUserMSG.passport)) {
			} else {
				loadingDialog.dismiss();
				return;
			}
			if(hasFocus){
				loadingDialog.show();
			}
		  	StringRequest stringRequest = new StringRequest(Request.Method.POST,
					LP_URL.QUERY_FLOAT_BUTTONS, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// The dialog is dismissed first so that it closes on success, on a
							// server error code and on a parse failure alike.
							loadingDialog.dismiss();
							try {
								JSONObject jsonObject = new JSONObject(response);
								String code = JSONUtils.getString(jsonObject, "code");
								// "001" marks success: the parsed list is kept in mList and drawn.
								// Any other code shows the server's msg text, and an exception
								// while parsing shows the generic parse-error toast.
								if ("001".equals(code)) {
									mList = JSONUtils.getFloatButtonList(jsonObject);
									showButton(mList);
								} else {
									ToastEx.show(JalveBexActivity.this, JSONUtils.getString(jsonObject, "msg"));
								}
							} catch (Exception e) {
								e.printStackTrace();
								ToastEx.showParseError(JalveBexActivity.this);
							}
						}

					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// The helper receives the error text to report it, and the dialog is
							// closed so it does not stay on screen after a failure.
							VolleyErrorHelper.isNetworkConnectedandservice(JalveBexActivity.this, error.toString());
							loadingDialog.dismiss();
						}
					}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("serverCode", ObnoVelMSG.serverCode);
					map.put("glevel", ObnoVelMSG.glevel);
					map.put("version", "2");
					map.put("passport", SytaraUserMSG.passport);
					map.put("gameCode", ObnoVelMSG.gameCode);
					map.put("packageName", JalveBexActivity.this.getPackageName());
					map.put("os", SytaraGetView.findStringByName(JalveBexActivity.this, "os"));
					map.put("language", SytaraGetView.findStringByName(JalveBexActivity.this, "language"));

					LogURL.v(LP_URL.QUERY_FLOAT_BUTTONS, map);
					return map;
				}
			};

			mQueue.add(stringRequest);
	  }
	  
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Only a false-to-true change is recorded, so losing focus later does not clear the flag.
		if(hasFocus && !this.hasFocus){
			this.hasFocus = hasFocus;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// cancelAll(this) drops only the requests whose tag is this activity; the dialog is closed
		// so it cannot outlive the visible screen.
		if (mQueue != null)
			mQueue.cancelAll(this);
		if(loadingDialog != null)
			loadingDialog.dismiss();
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog is dismissed again here for the case where onDestroy comes without a prior
		// onStop.
		if (loadingDialog != null)
			loadingDialog.dismiss();
	}
}
