/*
 * Drives the SDK login screen. It reads the site and game codes from resources, queries server
 * switches, and then either shows the login buttons or, when accounts are stored locally, shows a
 * short splash and logs in again with the last account. Every route (account and password, the
 * "SW" play login, or a Facebook token) leads into the same chain of Volley requests: getCK,
 * getSwitch, getPassport, an optional notice or bind screen, and finally sendToCp, which hands the
 * result to the registered login listener before the activity finishes. The steps share state
 * through static fields of ObnoVelMSG and SytaraUserMSG, which each step fills for the next one.
 * They also share the isAuto flag, which decides whether a failure swaps in the channel login
 * screen. Screens are replaced in place with setContentView, and each init method must run after
 * its layout is set and after metrics is filled.
 */
package com.obnovel.sdk;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sytara.base.ObnoVelMSG;
import com.sytara.base.SytaraUserMSG;
import com.sytara.db.SharedPreferencesUtil;
import com.sytara.entity.SytaraLoginInfo;
import com.sytara.entity.NamePwd;
import com.sytara.entity.PlayInfo;
import com.sytara.listener.SytaraLoginListener;
import com.sytara.listener.SytaraSDKListenerManager;
import com.sytara.permission.PermCallbackManager;
import com.sytara.tool.AlgorithmUtil;
import com.sytara.tool.Sytara_SDK;
import com.sytara.tool.FormatAcccount;
import com.sytara.tool.HttpConnUtil;
import com.sytara.tool.JSONUtils;
import com.sytara.tool.LP_URL;
import com.sytara.tool.LogURL;
import com.sytara.tool.PhoneMSG;
import com.sytara.tool.SdCardDBHelper;
import com.sytara.tool.VolleySSLHelper;
import com.sytara.tool.facebookAddsPart;
import com.sytara.tool.paySentToAppsflyer;
import com.sytara.view.SytaraGetView;
import com.sytara.view.GHUserAccountPop;
import com.sytara.view.LPLoginLoading;
import com.sytara.view.LoadingDialog;
import com.sytara.view.ShowUI;
import com.jalvebex.service.SystemTool;
import com.jalvebex.service.ToastEx;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts every login screen in one window: the main login, the switch splash, the channel login and
 * the account form. Clicks from all of them arrive in onClick here.
 */
