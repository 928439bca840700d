/*
 * Shows a points exchange screen, loads the player's balance and the pending item, and charges the
 * item's points to the game. Each onResume runs a chain of POST requests: isLogin gets a session
 * id, getUserMSG the balance, getGameServer the title, and getOrderItem the item and its price.
 * Each step starts the next only on its own success code; otherwise it shows the server message
 * and dismisses the loading dialog. The steps share state through static fields of SytaraUserMSG
 * and ObnoVelMSG. Pressing pay runs getParamater and then getPayGame, whose result goes to the
 * game's exchange listener and to a dialog that closes the screen.
 */
package com.obnovel.sdk;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sytara.base.ObnoVelMSG;
import com.sytara.base.SytaraUserMSG;
import com.sytara.listener.SytaraSDKListenerManager;
import com.sytara.tool.JSONUtils;
import com.sytara.tool.LP_URL;
import com.sytara.tool.LogURL;
import com.sytara.tool.VolleySSLHelper;
import com.sytara.tool.paySentToAppsflyer;
import com.sytara.view.SytaraGetView;
import com.sytara.view.LoadingDialog;
import com.sytara.view.VolleyErrorHelper;
import com.jalvebex.service.CustomAlertDialog;
import com.jalvebex.service.ToastEx;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so the three clickable views share one handler that tells
 * them apart by their resource id.
 */
public class SytaraPayActivity extends Activity implements View.OnClickListener {

