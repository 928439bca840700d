/*
 * Public entry point of a game SDK: a single shared instance keeps a context and a Volley queue,
 * launches the SDK's own screens for login, gift exchange, sharing, inviting, phone binding and
 * customer service, and forwards game milestones to the paySentToAppsflyer and facebookAddsPart
 * trackers. State is shared mostly through static fields of ObnoVelMSG and SytaraUserMSG: the
 * startup switch query writes some of them, roleLogin and upLevel update role data, and later
 * requests such as the float-button query and the Facebook data request read them when they are
 * sent. getInstance must run before sytaraLogin or sytaraExchange, because those start activities
 * from the context captured then. appflyerJiaZanBefore also starts a chain that fetches a host
 * list, pings each host on a background thread and posts each result back to the server.
 */
package com.sytara.tool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.sytara.base.ObnoVelMSG;
import com.sytara.base.SytaraUserMSG;
import com.sytara.db.SharedPreferencesUtil;
import com.sytara.entity.FloatButton;
import com.sytara.listener.SytaraExchangeListener;
import com.sytara.listener.SytaraFacebookShaerListener;
import com.sytara.listener.SytaraLoginListener;
import com.sytara.listener.SytaraSDKListenerManager;
import com.sytara.view.SytaraGetView;
import com.sytara.view.VolleyErrorHelper;
import com.jalvebex.service.FxService;
import com.jalvebex.service.FxServiceHelper;
import com.jalvebex.service.ToastEx;
import com.jalvebex.service.WebViewActivity;
import com.obnovel.sdk.SytaraFacebookShareActivity;
import com.obnovel.sdk.SytaraLoginActivity;
import com.obnovel.sdk.SytaraPayActivity;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.widget.GameRequestDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton: the first getInstance call builds it from that call's activity, and every later call
 * returns the same object whatever activity it passes, so mContext stays the first activity given.
 */
public class Sytara_SDK {
	static final String TAG = "Sytara_SDK";
	/**
	 * Debounce window in milliseconds for sytaraLogin: a call within 2000 ms of the last accepted
	 * one is dropped.
	 */
	private static final int MIN_CLICK_DELAY_TIME = 2000;
	 /**
	  * Time of the last accepted login call; starting at 0 makes the first call always pass, since
	  * the current time is far above 2000 ms.
	  */
	 private long lastClickTime = 0;
	/**
	 * Static; set once in initSDK and used by sytaraLogin and sytaraExchange as the context that
	 * starts SytaraLoginActivity and SytaraPayActivity.
	 */
	private static Context mContext;
	private static Sytara_SDK instance = null;
	private SytaraSDKListenerManager mListenerInstance = null;
	/**
	 * Queue created in initSDK and used only by queryGpButtonState; every other request in this
	 * class goes through SytaraApplication.sQueue.
	 */
	private static RequestQueue mQueue;
	/**
	 * Filled by queryFloatButton when the server answers with code "001"; it stays null until
	 * then, and each later successful query replaces it.
	 */
	public static List<FloatButton> mList = null;

	/**
	 * A null activity is only logged, not rejected, and only the first call's argument ever
	 * reaches the constructor.
	 */
	public static Sytara_SDK getInstance(Activity activity) {
		if (null == activity) {
			Log.e("lpSDK", "getInstance context is null");
		}
		if (instance == null) {
			instance = new Sytara_SDK(activity);
		}

		return instance;
	}

	/**
	 * 单例
	 */
	private Sytara_SDK(Context context) {
		// The listener manager is fetched before initSDK runs; during construction
		// mListenerInstance is still null, so the destroy branch in setListenerInstance does not
		// run here.
		setListenerInstance();
		initSDK(context);
	}

	private void setListenerInstance() {
		if (mListenerInstance != null) {
			mListenerInstance.destroy();
			mListenerInstance = null;
		}

		mListenerInstance = SytaraSDKListenerManager.getInstance();
	}

	/**
	 * Order matters: mQueue must be created before queryGpButtonState, which adds its request to
	 * that queue.
	 */
	private void initSDK(Context activity) {
		mContext = activity;
		mQueue = Volley.newRequestQueue(activity);
		
		// When SharedPreferencesUtil returns a stored MakeupBill, its callbackParam runs at
		// startup with the application context; when none is stored, nothing happens.
		MakeupBill bill = SharedPreferencesUtil.getBill(activity.getApplicationContext());
		
		if (bill!=null){
			
			bill.callbackParam(activity.getApplicationContext());
		}
		
		// 查询 GP按钮是否开启
		queryGpButtonState(activity);

	}

