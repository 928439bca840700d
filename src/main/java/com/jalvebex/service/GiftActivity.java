/*
 * Runs a gift screen shown as a window sized to part of the display, driven by Volley POST
 * requests on one queue. On create it asks the server for a session ID, stores it in the shared
 * user state and then loads banners and gifts into a list adapter. The adapter's button callbacks
 * route to claiming a gift, sharing or inviting through Facebook dialogs, evaluating and opening a
 * banner page. Each share or invite outcome is reported back to the server, and claiming shows the
 * returned code with a copy-to-clipboard button. The queue must exist before the first request is
 * added, and it is stopped when the activity is destroyed.
 */
package com.jalvebex.service;

import static com.sytara.view.SytaraGetView.findStringByName;
import static com.sytara.view.SytaraGetView.findStringIdByName;
import static com.sytara.view.SytaraGetView.findViewIdByName;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ListView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sytara.base.ObnoVelMSG;
import com.sytara.base.SytaraUserMSG;
import com.sytara.tool.JSONUtils;
import com.sytara.tool.LP_URL;
import com.sytara.tool.LogURL;
import com.sytara.tool.VolleySSLHelper;
import com.sytara.view.SytaraGetView;
import com.sytara.view.LoadingDialog;
import com.sytara.view.ShowUI;
import com.sytara.view.VolleyErrorHelper;
import com.jalvebex.service.CustomAlertDialog.Builder;
import com.obnovel.sdk.SytaraWebViewActivity;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.Sharer.Result;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Activity for the gift list; it implements OnClickListener only so the back button can close it.
 */
@SuppressLint("NewApi")
public class GiftActivity extends Activity implements OnClickListener {

	/**
	 * Tag for the verbose logs of the raw gift-list response and the evaluation text.
	 */
	static final String TAG = GiftActivity.class.getSimpleName();

	/**
	 * Single request queue for every call in this class; created in onCreate before getSessionID
	 * adds to it, and stopped in onDestroy.
	 */
	private RequestQueue mQueue;
	private ListView lv_gift;
	/**
	 * Shared by the share and invite dialogs; onActivityResult forwards to it, which is how their
	 * results reach the registered callbacks.
	 */
	private CallbackManager mCallbackManager;
	private ShareDialog mShareDialog;
	private GameRequestDialog mGameRequestDialog;

	/**
	 * Rebuilt on each invite tap from that gift's invite type and title.
	 */
	GameRequestContent mContent;

	/**
	 * Null until a gift-list response with code 1000 arrives, which is why onDestroy checks it
	 * before closing the timer.
	 */
	private GiftAdapter mGiftAdapter;
	private LoadingDialog loadingDialog;

	/**
	 * Set from the session response; the evaluation and invite callbacks send this field, while
	 * the list and share calls send SytaraUserMSG.sessionid, which getSessionID sets to the same
	 * value.
	 */
	private String mSessionID;
	/**
	 * Sent as fromID with invite reports; a null value is sent as an empty string.
	 */
	private String mFbUserId;

