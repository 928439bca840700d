/*
 * Runs a dialog-sized screen that turns a trial (play) account or a Facebook-signed-in account
 * into a username and password account. The band type in the launching Intent decides how a
 * session ID is first obtained: either a fast-login POST that reuses stored PlayInfo, or a
 * Facebook login whose token is exchanged at LP_URL.LOGIN_FB. Once mSessionID is set,
 * queryUserInfo reads the user's isupgrade flag, and updateUI then locks or unlocks the form.
 * Pressing the bind button either retries getting a session or, when a session exists, posts the
 * form to LP_URL.UPGRADE_ACCOUNT and hands the new username and password back with RESULT_OK.
 */
package com.obnovel.sdk;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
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
import com.sytara.db.SharedPreferencesUtil;
import com.sytara.entity.PlayInfo;
import com.sytara.permission.PermCallbackManager;
import com.sytara.tool.FormatAcccount;
import com.sytara.tool.HttpConnUtil;
import com.sytara.tool.JSONUtils;
import com.sytara.tool.LP_URL;
import com.sytara.tool.LogURL;
import com.sytara.tool.PhoneMSG;
import com.sytara.tool.VolleySSLHelper;
import com.sytara.tool.paySentToAppsflyer;
import com.sytara.view.SytaraGetView;
import com.sytara.view.LoadingDialog;
import com.sytara.view.ShowUI;
import com.sytara.view.VolleyErrorHelper;
import com.jalvebex.service.CustomAlertDialog;
import com.jalvebex.service.ToastEx;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定第三方账号页面
 */
@SuppressLint("NewApi") 
@SuppressWarnings("deprecation")
public class SytaraAccountBingActivity extends FragmentActivity implements View.OnClickListener{

	/**
	 * Log tag used when getSessionIdByFB logs the raw Facebook login reply.
	 */
	static final String TAG = SytaraAccountBingActivity.class.getSimpleName();
	
	/**
	 * Read once in onCreate from PARM_BAND_TYPE and compared with the BAND_TYPE_* constants
	 * throughout. A missing or unknown value sets no title, fetches no session and shows no
	 * notice.
	 */
	private String mBandType;//绑定第三方账号的类型
	/**
	 * Set from the play or Facebook login reply. While it is null or empty, the bind button
	 * retries the login instead of binding. Once set, binding sends it as SessionID_LP.
	 */
	private String mSessionID = null;
	/**
	 * Mirrors isupgrade == 1 from the user-info reply. When true, updateUI disables the whole
	 * form.
	 */
	private boolean mHasBound = false;//当前账号是否已经绑定过账号
	
	private PermCallbackManager mPermCallbackManager;
	/**
	 * Volley queue built in onCreate. Every request added to it is tagged with this activity, so
	 * onDestroy can drop all pending ones with cancelAll(this).
	 */
	private RequestQueue mQueue;
	/**
	 * Shown only by getSessionIdByFB. It is dismissed by whichever callback ends that chain, and
	 * again in onStop and onDestroy.
	 */
	private LoadingDialog loadingDialog;
	
	//fb
	private AccessToken accessToken = null;
	/**
	 * Created only for the facebook band type. onActivityResult forwards to it only when it is
	 * non-null, which is how the Facebook login result reaches the callback registered in initFB.
	 */
	private CallbackManager callbackManager = null;
	
	//google
	private static final int RC_GPLUS_SIGN_IN = 9001;
	
	//控件
	private EditText edt_accountb_account;//绑定账号
    private EditText edt_accountb_password;//密码
    private EditText edt_accountb_reppassword;//重复密码
    private EditText edt_accountb_email;//邮箱
    private Button btn_accountbing;//绑定账号
    private TextView tv_notice;//提示消息
    