@SuppressLint("NewApi")
public class SytaraLoginActivity extends FragmentActivity implements
		View.OnClickListener {
	static final String TAG = SytaraLoginActivity.class.getSimpleName();

	private static final int RC_GPLUS_SIGN_IN = 9001;

	/**
	 * Volley queue created in onCreate and shared by every request below. Each request is tagged
	 * "tag", and the back key uses that tag to cancel them all at once.
	 */
	private RequestQueue mQueue;
	private View loginView;
	// 判断是不是第一次登陆
	boolean isfirstLogin = true;
	/**
	 * Credentials of the current "PT" login. getParams reads them only when Volley builds the
	 * body, so they must stay set until that request has been sent.
	 */
	private String username = "";
	private String password = "";
	private EditText edt_account;
	private EditText edt_password;
	private TextView tv_switch_userid;
	private AccessToken accessToken = null;
	private CallbackManager callbackManager = null;

	/**
	 * Name and token from the last Facebook callback. checkLoginType saves them as the stored
	 * account once the whole login completes.
	 */
	private String loginName;
	private String loginToken;
	/**
	 * Login route in progress, set by sytaraLogin, playLogin or the Facebook callback.
	 * checkLoginType uses it after success to decide what to store.
	 */
	private String loginType;
	/**
	 * Screen size, filled at the start of showLoginScreen. initDialog, initSwitchDialog and
	 * initChannelDialog read it and throw a NullPointerException if they are called before that.
	 */
	private DisplayMetrics metrics;
	private WindowManager.LayoutParams p;
	private Window window;
	private ImageView imageview;
	private LoadingDialog loadingDialog;
	private PermCallbackManager mPermCallbackManager;
	private Button btnSwitch;
	private View logindialogView;
	private boolean isGooglePlayServicesAvailable;
	private View btnGoogle;

	/**
	 * Runs 1500 ms after the switch splash appears and starts the automatic login with the last
	 * stored account. A click on the switch button removes it from the handler before it fires.
	 */
	Runnable run = new Runnable() {

		public void run() {
			btnSwitch.setVisibility(View.GONE);
			SdCardDBHelper helper = SdCardDBHelper
					.getInstance(SytaraLoginActivity.this);
			NamePwd sc = helper.getLastAccountInfo();
			// When the helper has no last account, the full login layout is shown instead of
			// logging in.
			if (sc == null) {

				loginView = getLayoutInflater().inflate(
						SytaraGetView.getLayoutId(SytaraLoginActivity.this,
								"sytara_activity_login"), null);
				setContentView(loginView);
				initDialog();
				// If initButton throws a NullPointerException, the layout is inflated and set once
				// more and initButton is retried. A second failure is not caught.
				try {
					initButton();
				} catch (NullPointerException e) {
					loginView = getLayoutInflater()
							.inflate(
									SytaraGetView
											.getLayoutId(
													SytaraLoginActivity.this,
													"sytara_activity_login"),
									null);
					setContentView(loginView);
					initButton();

				}
			} else {
				loginType = sc.getType();
				// isAuto is set before any request goes out. As a result, failures go through
				// chanelLogin to the channel screen, and the loading dialog stays hidden while the
				// splash is up.
				isAuto = true;
				if ("PT".equals(loginType)) {
					sytaraLogin("auto", sc);

				} else if ("SW".equals(loginType)) {
					playLogin();
				} else if ("FB".equals(loginType)) {

					// A stored "FB" account expires when the server time minus its save time
					// exceeds excTime; both server values come from the switch query. Example:
					// saved at 1000, nowTime 5000, excTime 3000 gives 4000 > 3000, so the row is
					// deleted and a fresh Facebook login starts.
					try {
						long history = Long.parseLong(sc.getTime().trim());
						long now = Long.parseLong(SytaraUserMSG.nowTime.trim());
						long deffrient = Long
								.parseLong(SytaraUserMSG.excTime);

						if (now - history > deffrient) {
							helper
									.deleteAccountInfo(sc.getName());

							facebook_getAccessToken();

							Toast.makeText(
									SytaraLoginActivity.this,
									SytaraGetView.findStringByName(
											SytaraLoginActivity.this,
											"token_time_out"),
									Toast.LENGTH_SHORT).show();
							return;
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					// For "FB" rows the password column holds the token, so it is sent as the
					// access_token.
					getSessionIdByFB(sc.getPwd(), sc.getName());

				}
			}
		}
	};
	private LinearLayout ll;
	private ImageView iv;
	private List<NamePwd> mAllAccountInfo;
	private StringRequest getPassportStringRequest;
	private String channelType;
	private View imagetype;
	private TextView tv;
	String isFirst = null;
	/**
	 * Play account values from the last "SW" reply. checkLoginType saves them to shared
	 * preferences so the next play login can send them back.
	 */
	private String playId, playSiteCode, playT, playPs;
	/**
	 * Device identifiers, read while the play login body is built. checkLoginType later saves
	 * androidID as the password of the "SW" account row.
	 */
	private String androidID, xunlieNum;
	/**
	 * True while a login runs without a user choice (the splash path and its retries). It keeps
	 * the loading dialog hidden and makes chanelLogin show the channel screen on failure;
	 * chanelLogin clears it again.
	 */
	private boolean isAuto;
	/**
	 * Result handed to the login listener. It is created in showLoginScreen, so sendToCp needs
	 * that method to have run first.
	 */
	private SytaraLoginInfo mLoginInfo;
	String id = "", siteCode = "", t = "", ps = "";

	/**
	 * Main-thread handler that posts run after the splash delay.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The os value is stored before the code check, because getSessionIdByFB sends
		// ObnoVelMSG.os directly rather than reading the resource.
		ObnoVelMSG.os = getResources().getString(
				SytaraGetView.findStringIdByName(getApplicationContext(),
						"os"));

		String gameCode = getResources().getString(
				SytaraGetView.findStringIdByName(SytaraLoginActivity.this,
						"gameCode"));
		String siteCode = getResources().getString(
				SytaraGetView.findStringIdByName(SytaraLoginActivity.this,
						"siteCode"));

		// Every request needs both codes. If either is empty, the error is reported with "null" on
		// the empty side (for example, an empty siteCode with gameCode "g1" gives "null_g1") and
		// the activity closes without calling the login listener.
		if (TextUtils.isEmpty(siteCode) || TextUtils.isEmpty(gameCode)) {
			if (TextUtils.isEmpty(siteCode)) {
				siteCode = "null";
			}
			paySentToAppsflyer.sendAppfly_Login_Error(
					SytaraLoginActivity.this, "Login_gameCode_error", siteCode
							+ "_"
							+ (TextUtils.isEmpty(gameCode) ? "null" : gameCode));

			finish();
			return;
		}

		ObnoVelMSG.siteCode = siteCode;
		ObnoVelMSG.gameCode = gameCode;

		// The queue comes from VolleySSLHelper; all requests in this activity go through it.
		mQueue = VolleySSLHelper.getInstance().createSSLRequestQueue(this);

		loadingDialog = new LoadingDialog(this);
		// On a new instance isAuto is still false, so the dialog always shows while the switch
		// query runs; both of that query's listeners dismiss it.
		if (!isAuto) {
			loadingDialog.show();
		}

		// 查询谷歌开关
		queryGpButtonState();

	}

	/**
	 * Binds the splash layout: the image view later given to LPLoginLoading, the switch button,
	 * and the label for the last account.
	 */
	private void initSwitchView() {
		
		//闪屏视图
		imageview = (ImageView) loginView
				.findViewById(SytaraGetView.getViewId(
						SytaraLoginActivity.this, "lp_dialog_activit"));

		btnSwitch = (Button) loginView.findViewById(SytaraGetView
				.getViewId(SytaraLoginActivity.this,
						"lp_login_switch_but"));
		tv_switch_userid = (TextView) loginView.findViewById(SytaraGetView
				.getViewId(SytaraLoginActivity.this,
						"lp_switch_userid"));
		SdCardDBHelper dbhelper = SdCardDBHelper
				.getInstance(SytaraLoginActivity.this);
		NamePwd scdata = dbhelper.getLastAccountInfo();
		if (scdata != null) {
			if (scdata.getName() != null) {
				// The stored name is shown only when the switch query returned a non-empty sec;
				// otherwise the label is cleared.
				if (TextUtils.isEmpty(SytaraUserMSG.sec)) {
					tv_switch_userid.setText("");

				} else {
					tv_switch_userid.setText(scdata.getName());
				}
			}
		}
		btnSwitch.setOnClickListener(this);
	}
	//切换界面大小
	private void initSwitchDialog() {
		// Makes the window a square whose side is half the screen height. For example, a 1080 x
		// 1920 screen gives a 960 x 960 window.
		int metricsHeight = metrics.heightPixels;
		int metricsWidth = metrics.widthPixels;

		p = getWindow().getAttributes();
		window = getWindow();
		p.height = (int) (metricsHeight * 0.5);
		p.width = p.height;
		window.setAttributes(p);
	}

	private void initAccountView() {

		// Views are looked up on the activity, not on loginView, because onClick sets this layout
		// by resource id without inflating it into loginView.
		findViewById(SytaraGetView.getViewId(SytaraLoginActivity.this,
				"lp_login_back")).setOnClickListener(this);

		edt_account = (EditText) findViewById(SytaraGetView.getViewId(
				SytaraLoginActivity.this, "lp_login_account"));
		edt_password = (EditText) findViewById(SytaraGetView.getViewId(
				SytaraLoginActivity.this, "lp_login_psw"));

		findViewById(SytaraGetView.getViewId(SytaraLoginActivity.this,
				"lp_login_getpassword")).setOnClickListener(this);
		findViewById(SytaraGetView.getViewId(SytaraLoginActivity.this,
				"lp_login_buton")).setOnClickListener(this);
		findViewById(SytaraGetView.getViewId(SytaraLoginActivity.this,
				"lp_login_registeraccount")).setOnClickListener(this);
		findViewById(SytaraGetView.getViewId(SytaraLoginActivity.this,
				"lp_login_accountmanager")).setOnClickListener(this);

	}

	/**
	 * Binds the main login layout held in loginView. The Facebook block follows fb_enabled from
	 * the switch query, so this must run after that query has ended.
	 */
	private void initButton() {
		ImageView btnFb = (ImageView) loginView.findViewById(SytaraGetView
				.getViewId(SytaraLoginActivity.this, "lp_login_facebook"));
		View btnFb_bg = loginView
				.findViewById(SytaraGetView.getViewId(
						SytaraLoginActivity.this, "lp_login_facebook_rl"));
		btnFb.setOnClickListener(this);

		ImageView btnPk = (ImageView) loginView.findViewById(SytaraGetView
				.getViewId(SytaraLoginActivity.this, "lp_login_sw"));
		btnPk.setOnClickListener(this);

		ImageView btnPt = (ImageView) loginView.findViewById(SytaraGetView
				.getViewId(SytaraLoginActivity.this, "lp_login_pt"));
		btnPt.setOnClickListener(this);

		ImageView btnG = (ImageView) loginView.findViewById(SytaraGetView
				.getViewId(SytaraLoginActivity.this, "lp_login_google"));
		btnG.setOnClickListener(this);

		ImageView btnKf = (ImageView) loginView.findViewById(SytaraGetView
				.getViewId(SytaraLoginActivity.this, "lp_login_kf"));
		btnKf.setOnClickListener(this);

		TextView btnRegisterRule = (TextView) loginView.findViewById(SytaraGetView
				.getViewId(SytaraLoginActivity.this, "lp_login_cs"));
		btnRegisterRule.setOnClickListener(this);

		// These calls set the same listener again on views already bound above; each one replaces
		// the listener with the same object.
		loginView.findViewById(
				SytaraGetView.getViewId(SytaraLoginActivity.this,
						"lp_login_sw")).setOnClickListener(this);
		loginView.findViewById(
				SytaraGetView.getViewId(SytaraLoginActivity.this,
						"lp_login_pt")).setOnClickListener(this);
		loginView.findViewById(
				SytaraGetView.getViewId(SytaraLoginActivity.this,
						"lp_login_google")).setOnClickListener(this);
		loginView.findViewById(
				SytaraGetView.getViewId(SytaraLoginActivity.this,
						"lp_login_kf")).setOnClickListener(this);
		loginView.findViewById(
				SytaraGetView.getViewId(SytaraLoginActivity.this,
						"lp_login_cs")).setOnClickListener(this);

		// Looked up on the activity's content, which at this point is loginView because every
		// caller has just set it.
		btnGoogle = findViewById(SytaraGetView.getViewId(SytaraLoginActivity.this,
				"lp_login_google_switch"));

		// Only a switch reply of openFBButton "1" shows the Facebook block here.
		btnFb_bg.setVisibility(ObnoVelMSG.fb_enabled ? View.VISIBLE
				: View.GONE);

	}

	private void initDialog() {
		// Sizes the window to 70% of the screen width and 90% of its height, truncated by the int
		// cast. For example, 1080 x 1920 gives 756 x 1728.
		int metricsWidth = metrics.widthPixels;
		int metricsHeight = metrics.heightPixels;
		p = getWindow().getAttributes();
		window = getWindow();
		p.width = (int) (metricsWidth * 0.7);
		p.height = (int) (metricsHeight * 0.9);
		window.setAttributes(p);
	}

	@SuppressLint("NewApi")
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// mPermCallbackManager is created in showLoginScreen, so results that arrive earlier reach
		// only the superclass.
		if (mPermCallbackManager != null) {
			mPermCallbackManager.onRequestPermissionsResult(requestCode,
					permissions, grantResults);
		}
	}

	/**
	 * 查询 谷歌按钮的状态
	 */
	private void queryGpButtonState() {
		// Both listeners end in showLoginScreen, so the login screen appears whether or not the
		// query succeeds. On failure the switch values keep whatever they held before.
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				LP_URL.switch_google, new com.android.volley.Response.Listener<String>() {

					@Override
					public void onResponse(String response) {

						loadingDialog.dismiss();
						try {
							JSONObject obj = new JSONObject(response);
							String code = JSONUtils.getString(obj, "code");

							// sec decides whether stored names are shown. nowTime is saved with
							// each account, and together with excTime it drives the Facebook
							// expiry check.
							SytaraUserMSG.sec = JSONUtils.getString(obj,
									"sec");
							SytaraUserMSG.nowTime = JSONUtils.getString(
									obj, "nowTime");
							SytaraUserMSG.excTime = JSONUtils.getString(
									obj, "excTime");
							String openFBButton = JSONUtils.getString(obj,
									"openFBButton");
							// Only "1" shows the Facebook button. gplus_enabled follows the
							// reverse rule: a code of "0" turns it off, and any other code turns
							// it on.
							ObnoVelMSG.fb_enabled = openFBButton
									.equals("1") ? true : false;
							// 1 开启按钮 0隐藏
							ObnoVelMSG.gplus_enabled = "0".equals(code) ? false
									: true;

						} catch (Exception e) {
							// A parse failure is reported with the raw reply but does not stop the
							// flow. Fields assigned before the failing line keep their new values.
							paySentToAppsflyer.sendAppfly_Login_Error(SytaraLoginActivity.this, "login_queryGpButtonState_Exception", response);
							e.printStackTrace();
						}

						showLoginScreen();
					}
				}, new com.android.volley.Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						loadingDialog.dismiss();
						try {
							paySentToAppsflyer.sendAppfly_Login_Error(SytaraLoginActivity.this, "login_ses",
									error.toString());
							// Each request's error toast appends a different number to the
							// message, which tells the toasts apart.
							Toast.makeText(SytaraLoginActivity.this,
									error.toString() + 10, Toast.LENGTH_LONG)
									.show();
						} catch (Exception e) {
							e.printStackTrace();
						}
						Log.e(TAG, "queryGpButtonState error");
						// Go on without the switches read: they stay as they are, and the login screen is set up
						showLoginScreen();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("versionNumber",
						PhoneMSG.getAppVersionCode(SytaraLoginActivity.this)
								+ "");
				map.put("tag", "gplus");
				map.put("scheme", "https");
				map.put("siteCode", ObnoVelMSG.siteCode);
				map.put("gameCode", ObnoVelMSG.gameCode);
				map.put("packageName", getPackageName());
				map.put("os", SytaraGetView.findStringByName(
						SytaraLoginActivity.this, "os"));
				map.put("language", SytaraGetView.findStringByName(SytaraLoginActivity.this, "language"));
				LogURL.v(LP_URL.switch_google, map);
				return map;
			}
		};
		// 设置超时时间
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(
				10000, 1, 1.0f));
		// The policy above gives a 10 second timeout and one retry, with a backoff multiplier of
		// 1.0. The "tag" tag lets onKeyDown cancel this request.
		stringRequest.setTag("tag");
		mQueue.add(stringRequest);

	}

	/**
	 * Sets up the login screen once the switch query has ended, answered or not.
	 */
	private void showLoginScreen() {
		// 获取手机屏幕的大小
		metrics = new DisplayMetrics();
		// metrics must be filled before any dialog-sizing method runs on the screens set below.
		getWindowManager().getDefaultDisplay().getMetrics(
				metrics);

		// A fresh result object is created each time the screen is set up; sendToCp fills it.
		mLoginInfo = new SytaraLoginInfo();
		mPermCallbackManager = new PermCallbackManager(
				SytaraLoginActivity.this);

		// 查询悬浮球开关
		queryFloatBtnState();

		// Created before the callback is registered. onActivityResult forwards every result to it.
		callbackManager = CallbackManager.Factory.create();
						
		//webview登录
		try {
			// If setting the behaviour throws, the catch initializes the Facebook SDK with
			// fb_appid from resources, keeps that id in ObnoVelMSG for getSessionIdByFB, and sets
			// the behaviour again.
			LoginManager.getInstance().setLoginBehavior(
					LoginBehavior.WEB_VIEW_ONLY);
		} catch (Exception e) {
			FacebookSdk.sdkInitialize(getApplicationContext());
			String fbAppId = SytaraGetView.findStringByName(SytaraLoginActivity.this, "fb_appid");
			ObnoVelMSG.fb_appid = fbAppId;
			FacebookSdk.setApplicationId(fbAppId);
			LoginManager.getInstance().setLoginBehavior(
					LoginBehavior.WEB_VIEW_ONLY);
			e.printStackTrace();
		}

		LoginManager.getInstance().registerCallback(
				callbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						// The token and type are kept in fields before the name request, because
						// the Graph callback and checkLoginType read them later.
						accessToken = loginResult
								.getAccessToken();
						loginToken = accessToken.getToken();
						loginType = "FB";

						// 使用Facebook SDK获取Facebook用户名称
						GraphRequest request = GraphRequest
								.newMeRequest(
										accessToken,
										new GraphRequest.GraphJSONObjectCallback() {
											@Override
											public void onCompleted(
													JSONObject object,
													GraphResponse response) {
												// The name comes from the Graph response JSON. If
												// that JSON is null or lacks a name, loginName ends
												// up empty or null, no session request is made, and
												// a failure toast is shown instead.
												JSONObject jsonObject = response
														.getJSONObject();
												if (jsonObject != null) {
													loginName = jsonObject
															.optString(
																	"name",
																	null);
												} else {
													loginName = "";
												}

												if (!TextUtils
														.isEmpty(loginToken)
														&& !TextUtils
																.isEmpty(loginName)) {

													getSessionIdByFB(
															loginToken,
															loginName);

												} else {
													ShowUI
															.Toast(
																	SytaraLoginActivity.this,
																	"get accessToken Failure！");
												}
											}
										});
						// Only id and name are requested, and only name is read.
						Bundle parameters = new Bundle();
						parameters.putString("fields",
								"id,name");
						request.setParameters(parameters);
						request.executeAsync();

						// logOut runs right after the async request starts; the token has already
						// been copied into loginToken.
						LoginManager.getInstance().logOut();
					}

					@Override
					public void onCancel() {
						Log.d("FB", "CANCEL");
						paySentToAppsflyer
								.sendAppfly_Login_Error(SytaraLoginActivity.this, "login_FB_onCancel",
										"CANCEL");
						// 停止关闭，弹出渠道登录框
						isAuto = false;
						ShowUI.Toast(SytaraLoginActivity.this,
								"USER CANCEL");

						LoginManager.getInstance().logOut();
						// Cancel shows the channel screen directly because isAuto has just been
						// cleared, and chanelLogin acts only while isAuto is true.
						loginView = getLayoutInflater()
								.inflate(SytaraGetView
										.getLayoutId(
												SytaraLoginActivity.this,
												"sytara_activity_channellogin"),
										null);
						setContentView(loginView);
						initChannelDialog();
						initChannelView();
					}

					@Override
					public void onError(FacebookException exception) {
						try {
							paySentToAppsflyer
									.sendAppfly_Login_Error(SytaraLoginActivity.this, "login_fb_error",
											exception.toString());
							Toast.makeText(
									SytaraLoginActivity.this,
									exception.toString() + "9",
									Toast.LENGTH_LONG).show();
							Log.d("FB", exception.toString());

						} catch (Exception e) {
							e.printStackTrace();
						}
						// 停止关闭，弹出渠道登录框
						isAuto = false;
						ShowUI.Toast(SytaraLoginActivity.this,
								"LOGIN ERROR");
						LoginManager.getInstance().logOut();
						chanelLogin();

					}
				});
		// Stored accounts decide the first screen. With none, the full login layout is shown. With
		// any, the splash is shown and run logs in with the last one.
		mAllAccountInfo = SdCardDBHelper.getInstance(
				SytaraLoginActivity.this).getAllAccountInfo();
		System.out.println(mAllAccountInfo.size());

		if (mAllAccountInfo.size() == 0) {
			loginView = getLayoutInflater()
					.inflate(
							SytaraGetView
									.getLayoutId(
											SytaraLoginActivity.this,
											"sytara_activity_login"),
							null);
			setContentView(loginView);
			initDialog();
			facebookAddsPart.achievementUnlocked(SytaraLoginActivity.this, ObnoVelMSG.serverCode, ObnoVelMSG.gameCode);
			try {

				initButton();

			} catch (NullPointerException e) {
				loginView = getLayoutInflater()
						.inflate(
								SytaraGetView
										.getLayoutId(
												SytaraLoginActivity.this,
												"sytara_activity_login"),
								null);
				setContentView(loginView);
				initButton();
			}

		} else {
			// isAuto is set before the splash, so the automatic login that follows runs without
			// the loading dialog.
			isAuto = true;
			loginView = getLayoutInflater().inflate(
					SytaraGetView.getLayoutId(
							SytaraLoginActivity.this,
							"sytara_activity_logindialog"),
					null);
			setContentView(loginView);
			try {
				initSwitchDialog();
				initSwitchView();
			} catch (NullPointerException e) {
				loginView = getLayoutInflater()
						.inflate(
								SytaraGetView
										.getLayoutId(
												SytaraLoginActivity.this,
												"sytara_activity_logindialog"),
								null);
				setContentView(loginView);
				initSwitchDialog();
				initSwitchView();
			}
			// LPLoginLoading receives the splash image view. The delayed run then starts the login
			// unless the switch button removes it first.
			LPLoginLoading loading = new LPLoginLoading(
					SytaraLoginActivity.this, imageview);
			loading.show();
			handler.postDelayed(run, 1500); // 延时执行线程

		}
	}

	/**
	 * 查询 悬浮球按钮的状态
	 */
	private void queryFloatBtnState() {
		// Runs alongside the screen setup and only sets isFloatButtonVisible: true for a code of
		// "1", false for any other code. Failures leave the flag unchanged and do not touch the
		// screen.
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				LP_URL.FLOATBUTTON_SWITCH,
				new com.android.volley.Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.v(TAG, response);
						try {

							// This uses the String overload of JSONUtils.getString on the raw
							// reply, unlike the other listeners, which build a JSONObject first.
							String code = JSONUtils.getString(response, "code");
							ObnoVelMSG.isFloatButtonVisible = "1"
									.equals(code);

						} catch (Exception e) {
							paySentToAppsflyer.sendAppfly_Login_Error(SytaraLoginActivity.this, "login_queryFloatBtnState_Exception", response);
							e.printStackTrace();
						}

					}
				}, new com.android.volley.Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						try {
							paySentToAppsflyer.sendAppfly_Login_Error(SytaraLoginActivity.this, "login_float_error",
									error.toString());
							Toast.makeText(SytaraLoginActivity.this,
									error.toString() + 1, Toast.LENGTH_LONG)
									.show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("gameCode", ObnoVelMSG.gameCode);
				map.put("packageName", getPackageName());
				map.put("siteCode", ObnoVelMSG.siteCode);
				map.put("versionNumber",
						PhoneMSG.getAppVersionCode(SytaraLoginActivity.this)
								+ "");
				map.put("os", SytaraGetView.findStringByName(
						SytaraLoginActivity.this, "os"));
				map.put("language", SytaraGetView.findStringByName(SytaraLoginActivity.this, "language"));
				LogURL.v(LP_URL.FLOATBUTTON_SWITCH, map);
				return map;
			}
		};
		// 设置超时时间
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(
				10000, 1, 1.0f));
		stringRequest.setTag("tag");
		mQueue.add(stringRequest);
	}

	/**
	 * Refills the account form after the account manager returns (request 111). It does so only
	 * when the account field is empty, sec is non-empty and the last stored account is of type
	 * "PT"; any other case leaves the form as it is.
	 */
	private void showLastAccount() {
		if (TextUtils.isEmpty(edt_account.getText().toString())
				&& !TextUtils.isEmpty(SytaraUserMSG.sec)) {
			SdCardDBHelper helper = SdCardDBHelper
					.getInstance(SytaraLoginActivity.this);
			NamePwd lastAccountInfo = helper.getLastAccountInfo();
			if (lastAccountInfo != null) {
				if ("PT".equals(lastAccountInfo.getType())) {
					edt_account.setText(lastAccountInfo.getName());
					edt_password.setText(lastAccountInfo.getPwd());
				}
			}
		}
	}

	/**
	 * Dispatches each click by comparing the view id with ids looked up by name, so at most one
	 * branch runs. Most branches first pass the button name to sendAppfly_Login_Error.
	 */
	public void onClick(View v) {
		int vid = v.getId();
		if (vid == SytaraGetView.findViewIdByName(
				SytaraLoginActivity.this, "lp_login_facebook")) {
			paySentToAppsflyer.sendAppfly_Login_Error(SytaraLoginActivity.this, "lp_login_buton", "lp_login_facebook");
			facebook_getAccessToken();
		} else if (vid == SytaraGetView.findViewIdByName(
				SytaraLoginActivity.this, "lp_login_sw")) {
			paySentToAppsflyer.sendAppfly_Login_Error(SytaraLoginActivity.this, "lp_login_buton", "lp_login_sw");
			// 试玩登陆
			playLogin();
		}
		else if (vid==SytaraGetView.findViewIdByName
				(SytaraLoginActivity.this, "lp_login_cs")) {
			paySentToAppsflyer.sendAppfly_Login_Error(SytaraLoginActivity.this, "lp_login_buton", "lp_login_cs");
			// 注册协议/角色管理
			Intent intent = new Intent(SytaraLoginActivity.this,
					SytaraRegisterUsermanageRuleActivity.class);
			startActivity(intent);
		} else if (vid == SytaraGetView.findViewIdByName(
				SytaraLoginActivity.this, "lp_login_pt")) {
			paySentToAppsflyer.sendAppfly_Login_Error(SytaraLoginActivity.this, "lp_login_buton", "lp_login_pt");
			// 普通登陆
			setContentView(SytaraGetView.getLayoutId(
					SytaraLoginActivity.this, "sytara_activity_damorelogin"));
			// channelType records which screen opened the form so that lp_login_back can return to
			// it: "login" goes back to the main layout and "channel" goes back to the channel
			// layout.
			channelType = "login";
			initAccountView();
		} else if (vid == SytaraGetView.findViewIdByName(
				SytaraLoginActivity.this, "lp_login_kf")) {
			paySentToAppsflyer.sendAppfly_Login_Error(SytaraLoginActivity.this, "lp_login_buton", "lp_login_kf");
			// 找客服
			Sytara_SDK
					.getInstance(SytaraLoginActivity.this).showCustomerServiceByBrowser(SytaraLoginActivity.this);
		}

		else if (vid == SytaraGetView.findViewIdByName(
				SytaraLoginActivity.this, "lp_login_back")) {

			// 判断是哪个页面，and then 跳转到初始countdialog
			if ("login".equals(channelType)) {
				loginView = getLayoutInflater()
						.inflate(
								SytaraGetView
										.getLayoutId(
												SytaraLoginActivity.this,
												"sytara_activity_login"),
								null);
				setContentView(loginView);
				initButton();
				// 初始化弹框大小
				initDialog();
			} else if ("channel".equals(channelType)) {
				setContentView(SytaraGetView.getLayoutId(
						SytaraLoginActivity.this,
						"sytara_activity_channellogin"));
				initChannelDialog();
				initChannelView();
			}

		} else if (vid == SytaraGetView.findViewIdByName(
				SytaraLoginActivity.this, "lp_login_getpassword")) {
			// 找回密码界面跳转

			paySentToAppsflyer.sendAppfly_Login_Error(SytaraLoginActivity.this, "lp_login_buton", "lp_login_getpassword");
			Intent intent = new Intent(SytaraLoginActivity.this,
					SytaraGetPasswordActivity.class);
			startActivity(intent);
		} else if (vid == SytaraGetView.findViewIdByName(
				SytaraLoginActivity.this, "lp_login_buton")) {
			// 普通登陆按钮：需要判断有没有账号
			sytaraLogin("input", null);
		} else if (vid == SytaraGetView.findViewIdByName(
				SytaraLoginActivity.this, "lp_login_registeraccount")) {
			// 注册界面跳转：
			paySentToAppsflyer.sendAppfly_Login_Error(SytaraLoginActivity.this, "lp_login_buton", "lp_login_registeraccount");
			Intent intent = new Intent(SytaraLoginActivity.this,
					SytaraRegisterActivity.class);
			// Request code 112: a successful registration continues straight to getCK in
			// onActivityResult.
			startActivityForResult(intent, 112);
		}

		else if (vid == SytaraGetView.findViewIdByName(
				SytaraLoginActivity.this, "lp_login_accountmanager")) {
			// 账号管理界面跳转：
			paySentToAppsflyer.sendAppfly_Login_Error(SytaraLoginActivity.this, "lp_login_buton", "lp_login_accountmanager");
			Intent intent = new Intent(SytaraLoginActivity.this,
					SytaraAccountManage.class);
			// Request code 111: on success, the last "PT" account is copied into the form by
			// showLastAccount.
			startActivityForResult(intent, 111);
		}

		else if (vid == SytaraGetView.findViewIdByName(
				SytaraLoginActivity.this, "lp_login_switch_but")) {
			// Clearing isAuto and removing run stop the pending automatic login, so the user can
			// pick another route on the channel screen.
			isAuto = false;
			handler.removeCallbacks(run);
			setContentView(SytaraGetView.getLayoutId(
					SytaraLoginActivity.this,
					"sytara_activity_channellogin"));
			initChannelDialog();
			initChannelView();

		} else if (vid == SytaraGetView.findViewIdByName(
				SytaraLoginActivity.this, "lp_login_channel_kf")) {
			paySentToAppsflyer.sendAppfly_Login_Error(SytaraLoginActivity.this, "lp_login_buton", "lp_login_channel_kf");
			Sytara_SDK.getInstance(SytaraLoginActivity.this)
					.showCustomerServiceByBrowser(SytaraLoginActivity.this);
		} else if (vid == SytaraGetView.findViewIdByName(
				SytaraLoginActivity.this, "lp_login_enter_but")) {
			// 登陆游戏按钮去执行登陆：不用再判断账号
			SdCardDBHelper helper = SdCardDBHelper
					.getInstance(SytaraLoginActivity.this);
			// Logs in with the last stored account under the same rules as run, including the "FB"
			// expiry check. With no stored account, the click does nothing.
			NamePwd lastAccountInfo = helper.getLastAccountInfo();
			if (lastAccountInfo != null) {
				loginType = lastAccountInfo.getType();
				if ("PT".equals(loginType)) {
					sytaraLogin("auto", lastAccountInfo);
				} else if ("SW".equals(loginType)) {
					playLogin();
				} else if ("FB".equals(loginType)) {

					try {
						Log.d("123", lastAccountInfo.getTime());

						long history = Long.parseLong(lastAccountInfo
								.getTime().trim());
						long now = Long.parseLong(SytaraUserMSG.nowTime
								.trim());
						long deffrient = Long
								.parseLong(SytaraUserMSG.excTime);

						if (now - history > deffrient) {

							helper.deleteAccountInfo(lastAccountInfo
									.getName());

							facebook_getAccessToken();

							Toast.makeText(
									SytaraLoginActivity.this,
									SytaraGetView.findStringByName(
											SytaraLoginActivity.this,
											"token_time_out"),
									Toast.LENGTH_SHORT).show();
							return;
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					getSessionIdByFB(lastAccountInfo.getPwd(),
							lastAccountInfo.getName());

				}
			}
			
		} else if (vid == SytaraGetView.findViewIdByName(
				SytaraLoginActivity.this, "lp_login_switch_facebook")) {
			// 切换Facebook登陆
			facebook_getAccessToken();
		} else if (vid == SytaraGetView.findViewIdByName(
				SytaraLoginActivity.this, "lp_login_switch_pt")) {
			// 切换普通登陆
			setContentView(SytaraGetView.getLayoutId(
					SytaraLoginActivity.this, "sytara_activity_damorelogin"));
			channelType = "channel";
			initAccountView();
		}

		else if (vid == SytaraGetView.findViewIdByName(
				SytaraLoginActivity.this, "lp_login_switch_sw")) {
			// 切换试玩登陆
			playLogin();
		}
		else if (vid == SytaraGetView.findViewIdByName(
				SytaraLoginActivity.this, "lp_account_switch_but")) {
			// This branch needs initChannelView to have run, because the popup and its listener
			// use fields assigned there.
			GHUserAccountPop pop = new GHUserAccountPop(
					SytaraLoginActivity.this, ll);
			pop.show(ll);
			pop.setOnSelectListener(new GHUserAccountPop.OnSelectListener() {
				@Override
				public void onSelect(NamePwd account) {
					tv.setText(account.getName());
					String type = account.getType();
					if (type != null) {
						if ("PT".equals(type)) {
							Drawable drawableType = ContextCompat
									.getDrawable(
											SytaraLoginActivity.this,
											getResources()
													.getIdentifier(
															"lp_zhanghaologin",
															"drawable",
															getPackageName()));
							drawableType.setBounds(0, 0,
									drawableType.getIntrinsicWidth(),
									drawableType.getIntrinsicHeight());
							imagetype.setBackground(drawableType);
						} else if ("SW".equals(type)) {
							Drawable drawableType = ContextCompat
									.getDrawable(
											SytaraLoginActivity.this,
											getResources()
													.getIdentifier(
															"lp_shiwan",
															"drawable",
															getPackageName()));
							drawableType.setBounds(0, 0,
									drawableType.getIntrinsicWidth(),
									drawableType.getIntrinsicHeight());
							imagetype.setBackground(drawableType);
						} else if ("FB".equals(type)) {
							Drawable drawableType = ContextCompat
									.getDrawable(
											SytaraLoginActivity.this,
											getResources()
													.getIdentifier(
															"lp_facebook",
															"drawable",
															getPackageName()));
							drawableType.setBounds(0, 0,
									drawableType.getIntrinsicWidth(),
									drawableType.getIntrinsicHeight());
							imagetype.setBackground(drawableType);
						} else if ("G".equals(type)) {
							Drawable drawableType = ContextCompat
									.getDrawable(
											SytaraLoginActivity.this,
											getResources()
													.getIdentifier(
															"google",
															"drawable",
															getPackageName()));
							drawableType.setBounds(0, 0,
									drawableType.getIntrinsicWidth(),
									drawableType.getIntrinsicHeight());
							imagetype.setBackground(drawableType);
						}
					}
					pop.dismiss();
				}

				@Override
				public void onDelete(NamePwd account) {
					SdCardDBHelper helper = SdCardDBHelper
							.getInstance(SytaraLoginActivity.this);
					NamePwd lastAccountInfo = helper.getLastAccountInfo();
					tv.setText(lastAccountInfo == null ? null
							: lastAccountInfo.getName());
					pop.dismiss();

				}
			});

		}

	}

	/**
	 * With key "auto", credentials come from the given stored account, which must be non-null.
	 * With "input", they are read from the form. Any other key keeps the previous username and
	 * password. The request goes out only if FormatAcccount.checkAccountMSG accepts both values.
	 */
	private void sytaraLogin(String key, NamePwd sc) {
		if (key.equals("auto")) {
			username = sc.getName().toString().trim();
			password = sc.getPwd().toString().trim();
		} else if (key.equals("input")) {
			username = edt_account.getText().toString().trim();
			password = edt_password.getText().toString().trim();
		}
		loginType = "PT";

		if (FormatAcccount.checkAccountMSG(SytaraLoginActivity.this,
				username, password)) {
			if (!isAuto) {
				loadingDialog.show();
			}

			StringRequest loginStringRequest = new StringRequest(Request.Method.POST,
					LP_URL.LOGIN,
					new com.android.volley.Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							try {
								JSONObject obj = new JSONObject(response);
								String code = JSONUtils.getString(obj, "code");
								// Code "1000" is success: the session and type are stored, the
								// account is saved with the server time, and the chain moves on to
								// getCK. An empty session instead falls back to the channel
								// screen.
								if ("1000".equals(code)) {
									SytaraUserMSG.sessionid = JSONUtils
											.getString(obj, "sessionID");
									SytaraUserMSG.type = JSONUtils.getString(
											obj, "type");
									SytaraUserMSG.type_sdk = "Login_base";
									SdCardDBHelper helper = SdCardDBHelper
											.getInstance(SytaraLoginActivity.this);
									// 记住所有账号
									helper.saveAccountInfoAsync(
											username, password,
											loginType,
											SytaraUserMSG.nowTime);

									if (!TextUtils
											.isEmpty(SytaraUserMSG.sessionid)) {
										getCK();
									} else {
										chanelLogin();
										loadingDialog.dismiss();
									}
								} else {
									// Any other code reports the raw reply, falls back to the
									// channel screen and shows the server's msg.
									paySentToAppsflyer.sendAppfly_Login_Error(SytaraLoginActivity.this, "sytaraLogin_Exception", response);
									// 停止关闭，弹出渠道登录框
									chanelLogin();
									ToastEx.show(SytaraLoginActivity.this,
											JSONUtils.getString(obj, "msg"));
									loadingDialog.dismiss();
								}

							} catch (Exception e) {
								paySentToAppsflyer.sendAppfly_Login_Error(SytaraLoginActivity.this, "sytaraLogin_Exception", response);
								e.printStackTrace();
								// 停止关闭，弹出渠道登录框
								chanelLogin();
								ToastEx.showParseError(SytaraLoginActivity.this);
								loadingDialog.dismiss();
							}

						}
					}, new com.android.volley.Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							paySentToAppsflyer.sendAppfly_Login_Error(SytaraLoginActivity.this, "login_pt_sessionID_error", error.toString());
							Toast.makeText(SytaraLoginActivity.this,
									error.toString() + 2, Toast.LENGTH_LONG)
									.show();
							// 停止关闭，弹出渠道登录框
							loadingDialog.dismiss();
							chanelLogin();
						}
					}) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					// Username and password are sent AES encoded by AlgorithmUtil, with
					// "encryption" set to "yes". siteCode, t and ck are fixed literals here,
					// whereas the other requests send ObnoVelMSG.siteCode.
					Map<String, String> map = new HashMap<String, String>();
					// 需要对帐号和密码进行加密
					map.put("username",
							AlgorithmUtil.getAESEncode(username));
					map.put("password",
							AlgorithmUtil.getAESEncode(password));

					map.put("siteCode", "obnovel");
					map.put("t", "1487665362664");
					map.put("ck", "YOUR_CK_PLACEHOLDER");
					map.put("ismobile", "yes");
					map.put("gameCode", ObnoVelMSG.gameCode);
					map.put("packageName", getPackageName());
					map.put("os", SytaraGetView.findStringByName(
							SytaraLoginActivity.this, "os"));
					map.put("language", SytaraGetView.findStringByName(SytaraLoginActivity.this, "language"));
					map.put("encryption", "yes");
					LogURL.v(LP_URL.LOGIN, map);
					return map;
				}
			};

			// A zero timeout with maxRetries -1. Volley retries only while the retry count stays
			// at or below the maximum, so this request is never retried.
			loginStringRequest.setRetryPolicy(new DefaultRetryPolicy(
					0, -1, 1.0f));
			loginStringRequest.setTag("tag");
			mQueue.add(loginStringRequest);
		}
	}

	// 试玩登陆 ：找到上一次试玩登陆的账号去登陆，没有则先注册再登陆
	private void playLogin() {
		// Sends the saved play account when one exists ("isFirst" "no", with id, siteCode, t and
		// ps). Otherwise it sends "isFirst" "yes" without those values.
		loginType = "SW";
		PlayInfo pi = SharedPreferencesUtil
				.getPlayInfo(getApplication());

		if (!isAuto) {
			loadingDialog.show();
		}

		StringRequest playStringRequest = new StringRequest(Request.Method.POST,
				LP_URL.LOGIN_TRYPLAY,
				new com.android.volley.Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject obj = new JSONObject(response);

							// 判断返回码的值
							String code = JSONUtils.getString(obj, "code");
							// Code "1400" is success. The reply's id, siteCode, t and ps are kept
							// so checkLoginType can save them after the whole login completes. The
							// session is taken, and getCK called, only when the session is
							// non-empty.
							if ("1400".equals(code)) {
								String stringSessionID = JSONUtils
										.getString(obj, "sessionID");
								SytaraUserMSG.type = JSONUtils.getString(
										obj, "type");
								SytaraUserMSG.type_sdk = "Login_new";
								playId = JSONUtils.getString(obj, "id");
								playSiteCode = JSONUtils.getString(obj, "siteCode");
								playT = JSONUtils.getString(obj, "t");
								playPs = JSONUtils.getString(obj, "ps");

								if (!TextUtils.isEmpty(stringSessionID)) {
									SytaraUserMSG.sessionid = stringSessionID;
									getCK();
								}

							} else {
								// A reply with any other code falls back to the channel screen and
								// shows the server's msg.
								paySentToAppsflyer.sendAppfly_Login_Error(SytaraLoginActivity.this, "playLogin_Exception", response);
								// 停止关闭，弹出渠道登录框
								chanelLogin();
								ToastEx.show(SytaraLoginActivity.this,
										JSONUtils.getString(obj, "msg"));
								loadingDialog.dismiss();
							}
						} catch (Exception e) {
							paySentToAppsflyer.sendAppfly_Login_Error(SytaraLoginActivity.this, "playLogin_Exception", response);
							e.printStackTrace();
							// 停止关闭，弹出渠道登录框
							chanelLogin();
							ToastEx.showParseError(SytaraLoginActivity.this);
							loadingDialog.dismiss();
						}

					}
				}, new com.android.volley.Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						paySentToAppsflyer.sendAppfly_Login_Error(SytaraLoginActivity.this, "login_sw_sessionid_error", error.toString());
						Toast.makeText(SytaraLoginActivity.this,
								error.toString() + 3, Toast.LENGTH_LONG)
								.show();
						loadingDialog.dismiss();
						chanelLogin();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// 获取序号和IMEI号码
				androidID = PhoneMSG.getimei(SytaraLoginActivity.this);
				xunlieNum = PhoneMSG.getXunlieNum();

				Map<String, String> map = new HashMap<String, String>();
				map.put("method", "mobile_fast_login");

				if (pi == null) {
					// 查询本地保存有没有试玩的”账号密码信息“
					map.put("isFirst", "yes");
				} else {
					map.put("isFirst", "no");
					map.put("id", pi.getId());
					map.put("siteCode", pi.getSiteCode());
					map.put("t", pi.getT());
					map.put("ps", pi.getPs());
				}

				map.put("gameCode", ObnoVelMSG.gameCode);
				map.put("imeiNum", androidID);
				map.put("xuhaoNum", xunlieNum);
				map.put("packageName", getPackageName());
				map.put("os", SytaraGetView.findStringByName(
						SytaraLoginActivity.this, "os"));
				map.put("language", SytaraGetView.findStringByName(SytaraLoginActivity.this, "language"));
				LogURL.v(LP_URL.LOGIN_TRYPLAY, map);
				return map;
			}
		};
		playStringRequest.setRetryPolicy(new DefaultRetryPolicy(
				10000, 1, 1.0f));
		playStringRequest.setTag("tag");
		mQueue.add(playStringRequest);
	}

	private void facebook_getAccessToken() {
		// Starts Facebook login with public_profile and email. The result comes back through
		// onActivityResult to callbackManager and then to the callback registered in
		// showLoginScreen, so showLoginScreen must have run first.
		LoginManager.getInstance().logInWithReadPermissions(this,
				Arrays.asList("public_profile", "email"));
	}

	/**
	 * Exchanges a Facebook token for a session through HttpConnUtil rather than mQueue, so the
	 * "tag" cancel in onKeyDown does not cover this request. The parameter accessToken hides the
	 * field of the same name.
	 */
	private void getSessionIdByFB(final String accessToken,
			final String loginName) {
		if (!isAuto) {
			loadingDialog.show();
		}

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("access_token", accessToken);
		map.put("appid", ObnoVelMSG.fb_appid);
		map.put("language", SytaraGetView.findStringByName(this, "language"));
		map.put("gameCode", ObnoVelMSG.gameCode);
		map.put("packageName", getPackageName());
		map.put("os", ObnoVelMSG.os);
		map.put("tag", "redirect");
		LogURL.v(LP_URL.LOGIN_FB, map);

		HttpConnUtil.post(LP_URL.LOGIN_FB, map,
				new HttpConnUtil.OnListener() {
					@Override
					public void onResponse(String response) {
						JSONObject obj = null;
						try {
							obj = new JSONObject(response);
							// 判断返回码的值
							String code = JSONUtils.getString(obj, "code");

							// On "1400" with a session, the return skips the dismiss below, so the
							// loading dialog stays up through getCK and the later steps. A "1400"
							// reply without a session only dismisses the dialog.
							if ("1400".equals(code)) {
								String sessionID = JSONUtils
										.getString(obj, "sessionID");
								if (!TextUtils.isEmpty(sessionID)) {
									SytaraUserMSG.sessionid = JSONUtils
											.getString(obj, "sessionID");
									SytaraUserMSG.type = JSONUtils.getString(
											obj, "type");
									SytaraUserMSG.type_sdk = "Login_facebook";
									getCK();
									return;
								}

							} else if ("-99".equals(code)) {
								// Code "-99" deletes the stored account by name, so a later
								// automatic login will not send this token again.
								SdCardDBHelper helper = SdCardDBHelper
										.getInstance(SytaraLoginActivity.this);
								helper.deleteAccountInfo(loginName);
								ToastEx.show(
										SytaraLoginActivity.this,
										SytaraGetView
												.findStringByName(
														SytaraLoginActivity.this,
														"token_error"));
								chanelLogin();
							} else {
								// 停止关闭，弹出渠道登录框
								chanelLogin();
								ToastEx.show(SytaraLoginActivity.this,
										JSONUtils.getString(obj, "msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastEx.showParseError(SytaraLoginActivity.this);
							chanelLogin();
						}
						// Every path except a successful session reaches this line, so the dialog
						// closes on each failure.
						loadingDialog.dismiss();
					}

					@Override
					public void onFailure(String response) {
						paySentToAppsflyer.sendAppfly_Login_Error(SytaraLoginActivity.this, "login_fb_sessionid_error", response);
						Toast.makeText(SytaraLoginActivity.this,
								response + 4, Toast.LENGTH_LONG).show();
						chanelLogin();
						loadingDialog.dismiss();
					}

				});
	}

	/**
	 * Asks whether the session's user has isupgrade set. A value of 1 completes the login when
	 * CP_JSON is non-empty. Any other value opens the bind screen with request 110, and a
	 * successful result there saves the returned credentials as a "PT" account.
	 */
	private void queryBindState() {
		// Without a session there is nothing to query, so the dialog is closed and the flow stops
		// here without switching screens.
		if(JSONUtils.isEmpty(SytaraUserMSG.sessionid)){
			paySentToAppsflyer.sendAppfly_Login_Error(SytaraLoginActivity.this, "queryBindState", "sessionid is null ");
			loadingDialog.dismiss();
			return;
		}
		if (!isAuto) {
			loadingDialog.show();
		}
		StringRequest stringRequest = new StringRequest(Request.Method.POST, LP_URL.USER_INFO, new com.android.volley.Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				loadingDialog.dismiss();
				try {
					JSONObject object = new JSONObject(response);
					String code = JSONUtils.getString(object, "code");
					String msg = JSONUtils.getString(object, "msg");
					// 查询成功
					if ("1000".equals(code)) {
						// getJSONObject throws when user is missing, which sends the flow to the
						// catch below and the channel screen.
						JSONObject user = object.getJSONObject("user");
						int isupgrade = JSONUtils.getInt(user, "isupgrade");
						if (isupgrade == 1) {
							// 是 流程结束回CP
							if (!JSONUtils.isEmpty(SytaraUserMSG.CP_JSON)) {
								sendToCp(SytaraUserMSG.CP_JSON);
								checkLoginType();
								finish();
							}
						} else {
							// 否 进行绑定账号
							Intent intent_bind = new Intent(SytaraLoginActivity.this, SytaraQZBingActivity.class);
							// The bind screen receives the login route name (for example
							// "Login_base" or "Login_new") and the current session.
							intent_bind.putExtra("BandType", SytaraUserMSG.type_sdk);
							intent_bind.putExtra("sessionID", SytaraUserMSG.sessionid);
							startActivityForResult(intent_bind, 110);
						}
					} else {
						// 停止关闭，弹出渠道登录框
						paySentToAppsflyer.sendAppfly_Login_Error(SytaraLoginActivity.this, "queryBindState_Exception", response);
						chanelLogin();
						ToastEx.show(SytaraLoginActivity.this, msg);
					}

				} catch (Exception e) {
					paySentToAppsflyer.sendAppfly_Login_Error(SytaraLoginActivity.this, "queryBindState_Exception", response);
					e.printStackTrace();
					chanelLogin();
					ToastEx.showParseError(SytaraLoginActivity.this);
				}
			}
		}, new com.android.volley.Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				paySentToAppsflyer.sendAppfly_Login_Error(SytaraLoginActivity.this, "login_Bind_error", error.toString());
				Toast.makeText(SytaraLoginActivity.this,
						error.toString() + 5, Toast.LENGTH_LONG)
						.show();
				// 停止关闭，弹出渠道登录框
				chanelLogin();
				loadingDialog.dismiss();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("SessionID_LP", SytaraUserMSG.sessionid);
				map.put("gameCode", ObnoVelMSG.gameCode);
				// 设置包名
				map.put("packageName", getPackageName());
				map.put("os", SytaraGetView.findStringByName(
						SytaraLoginActivity.this, "os"));
				map.put("language", SytaraGetView.findStringByName(SytaraLoginActivity.this, "language"));

				return map;
			}
		};
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
		// 设置标签
		stringRequest.setTag("tag");

		// 直接加入到请求队列中

		mQueue.add(stringRequest);
	}

	/**
	 * Copies the six fields of CP_JSON into mLoginInfo and passes it to the listener. If a field
	 * is missing, getString throws, the result code and info stay unset, and the listener still
	 * receives mLoginInfo.
	 */
	protected void sendToCp(String CP_JSON) {
		try {
			JSONObject obj = new JSONObject(CP_JSON);
			String passport = obj.getString("passport");
			String sitecode = obj.getString("sitecode");
			String ck = obj.getString("ck");
			String model = obj.getString("model");
			String version = obj.getString("version");
			String t = obj.getString("t");

			mLoginInfo.setResultCode(SytaraLoginInfo.RESULT_OK);
			mLoginInfo.setResultInfo(passport, sitecode, ck, model, version, t);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		SytaraLoginListener sytaraLoginListener = SytaraSDKListenerManager
				.getInstance().getSytaraLoginListener();
		// Without a registered listener the result is not delivered anywhere, but callers still
		// finish the activity.
		if (sytaraLoginListener != null) {
			sytaraLoginListener.SytaraLoginInfo(mLoginInfo);
		}
	}

	/**
	 * Persists the finished login for next time. "SW" saves the play info to shared preferences
	 * plus an account row named by playId with androidID as the password, but only when all four
	 * play values are non-empty. "FB" saves the name and token when both are set. "PT" is saved
	 * elsewhere, by sytaraLogin and by the bind result.
	 */
	protected void checkLoginType() {
		if ("SW".equals(loginType)) {
			if (!TextUtils.isEmpty(playId) && !TextUtils.isEmpty(playSiteCode)
					&& !TextUtils.isEmpty(playT) && !TextUtils.isEmpty(playPs)) {
				SharedPreferencesUtil.savePlayInfo(getApplication(),
						new PlayInfo(playId, playSiteCode, playT, playPs));
				SdCardDBHelper helper = SdCardDBHelper
						.getInstance(SytaraLoginActivity.this);
				// 保存试玩账号
				helper.saveAccountInfo(playId, androidID, loginType,
						SytaraUserMSG.nowTime);
			}
		} else if ("FB".equals(loginType)) {
			if (!TextUtils.isEmpty(loginToken)
					&& !TextUtils.isEmpty(loginName)
					&& !TextUtils.isEmpty(loginType)) {
				SdCardDBHelper helper = SdCardDBHelper
						.getInstance(SytaraLoginActivity.this);
				helper.saveAccountInfo(loginName, loginToken, loginType,
						SytaraUserMSG.nowTime);

			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// cancelAll(this) cancels queued requests whose tag is this activity object.
		if (mQueue != null) {
			mQueue.cancelAll(this);
		}
	}

	// 获取CK
	private void getCK() {
		// First step after every login route. It needs a session; with none, it only reports the
		// error and returns.
		if(JSONUtils.isEmpty(SytaraUserMSG.sessionid)){
			paySentToAppsflyer.sendAppfly_Login_Error(SytaraLoginActivity.this, "getCK_Exception", "sessionid is null");
			return;
		}
		StringRequest stringRequest = new StringRequest(Request.Method.POST, LP_URL.USER_MOBILE_AUTH, new com.android.volley.Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject obj = new JSONObject(response);
					String code = JSONUtils.getString(obj, "code");
					// 判断返回码的值，调用游戏登录接口
					if ("1406".equals(code)) {
						// getJSONObject throws when toCacheInfo or toGameInfo is missing, which
						// sends the flow to the catch and the channel screen.
						JSONObject toCacheInfoObj = obj
								.getJSONObject("toCacheInfo");
						SytaraUserMSG.passport = JSONUtils.getString(
								toCacheInfoObj, "passport");
						SytaraUserMSG.ck = JSONUtils.getString(toCacheInfoObj,
								"ck");
						SytaraUserMSG.t = JSONUtils.getString(toCacheInfoObj,
								"t");
						SytaraUserMSG.sitecode = JSONUtils.getString(
								toCacheInfoObj, "sitecode");

						// 拼装cp json
						JSONObject toGameInfoObj = obj
								.getJSONObject("toGameInfo");

						SytaraUserMSG.CP_JSON = toGameInfoObj.toString();

						getSwitch();
					} else {
						paySentToAppsflyer.sendAppfly_Login_Error(SytaraLoginActivity.this, "getCK_Exception", response);
						chanelLogin();
						loadingDialog.dismiss();
						ToastEx.show(SytaraLoginActivity.this,
								JSONUtils.getString(obj, "msg"));
					}
				} catch (Exception e) {
					paySentToAppsflyer.sendAppfly_Login_Error(SytaraLoginActivity.this, "getCK_Exception", response);
					e.printStackTrace();
					loadingDialog.dismiss();
					chanelLogin();
					ToastEx.showParseError(SytaraLoginActivity.this);
				}
			}
		}, new com.android.volley.Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(SytaraLoginActivity.this,
						error.toString() + 6, Toast.LENGTH_LONG).show();
				paySentToAppsflyer.sendAppfly_Login_Error(SytaraLoginActivity.this, "login_getCK_error", error.toString());
				loadingDialog.dismiss();
				// 停止关闭，弹出渠道登录框
				chanelLogin();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("method", "get_mobile_passport_login_param");
				map.put("sitecode", ObnoVelMSG.siteCode);
				map.put("gameCode", ObnoVelMSG.gameCode);
				map.put("SessionID_LP", SytaraUserMSG.sessionid);
				// gameCode is put twice with the same value, so the map holds one entry.
				map.put("gameCode", ObnoVelMSG.gameCode);

				map.put("packageName", getPackageName());
				map.put("os", SytaraGetView.findStringByName(
						SytaraLoginActivity.this, "os"));
				map.put("language", SytaraGetView.findStringByName(SytaraLoginActivity.this, "language"));
				LogURL.v(LP_URL.USER_MOBILE_AUTH, map);
				return map;
			}
		};
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
		// 设置标签
		stringRequest.setTag("tag");

		// 直接加入到请求队列中
		mQueue.add(stringRequest);
	}

	/**
	 * Reads two server switches, bangding and notice, each with a code and content, into
	 * SytaraUserMSG. getPassport uses them to choose between the notice screen, the bind check and
	 * a direct finish. No retry policy is set, so Volley's default applies.
	 */
	private void getSwitch() {
		if(JSONUtils.isEmpty(SytaraUserMSG.sessionid)){
			paySentToAppsflyer.sendAppfly_Login_Error(SytaraLoginActivity.this, "getSwitch_Exception",
					"sessionid is null ");
			return;
		}
		StringRequest stringRequest = new StringRequest(Request.Method.POST, LP_URL.sytara_getswitch_new,
				new com.android.volley.Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject obj = new JSONObject(response);
							String code = JSONUtils.getString(obj, "code");
							// 获取开关成功
							if ("1000".equals(code)) {
								// A reply missing either object throws here and falls into the
								// catch, which shows the channel screen.
								JSONObject object = obj.getJSONObject("bangding");

								SytaraUserMSG.code_bang = JSONUtils.getString(object, "code");
								SytaraUserMSG.code_bang_content = JSONUtils.getString(object, "content");
								object = obj.getJSONObject("notice");
								SytaraUserMSG.code_note = JSONUtils.getString(object, "code");
								SytaraUserMSG.code_note_content = JSONUtils.getString(object, "content");
								getPassport();
							} else {
								paySentToAppsflyer.sendAppfly_Login_Error(SytaraLoginActivity.this, "getSwitch_Exception", response);
								ToastEx.show(SytaraLoginActivity.this,
										JSONUtils.getString(obj, "msg"));
								loadingDialog.dismiss();
								// 停止关闭，弹出渠道登录框
								chanelLogin();
							}

						} catch (Exception e) {
							paySentToAppsflyer.sendAppfly_Login_Error(SytaraLoginActivity.this, "getSwitch_Exception", response);
							e.printStackTrace();
							ToastEx.showParseError(SytaraLoginActivity.this);
							loadingDialog.dismiss();
							// 停止关闭，弹出渠道登录框
							chanelLogin();
						}

					}

				}, new com.android.volley.Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(SytaraLoginActivity.this,
								error.toString() + 7, Toast.LENGTH_LONG).show();
						paySentToAppsflyer.sendAppfly_Login_Error(SytaraLoginActivity.this, "login_getSwitch_error", error.toString());
						loadingDialog.dismiss();
						chanelLogin();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("siteCode", ObnoVelMSG.siteCode);
				map.put("gameCode", ObnoVelMSG.gameCode);
				map.put("version", "2");
				map.put("packageName", getPackageName());
				map.put("os", SytaraGetView.findStringByName(
						SytaraLoginActivity.this, "os"));
				map.put("language", SytaraGetView.findStringByName(SytaraLoginActivity.this, "language"));
				LogURL.v(LP_URL.sytara_getswitch_new, map);
				return map;
			}
		};
		stringRequest.setTag("tag");
		mQueue.add(stringRequest);

	}

	/**
	 * Calls USER_MOBILE_AUTH a second time, now also sending type and the package version. On
	 * "1406" it records login events with the passport and picks the next step.
	 */
	private void getPassport() {
		if(JSONUtils.isEmpty(SytaraUserMSG.sessionid)){
			paySentToAppsflyer.sendAppfly_Login_Error(SytaraLoginActivity.this, "getPassport_Exception", "ssion id is null");
			return;
		}
		getPassportStringRequest = new StringRequest(Request.Method.POST,
				LP_URL.USER_MOBILE_AUTH,
				new com.android.volley.Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// Dismissed on any reply; queryBindState shows the dialog again only when
						// isAuto is false.
						loadingDialog.dismiss();

						try {
							// Only the code of this reply is checked. The passport and game info
							// stored by getCK are what get reported and sent to the game.
							String code = JSONUtils.getString(response, "code");
							if ("1406".equals(code)) {
								//登录特定点统计
								paySentToAppsflyer.sendAppfly_Login(SytaraLoginActivity.this, "Login_All", SytaraUserMSG.passport);
								paySentToAppsflyer.sendAppfly_Login(SytaraLoginActivity.this, SytaraUserMSG.type_sdk, SytaraUserMSG.passport);
								// Checks run in order: notice first (code "1" with non-empty
								// content, request 109), then bind (code_bang "1"), otherwise
								// finish. Example: code_note "1" with empty content and code_bang
								// "1" goes to queryBindState.
								if ("1".equals(SytaraUserMSG.code_note) && !TextUtils.isEmpty(SytaraUserMSG.code_note_content)) {
									// 公告
									Intent intent_note = new Intent(SytaraLoginActivity.this, SytaraNoteActivity.class);
									startActivityForResult(intent_note, 109);
									Log.v(TAG, "跳转公告界面");
								} else if ("1".equals(SytaraUserMSG.code_bang)) {
									// 绑定
									queryBindState();
								} else {
									// 进入游戏
									sendToCp(SytaraUserMSG.CP_JSON);
									checkLoginType();
									finish();
								}

							} else {
								paySentToAppsflyer.sendAppfly_Login_Error(SytaraLoginActivity.this, "getPassport_Exception", response);
								// 停止关闭，弹出渠道登录框
								chanelLogin();
								ToastEx.show(SytaraLoginActivity.this,
										JSONUtils.getString(response, "msg"));
							}

						} catch (Exception e) {
							paySentToAppsflyer.sendAppfly_Login_Error(SytaraLoginActivity.this, "getPassport_Exception", response);
							e.printStackTrace();
							loadingDialog.dismiss();
							chanelLogin();
						}

					}
				}, new com.android.volley.Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						Toast.makeText(SytaraLoginActivity.this,
								error.toString() + 8, Toast.LENGTH_LONG).show();
						paySentToAppsflyer.sendAppfly_Login_Error(SytaraLoginActivity.this, "login_getPassport_error", error.toString());
						loadingDialog.dismiss();
						// 停止关闭-打开渠道登录框
						chanelLogin();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("sitecode", ObnoVelMSG.siteCode);
				map.put("packageVersion",
						SystemTool.getAppVersionCode(SytaraLoginActivity.this)
								+ "");
				map.put("gameCode", ObnoVelMSG.gameCode);
				map.put("type", SytaraUserMSG.type);
				map.put("SessionID_LP", SytaraUserMSG.sessionid);
				map.put("gameCode", ObnoVelMSG.gameCode);
				map.put("packageName", getPackageName());
				map.put("os", SytaraGetView.findStringByName(
						SytaraLoginActivity.this, "os"));
				map.put("language", SytaraGetView.findStringByName(SytaraLoginActivity.this, "language"));
				LogURL.v(LP_URL.USER_MOBILE_AUTH, map);
				return map;
			}
		};
		getPassportStringRequest.setRetryPolicy(new DefaultRetryPolicy(
				10000, 1, 1.0f));
		getPassportStringRequest.setTag("tag");
		mQueue.add(getPassportStringRequest);

	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// callbackManager receives every result first, so Facebook login results reach the
		// registered callback before this activity's own request codes are checked.
		if (callbackManager != null) {
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}

		// 109 is the notice screen. After it, the bind check runs when code_bang is "1"; otherwise
		// the login finishes when CP_JSON is non-empty.
		if (requestCode == 109) {
			if (resultCode == RESULT_OK) {
				if ("1".equals(SytaraUserMSG.code_bang)) {

					queryBindState();

				} else {
					if (!JSONUtils.isEmpty(SytaraUserMSG.CP_JSON)) {
						sendToCp(SytaraUserMSG.CP_JSON);
						checkLoginType();
						finish();
					}
				}
			}
		} else if (requestCode == 110 && resultCode
				 == RESULT_OK) {

			// 110 is the bind screen. Its result data carries the bound username and password,
			// which are saved as a "PT" account before finishing.
			String username = data.getStringExtra("username");
			String pwd = data.getStringExtra("password");

			SdCardDBHelper helper = SdCardDBHelper
					.getInstance(SytaraLoginActivity.this);
			// 记住账号
			helper.saveAccountInfoAsync(username, pwd, "PT",
					SytaraUserMSG.nowTime);
			if (!JSONUtils.isEmpty(SytaraUserMSG.CP_JSON)) {
				sendToCp(SytaraUserMSG.CP_JSON);
				checkLoginType();
				finish();
			}
		} else if (requestCode == 112 && resultCode == RESULT_OK) {

			// 112 is registration. The dialog is shown explicitly, then the chain resumes at
			// getCK.
			loadingDialog.show();
			getCK();
		} else if (requestCode == 111 && resultCode == RESULT_OK) {
			showLastAccount();
		}

	}

	private void initChannelDialog() {
		// Uses the same 70% width by 90% height sizing as initDialog, e.g. 1080 x 1920 gives 756 x
		// 1728.
		int metricsHeight = metrics.heightPixels;
		int metricsWidth = metrics.widthPixels;
		p = getWindow().getAttributes();
		p.width = (int) (metricsWidth * 0.7);
		p.height = (int) (metricsHeight * 0.9);
		getWindow().setAttributes(p);
	}

	private void initChannelView() {

		// Binds the channel layout. The Google switch is always hidden, and the Facebook block
		// follows fb_enabled.
		findViewById(SytaraGetView.getViewId(SytaraLoginActivity.this,
				"lp_login_channel_kf")).setOnClickListener(this);

		ll = (LinearLayout) findViewById(SytaraGetView.getViewId(
				SytaraLoginActivity.this, "lp_login_accdialog"));

		tv = (TextView) findViewById(SytaraGetView.getViewId(
				SytaraLoginActivity.this, "lp_account_switch_text"));

		iv = (ImageView) findViewById(SytaraGetView.getViewId(
				SytaraLoginActivity.this, "lp_account_switch_but"));

		findViewById(
				SytaraGetView.getViewId(SytaraLoginActivity.this,
						"lp_login_enter_but")).setOnClickListener(this);

		findViewById(
				SytaraGetView.getViewId(SytaraLoginActivity.this,
						"lp_login_switch_facebook")).setOnClickListener(this);

		View btnFb_FL = findViewById(SytaraGetView
				.getViewId(SytaraLoginActivity.this,
						"lp_login_switch_facebook_rl"));

		findViewById(
				SytaraGetView.getViewId(SytaraLoginActivity.this,
						"lp_login_switch_pt")).setOnClickListener(this);
		findViewById(
				SytaraGetView.getViewId(SytaraLoginActivity.this,
						"lp_login_switch_sw")).setOnClickListener(this);
		ImageView btnG = (ImageView) findViewById(SytaraGetView
				.getViewId(SytaraLoginActivity.this,
						"lp_login_switch_google"));
		btnG.setOnClickListener(this);

		imagetype = findViewById(SytaraGetView.getViewId(
				SytaraLoginActivity.this, "lp_loginchanll_type"));
		// GoogleLogin_Switch
		btnGoogle = findViewById(SytaraGetView.getViewId(
				SytaraLoginActivity.this, "lp_login_switch"));
		// Hidden whatever gplus_enabled holds.
		btnGoogle.setVisibility(View.GONE);
		btnFb_FL.setVisibility(ObnoVelMSG.fb_enabled ? View.VISIBLE
				: View.GONE);
		SdCardDBHelper helper = SdCardDBHelper
				.getInstance(SytaraLoginActivity.this);
		NamePwd lastAccountInfo = helper.getLastAccountInfo();
		// The last stored account, when it has a name, sets the label and the type icon.
		if (lastAccountInfo != null) {
			if (lastAccountInfo.getName() != null) {

				String type = lastAccountInfo.getType();
				if (type != null) {
					// Each type maps to a drawable looked up by name at run time: "PT" to
					// lp_zhanghaologin, "SW" to lp_shiwan, "FB" to lp_facebook, "G" to google. Any
					// other type leaves the icon unchanged.
					if ("PT".equals(type)) {
						Drawable drawableType = ContextCompat
								.getDrawable(
										SytaraLoginActivity.this,
										getResources().getIdentifier(
												"lp_zhanghaologin",
												"drawable",
												getPackageName()));
						drawableType.setBounds(0, 0,
								drawableType.getIntrinsicWidth(),
								drawableType.getIntrinsicHeight());
						imagetype.setBackground(drawableType);
					} else if ("SW".equals(type)) {
						Drawable drawableType = ContextCompat
								.getDrawable(
										SytaraLoginActivity.this,
										getResources().getIdentifier(
												"lp_shiwan", "drawable",
												getPackageName()));
						drawableType.setBounds(0, 0,
								drawableType.getIntrinsicWidth(),
								drawableType.getIntrinsicHeight());
						imagetype.setBackground(drawableType);
					} else if ("FB".equals(type)) {
						Drawable drawableType = ContextCompat
								.getDrawable(
										SytaraLoginActivity.this,
										getResources().getIdentifier(
												"lp_facebook", "drawable",
												getPackageName()));
						drawableType.setBounds(0, 0,
								drawableType.getIntrinsicWidth(),
								drawableType.getIntrinsicHeight());
						imagetype.setBackground(drawableType);
					} else if ("G".equals(type)) {
						Drawable drawableType = ContextCompat
								.getDrawable(
										SytaraLoginActivity.this,
										getResources().getIdentifier(
												"google", "drawable",
												getPackageName()));
						drawableType.setBounds(0, 0,
								drawableType.getIntrinsicWidth(),
								drawableType.getIntrinsicHeight());
						imagetype.setBackground(drawableType);
					}
				}
				tv.setText(lastAccountInfo.getName());

			}
		}
		iv.setOnClickListener(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the dialog so it does not stay attached to a window that is being destroyed.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back stops the queue, cancels the tagged requests and removes a pending automatic login,
		// then reports RESULT_CANCELED to the listener before finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mQueue != null) {
				mQueue.stop();
				mQueue.cancelAll("tag");
			}
			if (handler != null && run != null) {
				handler.removeCallbacks(run);
			}
			// A new info object carries only the cancel code, which leaves mLoginInfo for the
			// success path.
			SytaraLoginInfo cancelInfo = new SytaraLoginInfo();
			cancelInfo.setResultCode(SytaraLoginInfo.RESULT_CANCELED);
			SytaraLoginListener sytaraLoginListener = SytaraSDKListenerManager
					.getInstance().getSytaraLoginListener();
			if (sytaraLoginListener != null) {
				sytaraLoginListener.SytaraLoginInfo(cancelInfo);
			}
			finish();
		}
		return false;
	}

	/**
	 * 每一次登陆失败，重回这个界面
	 */
	public void chanelLogin() {
		// Acts only while isAuto is true, and clears it. The first failure of an automatic login
		// therefore swaps in the channel screen, while later failures, and failures of logins the
		// user started, leave the current screen as it is.
		if (isAuto) {
			isAuto = false;
			loginView = getLayoutInflater().inflate(
					SytaraGetView.getLayoutId(SytaraLoginActivity.this,
							"sytara_activity_channellogin"), null);
			setContentView(loginView);
			initChannelDialog();
			initChannelView();
		}
	}

}