    /**
     * Tag for the Log.v calls that print the raw user-info and order responses.
     */
    static final String TAG = SytaraPayActivity.class.getSimpleName();
    private RequestQueue mQueue;
    /**
     * Shared by the refresh chain and the pay chain; the last request of each chain dismisses it,
     * whether that request succeeds or fails.
     */
    private LoadingDialog loadingDialog;
    /**
     * Its clickable state acts as the lock against a second payment: onClick turns it off, and the
     * failure paths of getParamater and getPayGame turn it back on.
     */
    private Button btn_pay;
    private TextView tv_pay_account;
    private TextView tv_pay_lpoint;
    private TextView tv_order_title;
    private TextView tv_pay_ordercontent;
    private TextView tv_payactivity_title;
    private TextView tv_pay_return;
    private TextView tv_pay_tel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout, like every view below, is found by resource name at runtime through
        // SytaraGetView, not through generated constants.
        setContentView(SytaraGetView.getLayoutId(this, "sytara_activity_pay"));
        // The exchange arguments Sytara_SDK.sytaraExchange put into the Intent.
        ObnoVelMSG.itemCode = getIntent().getStringExtra("itemCode");
        ObnoVelMSG.serverCode = getIntent().getStringExtra("serverCode");
        ObnoVelMSG.param = getIntent().getStringExtra("param");
        ObnoVelMSG.glevel = getIntent().getStringExtra("glevel");
        // The queue comes from the SSL helper, so every request in this screen shares it, and
        // onDestroy can cancel them all together.
        mQueue = VolleySSLHelper.getInstance().createSSLRequestQueue(this);
        // Created before any request is made; isLogin or the first window focus decides when it
        // actually appears.
        loadingDialog = new LoadingDialog(SytaraPayActivity.this);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only in onCreate, so returning from SytaraChannelPayActivity
        // or any other screen fetches the balance and price again.
        isLogin();
    }

    /**
     * Looks up the views by name and routes clicks on the back text, the service text and the pay
     * button to onClick.
     */
    private void initView() {
        btn_pay = (Button) findViewById(SytaraGetView.getViewId(this, "btn_pay"));
        tv_pay_account = (TextView) findViewById(SytaraGetView.getViewId(this,
                "tv_pay_account"));
        tv_pay_lpoint = (TextView) findViewById(SytaraGetView.getViewId(this,
                "tv_pay_lpoint"));
        tv_order_title = (TextView) findViewById(SytaraGetView.getViewId(this,
                "tv_order_title"));
        tv_pay_ordercontent = (TextView) findViewById(SytaraGetView.getViewId(
                this, "tv_pay_ordercontent"));

        tv_payactivity_title = (TextView) findViewById(SytaraGetView
                .getViewId(this, "tv_payactivity_title"));

        tv_pay_return = (TextView) findViewById(SytaraGetView.getViewId(this,
                "tv_pay_return"));
        tv_pay_tel = (TextView) findViewById(SytaraGetView.getViewId(this,
                "tv_pay_tel"));

        tv_pay_return.setOnClickListener(this);
        tv_pay_tel.setOnClickListener(this);
        btn_pay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each branch looks up the candidate id by name again and compares it with the clicked
        // view's id.
        int vid = v.getId();
        if (vid == SytaraGetView.findViewIdByName(SytaraPayActivity.this,
                "btn_pay")) {
            // Pressing pay does nothing until these are all filled; sessionid and lpoint come from
            // the refresh chain, so a press before isLogin and getUserMSG have succeeded is
            // ignored.
            if (!TextUtils.isEmpty(SytaraUserMSG.sessionid)
                    && !TextUtils.isEmpty(SytaraUserMSG.passport)
                    && !TextUtils.isEmpty(SytaraUserMSG.lpoint)
                    && !TextUtils.isEmpty(ObnoVelMSG.gameCode)
                    && !TextUtils.isEmpty(ObnoVelMSG.serverCode)) {
                paySentToAppsflyer.sendAppfly_Button(this, "SytaraPay",
                        "SytaraPay_Pay");
                try {
                    // Both values are strings set by the refresh chain: the balance by getUserMSG,
                    // the price by getOrderItem. Text that is not a number throws, is caught below
                    // and the press is dropped.
                    int userlpoint = Integer
                            .parseInt(SytaraUserMSG.lpoint);
                    int itemcodelpoint = Integer
                            .parseInt(ObnoVelMSG.lpoint);
                    // A balance equal to the price is enough. For example, a balance of 380 and a
                    // price of 400 give -20, so the channel pay screen opens instead.
                    if ((userlpoint - itemcodelpoint) >= 0) {
                        long currentTime = Calendar.getInstance()
                                .getTimeInMillis();
                        // Drops presses within 2000 ms of the last accepted one. For example, an
                        // accepted press at 10000 ms followed by one at 11500 ms gives 1500, which
                        // is not above 2000, so the second is ignored.
                        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                            // Disabled before the request goes out, so a press after the delay
                            // window cannot start a second save-and-charge while one is in flight.
                            btn_pay.setClickable(false);
                            lastClickTime = currentTime;
                            getParamater();
                        }
                    } else {
                        // Too few points: the player is sent to SytaraChannelPayActivity, and
                        // onResume refreshes the balance when this screen comes back.
                        Intent intent = new Intent(SytaraPayActivity.this,
                                SytaraChannelPayActivity.class);
                        startActivity(intent);

                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        } else if (vid == SytaraGetView.findViewIdByName(SytaraPayActivity.this,
                "tv_pay_tel")) {
            paySentToAppsflyer.sendAppfly_Button(this, "SytaraPay",
                    "SytaraPay_Service");
            Intent intent_getpw = new Intent(SytaraPayActivity.this,
                    SytaraTelServerActivity.class);
            startActivity(intent_getpw);
        } else if (vid == SytaraGetView.findViewIdByName(SytaraPayActivity.this,
                "tv_pay_return")) {
            paySentToAppsflyer.sendAppfly_Button(this, "SytaraPay",
                    "SytaraPay_Return");
            // Leaves without notifying the exchange listener.
            finish();
        }
    }

    private void isLogin() {
        // Without the stored login credentials, nothing is requested, the loading dialog is
        // dismissed and the screen keeps whatever it showed before.
        if (!TextUtils.isEmpty(SytaraUserMSG.ck)
                && !TextUtils.isEmpty(SytaraUserMSG.passport)
                && !TextUtils.isEmpty(SytaraUserMSG.t)
                && !TextUtils.isEmpty(SytaraUserMSG.sitecode)) {
            // hasFocus stays false until the window first gains focus; before that,
            // onWindowFocusChanged shows the dialog instead.
            if (hasFocus) {
                loadingDialog.show();
            }
            // First link of the refresh chain: it trades the stored login values for a session id.
            StringRequest stringRequest = new StringRequest(Method.POST, LP_URL.QUERY_SESSIONID, new Listener<String>() {
                @Override
                public void onResponse(String arg0) {
                    try {
                        JSONObject obj = new JSONObject(arg0);
                        String code = JSONUtils.getString(obj, "code");
                        // Success here is "1000". A success with an empty sessionID ends the chain
                        // silently, with no toast, and falls through to the dismiss below.
                        if ("1000".equals(code)) {
                            SytaraUserMSG.sessionid = JSONUtils.getString(obj, "sessionID");
                            if (!TextUtils.isEmpty(SytaraUserMSG.sessionid)) {
                                getUserMSG();
                                return;
                            }
                        } else {
                            ToastEx.show(SytaraPayActivity.this, JSONUtils.getString(obj, "msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastEx.showParseError(SytaraPayActivity.this);
                    }
                    // Reached on every path except the hand-off to getUserMSG, so the dialog
                    // closes exactly where the chain stops.
                    loadingDialog.dismiss();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                    // Failure reporting is left to VolleyErrorHelper, which is handed the error
                    // text.
                    VolleyErrorHelper.isNetworkConnectedandservice(SytaraPayActivity.this, arg0.toString());
                    loadingDialog.dismiss();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<String, String>();
                    // The credentials posted here are the ck, t, passport and sitecode values that
                    // the guard above required.
                    map.put("method", "mobile_passport_login");
                    map.put("passport", SytaraUserMSG.passport);
                    map.put("sitecode", SytaraUserMSG.sitecode);
                    map.put("t", SytaraUserMSG.t);
                    map.put("ck", SytaraUserMSG.ck);
                    map.put("gameCode", ObnoVelMSG.gameCode);
                    map.put("packageName", getPackageName());
                    map.put("os", SytaraGetView.findStringByName(SytaraPayActivity.this, "os"));
                    map.put("language", SytaraGetView.findStringByName(SytaraPayActivity.this, "language"));
                    LogURL.v(LP_URL.QUERY_SESSIONID, map);
                    return map;
                }
            };
            // Tagged with the activity so onDestroy's cancelAll drops it if the screen goes away
            // mid-request.
            stringRequest.setTag(SytaraPayActivity.this);
            mQueue.add(stringRequest);
        } else {
            loadingDialog.dismiss();
        }
    }

    /**
     * Balance and price from the latest refresh, used only to colour the item text; onClick
     * compares the string copies in SytaraUserMSG.lpoint and ObnoVelMSG.lpoint instead.
     */
    private int mLeftPoint = 0, mNeedPoint = 0;

    // 获取用户信息
    private void getUserMSG() {
        // Reached only from isLogin after a non-empty sessionID, so this branch normally does
        // nothing but close the dialog.
        if (TextUtils.isEmpty(SytaraUserMSG.sessionid)) {
            loadingDialog.dismiss();
        } else {
            StringRequest stringRequest = new StringRequest(Method.POST, LP_URL.USER_INFO, new Listener<String>() {
                @Override
                public void onResponse(String arg0) {
                    Log.v(TAG, arg0);
                    try {
                        JSONObject obj = new JSONObject(arg0);
                        String code = JSONUtils.getString(obj, "code");
                        if ("1000".equals(code)) {
                            JSONObject userObj = obj.getJSONObject("user");
                            // Balance is total minus used. For example, a totalpoint of 500 and a
                            // usepoint of 120 leave 380.
                            int totalpoint = JSONUtils.getInt(userObj, "totalpoint");
                            int usepoint = JSONUtils.getInt(userObj, "usepoint");
                            mLeftPoint = totalpoint - usepoint;
                            // Stored as a string because onClick parses it and getOrderItem posts
                            // it as LpointValue.
                            SytaraUserMSG.lpoint = String.valueOf(mLeftPoint);
                            SytaraUserMSG.accountname = JSONUtils.getString(userObj, "username");
                            tv_pay_account.setText(SytaraUserMSG.accountname);
                            tv_pay_lpoint.setText(SytaraUserMSG.lpoint);
                            // The balance is on screen before the title and item requests start.
                            getGameServer();
                            return;
                        } else {
                            ToastEx.show(SytaraPayActivity.this, JSONUtils.getString(obj, "msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastEx.showParseError(SytaraPayActivity.this);
                    }
                    loadingDialog.dismiss();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                    VolleyErrorHelper.isNetworkConnectedandservice(SytaraPayActivity.this, arg0.toString());
                    loadingDialog.dismiss();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("method", "js_getUser");
                    map.put("SessionID_LP", SytaraUserMSG.sessionid);
                    map.put("gameCode", ObnoVelMSG.gameCode);
                    map.put("packageName", getPackageName());
                    map.put("os", SytaraGetView.findStringByName(SytaraPayActivity.this, "os"));
                    map.put("language", SytaraGetView.findStringByName(SytaraPayActivity.this, "language"));
                    LogURL.v(LP_URL.USER_INFO, map);
                    return map;
                }
            };
            stringRequest.setTag(SytaraPayActivity.this);
            mQueue.add(stringRequest);
        }
    }

    // 获取订单服名
    private void getGameServer() {
        // serverCode comes from the launching Intent; without it the chain stops here and no item
        // is loaded.
        if (!TextUtils.isEmpty(SytaraUserMSG.sessionid) && !TextUtils.isEmpty(ObnoVelMSG.serverCode)) {
            StringRequest stringRequest = new StringRequest(Method.POST, LP_URL.QUERY_GAMENAME_AND_SERVER, new Listener<String>() {
                @Override
                public void onResponse(String arg0) {
                    try {
                        JSONObject obj = new JSONObject(arg0);
                        String code = JSONUtils.getString(obj, "code");
                        // This endpoint signals success with "1", unlike the "1000" of the two
                        // before it.
                        if ("1".equals(code)) {
                            // The title is built as gameName(serverName) followed by the localized
                            // pay_title_pay string.
                            String gameserver = JSONUtils.getString(obj, "gameName") + "(" + JSONUtils.getString(obj, "serverName") + ")" + SytaraGetView.findStringByName(SytaraPayActivity.this, "pay_title_pay");
                            ObnoVelMSG.gameserver = gameserver;
                            tv_payactivity_title.setText(gameserver);
                            // Chain continues to its last step.
                            getOrderItem();
                            return;
                        } else {
                            ToastEx.show(SytaraPayActivity.this, JSONUtils.getString(obj, "msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastEx.showParseError(SytaraPayActivity.this);
                    }
                    loadingDialog.dismiss();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                    VolleyErrorHelper.isNetworkConnectedandservice(SytaraPayActivity.this, arg0.toString());
                    loadingDialog.dismiss();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("serverCode", ObnoVelMSG.serverCode);
                    map.put("gameCode", ObnoVelMSG.gameCode);
                    map.put("packageName", getPackageName());
                    map.put("os", SytaraGetView.findStringByName(SytaraPayActivity.this, "os"));
                    map.put("language", SytaraGetView.findStringByName(SytaraPayActivity.this, "language"));
                    LogURL.v(LP_URL.QUERY_GAMENAME_AND_SERVER, map);
                    return map;
                }
            };
            stringRequest.setTag(SytaraPayActivity.this);
            mQueue.add(stringRequest);
        } else {
            loadingDialog.dismiss();
        }
    }

    // 获取商品信息
    private void getOrderItem() {
        // itemCode also comes from the launching Intent; if it is empty, the price stays unloaded
        // and onClick cannot parse ObnoVelMSG.lpoint.
        if (!TextUtils.isEmpty(SytaraUserMSG.sessionid) && !TextUtils.isEmpty(ObnoVelMSG.itemCode)) {
            StringRequest stringRequest = new StringRequest(Method.POST, LP_URL.CREATE_EXCHANGE_ORDER, new Listener<String>() {
                @Override
                public void onResponse(String arg0) {
                    Log.v(TAG, arg0);
                    try {
                        JSONObject obj = new JSONObject(arg0);
                        String code = JSONUtils.getString(obj, "code");
                        // Success code here is "003".
                        if ("003".equals(code)) { // 成功
                            tv_order_title.setText(JSONUtils.unicodeToString(JSONUtils.getString(obj, "title")));
                            tv_pay_ordercontent.setText(JSONUtils.unicodeToString(JSONUtils.getString(obj, "itemCont")));
                            // If the price exceeds the balance, the item text turns opaque red;
                            // otherwise it is opaque black. For example, 400 > 380 gives red,
                            // while a price equal to the balance stays black, matching onClick's
                            // >= 0 test.
                            mNeedPoint = JSONUtils.getInt(obj, "lpoint");
                            // This string is what onClick compares against the balance and what
                            // getPayGame posts as the charge amount.
                            ObnoVelMSG.lpoint = String.valueOf(mNeedPoint);
                            if (mNeedPoint > mLeftPoint) {
                                tv_pay_ordercontent.setTextColor(0xFFFF0000);
                            } else {
                                tv_pay_ordercontent.setTextColor(0xFF000000);
                            }
                        } else {
                            ToastEx.show(SytaraPayActivity.this, JSONUtils.getString(arg0, "msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastEx.showParseError(SytaraPayActivity.this);
                    }
                    // The last step of the chain: the dialog is dismissed here on success and on
                    // failure alike.
                    loadingDialog.dismiss();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                    VolleyErrorHelper.isNetworkConnectedandservice(SytaraPayActivity.this, arg0.toString());
                    loadingDialog.dismiss();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("itemCode", ObnoVelMSG.itemCode);
                    // Posts the balance string written by getUserMSG.
                    map.put("LpointValue", SytaraUserMSG.lpoint);
                    map.put("gameCode", ObnoVelMSG.gameCode);
                    map.put("packageName", getPackageName());
                    map.put("os", SytaraGetView.findStringByName(SytaraPayActivity.this, "os"));
                    map.put("language", SytaraGetView.findStringByName(SytaraPayActivity.this, "language"));
                    LogURL.v(LP_URL.CREATE_EXCHANGE_ORDER, map);
                    return map;
                }
            };
            stringRequest.setTag(SytaraPayActivity.this);
            mQueue.add(stringRequest);
        } else {
            loadingDialog.dismiss();
        }
    }

    private void getParamater() {
        // These are the same fields onClick has already checked, so from the pay button this
        // branch normally sends the request.
        if (!TextUtils.isEmpty(SytaraUserMSG.sessionid) && !TextUtils.isEmpty(SytaraUserMSG.passport) && !TextUtils.isEmpty(ObnoVelMSG.serverCode)) {
            loadingDialog.show();
            StringRequest stringRequest = new StringRequest(Method.POST, LP_URL.SAVE_TRANS_PARM, new Listener<String>() {
                @Override
                public void onResponse(String arg0) {
                    try {
                        JSONObject obj = new JSONObject(arg0);
                        String code = JSONUtils.getString(obj, "code");
                        // Success code "3" starts the charge with the loading dialog still
                        // showing; getPayGame's response handler dismisses it.
                        if ("3".equals(code)) {
                            getPayGame();
                        } else {
                            // On a rejected save the button is enabled again so the player can
                            // retry, and no charge is attempted.
                            btn_pay.setClickable(true);
                            ToastEx.show(SytaraPayActivity.this, JSONUtils.getString(obj, "msg"));
                        }
                    } catch (Exception e) {
                        btn_pay.setClickable(true);
                        e.printStackTrace();
                        ToastEx.showParseError(SytaraPayActivity.this);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                    VolleyErrorHelper.isNetworkConnectedandservice(SytaraPayActivity.this, arg0.toString());
                    btn_pay.setClickable(true);
                    loadingDialog.dismiss();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<String, String>();
                    // Saves the param string passed in the launching Intent, together with the
                    // site and server codes, before the charge is submitted.
                    map.put("method", "saveTransactionMobileGameParam");
                    map.put("passport", SytaraUserMSG.passport);
                    map.put("param", ObnoVelMSG.param);
                    map.put("tag", "mobile");
                    map.put("siteCode", ObnoVelMSG.siteCode);
                    map.put("serverCode", ObnoVelMSG.serverCode);
                    map.put("gameCode", ObnoVelMSG.gameCode);
                    map.put("packageName", getPackageName());
                    map.put("os", SytaraGetView.findStringByName(SytaraPayActivity.this, "os"));
                    map.put("language", SytaraGetView.findStringByName(SytaraPayActivity.this, "language"));
                    LogURL.v(LP_URL.SAVE_TRANS_PARM, map);
                    return map;
                }
            };
            stringRequest.setTag(SytaraPayActivity.this);
            mQueue.add(stringRequest);
        } else {
            loadingDialog.dismiss();
        }
    }

    //兑换游戏
    private void getPayGame() {
        // ObnoVelMSG.lpoint must hold a price, so this depends on getOrderItem having succeeded.
        if (!TextUtils.isEmpty(SytaraUserMSG.sessionid) && !TextUtils.isEmpty(ObnoVelMSG.lpoint) && !TextUtils.isEmpty(ObnoVelMSG.serverCode)) {
            loadingDialog.show();
            StringRequest stringRequest = new StringRequest(Method.POST, LP_URL.SUBMIT_ORDRE, new Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        String code = JSONUtils.getString(obj, "code");
                        String msg = JSONUtils.getString(obj, "msg");
                        String resultMsg = response;
                        // Success code "3000": the whole response body is passed on to
                        // paySentToAppsflyer, and the listener is then told.
                        if ("3000".equals(code)) { // 成功
                            paySentToAppsflyer.dealObjAndsentBack(SytaraPayActivity.this, resultMsg);
                            // The exchange listener is optional; without one, the result is shown
                            // to the player only.
                            if (SytaraSDKListenerManager.getInstance().getSytaraExchangeListener() != null) {
                                SytaraSDKListenerManager.getInstance().getSytaraExchangeListener().paymentSucces();
                            }
                        } else {
                            // On failure the button is enabled again, the listener hears
                            // paymentFailure, and isLogin re-runs the refresh chain so the balance
                            // shown is current.
                            btn_pay.setClickable(true);
                            if (SytaraSDKListenerManager.getInstance().getSytaraExchangeListener() != null) {
                                SytaraSDKListenerManager.getInstance().getSytaraExchangeListener().paymentFailure();
                            }
                            // 重新刷新余额
                            isLogin();
                        }
                        // Built for both outcomes, carrying the server's msg text.
                        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(SytaraPayActivity.this);
                        builder.setTitle(SytaraGetView.findStringIdByName(SytaraPayActivity.this, "dialog_title_tip"));
                        builder.setMessage(msg);
                        builder.setPositiveButton(SytaraGetView.findStringIdByName(SytaraPayActivity.this, "dialog_button_ok"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                        // The result dialog cannot be dismissed without pressing OK, and OK always
                        // closes the screen, whether the charge succeeded or failed. A screen
                        // already gone shows none; the game has been told above all the same.
                        builder.setCancelable(false);
                        if (!isDestroyed()) {
                            builder.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastEx.showParseError(SytaraPayActivity.this);
                    }
                    // Dismissed after the result dialog is built, on success, failure and parse
                    // error alike.
                    loadingDialog.dismiss();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                    VolleyErrorHelper.isNetworkConnectedandservice(SytaraPayActivity.this, arg0.toString());
                    btn_pay.setClickable(true);
                    loadingDialog.dismiss();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("method", "chargeToGame");
                    map.put("serverCode", ObnoVelMSG.serverCode);
                    map.put("lpoint", ObnoVelMSG.lpoint);
                    map.put("roleid", SytaraUserMSG.roleid);
                    map.put("SessionID_LP", SytaraUserMSG.sessionid);
                    map.put("itemCode", ObnoVelMSG.itemCode);
                    map.put("gameCode", ObnoVelMSG.gameCode);
                    map.put("packageName", getPackageName());
                    map.put("os", SytaraGetView.findStringByName(SytaraPayActivity.this, "os"));
                    map.put("language", SytaraGetView.findStringByName(SytaraPayActivity.this, "language"));
                    LogURL.v(LP_URL.SUBMIT_ORDRE, map);
                    return map;
                }
            };
            // 20000 ms timeout with zero retries and a backoff multiplier of 1.0, so Volley never
            // resends a charge on its own; a timeout arrives at the error listener, which enables
            // the button again.
            stringRequest
                    .setRetryPolicy(new DefaultRetryPolicy(1000 * 20, 0, 1.0f));
            mQueue.add(stringRequest);
        } else {
            loadingDialog.dismiss();
        }
    }

    /**
     * Separate from the onWindowFocusChanged parameter of the same name; isLogin reads this field
     * to decide whether to show the dialog itself.
     */
    private Boolean hasFocus = false;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Acts only on the first focus gain, so the loading dialog is shown once at startup (unless
        // the refresh chain has already ended it) and not on every later refocus.
        if (hasFocus && !this.hasFocus) {
            if (!loadingDialog.wasDismissed()) {
                loadingDialog.show();
            }
            this.hasFocus = hasFocus;
        }
    }

    /**
     * The dialog is hidden when the screen is no longer visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // After a stop, the next onResume calls isLogin, which shows the dialog again because
        // hasFocus is by then true.
        loadingDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        // Pending requests are cancelled only when the screen goes away: a save is not sent again
        // when a merely stopped screen comes back. The charge carries no tag, so its answer still
        // reaches the game's exchange listener.
        if (mQueue != null) {
            mQueue.cancelAll(this);
        }
        loadingDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Time of the last accepted pay press. It starts at 0, so the first press passes, since the
     * current time in milliseconds is far above 2000.
     */
    private long lastClickTime = 0;
    /**
     * Minimum gap, in milliseconds, between two accepted pay presses.
     */
    private static final int MIN_CLICK_DELAY_TIME = 2000;
}