    /**
     * Intent extra key that the caller sets to one of the three BAND_TYPE values below.
     */
    public static final String PARM_BAND_TYPE = "band_type";//传递的参数:绑定账号的类型    
    public static final String BAND_TYPE_PLAY = "play";
    public static final String BAND_TYPE_FACEBOOK = "facebook";
    public static final String BAND_TYPE_GOOGLE = "google";

	/**
	 * Order matters here. The queue, the loading dialog and mBandType must all exist before
	 * initView, because initView may start the play request or the Facebook login at once.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(SytaraGetView.getLayoutId(this, "sytara_activity_accountbing"));
		//volley
		mQueue = VolleySSLHelper.getInstance().createSSLRequestQueue(this);
		//加载
		loadingDialog = new LoadingDialog(this);
		//绑定账号的类型
		mBandType = getIntent().getStringExtra(PARM_BAND_TYPE);		
		//控件
		initView();
		//大小
		initDialog();
		
	}	
	
	/**
	 * Sizes the window to 70% of screen width and 90% of screen height. For example, a 1080x1920
	 * display gives (int)(1080*0.7)=756 by (int)(1920*0.9)=1728 pixels.
	 */
	private void initDialog() {
    	final WindowManager.LayoutParams p;
    	final DisplayMetrics metrics;
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;//高度
        int width = metrics.widthPixels;//宽度
        
        p = getWindow().getAttributes();  //获取对话框当前的参数值
        p.width = (int)(width * 0.7);     //宽度为屏幕的70%
        p.height = (int)(height * 0.9);   //设置高度 为屏幕的90%
        getWindow().setAttributes(p);     //设置生效

	}	

	/**
	 * Binds the form views, then sets the title and starts getting a session according to the band
	 * type. The google type only gets a title, so no session is fetched for it and its bind button
	 * does nothing.
	 */
	private void initView() {
		edt_accountb_account = (EditText) findViewById(SytaraGetView.getViewId(this, "edt_accountb_account"));
	    edt_accountb_password = (EditText) findViewById(SytaraGetView.getViewId(this, "edt_accountb_password"));
	    edt_accountb_reppassword = (EditText) findViewById(SytaraGetView.getViewId(this, "edt_accountb_reppassword"));
	    edt_accountb_email = (EditText) findViewById(SytaraGetView.getViewId(this, "edt_accountb_email"));
	    btn_accountbing = (Button)findViewById(SytaraGetView.getViewId(this, "btn_accountbing"));
	    btn_accountbing.setOnClickListener(this);
		// The return link shares onClick with the bind button; ids are matched there by name.
		findViewById(SytaraGetView.getViewId(this, "tv_accountbing_return")).setOnClickListener(this);
		tv_notice = (TextView) findViewById(SytaraGetView.getViewId(this, "tv_notice"));
		
		//标题
		TextView tv_title = (TextView)findViewById(SytaraGetView.getViewId(this, "tv_title"));
		//不同的先登录第三方方账号,再调用查询会员的方法
		if(BAND_TYPE_PLAY.equals(mBandType)){
			tv_title.setText(SytaraGetView.findStringByName(this, "account_bang_play"));
			// The trial-login request starts right away, and its success path continues into
			// queryUserInfo.
			getSessionIdByPlay();
		}else if(BAND_TYPE_FACEBOOK.equals(mBandType)){
			tv_title.setText(SytaraGetView.findStringByName(this, "account_bang_facebook"));
			//初始化fb，并尝试登陆
			initFB();	
			// initFB must register the callback before this login starts; otherwise the result
			// delivered through onActivityResult has no handler.
			loginFB();
		}else if(BAND_TYPE_GOOGLE.equals(mBandType)){
			tv_title.setText(SytaraGetView.findStringByName(this, "account_bang_google"));
		}
	}
	