	List<String> lst = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: the layout is set first, the window is resized, the queue is created,
		// then views and the Facebook dialogs are set up before the session request that starts
		// the data load.
		super.onCreate(savedInstanceState);
		setContentView(SytaraGetView.getLayoutId(this, "activity_gift"));
		// Paired with showIfExistInstance in onDestroy, so the FxService instance stays hidden
		// while this screen is open.
		FxService.hideIfExistInstance();
		initDialog();
		mQueue = VolleySSLHelper.getInstance().createSSLRequestQueue(this);
		initView();
		getSessionID();
	}

	/**
	 * Sizes the window to a share of the screen; for a 1080x1920 display the window becomes 756
	 * wide and 1728 high, since the casts truncate the products.
	 */
	private void initDialog() {
		// 获取Activity窗口的矩形区域
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int height = dm.heightPixels;
		int width = dm.widthPixels;
		// 获取Activity的当前布局
		WindowManager.LayoutParams p = getWindow().getAttributes();
		p.width = (int) (width * 0.7);// 宽度为屏幕的70%
		p.height = (int) (height * 0.9);// 高度为屏幕的90%
		getWindow().setAttributes(p);
	}

	/**
	 * Forwarding to the callback manager is required; without it the share and invite callbacks
	 * below never fire.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mCallbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Undoes onCreate: shows the FxService instance again, stops the adapter's timer, closes
		// the loading dialog and stops the queue.
		super.onDestroy();
		FxService.showIfExistInstance();
		if (mGiftAdapter != null) {
			mGiftAdapter.closeTimerIfExist();
		}
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		mQueue.stop();
	}

	@Override
	public void onClick(View v) {
		// Only the back view is registered with this listener; any other id is ignored.
		if (v.getId() == SytaraGetView.getViewId(this, "iv_back")) {
			finish();
		}
	}

	@SuppressLint("NewApi")
	private void initView() {
		loadingDialog = new LoadingDialog(this);
		findViewById(findViewIdByName(this, "iv_back")).setOnClickListener(this);
		lv_gift = (ListView) findViewById(findViewIdByName(this, "lv_gift"));

		// fb分享

		FacebookSdk.sdkInitialize(this);
		// The application id comes from ObnoVelMSG and is set after sdkInitialize.
		FacebookSdk.setApplicationId(ObnoVelMSG.fb_appid);
		mCallbackManager = CallbackManager.Factory.create();
		mShareDialog = new ShareDialog(this);
		// Success, cancel and error all call shareSuccessCallback, so the server is notified
		// whatever the outcome of the share dialog.
		mShareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
			@Override
			public void onSuccess(Result result) {
				shareSuccessCallback();
			}

			@Override
			public void onCancel() {
				shareSuccessCallback();
			}

			@Override
			public void onError(FacebookException error) {
				shareSuccessCallback();
			}
		});

		// fb邀请
		mGameRequestDialog = new GameRequestDialog(this);
		// Only success passes the recipient list; cancel and error pass null, which becomes an
		// empty sendID.
		mGameRequestDialog.registerCallback(mCallbackManager, new FacebookCallback<GameRequestDialog.Result>() {
			@Override
			public void onSuccess(GameRequestDialog.Result result) {
				inivteSuccessCallback(mFbUserId, result.getRequestRecipients());
			}

			@Override
			public void onCancel() {
				inivteSuccessCallback(mFbUserId, null);
			}

			@Override
			public void onError(FacebookException error) {
				inivteSuccessCallback(mFbUserId, null);
			}
		});

	}

	/**
	 * Bridges the adapter's buttons to this activity; it is handed to each new adapter built in
	 * queryGiftList.
	 */
	GiftAdapter.OnButtonClickListener mListener = new GiftAdapter.OnButtonClickListener() {
		@Override
		public void get(Gift gift) {
			getGift(gift);
		}

		@Override
		public void share(Gift gift) {
			// Returns without a message when the network is unavailable.
			if (!SystemTool.isNetAvailable(GiftActivity.this)) {
				return;
			}
			if (gift == null) {
				return;
			}
			// Both the image URL and the link URL must be non-empty; otherwise a share-error toast
			// is shown and no dialog opens.
			if (TextUtils.isEmpty(gift.getShareImgUrl()) || TextUtils.isEmpty(gift.getShareUrl())) {
				ToastEx.showRes(GiftActivity.this, findStringIdByName(GiftActivity.this, "gift_tip_share_gift_error"));
				return;
			}
			// If the share dialog cannot show link content, the tap does nothing.
			if (ShareDialog.canShow(ShareLinkContent.class)) {
				ShareLinkContent linkContent = new ShareLinkContent.Builder().setContentTitle(gift.getShareTitle()) // 分享标题
						.setContentDescription(gift.getShareContent()) // 分享内容，显示在标题下面
						.setContentUrl(Uri.parse(gift.getShareUrl())) // 分享链接，用户点击后进入该链接
						.setImageUrl(Uri.parse(gift.getShareImgUrl())) // 分享图片
						.build();
				mShareDialog.show(linkContent);
			}
		}

		@Override
		public void invite(Gift gift) {
			if (!SystemTool.isNetAvailable(GiftActivity.this)) {
				return;
			}
			// Invite type "2" limits the request to non-users of the app, "3" to users; any other
			// value builds the request with no filter.
			if ("2".equals(gift.getInviteType())) {
				mContent = new GameRequestContent.Builder().setMessage(SytaraGetView.findStringByName(GiftActivity.this, "gift_fb_share_content")).setFilters(GameRequestContent.Filters.APP_NON_USERS)
						.setTitle(gift.getInviteTitle()).build();
			} else if ("3".equals(gift.getInviteType())) {
				mContent = new GameRequestContent.Builder().setMessage(SytaraGetView.findStringByName(GiftActivity.this, "gift_fb_share_content")).setFilters(GameRequestContent.Filters.APP_USERS).setTitle(gift.getInviteTitle()).build();
			} else {
				mContent = new GameRequestContent.Builder().setMessage(SytaraGetView.findStringByName(GiftActivity.this, "gift_fb_share_content")).setTitle(gift.getInviteTitle()).build();
			}
			mGameRequestDialog.show(mContent);
		}

		@Override
		public void evaluate(Gift gift) {
			if (!SystemTool.isNetAvailable(GiftActivity.this)) {
				return;
			}
			Log.v(TAG, "getEvaDesc " + gift.getEvaDesc());
			// The evaluation text is passed on as the URL that evaluationCallback opens after the
			// server accepts the report.
			if (gift != null && !TextUtils.isEmpty(gift.getEvaDesc())) {
				evaluationCallback(gift.getEvaDesc(), gift.getGiftType());
			}
		}

		@Override
		public void bannerClick(Banner banner) {
			// Opens the banner's goto URL in SytaraWebViewActivity, with the banner title as the
			// "name" extra.
			if (banner != null) {
				Intent intent = new Intent();
				intent.putExtra("name", banner.getTitle());
				intent.putExtra("url", banner.getGotoUrl());
				intent.setClass(GiftActivity.this, SytaraWebViewActivity.class);
				startActivity(intent);
			}
		}
	};

	/**
	 * 获取SessionId
	 */
	private void getSessionID() {
		// Code "1000" with a non-empty sessionID stores it in both mSessionID and
		// SytaraUserMSG.sessionid, then loads the gift list; code "1000" without a session ID does
		// nothing further; any other code toasts the server message.
		StringRequest stringRequest = new StringRequest(Method.POST, LP_URL.QUERY_SESSIONID, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					String code = JSONUtils.getString(response, "code");
					String msg = JSONUtils.getString(response, "msg");
					// If code comes back null, equals throws and the catch shows the parse-error
					// toast.
					if (code.equals("1000")) {
						mSessionID = JSONUtils.getString(response, "sessionID");
						if (mSessionID != null && !"".equals(mSessionID)) {
							SytaraUserMSG.sessionid = mSessionID;
							queryGiftList(mSessionID);
						}
					} else {
						ShowUI.Toast(GiftActivity.this, msg);
					}
				} catch (Exception e) {
					ToastEx.showParseError(GiftActivity.this);
					e.printStackTrace();
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyErrorHelper.isNetworkConnectedandservice(GiftActivity.this, error.toString());
				// The loading dialog is dismissed on every failed request in this class, even if
				// it was never shown.
				loadingDialog.dismiss();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				// Login parameters come from the shared user and game state plus localized "os"
				// and "language" strings.
				Map<String, String> map = new HashMap<String, String>();
				map.put("method", "mobile_passport_login");
				map.put("passport", SytaraUserMSG.passport);
				map.put("sitecode", SytaraUserMSG.sitecode);
				map.put("t", SytaraUserMSG.t);
				map.put("ck", SytaraUserMSG.ck);
				map.put("gameCode", ObnoVelMSG.gameCode);
				map.put("packageName", getPackageName());
				map.put("os", findStringByName(GiftActivity.this, "os"));
				map.put("language", findStringByName(GiftActivity.this, "language"));
				return map;
			}
		};
		mQueue.add(stringRequest);
	}

	/**
	 * 礼包列表
	 * 
	 * @param sessionID
	 */
	private void queryGiftList(String sessionID) {
		// On code "1000" a fresh adapter is built from the banner and gift lists and set on the
		// list view; other codes toast the server's msg.
		StringRequest stringRequest = new StringRequest(Method.POST, LP_URL.QUERY_GIFT_LIST, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.v(TAG, response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					String code = JSONUtils.getString(jsonObject, "code");
					// A null code throws here and is reported through the parse-error toast in the
					// catch.
					if (code.equals("1000")) {
						List<Banner> bannerList = JSONUtils.getBannerList(jsonObject);
						List<Gift> giftList = JSONUtils.getGiftList(jsonObject);
						mGiftAdapter = new GiftAdapter(GiftActivity.this, mListener);
						mGiftAdapter.setDataAndRefresh(bannerList, giftList);
						lv_gift.setAdapter(mGiftAdapter);
					} else {
						ShowUI.Toast(GiftActivity.this, JSONUtils.getString(jsonObject, "msg"));
					}
				} catch (Exception e) {
					ToastEx.showParseError(GiftActivity.this);
					e.printStackTrace();
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyErrorHelper.isNetworkConnectedandservice(GiftActivity.this, error.toString());
				loadingDialog.dismiss();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("roleID", SytaraUserMSG.roleid);// 角色ID
				map.put("passport", SytaraUserMSG.passport);
				map.put("level", ObnoVelMSG.glevel);// 角色等级
				// The session sent is the shared SytaraUserMSG.sessionid, not the method argument;
				// getSessionID sets it just before calling here.
				map.put("sessionID_LP", SytaraUserMSG.sessionid);
				map.put("utype", "2");
				map.put("gameCode", ObnoVelMSG.gameCode);
				map.put("packageName", getPackageName());
				map.put("os", findStringByName(GiftActivity.this, "os"));
				map.put("language", findStringByName(GiftActivity.this, "language"));
				// Logs the request URL and parameters under the "001" label each time Volley
				// builds the body.
				LogURL.v("001", LP_URL.QUERY_GIFT_LIST, map);
				return map;
			}
		};
		mQueue.add(stringRequest);
	}

	/**
	 * 获取礼包
	 * 
	 * @param gift
	 */
	private void getGift(final Gift gift) {
		// The loading dialog opened here is dismissed on both the response and the error path.
		loadingDialog.show();
		StringRequest stringRequest = new StringRequest(Method.POST, LP_URL.GET_GIFT, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				loadingDialog.dismiss();
				// Code and msg are parsed in their own try, so a parse failure leaves code null;
				// "1000".equals(null) is false and the else branch shows a tip dialog with a null
				// message.
				String code = null, msg = null;
				try {
					code = JSONUtils.getString(response, "code");
					msg = JSONUtils.getString(response, "msg");
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					if ("1000".equals(code)) {
						// With code "1000" the msg field carries the card number that the copy
						// dialog shows.
						showCardNumCopyDialog(msg);
					} else if ("1001".equals(code)) {
						// Code "1001" and every other code both show the server message in a
						// non-cancelable tip dialog with one OK button.
						Builder builder = new Builder(GiftActivity.this);
						builder.setTitle(SytaraGetView.findStringByName(GiftActivity.this, "gift_dialog_title_tip"));
						builder.setMessage(msg);
						builder.setPositiveButton(SytaraGetView.findStringByName(GiftActivity.this, "gift_dialog_btn_ok_text"), null);
						builder.setCancelable(false);
						builder.show();
					} else {
						Builder builder = new Builder(GiftActivity.this);
						builder.setTitle(SytaraGetView.findStringByName(GiftActivity.this, "gift_dialog_title_tip"));
						builder.setMessage(msg);
						builder.setPositiveButton(SytaraGetView.findStringByName(GiftActivity.this, "gift_dialog_btn_ok_text"), null);
						builder.setCancelable(false);
						builder.show();
					}
				} catch (Exception e) {
					ToastEx.showParseError(GiftActivity.this);
					e.printStackTrace();
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyErrorHelper.isNetworkConnectedandservice(GiftActivity.this, error.toString());
				loadingDialog.dismiss();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("passport", SytaraUserMSG.passport);// 账号ID
				map.put("server", ObnoVelMSG.serverCode);// 区域ID
				map.put("roleID", SytaraUserMSG.roleid);// 角色ID
				map.put("level", ObnoVelMSG.glevel);// 角色等级
				map.put("gameCode", ObnoVelMSG.gameCode);
				map.put("packageName", getPackageName());
				map.put("os", findStringByName(GiftActivity.this, "os"));
				map.put("language", findStringByName(GiftActivity.this, "language"));
				// The gift's type identifies which gift is claimed; the other fields identify the
				// account, server and role.
				map.put("giftType", gift.getGiftType());
				map.put("sessionID_LP", SytaraUserMSG.sessionid);
				map.put("utype", "2");
				LogURL.v(LP_URL.GET_GIFT, map);
				return map;
			}
		};
		mQueue.add(stringRequest);
	}

	/**
	 * 弹出激活码
	 * 
	 * @param cardNum
	 */
	private void showCardNumCopyDialog(final String cardNum) {
		// Shows the card number in a non-cancelable dialog; the positive button copies it to the
		// clipboard as plain text under the label "Label" and toasts a confirmation.
		Builder builder = new Builder(GiftActivity.this);
		builder.setTitle(SytaraGetView.findStringByName(GiftActivity.this, "gift_dialog_title"));
		builder.setMessage(cardNum);
		builder.setPositiveButton(SytaraGetView.findStringIdByName(GiftActivity.this, "gift_dialog_btn_copy_text"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				ClipData cd = ClipData.newPlainText("Label", cardNum);
				cm.setPrimaryClip(cd);
				ToastEx.showRes(GiftActivity.this, findStringIdByName(GiftActivity.this, "gift_copied_to_clipboard"));
			}
		});
		builder.setNegativeButton(SytaraGetView.findStringByName(GiftActivity.this, "gift_dialog_btn_cancel_text"), null);
		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * 评论回调通知
	 */
	private void evaluationCallback(final String url, final String giftType) {
		// Does nothing when offline; on code "1000" it opens WebViewActivity with type "EVALUATE"
		// and the given URL, and any other code is ignored silently.
		if (!SystemTool.isNetAvailable(GiftActivity.this)) {
			return;
		}
		StringRequest stringRequest = new StringRequest(Method.POST, LP_URL.EVALUATION_CALLBACK, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					String code = JSONUtils.getString(response, "code");
					// The msg value is read but unused; only the code decides whether the web view
					// opens.
					JSONUtils.getString(response, "msg");
					if ("1000".equals(code)) {
						Intent intent = new Intent(GiftActivity.this, WebViewActivity.class);
						intent.putExtra("type", "EVALUATE");
						intent.putExtra("url", url);
						startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastEx.showParseError(GiftActivity.this);
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Network and server failures show a generic communication-failure toast instead
				// of the error details.
				ToastEx.showCommFailure(GiftActivity.this);
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("gameCode", ObnoVelMSG.gameCode);
				map.put("giftType", giftType);
				// setType is always sent empty, here and in the share and invite reports.
				map.put("setType", "");
				map.put("sessionID_LP", mSessionID);
				map.put("server", ObnoVelMSG.serverCode);
				map.put("roleID", SytaraUserMSG.roleid);
				map.put("language", findStringByName(GiftActivity.this, "language"));
				map.put("os", findStringByName(GiftActivity.this, "os"));
				map.put("packageName", getPackageName());
				map.put("utype", "2");
				return map;
			}
		};
		mQueue.add(stringRequest);
	}

	/**
	 * 分享回调通知
	 */
	private void shareSuccessCallback() {
		// Reports a share and toasts the server's msg whatever code comes back; does nothing when
		// offline.
		if (!SystemTool.isNetAvailable(GiftActivity.this)) {
			return;
		}
		StringRequest stringRequest = new StringRequest(Method.POST, LP_URL.SHARE_SUCCESS_CALLBACK, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					ToastEx.show(GiftActivity.this, JSONUtils.getString(response, "msg"));
				} catch (Exception e) {
					e.printStackTrace();
					ToastEx.showParseError(GiftActivity.this);
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ToastEx.showCommFailure(GiftActivity.this);
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("gameCode", ObnoVelMSG.gameCode);
				map.put("setType", "");
				map.put("sessionID_LP", SytaraUserMSG.sessionid);
				map.put("server", ObnoVelMSG.serverCode);
				map.put("roleID", SytaraUserMSG.roleid);
				map.put("language", findStringByName(GiftActivity.this, "language"));
				map.put("os", findStringByName(GiftActivity.this, "os"));
				map.put("packageName", getPackageName());
				map.put("utype", "2");
				return map;
			}
		};
		mQueue.add(stringRequest);
	}

	/**
	 * 邀请回调通知
	 */
	private void inivteSuccessCallback(final String fromID, List<String> recipientList) {
		// Joins recipient IDs with commas, so ["a","b","c"] becomes "a,b,c"; a null or empty list
		// gives an empty string.
		if (!SystemTool.isNetAvailable(GiftActivity.this)) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		if (recipientList != null && recipientList.size() > 0) {
			for (int i = 0; i < recipientList.size(); i++) {
				if (i != 0) {
					sb.append(",");
				}
				sb.append(recipientList.get(i));
			}
		}
		final String recipients = sb.toString();
		StringRequest stringRequest = new StringRequest(Method.POST, LP_URL.INIVTE_SUCCESS_CALLBACK, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				// If parsing fails, msg stays null and the toast below still runs after the
				// parse-error toast.
				String msg = null;
				try {
					JSONUtils.getString(response, "code");
					msg = JSONUtils.getString(response, "msg");
				} catch (Exception e) {
					e.printStackTrace();
					ToastEx.showParseError(GiftActivity.this);
				}
				ShowUI.Toast(GiftActivity.this, msg);
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ToastEx.showCommFailure(GiftActivity.this);
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("gameCode", ObnoVelMSG.gameCode);
				map.put("setType", "");
				map.put("server", ObnoVelMSG.serverCode);
				// sendID is empty when the dialog was canceled, failed or had no recipients.
				map.put("sendID", recipients != null ? recipients : "");
				map.put("fromID", fromID != null ? fromID : "");
				// Uses mSessionID, which getSessionID sets to the same value as
				// SytaraUserMSG.sessionid.
				map.put("sessionID_LP", mSessionID);
				map.put("roleID", SytaraUserMSG.roleid);
				map.put("language", findStringByName(GiftActivity.this, "language"));
				map.put("os", findStringByName(GiftActivity.this, "os"));
				map.put("packageName", getPackageName());
				map.put("utype", "2");
				return map;
			}
		};
		mQueue.add(stringRequest);
	}

}
