/*
 * Shows the items that can be bought through the current channel and runs a purchase through three
 * server calls. On each resume the item list is fetched and bound to a MycardItemAdapter, and each
 * pay button is given btn_paycListener. A pay click stores the item's index and requests auth
 * info. On code "004" the returned values go into a second request sent through HttpConnUtil, and
 * on code "011" the returned authCode is kept and the returned URL is opened. A result for request
 * code 9999 that reports success sends the saved authCode to the callback URL. Every request reads
 * the shared static session fields in SytaraUserMSG and the game fields in ObnoVelMSG.
 */
package com.obnovel.sdk;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sytara.adapter.MycardItemAdapter;
import com.sytara.base.ObnoVelMSG;
import com.sytara.base.SytaraUserMSG;
import com.sytara.entity.GoodsModel;
import com.sytara.tool.HttpConnUtil;
import com.sytara.tool.JSONUtils;
import com.sytara.tool.LP_URL;
import com.sytara.tool.LogURL;
import com.sytara.tool.NoFastClickUtils;
import com.sytara.tool.VolleySSLHelper;
import com.sytara.tool.paySentToAppsflyer;
import com.sytara.view.SytaraGetView;
import com.sytara.view.LoadingDialog;
import com.sytara.view.ShowUI;
import com.sytara.view.VolleyErrorHelper;
import com.jalvebex.service.CustomAlertDialog;
import com.jalvebex.service.ToastEx;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.mycard.paymentsdk.baseLib.Config;

/**
 * The activity itself handles clicks on the return and service header views; the pay buttons
 * inside list rows use the separate btn_paycListener field instead.
 */