	/**
	 * 接入登录接口
	 * 
	 * @param mListener
	 */
	public void sytaraLogin(SytaraLoginListener mListener) {

		
		
		// The login event is sent before the debounce check, so it is reported even for calls that
		// the check then drops.
		if(mContext!=null){
			paySentToAppsflyer.sendAppfly_Login(mContext,"login_method","");
		}
		
		long currentTime = Calendar.getInstance().getTimeInMillis();
		// Example: last accepted call at 10,000 ms and a new call at 11,500 gives 1,500, not above
		// 2,000, so it is ignored and the earlier listener stays; a call at 12,001 is accepted.
		if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
			lastClickTime = currentTime;
			// The listener is stored in the shared manager before the activity starts and replaces
			// any listener set earlier.
			SytaraSDKListenerManager.getInstance().setSytaraLoginListener(
					mListener);
			Intent intent = new Intent(mContext, SytaraLoginActivity.class);
			mContext.startActivity(intent);
		}
	}

	/**
	 * 
	 * 兑礼
	 * 
	 * @param itemCode
	 * @param serverCode
	 * @param glevel
	 * @param param
	 * @param mListener
	 */
	public void sytaraExchange(String itemCode, String serverCode, String glevel,
			String param, SytaraExchangeListener mListener) {
		Log.d("lpSDK", "cp_startExchange");
		// Matches strings made only of one or more digits, so an empty string does not match.
		String reg = "^\\d+$";

		// Example: "12" becomes "fxqj12", while "s12" passes through unchanged; serverCode must
		// not be null, because matches is called on it.
		if (serverCode.matches(reg)) {
			serverCode = "fxqj" + serverCode;
			Log.d("lpsdk", "serverCode 兼容");
		}

		SytaraSDKListenerManager.getInstance().setSytaraExchangeListener(
				mListener);

		// The normalized serverCode, not the caller's original value, is what SytaraPayActivity
		// receives among these string extras.
		Bundle bundle = new Bundle();
		bundle.putString("itemCode", itemCode);
		bundle.putString("serverCode", serverCode);
		bundle.putString("param", param);
		bundle.putString("glevel", glevel);
		Intent intent = new Intent(mContext, SytaraPayActivity.class);
		intent.putExtras(bundle);
		mContext.startActivity(intent);

	}

	/**
	 * 查询手机平台是否允许调用google接口 0不允许 1允许
	 */
	private void queryGpButtonState(final Context activity) {

		// Startup switch query: the response writes shared static fields that other code reads,
		// and nothing is passed back to the caller.
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				LP_URL.switch_google, new Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject obj = new JSONObject(response);
							// gplus_enabled becomes false only when code equals "0" exactly; any
							// other value turns it on, and so does a null code, because the test
							// is "0".equals(code).
							String code = JSONUtils.getString(obj, "code");
							// sec, nowTime and excTime are copied into static SytaraUserMSG
							// fields.
							SytaraUserMSG.sec = JSONUtils
									.getString(obj, "sec");
							// 是否允许google接口
							ObnoVelMSG.gplus_enabled = !"0".equals(code);
							// 现在时间
							SytaraUserMSG.nowTime = JSONUtils.getString(obj,
									"nowTime");
							SytaraUserMSG.excTime = JSONUtils.getString(obj,
									"excTime");

						} catch (Exception e) {
							// If parsing fails partway, fields assigned before the failure keep
							// their new values and the remaining ones keep their old values.
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// A network failure is only logged; every static flag keeps its previous
						// value.
						Log.e(TAG, "queryGpButtonState error");

					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();

				// Request parameters are built each time Volley sends the request; siteCode,
				// gameCode, os and language are looked up by name through
				// SytaraGetView.findStringByName.
				map.put("versionNumber",
						PhoneMSG.getAppVersionCode(activity) + "");
				map.put("tag", "gplus");
				map.put("scheme", "https");
				map.put("siteCode", SytaraGetView.findStringByName(activity,
						"siteCode"));
				map.put("gameCode", SytaraGetView.findStringByName(activity,
						"gameCode"));

				map.put("packageName", activity.getPackageName());
				map.put("os",
						SytaraGetView.findStringByName(activity, "os"));
				map.put("language",
						SytaraGetView.findStringByName(activity, "language"));
				LogURL.v(LP_URL.switch_google, map);
				return map;
			}
		};
		// Ten-second initial timeout, Volley's default retry count and a backoff multiplier of
		// 1.0.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
		mQueue.add(stringRequest);

	}

	/******************************* appflyer打点 ***********************************/

	// 创角接口
	public void appflyerCreateRole(Context context, String uId, String server) {

		// Same steps as appflyerJueSeChuangJian: exceptions from the two tracking calls are
		// caught, so the roleCreate report through sendBack runs even when tracking fails.
		if (null == context) {
			Log.e("lpSDK", "cp_appflyerCreateRole context is null");
		}

		Log.d("lpSDK", "cp_appflyerCreateRole");

		try {

			paySentToAppsflyer.appflyerJueSeChuangJian(context, uId, server);
			facebookAddsPart.completeRegistration(context, uId, server,
					ObnoVelMSG.gameCode, SytaraUserMSG.passport);

		} catch (Exception e) {
			e.printStackTrace();
		}

		sendBack(context, uId, server);

	}
	
	/**
	 * 
	 * 分享
	 * @param activity
	 */
	public void fbShare(Activity activity) {
		if(activity==null){
			Log.v("Sytara_SDK", "调用fbShare()方法参数activity为null");
		}else{
			
			// With no callback, FxServiceHelper is started with type "fbshare"; the result is not
			// reported back to the caller.
			Intent intent = new Intent(activity, FxServiceHelper.class);
			
			intent.putExtra("type", "fbshare");
			activity.startActivity(intent);
		}
	}
	
	/**
	 * 
	 * 分享
	 * @param activity
	 * @param fbShareCallback
	 */
	public void fbShare(Activity activity, FacebookCallback<Sharer.Result> fbShareCallback) {
		if(activity==null){
			Log.v("Sytara_SDK", "调用fbShare()方法参数activity为null");
		}else{
			Log.v("Sytara_SDK", "调用fbShare()方法参数callback"+(fbShareCallback==null?"为null":"不为null"));
			// The callback lives in a static field of FxServiceHelper, so it outlasts this call
			// and is replaced by the next one; a null callback is stored as well.
			FxServiceHelper.sFbShareCallback = fbShareCallback;
			Intent intent = new Intent(activity, FxServiceHelper.class);
			
			intent.putExtra("type", "fbsharecallback");
			activity.startActivity(intent);
		}
	}
	
	/**
	 * 
	 * 邀请
	 * @param activity
	 */
	public void fbInivte(Activity activity) {
		// Invite without a callback: FxServiceHelper is started with type "fbinvite".
		if(activity==null){
			Log.v("Sytara_SDK", "调用fbInivte()方法参数activity为null");
		}else{
			
			Intent intent = new Intent(activity, FxServiceHelper.class);
			
			intent.putExtra("type", "fbinvite");
			activity.startActivity(intent);
		}
	}
	
	/**
	 * 
	 * 邀请
	 * @param activity
	 * @param fbInivteCallback
	 */
	public void fbInivte(Activity activity, FacebookCallback<GameRequestDialog.Result> fbInivteCallback) {
		if(activity==null){
			Log.v("Sytara_SDK", "调用fbInivte()方法参数activity为null");
		}else{
			Log.v("Sytara_SDK", "调用fbInivte()方法参数callback"+(fbInivteCallback==null?"为null":"不为null"));
			// As with sharing, the invite callback is kept in a static field until the next call
			// replaces it, and a null value is stored as well.
			FxServiceHelper.sFbInivteCallback = fbInivteCallback;
			Intent intent = new Intent(activity, FxServiceHelper.class);
			
			intent.putExtra("type", "fbinvitecallback");
			activity.startActivity(intent);
		}
	}

	/**
	 * 
	 * @param activity
	 *            进入游戏界面且创角完毕
	 * @param uId
	 *            游戏角色id
	 * @param server
	 *            服务器名称
	 */
	public void roleLogin(Context activity, String uId,
			String roleName, String gLevel, String server) {

		// A null context is only logged; the calls below still receive it.
		if (null == activity) {
			Log.e("lpSDK", "cp_roleLogin context is null");
		}

		Log.d("lpSDK", "cp_roleLogin");

		String reg = "^\\d+$";

		// Same digits-only normalization as sytaraExchange; server must not be null.
		if (server.matches(reg)) {
			server = "fxqj" + server;
			Log.d("lpsdk", "serverCode 兼容");
		}

		// 保存角色信息
		ObnoVelMSG.roleLogin(activity, uId, roleName, gLevel, server);

		// 发送fb打点数据
		sendFbData(activity, uId, roleName, gLevel, server);

	}

	/**
	 * 
	 * @param context
	 * @param useId
	 * @param eventName
	 * 
	 *            facebook事件跟踪
	 */
	public void sytaraTrackEvent(Context context, String useId,
			String eventName) {
		if (context == null) {
			Log.e("lpSDK", "sytaraTrackEvent context is null");
		}

		Log.d("lpSDK", "sytaraTrackEvent");
		// Forwards the event name and user id unchanged to facebookAddsPart.
		facebookAddsPart.sytaraTrackEvent(context, useId, eventName);
	}

	/**
	 * Asks the server which Facebook event to fire for this role; the response's type picks one of
	 * six facebookAddsPart calls.
	 */
	private void sendFbData(final Context context, final String uId,
			final String roleName, final String level, final String serverCode) {
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				LP_URL.SEND_FB_DUMMY_DATA, new Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.d("lpSDK", response);
						try {
							JSONObject obj = new JSONObject(response);
							String code = JSONUtils.getString(obj, "code");
							String value = JSONUtils.getString(obj, "data");
							String type = JSONUtils.getString(obj, "type");

							long currentTime = Calendar.getInstance()
									.getTimeInMillis();
							// Order id is the current time in milliseconds, an underscore and the
							// role id; at 5000 ms with uId "r1" it reads "5000_r1", and it is used
							// only by the Purchase, AddInfo and InitiatedCheckout branches.
							String ordID = currentTime + "_" + uId;
							// Events fire only when code is not "1000"; if code comes back null,
							// equals throws and the catch shows the parse-error toast.
							if (!code.equals("1000")) {
								// The data value is passed only to purchase and levelAchieved; a
								// type not listed here fires nothing.
								if (type.equals("Purchase")) {

									// Callbacks use the normalized serverCode parameter, while the
									// request body sends ObnoVelMSG.serverCode as it stands when
									// the request is sent.
									facebookAddsPart.purchase(context,
											value, ordID, uId, serverCode,
											ObnoVelMSG.gameCode,SytaraUserMSG.passport);

								} else if (type.equals("Level")) {

									facebookAddsPart.levelAchieved(
											context, value, uId, serverCode,
											ObnoVelMSG.gameCode,SytaraUserMSG.passport);

								} else if (type
										.equals("CompleteRegistration")) {

									facebookAddsPart.completeRegistration(
											context, uId, serverCode,
											ObnoVelMSG.gameCode,SytaraUserMSG.passport);

								} else if (type.equals("TutorialCompletion")) {

									facebookAddsPart.tutorialCompletion(
											context, uId, serverCode,
											ObnoVelMSG.gameCode,SytaraUserMSG.passport);

								} else if (type.equals("AddInfo")) {

									facebookAddsPart.addPaymentInfo(
											context, ordID, uId, serverCode,
											ObnoVelMSG.gameCode,SytaraUserMSG.passport);

								} else if (type.equals("InitiatedCheckout")) {

									facebookAddsPart.initiatedCheckout(
											context, ordID, uId, serverCode,
											ObnoVelMSG.gameCode,SytaraUserMSG.passport);

								}

							}

						} catch (Exception e) {
							e.printStackTrace();
							ToastEx.showParseError(context);
						}
					}
				}, new Response.ErrorListener() {

					// Failures of this request are ignored without any log or toast.
					@Override
					public void onErrorResponse(VolleyError error) {

					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("gameCode",ObnoVelMSG.gameCode);
				map.put("packageName", context.getPackageName());
				map.put("os", SytaraGetView.findStringByName(context, "os"));
				map.put("passport",SytaraUserMSG.passport);
				map.put("serverCode", ObnoVelMSG.serverCode);
				map.put("roleID", uId);
				map.put("level", level);
				map.put("version", "2");
				map.put("language", SytaraGetView.findStringByName(context, "language"));
				LogURL.v(LP_URL.SEND_FB_DUMMY_DATA, map);
				return map;
			}
		};
		// Goes through the application-wide queue, not mQueue.
		SytaraApplication.sQueue.add(stringRequest);
	}

	/**
	 * 显示悬浮窗
	 * 
	 * @param activity
	 */
	public void startFloat(Activity activity) {
		
		if (null == activity) {
			Log.e("lpSDK", "cp_startFloat context is null");
		}
		
		Log.d("lpSDK", "cp_startFloat");

		// The float-button query runs only while ObnoVelMSG.isFloatButtonVisible is true;
		// otherwise the call does nothing after logging.
		if (ObnoVelMSG.isFloatButtonVisible)
			queryFloatButton(activity);
	}

	/**
	 * 关闭悬浮窗
	 * 
	 * @param activity
	 */
	public void stopFloat(Context activity) {
		// The context argument is not used; closing goes through FxService's own instance check.
		FxService.closeIfExistInstance();
	}

	/**
	 * 查询hybrid平台的悬浮窗按钮信息
	 */
	private void queryFloatButton(final Activity activity) {

		// Fetches the float-button list for the current role, queues a download of each button
		// image, and then starts the float-button service.
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				LP_URL.QUERY_FLOAT_BUTTONS, new Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject obj = new JSONObject(response);
							String code = JSONUtils.getString(obj, "code");
							// "001" means success; any other code shows the server's msg text as a
							// toast.
							if ("001".equals(code)) {
								mList = JSONUtils.getFloatButtonList(obj);
								/************ donwload function: ********************/
								for (int i = 0; i < mList.size(); i++) {
									donwload(mList.get(i), activity);
									if (i == mList.size() - 1) {
										FxService.startFloatButton(activity);
										paySentToAppsflyer.sendRoleBackAppfly(activity);
									}
								}
							} else {
								String msg = JSONUtils.getString(obj, "msg");
								ToastEx.show(activity, msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
							ToastEx.showParseError(activity);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Errors go to VolleyErrorHelper with the error text; mList keeps its
						// previous value.
						VolleyErrorHelper.isNetworkConnectedandservice(
								activity, error.toString());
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
				map.put("packageName", activity.getPackageName());
				map.put("os", SytaraGetView.findStringByName(activity, "os"));
				map.put("language",
						SytaraGetView.findStringByName(activity, "language"));
				LogURL.v(LP_URL.QUERY_FLOAT_BUTTONS, map);
				return map;
			}
		};
		SytaraApplication.sQueue.add(stringRequest);
	}

	/**
	 * 下载图片
	 * 
	 * @param floatButton
	 * @param activity
	 */
	protected void donwload(final FloatButton floatButton,
			final Context activity) {
		// Width and height limits of 0 leave the image unscaled, and ARGB_8888 keeps full color
		// with alpha.
		ImageRequest imgRequest = new ImageRequest(floatButton.getImgUrl(),
				new Listener<Bitmap>() {

					@Override
					public void onResponse(Bitmap bitmap) {
						// Each image is saved under its button's name, so two buttons sharing a
						// name write the same file and the later download wins.
						saveBitmap(floatButton.getName(), activity, bitmap);
					}
				}, 0, 0, Config.ARGB_8888, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyErrorHelper.isNetworkConnectedandservice(
								activity, error.toString());
					}
				});
		SytaraApplication.sQueue.add(imgRequest);
	}

	/**
	 * 保存图片
	 * 
	 * @param name
	 * @param activity
	 * @param bitmap
	 */
	protected void saveBitmap(String name, Context activity, Bitmap bitmap) {
		// Any existing file at the path is deleted first, so the new image replaces it rather than
		// mixing with old bytes.
		File f = new File(activity.getFilesDir().getPath() + name + ".png");

		if (f.exists()) {
			f.delete();
		}
		try {
			FileOutputStream fOut = new FileOutputStream(f);
			// PNG is lossless, so the quality value of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/****
	 * 
	 * 当角色升级接口
	 * 
	 * @param context
	 * @param glevel
	 */
	public void upLevel(Context context, String glevel) {

		// A null context is logged and the body below is skipped.
		if (null == context) {
			Log.e("lpSDK", "cp_upLevel context is null");
		}
		
		Log.d("lpSDK", "cp_upLevel");
		
		if(context!=null){

			// An empty or null level shows a toast and leaves the stored level unchanged.
			if (TextUtils.isEmpty(glevel))
				Toast.makeText(context, "等级不能为空", Toast.LENGTH_SHORT).show();
			else {

				// The stored level is what queryFloatButton later sends as glevel; the event uses
				// the role id and server code already held in the static fields.
				ObnoVelMSG.glevel = glevel;
				facebookAddsPart.levelAchieved(context, glevel,
						SytaraUserMSG.roleid, ObnoVelMSG.serverCode,
						ObnoVelMSG.gameCode,SytaraUserMSG.passport);
			}
		}

	}
	
	/**
	 * 绑定手机
	 * @param activity
	 */
	public void bindPhone(Activity activity){
		// Needs a non-empty gameCode and passport, both set only after login; otherwise the call
		// only logs.
		if(activity==null){
			Log.v("Sytara_SDK", "调用bindPhone()方法参数activity为null");
		}else 	if (TextUtils.isEmpty(ObnoVelMSG.gameCode)
				|| TextUtils.isEmpty(SytaraUserMSG.passport)) {
			Log.v("Sytara_SDK", "请先登录,再调用bindPhone()方法");
		}else {
			Intent intent = new Intent(activity, WebViewActivity.class);
			intent.putExtra("type", "BINDPHONE");
			activity.startActivity(intent);
		}
	}
	
	/**
	 * The game's customer-service page, as the browser and SytaraTelServerActivity open it.
	 */
	public static String customerServiceUrl(Context activity){
		return new StringBuilder(LP_URL.sytara_getserver).append("?gameCode=").append(ObnoVelMSG.gameCode).append("&siteCode=").append(ObnoVelMSG.siteCode).append("&packageName=").append(activity.getPackageName()).append("&isIPGame=y").append("&os=android").append("&todo=Redirect").append("&language=").append(SytaraGetView.findStringByName(activity, "language")).append("&scheme=https").toString();
	}

	/**
	 * 系统浏览器中显示客服
	 */
	public void showCustomerServiceByBrowser(Context activity){
		String url = customerServiceUrl(activity);
		// VIEW plus the BROWSABLE category lets a browser open the URL; if no app can handle it,
		// startActivity throws ActivityNotFoundException, which is caught and printed.
		Intent intent = new Intent();        
        intent.setAction("android.intent.action.VIEW");    
        intent.addCategory("android.intent.category.BROWSABLE");
        intent.setData(Uri.parse(url));
        try {
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 创建角色接口
	 * @param context
	 * @param roleID
	 * @param serverCode
	 */
	public void appflyerJueSeChuangJian(Context context,String roleID,String serverCode) {
		if (null == context) {
			Log.e("lpSDK", "cp_appflyerJueSeChuangJian context is null");
		}
		
		Log.d("lpSDK", "cp_appflyerJueSeChuangJian");
		try {
			paySentToAppsflyer.appflyerJueSeChuangJian(context,roleID,serverCode);
			facebookAddsPart.completeRegistration(context, roleID, serverCode,
					ObnoVelMSG.gameCode,SytaraUserMSG.passport);
		} catch (Exception e) {
			e.printStackTrace();
		}
		sendBack(context, roleID, serverCode);
	}
	
	/**
	 * Posts role creation to roleCreate; the response body is ignored and only errors reach
	 * VolleyErrorHelper.
	 */
	private void sendBack(final Context context,final String roleID,final String serverCode){
				// 上报创角信息
				StringRequest stringRequest = new StringRequest(Request.Method.POST,
						LP_URL.roleCreate, new Listener<String>() {

							@Override
							public void onResponse(String response) {

							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								VolleyErrorHelper.isNetworkConnectedandservice(context, error.toString());
							}
						}) {
					@Override
					protected Map<String, String> getParams() throws AuthFailureError {
						Map<String, String> map = new HashMap<String, String>();
						map.put("gameCode", ObnoVelMSG.gameCode);
						map.put("packageName", context.getPackageName());
						map.put("versionNumber",
								PhoneMSG.getAppVersionCode(context) + "");
						map.put("os", SytaraGetView.findStringByName(context, "os"));
						map.put("language", SytaraGetView.findStringByName(context, "language"));
						map.put("passport", SytaraUserMSG.passport);
						map.put("roleID", roleID);
						map.put("serverCode", serverCode);
						return map;
					}
				};
				SytaraApplication.sQueue.add(stringRequest);
	}
	
	
	/********
	 * 新手通过
	 * @param context
	 * @param roleID
	 * @param serverCode
	 */
	public void appflyerXinShouTongguo(Context context,String roleID,String serverCode){
		if (null == context) {
			Log.e("lpSDK", "appflyerXinShouTongguo context is null");
		}
		
		Log.d("lpSDK", "cp_appflyerXinShouTongguo");
		try {
			// Sends the tutorial event to both trackers; unlike role creation, nothing is posted
			// to the backend.
			paySentToAppsflyer.appflyerXinShouTongguo(context,roleID,serverCode);
			facebookAddsPart.tutorialCompletion(context, roleID, serverCode,
					ObnoVelMSG.gameCode,SytaraUserMSG.passport);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/********
	 * 退出
	 * @param context
	 * @param roleID
	 * @param serverCode
	 */
	public void gc_out(Context context,String roleID,String serverCode){
		
		try {
			// Exit is reported only to paySentToAppsflyer, and a null context is not logged here.
			paySentToAppsflyer.gc_out(context, roleID, serverCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/***
	 * 
	 * 角色登录
	 * @param context
	 * @param roleID
	 * @param serverCode
	 */
	public void appflyerJueSeLogin(Context context,String roleID,String serverCode){
		
		if (null == context) {
			Log.e("lpSDK", "cp_appflyerJueSeLogin context is null");
		}
		
		Log.d("lpSDK", "cp_appflyerJueSeLogin");
		try {
			// Role login reaches only paySentToAppsflyer; the Facebook data request is sent by
			// roleLogin instead.
			paySentToAppsflyer.appflyerJueSeLogin(context, roleID, serverCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	/***
	 * 加载之前打点
	 * 
	 *  @param context 上下文
	 */
	public void appflyerJiaZanBefore(Context context){
		if (null == context) {
			Log.e("lpSDK", "cp_appflyerJiaZanBefore context is null");
		}
		
		Log.d("lpSDK", "cp_appflyerJiaZanBefore");
		
		// 查询 ping接口
		getPingHost(context);
		
		try {
			paySentToAppsflyer.appflyerJiaZanBefore(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Fetches the hosts to test, then a worker thread pings each one four times and posts each
	 * host's output through sendPingData.
	 */
	private void getPingHost(final Context context){
		// 查询需要ping的地址，逐个ping后上报结果
		StringRequest stringRequest = new StringRequest(Request.Method.POST, LP_URL.pingHost, new Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject obj = new JSONObject(response);
							String code = JSONUtils.getString(obj, "code");
							// Only code "1000" starts pinging; the work runs on a new thread
							// because ping blocks until the process ends, and Volley delivers
							// responses on the main thread.
							if("1000".equals(code)){
	            		new Thread(new Runnable() {
							@Override
							public void run() {
								try {
	            			String data = JSONUtils.getString(obj, "data");
	            					JSONArray jsonArray = new JSONArray(data);
	            			for(int i=0;i<jsonArray.length();i++){
	            				// Hosts are handled one after another; an entry that is not a
	            				// string throws ClassCastException, which ends the loop for all
	            				// remaining hosts.
	            				String host =(String) jsonArray.get(i);
	            				StringBuffer stringBuffer = new StringBuffer();
	            				ping(host, 4, stringBuffer);
	            				 sendPingData(context, stringBuffer.toString(),host);
	            			}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).start();
							}
						} catch (Exception e) {
							
						}
					}
				}
				, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyErrorHelper.isNetworkConnectedandservice(
						context, error.toString());
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Only gameCode, package name and os are sent, with no passport or role data.
				Map<String, String> map = new HashMap<String, String>();
				map.put("gameCode", SytaraGetView.findStringByName(context, "gameCode"));
				map.put("packageName", context
						.getPackageName());
				map.put("os", SytaraGetView.findStringByName(
						context, "os"));
				return map;
			}
		};
		SytaraApplication.sQueue.add(stringRequest);
	}
	
	/**
	 * Reports one host's ping output as info, together with the device model, and ignores the
	 * response.
	 */
	protected void sendPingData(final Context context, final String info,final String host) {
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				LP_URL.SEND_PING_DATA, new Listener<String>() {

					@Override
					public void onResponse(String response) {
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyErrorHelper.isNetworkConnectedandservice(
								context, error.toString());
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("gameCode", SytaraGetView.findStringByName(context, "gameCode"));
				map.put("packageName", context.getPackageName());
				map.put("os", SytaraGetView.findStringByName(context, "os"));
				map.put("ping", host);
				map.put("info", info);
				map.put("mobileType",android.os.Build.MODEL);
				Log.d("123", info);
				
				return map;
			}
		};
		SytaraApplication.sQueue.add(stringRequest);
	}

	
	
	
	/***
	 * 加载之后打点
	 * 
	 *  @param context 上下文
	 */
	public void appflyerJiaZanAfter(Context context){
		if (null == context) {
			Log.e("lpSDK", "cp_appflyerJiaZanBefore context is null");
		}
		
		Log.d("lpSDK", "cp_appflyerJiaZanBefore");
		try {
			paySentToAppsflyer.appflyerJiaZanAfter(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 新手引导完成
	 * @param context
	 * @param roleID
	 * @param serverCode
	 */
	public void fbTutorialCompletion(Context context, String roleID,String serverCode){

		if (null == context) {
			Log.e("lpSDK", "cp_fbTutorialCompletion context is null");
		}
		
		Log.d("lpSDK", "cp_fbTutorialCompletion");
		try {
			facebookAddsPart.tutorialCompletion(context, roleID, serverCode,
					ObnoVelMSG.gameCode,SytaraUserMSG.passport);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	
	/**
	 * fb or ua 接口接入
	 * @param activity
	 * @param shareListener
	 */
	public void facebookShare(Activity activity, SytaraFacebookShaerListener shareListener) {
		
		// The share listener is stored in the shared manager before SytaraFacebookShareActivity
		// starts and replaces any listener set earlier.
		Log.d("123", "1");
		
		if (null == activity) {
			Log.e("lpSDK", "cp_facebookShare context is null");
		}
		
		SytaraSDKListenerManager.getInstance().setSytaraFacebookShaerListener(
				shareListener);
		Log.d("123", "2");
		Intent intent = new Intent(activity, SytaraFacebookShareActivity.class);
		Log.d("123", "3");
		activity.startActivity(intent);
		Log.d("123", "4");

	}
	
	
	/**
	 * Returns true only when the ping process exits with status 0; all output and status lines are
	 * appended to total either way.
	 */
	@SuppressLint("NewApi")
	private boolean ping(String ipAddress, int pingTimes, StringBuffer total) {
		String line;
		Process process = null;
		BufferedReader successReader = null;
		String command = "ping -c " + pingTimes + " " + ipAddress;
		boolean isSuccess = false;
		// Null, blank or dash-leading hosts are rejected before any process starts, so a host
		// cannot be read as a ping option.
		if (ipAddress == null || ipAddress.trim().isEmpty()
				|| ipAddress.startsWith("-")) {
			this.append(total, "ping fail:invalid host.");
			return false;
		}
		// Passing an argument array runs ping directly with no shell, and the host stays one
		// argument; the command string is used only in the success message.
		String[] commandArgs = { "ping", "-c", String.valueOf(pingTimes),
				ipAddress };
		try {
			process = Runtime.getRuntime().exec(commandArgs);
			if (process == null) {
				this.append(total, "ping fail:process is null.");
				return false;
			}

			successReader = new BufferedReader(new InputStreamReader(
					process.getInputStream()));
			// Standard output is read to the end before waitFor so the process cannot stall on a
			// full output pipe; error output is not read.
			while ((line = successReader.readLine()) != null) {
				this.append(total, line);
			}
			process.getOutputStream().close();
			
			int status = process.waitFor();
			// The Android release version is appended to every completed run's output.
			this.append(total, "android版本 :  "+android.os.Build.VERSION.RELEASE);
			
			if (status == 0) {
				this.append(total, "exec cmd success:" + command);
				isSuccess = true;
			} else {
				this.append(total, "exec cmd fail.");
			}
			this.append(total, "exec finished.");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
		} finally {
			// Runs on every path inside the try, including the null-process return, so the process
			// is destroyed and the reader closed.
			if (process != null) {
				process.destroy();
			}
			try {
				if (successReader != null) {
					successReader.close();
				}
			} catch (IOException e) {
			}
		}
		return isSuccess;
	}
	
	/**
	 * Each text gets a trailing newline, so appending "a" then "b" gives "a\nb\n"; a null buffer
	 * is ignored.
	 */
	private void append(StringBuffer stringBuffer, String text) {
		if (stringBuffer != null) {
			stringBuffer.append(text + "\n");
		}
	}

}
