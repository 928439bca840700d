/*
 * Shows the item list for the current game server and runs a three-step purchase over the network.
 * getChannelPayItem loads the items and, the first time, one radio button per payment type; a buy
 * tap stores the item index in position and calls getConvertMobile, whose response feeds
 * getAuthCode, which gets a payment URL and auth code and opens the URL with a view intent.
 * goodsModelList, position and mAuthCode carry state between these steps, so each step reads what
 * an earlier response stored. A result for request code 9999 that reports success calls
 * paySuccess, which posts mAuthCode and shows the server's message.
 */
package com.obnovel.sdk;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.sytara.entity.PaymentType;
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

public class SytaraMycardTWNavActivity extends Activity implements View.OnClickListener {
    private RequestQueue mQueue;
    private LoadingDialog loadingDialog;
    private ListView mylistview;
    /**
     * Replaced on every successful list load; the purchase steps index it with position when they
     * build their parameters, not when the item is tapped.
     */
    private List<GoodsModel> goodsModelList;
    /**
     * Index into goodsModelList of the last accepted buy tap; it is read again by both
     * getConvertMobile and getAuthCode.
     */
    private int position;
    private TextView tv_mycard_return;
    private TextView tv_mycard_tel;
    private TextView tv_mycard_title;
    /**
     * Kept after each successful load, but only the first non-empty list becomes radio buttons.
     */
    private List<PaymentType> mPaymentTypeList;
    /**
     * Stays false until the window first gains focus; until then getChannelPayItem does not show
     * the loading dialog itself, so onWindowFocusChanged decides whether to show it.
     */
    private Boolean hasFocus = false;

    /**
     * Set once the radio buttons exist, so later reloads do not add a second set.
     */
    private boolean mHasPaymentTypeOptions = false;
    /** The payment type of the checked button; empty while none is checked. */
    private String mPaymentType = "";
    private RadioGroup rdGroup;