public class SytaraMycardTWActivity extends Activity implements View.OnClickListener {
    /**
     * Log tag for the raw server responses printed by the purchase steps.
     */
    static final String TAG = SytaraMycardTWActivity.class.getSimpleName();
    /**
     * Created once in initView. The three Volley requests are tagged with this activity so that
     * onDestroy can cancel them by that tag.
     */
    private RequestQueue mQueue;
    private LoadingDialog loadingDialog;
    private TextView tv_mycard_return, tv_mycard_tel, tv_mycard_title;
    private ListView mylistview;
    /**
     * Index into goodsModelList of the last item whose pay button passed the fast-click check.
     * Both getConvertMobile's request body and getAuthCode read it.
     */
    private int position;
    /**
     * Replaced each time a list load returns code "003". It stays null until the first such
     * response.
     */
    private List<GoodsModel> goodsModelList;
    /**
     * Becomes true the first time the window gains focus and is never reset. getChannelPayItem
     * shows the dialog only once this is true.
     */
    private Boolean hasFocus = false;
    /**
     * Stays null until getAuthCode receives code "011". paySuccess sends whatever value it holds
     * at that moment.
     */
    private String mAuthCode = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SytaraGetView.getLayoutId(this, "sytara_activity_mycard"));
        initView();
    }

    /**
     * initialization  activity Component
     */
    private void initView() {
        // The queue comes from VolleySSLHelper rather than a plain Volley queue. Every request
        // added later in this activity goes through it.
        mQueue = VolleySSLHelper.getInstance().createSSLRequestQueue(this);
        loadingDialog = new LoadingDialog(this);
        tv_mycard_return = (TextView) findViewById(SytaraGetView.getViewId(this, "tv_mycard_return"));
        tv_mycard_tel = (TextView) findViewById(SytaraGetView.getViewId(this, "tv_mycard_tel"));
        tv_mycard_title = (TextView) findViewById(SytaraGetView.getViewId(this, "tv_mycard_title"));
        mylistview = (ListView) findViewById(SytaraGetView.getViewId(this, "mylistview"));

        // The title shows the static game-server name, read once when the view is built.
        tv_mycard_title.setText(ObnoVelMSG.gameserver);
        tv_mycard_return.setOnClickListener(this);
        tv_mycard_tel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        // Both header actions are dropped when NoFastClickUtils reports a click that came too soon
        // after the last one.
        if(! NoFastClickUtils.isFastClick()) {
            // View ids are looked up by resource name at run time, so the layout must define views
            // named exactly tv_mycard_return and tv_mycard_tel.
            if (vid == SytaraGetView.findViewIdByName(this, "tv_mycard_return")) {//return
                paySentToAppsflyer.sendAppfly_Button(this, "Mycard","MycardTW_Return");
                finish();
            } else if (vid == SytaraGetView.findViewIdByName(this, "tv_mycard_tel")) {//service
                paySentToAppsflyer.sendAppfly_Button(this, "Mycard","MycardTW_Service");
                Intent intent = new Intent();
                intent.setClass(this, SytaraTelServerActivity.class);
                startActivity(intent);
            }
        }
    }

    private View.OnClickListener btn_paycListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            paySentToAppsflyer.sendAppfly_Button(SytaraMycardTWActivity.this, "Mycard","Mycard_Pay");
            // The tag must be an Integer position into goodsModelList. It is stored after the
            // fast-click check, so a rejected fast click leaves the selected item alone.
            int i = (int) v.getTag();
            if (! NoFastClickUtils.isFastClick()) {
                position = i;
                getConvertMobile();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The list is reloaded on every resume, including a return from the payment page.
        // goodsModelList and the adapter are then replaced.
        getChannelPayItem();
    }

    private void getChannelPayItem() {
        // Unlike the purchase steps, this load also needs a channel name. Without one, or without
        // a session, nothing is requested and the dialog is only dismissed.
        if (JSONUtils.isEmpty(SytaraUserMSG.sessionid) || JSONUtils.isEmpty(SytaraUserMSG.passport) || JSONUtils.isEmpty(SytaraUserMSG.channelname)) {
            loadingDialog.dismiss();
            return;
        }
        // On the first resume the window has no focus yet, so the dialog is not shown here.
        // onWindowFocusChanged shows it later if this load has not already dismissed it.
        if (hasFocus) {
            loadingDialog.show();
        }
        StringRequest stringRequest = new StringRequest(Request.Method.POST, LP_URL.sytara_getchanelitem, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The dialog is dismissed before parsing, so it closes on success, on a server
                // error code and on a parse failure alike.
                loadingDialog.dismiss();
                try {
                    JSONObject obj = new JSONObject(response);
                    String code = JSONUtils.getString(obj, "code");
                    String msg = JSONUtils.getString(obj, "msg");
                    // Only code "003" carries an item list. Any other code shows the server's msg
                    // and leaves the current list and adapter unchanged.
                    if ("003".equals(code)) {
                        goodsModelList = JSONUtils.getGoodsModel(response);
                        mylistview.setAdapter(new MycardItemAdapter(SytaraMycardTWActivity.this, goodsModelList, btn_paycListener));
                    }else {
                        ToastEx.show(SytaraMycardTWActivity.this, msg);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ToastEx.showParseError(SytaraMycardTWActivity.this);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyErrorHelper.isNetworkConnectedandservice(SytaraMycardTWActivity.this, error.toString());
                loadingDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("cashFlow", SytaraUserMSG.channelname);
                map.put("paymentType", "");
                map.put("payTag", "payGpointAndLpoint");
                map.put("serverCode", ObnoVelMSG.serverCode);
                map.put("glevel", ObnoVelMSG.glevel);
                map.put("gameCode", ObnoVelMSG.gameCode);
                map.put("packageName", getPackageName());
                map.put("os", SytaraGetView.findStringByName(SytaraMycardTWActivity.this, "os"));
                map.put("language", SytaraGetView.findStringByName(SytaraMycardTWActivity.this, "language"));
                // A null channel flag is sent as an empty string rather than being put into the
                // map as null.
                map.put("type", SytaraUserMSG.channel_flag == null ? "" : SytaraUserMSG.channel_flag);
                return map;
            }
        };
        // The tag lets onDestroy's cancelAll find this request.
        stringRequest.setTag(SytaraMycardTWActivity.this);
        mQueue.add(stringRequest);
    }

    /**
     * get convert mobile
     */
    private void getConvertMobile() {
        if (JSONUtils.isEmpty(SytaraUserMSG.sessionid) || JSONUtils.isEmpty(SytaraUserMSG.passport)) {
            loadingDialog.dismiss();
            return;
        }
        // The dialog stays up across both purchase requests. It is dismissed on failure here, or
        // when getAuthCode gets its answer.
        loadingDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, LP_URL.GET_AUTH_INFO_MYCARD_TW, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v(TAG, response);
                try {
                    JSONObject obj = new JSONObject(response);
                    String code = JSONUtils.getString(obj, "code");
                    // On code "004" the dialog is deliberately left open, because getAuthCode
                    // continues the purchase and dismisses it when that step ends.
                    if ("004".equals(code)) {
                        JSONUtils.getString(obj, "lunplayTradeNo");
                        String amount = JSONUtils.getString(obj, "amount");
                        JSONUtils.getString(obj, "userName");
                        String siteCode = JSONUtils.getString(obj, "siteCode");
                        String passport = JSONUtils.getString(obj, "passport");
                        String t = JSONUtils.getString(obj, "t");
                        String ck = JSONUtils.getString(obj, "ck");
                        // The server's values are passed through unchanged as strings. amount here
                        // comes from this response, not from the selected item.
                        getAuthCode(amount, siteCode, passport, t, ck);
                    } else {
                        loadingDialog.dismiss();
                        String msg = JSONUtils.getString(obj, "msg");
                        ToastEx.show(SytaraMycardTWActivity.this, msg);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    loadingDialog.dismiss();
                    ToastEx.showParseError(SytaraMycardTWActivity.this);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyErrorHelper.isNetworkConnectedandservice(SytaraMycardTWActivity.this, error.toString());
                loadingDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                // This assumes goodsModelList has been loaded and position is a valid index.
                // The body is built when the request is sent, not when it is queued.
                map.put("amount", String.valueOf(goodsModelList.get(position).getAmount()));
                map.put("siteCode", ObnoVelMSG.siteCode);
                map.put("currency", goodsModelList.get(position).getCurrency());
                map.put("passport", SytaraUserMSG.passport);
                map.put("gameCode", ObnoVelMSG.gameCode);
                map.put("packageName", getPackageName());
                map.put("os", SytaraGetView.findStringByName(SytaraMycardTWActivity.this, "os"));
                map.put("language", SytaraGetView.findStringByName(SytaraMycardTWActivity.this, "language"));
                LogURL.v(LP_URL.GET_AUTH_INFO_MYCARD_TW, map);
                return map;
            }
        };
        // A 20000 ms timeout with zero retries, so Volley sends this request at most once. The 1.0
        // backoff multiplier has no effect without retries.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        stringRequest.setTag(SytaraMycardTWActivity.this);
        mQueue.add(stringRequest);
    }

    /**
     * This is the second step of the purchase. It sends the amount, siteCode, passport, t and ck
     * from the auth-info response, plus the selected item's fields, through HttpConnUtil instead
     * of the Volley queue. Because of that, onDestroy's cancelAll does not cancel it.
     */
    private void getAuthCode(String amount, String siteCode, String passport, String t, String ck) {
        // If the session was cleared between the two steps, this dismisses the dialog that
        // getConvertMobile showed.
        if (JSONUtils.isEmpty(SytaraUserMSG.sessionid) || JSONUtils.isEmpty(SytaraUserMSG.passport)) {
            loadingDialog.dismiss();
            return;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("amount", amount);
        map.put("siteCode", siteCode);
        map.put("passport", passport);
        map.put("t", t);
        map.put("ck", ck);
        // This reads the item chosen when the pay button was clicked. position may have
        // changed since getConvertMobile was called.
        map.put("paymentType", goodsModelList.get(position).getPaymentType());
        map.put("itemCode", goodsModelList.get(position).getItemCode());
        // payType, payGameLpoint and isWeb are fixed strings sent with every purchase, whatever
        // item was chosen.
        map.put("payType", "paytolpoint");
        map.put("serverCode", ObnoVelMSG.serverCode);
        map.put("payGameLpoint", "0");
        map.put("isWeb", "2");
        map.put("currency", goodsModelList.get(position).getCurrency());
        map.put("gameCode", ObnoVelMSG.gameCode);
        map.put("packageName", getPackageName());
        map.put("os", SytaraGetView.findStringByName(this, "os"));
        map.put("language", SytaraGetView.findStringByName(this, "language"));
        LogURL.v(LP_URL.GET_AUTH_CODE_MYCARD_TW, map);
        // The response is handled by the listener below. Both its success and failure paths
        // dismiss the dialog.
        HttpConnUtil.post(LP_URL.GET_AUTH_CODE_MYCARD_TW, map, new HttpConnUtil.OnListener() {
            @Override
            public void onResponse(String response) {
                Log.v(TAG, response);
                loadingDialog.dismiss();
                try {
                    JSONObject obj = new JSONObject(response);
                    String code = JSONUtils.getString(obj, "code");
                    // Only code "011" opens the payment page. Any other code shows the server's
                    // msg, and mAuthCode keeps its previous value.
                    if ("011".equals(code)) {
                        String loadURL = JSONUtils.getString(response, "url");
                        // The auth code the pay-success callback sends back.
                        mAuthCode = JSONUtils.getString(obj, "authCode");
                        // The URL is opened with ACTION_VIEW by whatever app handles it. On
                        // return, onResume reloads the item list.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(loadURL));
                        startActivity(intent);
                    } else {
                        String msg = JSONUtils.getString(obj, "msg");
                        ToastEx.show(SytaraMycardTWActivity.this, msg);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ToastEx.showParseError(SytaraMycardTWActivity.this);
                }
            }

            @Override
            public void onFailure(String response) {
                VolleyErrorHelper.isNetworkConnectedandservice(SytaraMycardTWActivity.this, response.toString());
                loadingDialog.dismiss();
            }
        });
    }

    private void paySuccess() {
        if (JSONUtils.isEmpty(SytaraUserMSG.sessionid) || JSONUtils.isEmpty(SytaraUserMSG.passport)) {
            loadingDialog.dismiss();
            return;
        }
        // This request is sent only from onActivityResult, after the payment result has been
        // checked.
        loadingDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, LP_URL.CALLBACK_MYCARD_TW, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v(TAG, response);
                loadingDialog.dismiss();
                try {
                    JSONObject obj = new JSONObject(response);
                    JSONUtils.getString(obj, "code");
                    String msg = JSONUtils.getString(obj, "msg");
                    // The server's msg is shown in a dialog that can't be cancelled, whatever code
                    // came back. The OK button only closes it.
                    CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(SytaraMycardTWActivity.this);
                    builder.setTitle(SytaraGetView.findStringIdByName(SytaraMycardTWActivity.this, "dialog_title_tip"));
                    builder.setMessage(msg);
                    builder.setPositiveButton(SytaraGetView.findStringIdByName(SytaraMycardTWActivity.this, "dialog_button_ok"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            });
                    builder.setCancelable(false);
                    builder.show();

                } catch (Exception ex) {
                    ex.printStackTrace();
                    ToastEx.showParseError(SytaraMycardTWActivity.this);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyErrorHelper.isNetworkConnectedandservice(SytaraMycardTWActivity.this, error.toString());
                loadingDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("authCode", mAuthCode);
                map.put("gameCode", ObnoVelMSG.gameCode);
                map.put("packageName", getPackageName());
                map.put("os", SytaraGetView.findStringByName(SytaraMycardTWActivity.this, "os"));
                map.put("language", SytaraGetView.findStringByName(SytaraMycardTWActivity.this, "language"));
                LogURL.v(LP_URL.CALLBACK_MYCARD_TW, map);
                return map;
            }
        };
        // Same single-attempt policy as the auth-info request: a 20000 ms timeout and no retries.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        stringRequest.setTag(SytaraMycardTWActivity.this);
        mQueue.add(stringRequest);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The dialog is shown only on the first time the window gains focus, and only if the first
        // load has not already ended, because the field is set to true here and never reset.
        // Later focus changes, such as returning from the browser, do not show it again.
        if (hasFocus && !this.hasFocus) {
            // wasDismissed lets a list load that has already finished, or was skipped for a
            // missing session, keep the dialog hidden.
            if (!loadingDialog.wasDismissed()) {
                loadingDialog.show();
            }
            this.hasFocus = hasFocus;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for request code 9999 are handled. Results for any other request code are
        // ignored.
        if (requestCode == 9999) {
            if (Activity.RESULT_OK == resultCode) {
                try {
                    // The extra must hold a JSON string. If it is not valid JSON, the exception is
                    // only logged and no message is shown.
                    JSONObject js = new JSONObject(data.getStringExtra(Config.PaySDK_Result));
                    // Missing keys default to the string "null", so they fail the checks below and
                    // count as a failed payment.
                    String returnCode = js.optString("returnCode", "null");
                    String payResult = js.optString("payResult", "null");
                    // Only returnCode "1" combined with payResult "3" counts as success. Every
                    // other combination shows the payment-failure toast.
                    if ("1".equals(returnCode) && "3".equals(payResult)) {
                        paySuccess();
                    } else {
                        ShowUI.Toast(SytaraMycardTWActivity.this, SytaraGetView.findStringByName(SytaraMycardTWActivity.this, "mycard_code_payfailue"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Any result code other than RESULT_OK is reported as a cancelled payment.
                ToastEx.showRes(SytaraMycardTWActivity.this, "mycard_code_paycancel");
            }
        }
    }

    @Override
    protected void onStop() {
        // An HttpConnUtil response that arrives after this point can still run its listener, which
        // dismisses the dialog again.
        super.onStop();
        // The dialog is dismissed when the activity stops.
        loadingDialog.dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending Volley requests are cancelled when the activity is destroyed, not when it stops:
        // a return from the browser sends none of the purchase requests again.
        if (mQueue != null) {
            // cancelAll removes only the Volley requests tagged with this activity. The queue
            // itself is not stopped here.
            mQueue.cancelAll(SytaraMycardTWActivity.this);
        }
        loadingDialog.dismiss();
    }
}
