/*
 * A helper screen that performs one action, chosen by the "type" string extra, on behalf of the
 * floating-button service FxService. It can start that service once overlay permission is
 * confirmed, confirm closing it, open an email chooser for customer service, or run a Facebook
 * share or game-request flow whose content and session come from Volley POST requests. mType is
 * read once in onCreate and read again by every Facebook callback to decide between showing a
 * toast and forwarding to a static caller-supplied callback. mQueue is created in onCreate for the
 * Facebook types before any request method uses it, and mFbCallbackManager receives
 * onActivityResult so the SDK dialogs can deliver their results. onCreate hides the floating
 * button and onDestroy shows it again.
 */
package com.jalvebex.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sytara.base.ObnoVelMSG;
import com.sytara.base.SytaraUserMSG;
import com.sytara.tool.JSONUtils;
import com.sytara.tool.LP_URL;
import com.sytara.tool.VolleySSLHelper;
import com.sytara.view.SytaraGetView;
import com.sytara.view.LoadingDialog;
import com.sytara.view.VolleyErrorHelper;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class FxServiceHelper extends Activity {
	/**
	 * Intent extra key whose value is compared with the TYPE_ constants in onCreate. An absent or
	 * unmatched value runs no branch, so the only effect is that the floating button is hidden.
	 */
	public static final String PARM_TYPE = "type";
	public static final String TYPE_SHOW_FLOAT_BUTTON = "float";
	public static final String TYPE_SEND_EMAIL_TO_COSTOMER_SERVICE = "email";
	public static final String TYPE_CLOSE_FLOAT_BUTTON = "closefloat";
	public static final String TYPE_FB_SHARE = "fbshare";
	public static final String TYPE_FB_SHARE_CALLBACK = "fbsharecallback";
	/**
	 * Set by a caller before it launches this activity with TYPE_FB_SHARE_CALLBACK. Share results
	 * are then forwarded here instead of shown as toasts. When it is null, the activity just
	 * finishes.
	 */
	public static FacebookCallback<Sharer.Result> sFbShareCallback = null;
	public static final String TYPE_FB_INVITE = "fbinvite";
	public static final String TYPE_FB_INVITE_CALLBACK = "fbinvitecallback";
	/**
	 * Counterpart of sFbShareCallback for TYPE_FB_INVITE_CALLBACK. It receives the game-request
	 * result, error or cancel.
	 */
	public static FacebookCallback<GameRequestDialog.Result> sFbInivteCallback = null;
	/**
	 * Request code for the system overlay-permission page, matched in onActivityResult.
	 */
	private static final int RC_OVERLAY_PERMISSION = 10;
	private String mType = null;
	/**
	 * Stays null until a share or invite dialog is built, so onActivityResult forwards results
	 * only after one exists.
	 */
	private CallbackManager mFbCallbackManager;
	private RequestQueue mQueue;
	private LoadingDialog loadingDialog;
	private String mFbUserId = null;
	/**
	 * Filled by getSessionID and sent later as sessionID_LP in inivteSuccessCallback.
	 */
	private String mSessionID;
	GameRequestContent content;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mType = getIntent().getStringExtra(PARM_TYPE);
		// The chooser runs as its own activity, so this screen can finish immediately after
		// starting it.
		if (TYPE_SEND_EMAIL_TO_COSTOMER_SERVICE.equals(mType)) {
			sendEmail();
			finish();
		} else if (TYPE_SHOW_FLOAT_BUTTON.equals(mType)) {
			// check overlay permission is on
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// if permission on
				if (Settings.canDrawOverlays(this)) {
					// On M and later with permission already granted, the service starts and the
					// screen closes. Without permission the dialog keeps this activity open until
					// the user acts.
					Intent i = new Intent(FxServiceHelper.this, FxService.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startService(i);
					finish();
				} else {
					// show dialog
					showOverlayPermissionDialog();
				}
			} else {
				Intent i = new Intent(FxServiceHelper.this, FxService.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startService(i);
				finish();
			}
		} else if (TYPE_CLOSE_FLOAT_BUTTON.equals(mType)) {
			// The activity stays open until one of the close-dialog buttons finishes it.
			showCloseTipDialog();
		} else if (TYPE_FB_SHARE.equals(mType)
				|| TYPE_FB_SHARE_CALLBACK.equals(mType)) {
			// The queue must exist before queryFbShareInfo, because that method adds its request
			// to mQueue.
			mQueue = VolleySSLHelper.getInstance().createSSLRequestQueue(this);
			queryFbShareInfo();
		} else if (TYPE_FB_INVITE.equals(mType)
				|| TYPE_FB_INVITE_CALLBACK.equals(mType)) {
			mQueue = VolleySSLHelper.getInstance().createSSLRequestQueue(this);
			// The invite flow first fetches a session ID. The game-request dialog opens only after
			// a non-empty ID arrives.
			getSessionID();
		}
		// hide float button while this activity is shown
		FxService.hideIfExistInstance();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RC_OVERLAY_PERMISSION) {
			if (!Settings.canDrawOverlays(this.getApplicationContext())) {
				ToastEx.showRes(FxServiceHelper.this, SytaraGetView
						.findStringIdByName(this, "start_floatbtn_failure"));
				finish();
			} else {
				Intent i = new Intent(this, FxService.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startService(i);
				finish();
			}
		}
		// Null when no Facebook dialog has been built, for example when returning from the overlay
		// settings page.
		if (mFbCallbackManager != null) {
			mFbCallbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back closes the screen. Returning false reports no key as consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	private void showOverlayPermissionDialog() {
		// Title, message and button text are looked up by resource name through SytaraGetView, not
		// by generated R ids.
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
		builder.setTitle(SytaraGetView.findStringIdByName(this,
				"dialog_title_floatbtn_permission"));
		builder.setMessage(SytaraGetView.findStringIdByName(this,
				"dialog_content_floatbtn_permission"));
		builder.setPositiveButton(SytaraGetView.findStringIdByName(this,
				"dialog_content_floatbtn_ok"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// jump to float button permission setting if os is
						// M+
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							// if permission on
							if (Settings.canDrawOverlays(FxServiceHelper.this)) {
								Intent i = new Intent(FxServiceHelper.this,
										FxService.class);
								i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startService(i);
								finish();
							} else {
								// open setting page
								Intent intent = new Intent(
										Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
										Uri.parse("package:" + getPackageName()));
								// Opens the overlay settings page for this package. The outcome is
								// handled in onActivityResult under RC_OVERLAY_PERMISSION.
								startActivityForResult(intent,
										RC_OVERLAY_PERMISSION);
							}
						} else {
							Intent i = new Intent(FxServiceHelper.this,
									FxService.class);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startService(i);
						}
					}
				});

		// Not cancelable, so touching outside the dialog or pressing back cannot dismiss it
		// without a button choice.
		builder.setCancelable(false);
		builder.show();
	}

	private void sendEmail() {
		// Recipients, subject and body come from the resources "emailReciver", "email_subject" and
		// "email_content". The chooser lets the user pick the mail app.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("plain/text");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		String[] receiver = this.getResources().getStringArray(
				SytaraGetView.findArrayIdByName(this, "emailReciver"));
		String subject = this.getResources().getString(
				SytaraGetView.findStringIdByName(this, "email_subject"));
		String content = this.getResources().getString(
				SytaraGetView.findStringIdByName(this, "email_content"));
		intent.putExtra(Intent.EXTRA_EMAIL, receiver);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, content);
		this.startActivity(Intent.createChooser(
				intent,
				this.getResources().getString(
						SytaraGetView.findStringIdByName(this,
								"email_chooser_title"))));
	}

	private void showCloseTipDialog() {
		// Hides the floating button while the question is shown. OK closes the service for good,
		// and Cancel shows the button again. Both buttons finish the screen.
		FxService.hideIfExistInstance();
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
		builder.setTitle(SytaraGetView.findStringIdByName(this,
				"floatbtn_hide_dialog_title"));
		builder.setMessage(SytaraGetView.findStringIdByName(this,
				"floatbtn_hide_dialog_content"));
		builder.setPositiveButton(SytaraGetView.findStringIdByName(this,
				"floatbtn_hide_dialog_ok"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						FxService.closeIfExistInstance();
						finish();
					}
				});
		builder.setNegativeButton(SytaraGetView.findStringIdByName(this,
				"floatbtn_hide_dialog_cancel"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// show float button again if exist instance
						FxService.showIfExistInstance();
						finish();
					}
				});
		builder.setCancelable(false);
		builder.show();
	}

	private void queryFbShareInfo() {
		// Creates the loading dialog and posts gameCode, os and packageName. The dialog is
		// dismissed on both the success path and the error path.
		loadingDialog = new LoadingDialog(this);
		StringRequest request = new StringRequest(Request.Method.POST,
				LP_URL.QUERY_FB_SHARE_INFO, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.v("URL", response);
						loadingDialog.dismiss();
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(response);
							String code = JSONUtils.getString(jsonObject, "code");
							// Only code "1000" leads to the share dialog, using the title,
							// description, url and imgurl fields. Any other code shows the
							// server's msg and finishes.
							if ("1000".equals(code)) {
								String shareTitle = JSONUtils.getString(jsonObject, "title");
								String shareContent = JSONUtils.getString(jsonObject, "description");
								String shareUrl = JSONUtils.getString(jsonObject, "url");
								String shareImageUrl = JSONUtils.getString(jsonObject, "imgurl");
								showFbShareDialog(shareTitle, shareContent, shareUrl,
										shareImageUrl);
							} else {
								ToastEx.show(FxServiceHelper.this, JSONUtils.getString(jsonObject, "msg"));
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A response that is not JSON is reported as a parse error and the
							// screen closes.
							ToastEx.showParseError(FxServiceHelper.this);
							finish();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						loadingDialog.dismiss();
						ToastEx.showCommFailure(FxServiceHelper.this);
						finish();
					}
				}) {
			// Volley calls this when it builds the form body, so the values are read at send time,
			// not when the request is created.
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("gameCode", ObnoVelMSG.gameCode);
				params.put("os", SytaraGetView.findStringByName(FxServiceHelper.this, "os"));
				params.put("packageName", FxServiceHelper.this.getPackageName());
				return params;
			};
		};
		mQueue.add(request);
	}

	private void showFbShareDialog(String shareTitle, String shareContent,
			String shareUrl, String shareImageUrl) {
		// A fresh callback manager is created for every dialog and stored so onActivityResult can
		// feed it.
		mFbCallbackManager = CallbackManager.Factory.create();
		ShareDialog shareDialog = new ShareDialog(this);
		shareDialog.registerCallback(mFbCallbackManager,
				new FacebookCallback<Sharer.Result>() {

					@Override
					public void onCancel() {
						// Each of the three outcomes either toasts a resource message for a plain
						// share or forwards to sFbShareCallback. In both cases the activity then
						// finishes.
						if (TYPE_FB_SHARE.equals(mType)) {
							ToastEx.showRes(FxServiceHelper.this,
									"gift_tip_share_cancel");
							finish();
						} else if (TYPE_FB_SHARE_CALLBACK.equals(mType)) {
							if (sFbShareCallback != null) {
								sFbShareCallback.onCancel();
							}
							finish();
						}
					}

					@Override
					public void onError(FacebookException error) {
						if (TYPE_FB_SHARE.equals(mType)) {
							ToastEx.showRes(FxServiceHelper.this,
									"gift_tip_share_failure");
							finish();
						} else if (TYPE_FB_SHARE_CALLBACK.equals(mType)) {
							if (sFbShareCallback != null) {
								sFbShareCallback.onError(error);
							}
							finish();
						}
					}

					@Override
					public void onSuccess(Sharer.Result result) {
						if (TYPE_FB_SHARE.equals(mType)) {
							ToastEx.showRes(FxServiceHelper.this,
									"gift_tip_share_success");
							finish();
						} else if (TYPE_FB_SHARE_CALLBACK.equals(mType)) {
							if (sFbShareCallback != null) {
								sFbShareCallback.onSuccess(result);
							}
							finish();
						}
					}

				});
		// Link content is built and shown only when the SDK reports that a share dialog can
		// display it.
		if (ShareDialog.canShow(ShareLinkContent.class)) {
			ShareLinkContent linkContent = new ShareLinkContent.Builder()
					.setContentTitle(shareTitle)
					.setContentDescription(shareContent)
					.setContentUrl(Uri.parse(shareUrl))
					.setImageUrl(Uri.parse(shareImageUrl))
					.build();
			shareDialog.show(linkContent);

		}
	}

	private void getSessionID() {
		// Posts the user's passport, sitecode, t and ck from SytaraUserMSG together with game and
		// device fields. The reply's sessionID field is stored in mSessionID.
		StringRequest request = new StringRequest(Request.Method.POST,
				LP_URL.QUERY_SESSIONID, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							String code = JSONUtils.getString(jsonObject, "code");
							// With code "1000" and a non-empty sessionID, the method returns early
							// so the activity stays open for the dialog. An empty ID, another code
							// or an exception all fall through to finish().
							if("1000".equals(code)) {
								mSessionID = JSONUtils.getString(jsonObject, "sessionID");
								if (!TextUtils.isEmpty(mSessionID)) {
									// Type "1" matches neither "2" nor "3", so the request dialog
									// is built without a recipient filter.
									showFbInivteDialog("1", "邀請朋友一起玩");
									return;
								}
							} else {
								ToastEx.show(FxServiceHelper.this,
										JSONUtils.getString(jsonObject, "msg")
										);
							}
						} catch (Exception e) {
							ToastEx.showParseError(FxServiceHelper.this);
							e.printStackTrace();
						}
						finish();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network errors are reported through VolleyErrorHelper using the error
						// text, and then the screen closes.
						VolleyErrorHelper.isNetworkConnectedandservice(FxServiceHelper.this,error.toString());
						finish();
					}
				}) {
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("method", "mobile_passport_login");
				params.put("passport", SytaraUserMSG.passport);
				params.put("sitecode", SytaraUserMSG.sitecode);
				params.put("t", SytaraUserMSG.t);
				params.put("ck", SytaraUserMSG.ck);

				params.put("gameCode", ObnoVelMSG.gameCode);
				params.put("packageName", FxServiceHelper.this.getPackageName());
				params.put("os", SytaraGetView.findStringByName(
						FxServiceHelper.this, "os"));
				params.put("language", SytaraGetView.findStringByName(
						FxServiceHelper.this, "language"));
				return params;
			};
		};
		mQueue.add(request);
	}

	/**
	 * type selects the friend filter: "2" gives APP_NON_USERS, "3" gives APP_USERS, and any other
	 * value gives no filter. The message always comes from the "gift_fb_share_content" resource
	 * and the title is passed in.
	 */
	private void showFbInivteDialog(String type, String title) {
		mFbCallbackManager = CallbackManager.Factory.create();
		GameRequestDialog gameRequestDialog = new GameRequestDialog(this);
		gameRequestDialog.registerCallback(mFbCallbackManager,
				new FacebookCallback<GameRequestDialog.Result>() {

					@Override
					public void onSuccess(GameRequestDialog.Result result) {
						// A plain invite does not finish here. inivteSuccessCallback reports the
						// recipients to the server and closes the screen after the reply.
						if (TYPE_FB_INVITE.equals(mType)) {
							inivteSuccessCallback(mFbUserId,
									result.getRequestRecipients());
						} else if (TYPE_FB_INVITE_CALLBACK.equals(mType)) {
							if (sFbInivteCallback != null) {
								sFbInivteCallback.onSuccess(result);
							}
							finish();
						}
					}

					@Override
					public void onError(FacebookException error) {
						if (TYPE_FB_INVITE.equals(mType)) {
							ToastEx.showRes(FxServiceHelper.this,
									"gift_tip_invite_failure");
							finish();
						} else if (TYPE_FB_INVITE_CALLBACK.equals(mType)) {
							if (sFbInivteCallback != null) {
								sFbInivteCallback.onError(error);
							}
							finish();
						}
					}

					@Override
					public void onCancel() {
						if (TYPE_FB_INVITE.equals(mType)) {
							ToastEx.showRes(FxServiceHelper.this,
									"gift_tip_invite_cancel");
							finish();
						} else if (TYPE_FB_INVITE_CALLBACK.equals(mType)) {
							if (sFbInivteCallback != null) {
								sFbInivteCallback.onCancel();
							}
							finish();
						}
					}
				});
		if ("2".equals(type)) {
			content = new GameRequestContent.Builder()
					.setMessage(
							SytaraGetView.findStringByName(FxServiceHelper.this,
									"gift_fb_share_content"))
					.setFilters(GameRequestContent.Filters.APP_NON_USERS)
					.setTitle(title).build();
		} else if ("3".equals(type)) {
			content = new GameRequestContent.Builder()
					.setMessage(
							SytaraGetView.findStringByName(FxServiceHelper.this,
									"gift_fb_share_content"))
					.setFilters(GameRequestContent.Filters.APP_USERS)
					.setTitle(title).build();
		} else {
			content = new GameRequestContent.Builder()
					.setMessage(
							SytaraGetView.findStringByName(FxServiceHelper.this,
									"gift_fb_share_content")).setTitle(title)
					.build();
		}
		// content is kept in a field and holds the most recently shown request.
		gameRequestDialog.show(content);
	}

	/**
	 * Closes at once when there is no network or the recipient list is null or empty. Otherwise
	 * the recipient IDs are joined with commas, for example ["a","b","c"] becomes "a,b,c", and
	 * posted with the session and role data.
	 */
	private void inivteSuccessCallback(final String fromID,
			List<String> recipientList) {
		if (!SystemTool.isNetAvailable(this)) {
			finish();
			return;
		}
		if (recipientList != null && recipientList.size() > 0) {
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < recipientList.size(); i++) {
				// Adds a comma before every entry except the first, so a single ID is sent without
				// any separator.
				if (i != 0)
					builder.append(",");
				builder.append(recipientList.get(i));
			}
			final String recipients = builder.toString();
			StringRequest request = new StringRequest(Request.Method.POST,
					LP_URL.INIVTE_SUCCESS_CALLBACK, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								// Only the server's msg text is shown. The code field is not
								// checked here, and any failure to read msg shows the parse-error
								// toast.
								ToastEx.show(FxServiceHelper.this, JSONUtils.getString(response, "msg"));
							} catch (Exception e) {
								ToastEx.showParseError(FxServiceHelper.this);
								e.printStackTrace();
							}
							finish();
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							ToastEx.showCommFailure(FxServiceHelper.this);
							finish();
						}
					}) {
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("gameCode", ObnoVelMSG.gameCode);
					params.put("setType", "");
					params.put("server", ObnoVelMSG.serverCode);
					// Empty strings replace null values so the form map never holds a null ID.
					params.put("sendID", recipients != null ? recipients : "");
					params.put("fromID", fromID != null ? fromID : "");
					// Set by the getSessionID call that started this invite flow.
					params.put("sessionID_LP", mSessionID);
					params.put("roleID", SytaraUserMSG.roleid);
					params.put("language", SytaraGetView.findStringByName(
							FxServiceHelper.this, "language"));
					params.put("os", SytaraGetView.findStringByName(
							FxServiceHelper.this, "os"));
					params.put("packageName", FxServiceHelper.this.getPackageName());
					params.put("utype", "2");
					return params;
				};
			};
			mQueue.add(request);
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Dismisses the loading dialog if a share query is still pending when the activity is
		// destroyed.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		super.onDestroy();
		// Matches the hide in onCreate, so the floating button returns whatever path closed this
		// screen.
		FxService.showIfExistInstance();
	}
}