    static final String TAG = SytaraMycardTWNavActivity.class.getSimpleName();
    /**
     * Null until getAuthCode receives code 011; paySuccess sends whatever value it holds then.
     */
    private String mAuthCode = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SytaraGetView.getLayoutId(this, "sytara_activity_mycard_nav"));
        initView();
    }

    private void initView() {
        // One queue per activity; every Volley request below goes into it with the activity as
        // tag, which is what lets onDestroy cancel them together.
        mQueue = VolleySSLHelper.getInstance().createSSLRequestQueue(this);
        loadingDialog = new LoadingDialog(this);
        tv_mycard_return = (TextView) findViewById(SytaraGetView.getViewId(this, "tv_mycard_return"));
        tv_mycard_tel = (TextView) findViewById(SytaraGetView.getViewId(this, "tv_mycard_tel"));
        tv_mycard_title = (TextView) findViewById(SytaraGetView.getViewId(this, "tv_mycard_title"));

        mylistview = (ListView) findViewById(SytaraGetView.getViewId(this, "mylistview"));
        // The title is read from a static field once, at creation, and is not refreshed on resume.
        tv_mycard_title.setText(ObnoVelMSG.gameserver);
        tv_mycard_return.setOnClickListener(this);
        tv_mycard_tel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        // The fast-click check runs before the id is compared, so a quick second tap on either
        // view is dropped.
        if (NoFastClickUtils.isFastClick())
            return;
        if (vid == SytaraGetView.findViewIdByName(this, "tv_mycard_return")) {
            paySentToAppsflyer.sendAppfly_Button(SytaraMycardTWNavActivity.this, "Mycard", "MycardTWNav_Return");
            finish();
        } else if (vid == SytaraGetView.findViewIdByName(this, "tv_mycard_tel")) {
            paySentToAppsflyer.sendAppfly_Button(SytaraMycardTWNavActivity.this, "Mycard", "MycardTWNav_Service");

            // Opened without a request code; this screen stays underneath and reloads its list in
            // onResume on return.
            Intent intent = new Intent();
            intent.setClass(this, SytaraTelServerActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The item list is reloaded with the checked payment type (no filter while none is checked)
        // every time the screen returns to the foreground, including after the browser payment.
        getChannelPayItem(mPaymentType);
    }


    private void getChannelPayItem(final String paymentType) {
        // Without a session id, passport and channel name no request is sent; the dialog is
        // dismissed in case an earlier step left it showing.
        if (JSONUtils.isEmpty(SytaraUserMSG.sessionid) || JSONUtils.isEmpty(SytaraUserMSG.passport) || JSONUtils.isEmpty(SytaraUserMSG.channelname)) {
            loadingDialog.dismiss();
            return;
        }
        // Before the first focus gain the dialog is left to onWindowFocusChanged.
        if (hasFocus)
            loadingDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, LP_URL.sytara_getchanelitem, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v(TAG, response);
                loadingDialog.dismiss();
                try {
                    JSONObject obj = new JSONObject(response);
                    String code = JSONUtils.getString(obj, "code");
                    String msg = JSONUtils.getString(obj, "msg");
                    // Only code 003 replaces the list; any other code shows the server's msg as a
                    // toast and leaves the current list and buttons in place.
                    if ("003".equals(code)) {
                        goodsModelList = JSONUtils.getGoodsModel(response);
                        // A new adapter is made on each load; its buy buttons all share
                        // btn_paycListener, which reads the item index from the button tag.
                        mylistview.setAdapter(new MycardItemAdapter(SytaraMycardTWNavActivity.this, goodsModelList, btn_paycListener));

                        mPaymentTypeList = JSONUtils.getMycardPaymentTypeList(obj);
                        // Builds the radio buttons only the first time this sees a non-empty list.
                        setPaymentTypeOptions(mPaymentTypeList); // 設定支付類型

                    } else {
                        ToastEx.show(SytaraMycardTWNavActivity.this, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastEx.showParseError(SytaraMycardTWNavActivity.this);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyErrorHelper.isNetworkConnectedandservice(SytaraMycardTWNavActivity.this, error.toString());
                loadingDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("cashFlow", SytaraUserMSG.channelname);
                // A null type is sent as an empty string, the same as onResume sends while no
                // button is checked.
                map.put("paymentType", (paymentType == null) ? "" : paymentType);
                map.put("payTag", "payGpointAndLpoint");
                map.put("serverCode", ObnoVelMSG.serverCode);
                map.put("glevel", ObnoVelMSG.glevel);
                map.put("gameCode", ObnoVelMSG.gameCode);
                map.put("packageName", getPackageName());
                map.put("os", SytaraGetView.findStringByName(SytaraMycardTWNavActivity.this, "os"));
                map.put("language", SytaraGetView.findStringByName(SytaraMycardTWNavActivity.this, "language"));
                map.put("type", SytaraUserMSG.channel_flag == null ? "" : SytaraUserMSG.channel_flag);
                return map;
            }
        };
        // Tagged with the activity so onDestroy's cancelAll drops it.
        stringRequest.setTag(SytaraMycardTWNavActivity.this);
        mQueue.add(stringRequest);
    }


    private void setPaymentTypeOptions(List<PaymentType> paymentType) {
        // A null or empty list leaves the group untouched, including any buttons already added.
        if (paymentType != null && paymentType.size() > 0) {
            // After the first build, later lists are ignored even if their types differ.
            if (mHasPaymentTypeOptions) return;

            rdGroup = (RadioGroup) findViewById(SytaraGetView.getViewId(this, "an1_RadioGroup_web"));
            for (int i = 0; i < paymentType.size(); i++) {
                // Inflated with no parent, so the layout params are given explicitly when the
                // button is added below.
                RadioButton rbtn = (RadioButton) LayoutInflater.from(this).inflate(SytaraGetView.getLayoutId(this, "mycard_myradiobutton_web"), null);
                rbtn.setText(paymentType.get(i).getName());
                final String type = paymentType.get(i).getType();
                rbtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Only the newly checked button acts: it stores its type for onResume and
                        // reloads the list with that type; the button being unchecked does
                        // nothing. A programmatic check, as in onActivityResult, fires this too.
                        if (isChecked) {
                            mPaymentType = type;
                            getChannelPayItem(type);
                        }
                    }
                });
                // TextView.setHeight and setMargins take pixels, so the size does not scale with
                // screen density.
                rbtn.setHeight(90);
                RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(5, 5, 10, 5);
                rdGroup.addView(rbtn, params);
            }
            mHasPaymentTypeOptions = true;
        } else {
            return;
        }
    }


    // 点击购买按钮
    private View.OnClickListener btn_paycListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            paySentToAppsflyer.sendAppfly_Button(SytaraMycardTWNavActivity.this, "Mycard", "Mycard_Pay");
            // The adapter stores the item index as the button tag; it is saved in position after
            // the fast-click check, so a dropped tap leaves the selection alone.
            int i = (Integer) v.getTag();
            if (!NoFastClickUtils.isFastClick()) {
                position = i;
                getConvertMobile();
            }
        }
    };

    /**
     * 先向后台请求授权信息
     */
    private void getConvertMobile() {
        // Same session check as the list load, but without the channel name.
        if (JSONUtils.isEmpty(SytaraUserMSG.sessionid) || JSONUtils.isEmpty(SytaraUserMSG.passport)) {
            loadingDialog.dismiss();
            return;
        }

        // The dialog stays up across both purchase steps; this method dismisses it only on its
        // failure paths, and getAuthCode dismisses it once its own response arrives.
        loadingDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, LP_URL.GET_AUTH_INFO_MYCARD_TW, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v(TAG, response);
                try {
                    JSONObject obj = new JSONObject(response);
                    String code = JSONUtils.getString(obj, "code");
                    // On code 004 the amount, site code and passport sent on are the server's
                    // echoed values, together with its t and ck fields, not the ones this request
                    // posted.
                    if ("004".equals(code)) {
                        String lunplayTradeNo = JSONUtils.getString(obj, "lunplayTradeNo");
                        String amount = JSONUtils.getString(obj, "amount");
                        String userName = JSONUtils.getString(obj, "userName");
                        String siteCode = JSONUtils.getString(obj, "siteCode");
                        String passport = JSONUtils.getString(obj, "passport");
                        String t = JSONUtils.getString(obj, "t");
                        String ck = JSONUtils.getString(obj, "ck");
                        getAuthCode(amount, siteCode, passport, t, ck);
                    } else {
                        loadingDialog.dismiss();
                        ToastEx.show(SytaraMycardTWNavActivity.this, JSONUtils.getString(obj, "msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loadingDialog.dismiss();
                    ToastEx.showParseError(SytaraMycardTWNavActivity.this);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyErrorHelper.isNetworkConnectedandservice(SytaraMycardTWNavActivity.this, error.toString());
                loadingDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                // Amount and currency come from the item at position when Volley calls getParams,
                // which happens when the request is sent.
                map.put("amount", String.valueOf(goodsModelList.get(position).getAmount()));
                map.put("siteCode", ObnoVelMSG.siteCode);
                map.put("currency", goodsModelList.get(position).getCurrency());
                map.put("passport", SytaraUserMSG.passport);
                map.put("gameCode", ObnoVelMSG.gameCode);
                map.put("packageName", getPackageName());
                map.put("os", SytaraGetView.findStringByName(SytaraMycardTWNavActivity.this, "os"));
                map.put("language", SytaraGetView.findStringByName(SytaraMycardTWNavActivity.this, "language"));

                LogURL.v(LP_URL.GET_AUTH_INFO_MYCARD_TW, map);

                return map;
            }
        };

        // A 20000 ms timeout with zero retries sends the POST at most once; a timeout goes to the
        // error listener after 20 seconds instead of posting again.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(SytaraMycardTWNavActivity.this);
        mQueue.add(stringRequest);
    }

    /**
     * Uses HttpConnUtil instead of the Volley queue, so this request carries no tag and
     * onDestroy's cancelAll does not reach it.
     */
    private void getAuthCode(final String amount, final String siteCode, final String passport, final String t, final String ck) {
        if (JSONUtils.isEmpty(SytaraUserMSG.sessionid) || JSONUtils.isEmpty(SytaraUserMSG.passport)) {
            loadingDialog.dismiss();
            return;
        }

        // Mixes the server values passed in with fields of the tapped item, read again from
        // goodsModelList at position.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("amount", amount);
        map.put("siteCode", siteCode);
        map.put("passport", passport);
        map.put("t", t);
        map.put("ck", ck);
        // The item's own payment type is sent here, not the type checked in the radio group.
        map.put("paymentType", goodsModelList.get(position).getPaymentType());
        map.put("itemCode", goodsModelList.get(position).getItemCode());
        map.put("payType", "paytolpoint");
        map.put("serverCode", ObnoVelMSG.serverCode);

        map.put("payGameLpoint", "0");
        map.put("isWeb", "2");
        map.put("currency", goodsModelList.get(position).getCurrency());
        map.put("gameCode", ObnoVelMSG.gameCode);
        map.put("packageName", getPackageName());
        map.put("os", SytaraGetView.findStringByName(SytaraMycardTWNavActivity.this, "os"));
        map.put("language", SytaraGetView.findStringByName(SytaraMycardTWNavActivity.this, "language"));

        LogURL.v(LP_URL.GET_AUTH_CODE_MYCARD_TW, map);
        HttpConnUtil.post(LP_URL.GET_AUTH_CODE_MYCARD_TW, map, new HttpConnUtil.OnListener() {
            @Override
            public void onResponse(String response) {
                Log.v(TAG, response);
                // Dismissed before parsing, so every outcome below ends with the dialog closed.
                loadingDialog.dismiss();
                try {
                    JSONObject obj = new JSONObject(response);
                    String code = JSONUtils.getString(obj, "code");
                    // On code 011 the URL opens in an outside app and the auth code is kept for
                    // paySuccess; other codes show the server's msg.
                    if ("011".equals(code)) {
                        String loadURL = JSONUtils.getString(response, "url");
                        // The auth code the pay-success callback sends back.
                        mAuthCode = JSONUtils.getString(obj, "authCode");

                        // Leaving for the viewer app sends this activity through onStop, which
                        // dismisses the dialog, and onResume, which reloads the list.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(loadURL));
                        startActivity(intent);
                    } else {
                        ToastEx.show(SytaraMycardTWNavActivity.this, JSONUtils.getString(obj, "msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastEx.showParseError(SytaraMycardTWNavActivity.this);
                }
            }

            @Override
            public void onFailure(String response) {
                // The failure text is handed to the same network-error helper the Volley error
                // listeners use.
                VolleyErrorHelper.isNetworkConnectedandservice(SytaraMycardTWNavActivity.this, response.toString());
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Called only from onActivityResult when the payment result reports success; it posts the
     * stored auth code and reports the server's answer in a dialog.
     */
    private void paySuccess() {
        if (JSONUtils.isEmpty(SytaraUserMSG.sessionid) || JSONUtils.isEmpty(SytaraUserMSG.passport)) {
            loadingDialog.dismiss();
            return;
        }

        loadingDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, LP_URL.CALLBACK_MYCARD_TW, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v(TAG, response);
                loadingDialog.dismiss();
                try {
                    JSONObject obj = new JSONObject(response);
                    // The dialog below is shown for any code, with the server's msg as its text.
                    String code = JSONUtils.getString(obj, "code");
                    String msg = JSONUtils.getString(obj, "msg");
                    CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(SytaraMycardTWNavActivity.this);
                    builder.setTitle(SytaraGetView.findStringIdByName(SytaraMycardTWNavActivity.this, "dialog_title_tip"));
                    builder.setMessage(msg);
                    builder.setPositiveButton(
                            SytaraGetView.findStringIdByName(SytaraMycardTWNavActivity.this, "dialog_button_ok"),
                            new DialogInterface.OnClickListener() {
                                // The OK button only closes the dialog; no state changes and no
                                // reload is started.
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    // Not cancelable, so the dialog stays until OK is pressed.
                    builder.setCancelable(false);
                    builder.show();
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastEx.showParseError(SytaraMycardTWNavActivity.this);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyErrorHelper.isNetworkConnectedandservice(SytaraMycardTWNavActivity.this, error.toString());
                loadingDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("authCode", mAuthCode);
                map.put("gameCode", ObnoVelMSG.gameCode);
                map.put("packageName", getPackageName());
                map.put("os", SytaraGetView.findStringByName(SytaraMycardTWNavActivity.this, "os"));
                map.put("language", SytaraGetView.findStringByName(SytaraMycardTWNavActivity.this, "language"));

                LogURL.v(LP_URL.CALLBACK_MYCARD_TW, map);

                return map;
            }
        };

        // Same single-attempt, 20 second policy as the authorization request.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(SytaraMycardTWNavActivity.this);
        mQueue.add(stringRequest);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Acts only on the first focus gain, and shows the dialog only if the first load has not
        // already ended; later focus changes leave the flag and dialog alone.
        if (hasFocus && !this.hasFocus) {
            if (!loadingDialog.wasDismissed())
                loadingDialog.show();
            this.hasFocus = hasFocus;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 9999 is handled. Checking the first radio button fires its listener,
        // which sets mPaymentType and reloads the list with that type.
        if (requestCode == 9999) {
            if (rdGroup.getChildCount() > 0) {
                RadioButton rb = (RadioButton) rdGroup.getChildAt(0);
                rdGroup.check(rb.getId());
            }

            // Success needs returnCode "1" and payResult "3"; a missing key yields the string
            // "null", so a result lacking either key goes to the failure toast.
            if (Activity.RESULT_OK == resultCode) {
                try {
                    JSONObject js = new JSONObject(data.getStringExtra(Config.PaySDK_Result));
                    String returnCode = js.optString("returnCode", "null");
                    String payResult = js.optString("payResult", "null");
                    if ("1".equals(returnCode) && "3".equals(payResult)) {
                        paySuccess();
                    } else {
                        ShowUI.Toast(this, SytaraGetView.findStringByName(this, "mycard_code_payfailue"));
                    }
                } catch (JSONException e) {
                    // Malformed result JSON is only logged; no toast is shown.
                    e.printStackTrace();
                }
            } else {
                // Any result code other than RESULT_OK is reported as a cancelled payment.
                ToastEx.showRes(this, "mycard_code_paycancel");
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hiding the screen closes the dialog; a response that arrives later dismisses it again,
        // which the callbacks do anyway.
        loadingDialog.dismiss();
    }

    /**
     * Requests are cancelled when the screen is destroyed so their callbacks do not touch dialogs
     * of a finished activity; not when it is hidden, as a return from the browser sends none of
     * the purchase requests again.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mQueue != null) {
            mQueue.cancelAll(this);
        }
        loadingDialog.dismiss();
    }


}