	/**
	 * Registers the Facebook login callback. On success, a non-empty access token is passed to
	 * getSessionIdByFB and the Facebook login is then logged out through LoginManager. An empty
	 * token, a cancel or an error only shows a toast, leaving mSessionID unset so the bind button
	 * can try the login again.
	 */
	private void initFB() {
		callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(callbackManager,
			    new FacebookCallback<LoginResult>() {
			        @Override
			        public void onSuccess(LoginResult loginResult) {
			             accessToken = loginResult.getAccessToken();
			             //请求sessionid
			             String token = accessToken.getToken();
			             if(TextUtils.isEmpty(token)){
			            	 ToastEx.show(SytaraAccountBingActivity.this, "FB accessToken is null");
			            	 return;
			             }else{
			            	 getSessionIdByFB(token);
			            	 LoginManager.getInstance().logOut();
			             }	
			        }

			        @Override
			        public void onCancel() {
			        	ShowUI.Toast(SytaraAccountBingActivity.this, "USER CANCEL");
			        }

			        @Override
			        public void onError(FacebookException exception) {
			        	ShowUI.Toast(SytaraAccountBingActivity.this, "LOGIN ERROR");
			        }
			    });		
	}

	
	@Override
	public void onClick(View v) {
		// Ids are looked up by name at click time. With no session yet, a press retries the login
		// for the play or facebook type. With a session, it sends the AccountBindPage_Bind
		// tracking event and submits the form through binding.
		if(v.getId() == SytaraGetView.findViewIdByName(this, "btn_accountbing")){
			if(TextUtils.isEmpty(mSessionID)){
				if(BAND_TYPE_PLAY.equals(mBandType)){
					getSessionIdByPlay();
				}else if(BAND_TYPE_FACEBOOK.equals(mBandType)){
					loginFB();
				}else if(BAND_TYPE_GOOGLE.equals(mBandType)){
					//Google 绑定暂不处理
				}	
			}else{
				paySentToAppsflyer.sendAppfly_Button(this, "AccountBindPage_Bind", "AccountBindPage_Bind");
				binding();
			}
		}else if(v.getId() == SytaraGetView.findViewIdByName(this, "tv_accountbing_return")){
			paySentToAppsflyer.sendAppfly_Button(this, "AccountBindPage_Return", "AccountBindPage_Return");
			// SytaraAccountManage acts only on RESULT_OK, so cancelling here makes it save
			// nothing.
			setResult(RESULT_CANCELED);
			finish();
		}		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		// Back cancels with an empty result Intent, the same outcome as the return link.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			setResult(RESULT_CANCELED, intent);
			finish();
		}
		return false;	
	};
	
	@SuppressWarnings("unused")
	@SuppressLint("NewApi")
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if(mPermCallbackManager != null){
			mPermCallbackManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	
	/**********************使用服务器验证**********************************/	
	private void loginFB() {
		// Asks for the public_profile and email read permissions. The outcome arrives through
		// onActivityResult and the callback registered in initFB.
		LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile","email"));
	}
	/*
	 * 使用Play试玩的方式 获取SessionID
	 */
	private void getSessionIdByPlay() {
	    //获取Play信息
    	final PlayInfo info = SharedPreferencesUtil.getPlayInfo(getApplication());
    	// Posts mobile_fast_login. With no stored PlayInfo it sends isFirst=yes; otherwise it
    	// sends isFirst=no plus the stored id, siteCode, t and ps (built in getParams below).
    	StringRequest stringRequest = new StringRequest(Request.Method.POST, LP_URL.LOGIN_TRYPLAY,
			new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					try {
						JSONObject obj = new JSONObject(response);
						String code = JSONUtils.getString(obj, "code");
						// Only code "1400" counts as success. Any other code shows the server's
						// msg as a toast.
						if("1400".equals(code)){
							//sessionID
							mSessionID = JSONUtils.getString(obj, "sessionID");
							// An empty sessionID skips the user query and leaves mSessionID empty,
							// so the next bind press runs this login again.
							if(!TextUtils.isEmpty(mSessionID)){
					            queryUserInfo(mSessionID);
							}
							
							//保存数据
							String id = JSONUtils.getString(obj, "id");
							String siteCode = JSONUtils.getString(obj, "siteCode");
							String t = JSONUtils.getString(obj, "t");
							String ps = JSONUtils.getString(obj, "ps");
							// Stored PlayInfo is replaced only when all four fields are non-empty.
							// A partial reply keeps the earlier trial identity for the next
							// isFirst=no request.
							if(!TextUtils.isEmpty(id) && !TextUtils.isEmpty(siteCode) && !TextUtils.isEmpty(t)
									&& !TextUtils.isEmpty(ps)){
								SharedPreferencesUtil.savePlayInfo(getApplication(), new PlayInfo(id, siteCode, t, ps));
							}
						}else{
							ToastEx.show(SytaraAccountBingActivity.this, JSONUtils.getString(obj, "msg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
						ToastEx.showParseError(SytaraAccountBingActivity.this);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error){
					VolleyErrorHelper.isNetworkConnectedandservice(
							SytaraAccountBingActivity.this, error.toString());
					loadingDialog.dismiss();
				}
			}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("method", "mobile_fast_login");
				// A null PlayInfo means nothing has been saved yet, so isFirst=yes is sent without
				// any identity fields.
				if(info==null){
					map.put("isFirst", "yes");
				}else{
					map.put("isFirst", "no");
					map.put("id", info.getId());
					map.put("siteCode", info.getSiteCode());
					map.put("t", info.getT());
					map.put("ps", info.getPs());
				}
				map.put("gameCode", ObnoVelMSG.gameCode);
				map.put("imeiNum", PhoneMSG.getimei(SytaraAccountBingActivity.this));//必要
				map.put("xuhaoNum", PhoneMSG.getXunlieNum());
				map.put("packageName", getPackageName());
				map.put("os", SytaraGetView.findStringByName(SytaraAccountBingActivity.this, "os"));
				map.put("language", SytaraGetView.findStringByName(SytaraAccountBingActivity.this, "language"));
				LogURL.v(LP_URL.LOGIN_TRYPLAY,map);
				return map;
			}
		};
	    // The tag lets onDestroy cancel this request through cancelAll(this).
	    stringRequest.setTag(SytaraAccountBingActivity.this);
	    mQueue.add(stringRequest);
	}
	
	/*
	 * 使用Facebook 获取SessionID
	 */
	private void getSessionIdByFB(String token) {
		// The dialog shown here stays up on success until the queryUserInfo reply dismisses it.
		// Every other outcome dismisses it inside this listener. This request goes through
		// HttpConnUtil rather than mQueue.
		loadingDialog.show();
		HashMap<String,String> map = new HashMap<String, String>();
		map.put("access_token", token);
		map.put("appid", ObnoVelMSG.fb_appid);
		map.put("language", SytaraGetView.findStringByName(this, "language"));
		map.put("gameCode", ObnoVelMSG.gameCode);
		map.put("packageName", getPackageName());
		map.put("os", ObnoVelMSG.os);
		map.put("tag", "redirect");
		HttpConnUtil.post(LP_URL.LOGIN_FB, map, new HttpConnUtil.OnListener() {
			@Override
			public void onResponse(String response) {
				Log.v(TAG, response);
				try{
					JSONObject obj = new JSONObject(response);
					String code = JSONUtils.getString(obj, "code");
					if("1400".equals(code)){
						mSessionID = JSONUtils.getString(obj, "sessionID");
						if(!TextUtils.isEmpty(mSessionID)){
					        queryUserInfo(mSessionID);
					        //加载框在查询会员结束后关闭
					        return;
						}
					}else{
						ToastEx.show(SytaraAccountBingActivity.this, JSONUtils.getString(obj, "msg"));
					}
				}catch (JSONException e) {
					e.printStackTrace();
					ToastEx.showParseError(SytaraAccountBingActivity.this);
				}
				// Reached for a code other than "1400", for an empty sessionID, or after a JSON
				// parse error.
				loadingDialog.dismiss();
			}
			
			@Override
			public void onFailure(String response) {
				ToastEx.showCommFailure(SytaraAccountBingActivity.this);
				loadingDialog.dismiss();
			}
		});
	}
	

	 /**
	   * 查询会员
	   */
	  private void queryUserInfo(final String sessionID) {
		  // An empty session returns at once without sending anything, so the loading dialog is
		  // not dismissed on this path.
		  if(TextUtils.isEmpty(sessionID)){
			  return;
		  }
		// Posts js_getUser with the session as SessionID_LP to learn whether the account is
		// already upgraded.
		StringRequest stringRequest = new StringRequest(Request.Method.POST, LP_URL.USER_INFO,
		   new Response.Listener<String>() {
		    @Override
		    public void onResponse(String response) {
		     try {
		      // Dismissed before parsing, so the dialog closes whether the reply succeeds, carries
		      // another code or fails to parse.
		      loadingDialog.dismiss();
		      JSONObject obj = new JSONObject(response);
		      String code = JSONUtils.getString(obj, "code");
		      if ("1000".equals(code)) {
		    	  // Success is code "1000". A missing user object or isupgrade field throws and
		    	  // ends in the parse-error toast. For example, isupgrade 1 disables the form and
		    	  // 0 enables it.
		    	  mHasBound = obj.getJSONObject("user").getInt("isupgrade")==1 ? true : false;
		    	  updateUI();
		      } else {
		    	  ToastEx.show(SytaraAccountBingActivity.this, JSONUtils.getString(obj, "msg"));
		      }
		      
		     } catch (Exception e) {
		      e.printStackTrace();
		      ToastEx.showParseError(SytaraAccountBingActivity.this);
		     }
		    }
		   }, new Response.ErrorListener() {
		    @Override
		    public void onErrorResponse(VolleyError error){
		     VolleyErrorHelper.isNetworkConnectedandservice(SytaraAccountBingActivity.this, error.toString());
		     loadingDialog.dismiss();
		    }
		   }) {
		    @Override
		    protected Map<String, String> getParams() throws AuthFailureError {
		     Map<String, String> map = new HashMap<String, String>();
		     map.put("method", "js_getUser");
		     map.put("SessionID_LP", sessionID);
		     map.put("gameCode", ObnoVelMSG.gameCode);
		     map.put("packageName", getPackageName());
		     map.put("os", SytaraGetView.findStringByName(SytaraAccountBingActivity.this, "os"));
		     map.put("language", SytaraGetView.findStringByName(SytaraAccountBingActivity.this, "language"));
		     LogURL.v(LP_URL.USER_INFO,map);
		     return map;
		    }
		   };
		  stringRequest.setTag(SytaraAccountBingActivity.this);
		  mQueue.add(stringRequest);
	 }
	  
	 //根据当前用户的绑定状态初始化UI
	private void updateUI(){
		// Bound accounts get a notice matching the band type, and all four inputs plus the bind
		// button are disabled. Otherwise the notice is hidden and all of them are enabled. This
		// runs only after a "1000" user-info reply.
		if(mHasBound){
			tv_notice.setVisibility(View.VISIBLE);
			if(BAND_TYPE_PLAY.equals(mBandType)){
				tv_notice.setText(SytaraGetView.findStringByName(this, "account_band_notice_play_has_bound"));
			}else if(BAND_TYPE_FACEBOOK.equals(mBandType)){
				tv_notice.setText(SytaraGetView.findStringByName(this, "account_band_notice_fb_has_bound"));
			}else if(BAND_TYPE_GOOGLE.equals(mBandType)){
				tv_notice.setText(SytaraGetView.findStringByName(this, "account_band_notice_google_has_bound"));
			}	
			
			edt_accountb_account.setEnabled(false);
		    edt_accountb_password.setEnabled(false);
		    edt_accountb_reppassword.setEnabled(false);
		    edt_accountb_email.setEnabled(false);
		    btn_accountbing.setEnabled(false);
		}else{
			tv_notice.setVisibility(View.GONE);
			edt_accountb_account.setEnabled(true);
		    edt_accountb_password.setEnabled(true);
		    edt_accountb_reppassword.setEnabled(true);
		    edt_accountb_email.setEnabled(true);
		    btn_accountbing.setEnabled(true);
		}
	}
	
	/***********绑定账号**********/
	private void binding(){
		final String username = edt_accountb_account.getText().toString().trim();
		final String password = edt_accountb_password.getText().toString().trim();
		final String reppassword = edt_accountb_reppassword.getText().toString().trim();
		final String email = edt_accountb_email.getText().toString().trim();
		// The trimmed input is checked by FormatAcccount.checkBandAccountMSG first; a false return
		// sends no request.
		if(!FormatAcccount.checkBandAccountMSG(this, username, password, reppassword, email)){
			return;
		}
		//访问接口，绑定账号
		StringRequest stringRequest = new StringRequest(Request.Method.POST, LP_URL.UPGRADE_ACCOUNT,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject obj = new JSONObject(response);
							String code = JSONUtils.getString(obj, "code");
							String msg = JSONUtils.getString(obj, "msg");
							// Code "1110" is the only success. It shows the server msg in a
							// non-cancelable dialog, so the result is delivered only when OK is
							// pressed. That result carries the trimmed username and password under
							// the keys "username" and "password", which SytaraAccountManage reads.
							// Any other code just shows msg as a toast and keeps the screen open.
							if ("1110".equals(code)) {	
								//显示提示弹窗
                				CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(SytaraAccountBingActivity.this);
							    builder.setTitle(SytaraGetView.findStringIdByName(SytaraAccountBingActivity.this,"dialog_title_tip"));
							    builder.setMessage(msg);
							    builder.setPositiveButton(SytaraGetView.findStringIdByName(SytaraAccountBingActivity.this,"dialog_button_ok"), new android.content.DialogInterface.OnClickListener() {
							    @Override
							    public void onClick(DialogInterface dialog, int which) {
							    	//setResult ,finish 当前activity!!!
							    	//****注意,此处返回新绑定的账号和密码			    	
									Intent intent = new Intent();
					            	intent.putExtra("username", username);
					            	intent.putExtra("password", password);
					            	setResult(RESULT_OK, intent);
							    	SytaraAccountBingActivity.this.finish();
							      }
							    });
							    builder.setCancelable(false);
							    builder.show();
							}else{
								ToastEx.show(SytaraAccountBingActivity.this, msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
							ToastEx.showParseError(SytaraAccountBingActivity.this);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error){
						VolleyErrorHelper.isNetworkConnectedandservice(SytaraAccountBingActivity.this, error.toString());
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
				//session
				map.put("SessionID_LP", mSessionID);
				map.put("gameCode", ObnoVelMSG.gameCode);
				map.put("packageName", getPackageName());
				map.put("os", SytaraGetView.findStringByName(SytaraAccountBingActivity.this, "os"));
				map.put("language", SytaraGetView.findStringByName(SytaraAccountBingActivity.this, "language"));
				return map;
			}
		};
		// Tagged like the other Volley requests so that onDestroy cancels it.
		stringRequest.setTag(SytaraAccountBingActivity.this);
		mQueue.add(stringRequest);
			
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		loadingDialog.dismiss();
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		if(mQueue != null){
			// Cancels every pending request tagged with this activity, so their listeners do not
			// run against a destroyed screen.
			mQueue.cancelAll(this);
		}
		loadingDialog.dismiss();
	}
	
	//fb
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Null for the play and google types, because only the facebook path creates the callback
		// manager.
		if(callbackManager != null){
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}
	
}
