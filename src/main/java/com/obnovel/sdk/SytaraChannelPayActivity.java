/*
 * Shows the payment channels offered for the current game and opens the activity that handles the
 * channel the user picks. Each time the screen resumes, getChannelPay posts values held in
 * ObnoVelMSG and SytaraUserMSG to LP_URL.QUERY_PAYLIST, and a success reply rebuilds the grid. A
 * grid tap passes the item's key to switchTo, which stores it in SytaraUserMSG.channelname and
 * starts the matching activity. The three header TextViews finish the screen, open
 * SytaraTelServerActivity, or fetch text from LP_URL.sytara_getpaypesent and show it in a dialog.
 * Both requests are tagged with the activity so onDestroy can cancel them, and the shared
 * loadingDialog is only shown once the window has had focus.
 */
package com.obnovel.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sytara.adapter.MyGridAdapter;
import com.sytara.base.ObnoVelMSG;
import com.sytara.base.SytaraUserMSG;
import com.sytara.entity.KeyValuePair;
import com.sytara.tool.JSONUtils;
import com.sytara.tool.LP_URL;
import com.sytara.tool.LogURL;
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

import org.json.JSONObject;

@SuppressLint("NewApi")
public class SytaraChannelPayActivity extends Activity implements View.OnClickListener {

    static final String TAG = SytaraChannelPayActivity.class.getSimpleName();
    private RequestQueue mQueue;
    protected static final int REQUEST_CODE_ASK_CALL_PHONE = 100026;
    private TextView tv_channelpay_return, tv_channelpay_title, tv_channelpay_pesent, tv_channelpay_tel;
    private GridView gridview;
    /**
     * Channel entries backing the grid; the key of each pair is the channel name passed to
     * switchTo. Null until the first successful list reply, then replaced as a whole on every
     * later success.
     */
    private List<KeyValuePair> mList;
    private LoadingDialog loadingDialog;
    /**
     * Starts false and becomes true on the first window focus; until then the request methods
     * leave showing the loading dialog to onWindowFocusChanged.
     */
    private Boolean hasFocus = false;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and every view id in this class are looked up by resource name at runtime
        // through SytaraGetView, not through generated R constants.
        setContentView(SytaraGetView.getLayoutId(SytaraChannelPayActivity.this, "sytara_activity_channelpay"));
        // Each instance builds its own queue here; both requests of this screen go to it, so
        // cancelAll in onDestroy only has to cover this queue.
        mQueue = VolleySSLHelper.getInstance().createSSLRequestQueue(SytaraChannelPayActivity.this);
        // Created before onResume runs, because getChannelPay and its callbacks call show and
        // dismiss on it.
        loadingDialog = new LoadingDialog(this);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not just once, so coming back from a payment activity fetches the
        // list again and installs a new adapter.
        getChannelPay();
    }

    private void initView() {
        tv_channelpay_return = (TextView) findViewById(SytaraGetView.getViewId(SytaraChannelPayActivity.this, "tv_channelpay_return"));

        tv_channelpay_title = (TextView) findViewById(SytaraGetView.getViewId(SytaraChannelPayActivity.this, "tv_channelpay_title"));

        tv_channelpay_pesent = (TextView) findViewById(SytaraGetView.getViewId(SytaraChannelPayActivity.this, "tv_channelpay_pesent"));

        tv_channelpay_tel = (TextView) findViewById(SytaraGetView.getViewId(SytaraChannelPayActivity.this, "tv_channelpay_tel"));

        gridview = (GridView) findViewById(SytaraGetView.getViewId(SytaraChannelPayActivity.this, "gridview"));

        // The title is filled from the static ObnoVelMSG.gameserver value as it stands at
        // creation; it is not refreshed on resume.
        tv_channelpay_title.setText(ObnoVelMSG.gameserver);
        tv_channelpay_return.setOnClickListener(this);
        tv_channelpay_tel.setOnClickListener(this);
        tv_channelpay_pesent.setOnClickListener(this);

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Guards against taps before the first reply, when mList is still null, and
                // against a position past the end of the current list.
                if (mList != null && mList.size() > position) {
                    String channelName = mList.get(position).getKey();
                    // Any exception from the sendAppfly_Button call is caught and printed, so
                    // switchTo still runs for this tap.
                    try {
                        paySentToAppsflyer.sendAppfly_Button(SytaraChannelPayActivity.this, "ChannelPay", "ChannelPay_" + channelName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    switchTo(channelName);
                }
            }
        });
    }

    /**
     * Picks the target activity by exact, case-sensitive comparison of the channel name. For
     * example "MycardPHONE_mobile_DJ" opens SytaraMycardNavActivity, but "MycardPhone_mobile_DJ"
     * matches no branch and starts nothing.
     */
    private void switchTo(String channelName) {
        // An empty or null name returns before the shared channel name is touched, so the previous
        // choice stays stored.
        if (TextUtils.isEmpty(channelName))
            return;
        // Stored before any branch is chosen, so the name is recorded even when no activity is
        // started for it.
        SytaraUserMSG.channelname = channelName;
        // The intent only ever gets a target class and never any extras; the field set above is
        // the only place this method records the choice.
        Intent intent = new Intent();
        //google
        if ("Google".equals(channelName)) {

        } else if ("MycardIngame_mobile_DJ".equals(channelName)) {
            // The Ingame and Member variants with the _DJ suffix share SytaraMycardActivity, while
            // CreditCard, PHONE and ADSL below share SytaraMycardNavActivity.
            intent.setClass(SytaraChannelPayActivity.this, SytaraMycardActivity.class);
            startActivity(intent);
        } else if ("MycardMember_mobile_DJ".equals(channelName)) {
            intent.setClass(SytaraChannelPayActivity.this, SytaraMycardActivity.class);
            startActivity(intent);
        } else if ("MycardCreditCard_mobile_DJ".equals(channelName)) {
            intent.setClass(SytaraChannelPayActivity.this, SytaraMycardNavActivity.class);
            startActivity(intent);
        } else if ("MycardPHONE_mobile_DJ".equals(channelName)) {
            intent.setClass(SytaraChannelPayActivity.this, SytaraMycardNavActivity.class);
            startActivity(intent);
        } else if ("MycardADSL_mobile_DJ".equals(channelName)) {
            intent.setClass(SytaraChannelPayActivity.this, SytaraMycardNavActivity.class);
            startActivity(intent);
        } else if ("MycardIngame_mobile".equals(channelName)) {

        } else if ("Mol".equals(channelName)) {
            // Mol and MolMY both open SytaraMolActivity; Mol_pin and MolMY_pin both open
            // SytaraMolPinActivity.
            intent.setClass(SytaraChannelPayActivity.this, SytaraMolActivity.class);
            startActivity(intent);
        } else if ("MolMY_pin".equals(channelName)) {
            startActivity(new Intent(this, SytaraMolPinActivity.class));
        } else if ("MolMY".equals(channelName)) {

            intent = new Intent(this, SytaraMolActivity.class);
            startActivity(intent);
        } else if ("Mol_pin".equals(channelName)) {
            intent.setClass(SytaraChannelPayActivity.this, SytaraMolPinActivity.class);
            startActivity(intent);
        } else if ("Paypal_mobile".equals(channelName)) {
            intent.setClass(SytaraChannelPayActivity.this, SytaraPayPalActivity.class);
            startActivity(intent);
        } else if ("GashATM_mobile".equals(channelName) || "GashPHONE_mobile".equals(channelName) || "Gash_mobile".equals(channelName)) {

        } else if ("psms".equals(channelName)) {
            // psms, linepay and mpay all open SytaraMolTHActivity, while molpoints, dtachappy,
            // truemoney and 12call below open SytaraTHWebActivity.
            intent.setClass(SytaraChannelPayActivity.this, SytaraMolTHActivity.class);
            startActivity(intent);

        } else if ("linepay".equals(channelName)) {
            intent.setClass(SytaraChannelPayActivity.this, SytaraMolTHActivity.class);
            startActivity(intent);

        } else if ("mpay".equals(channelName)) {
            intent.setClass(SytaraChannelPayActivity.this, SytaraMolTHActivity.class);
            startActivity(intent);

        } else if ("molpoints".equals(channelName)) {
            intent.setClass(SytaraChannelPayActivity.this, SytaraTHWebActivity.class);
            startActivity(intent);
        } else if ("dtachappy".equals(channelName)) {
            intent.setClass(SytaraChannelPayActivity.this, SytaraTHWebActivity.class);
            startActivity(intent);

        } else if ("truemoney".equals(channelName)) {
            intent.setClass(SytaraChannelPayActivity.this, SytaraTHWebActivity.class);
            startActivity(intent);

        } else if ("12call".equals(channelName)) {
            intent.setClass(SytaraChannelPayActivity.this, SytaraTHWebActivity.class);
            startActivity(intent );
        } else if ("MycardIngame_mobile_TW".equals(channelName)) {
            // The _TW variants mirror the _DJ split: Ingame and Member use SytaraMycardTWActivity,
            // and ADSL, CreditCard and Phone use SytaraMycardTWNavActivity.
            intent.setClass(SytaraChannelPayActivity.this, SytaraMycardTWActivity.class);
            startActivity(intent);
        } else if ("MycardADSL_mobile_TW".equals(channelName)) {
            intent.setClass(SytaraChannelPayActivity.this, SytaraMycardTWNavActivity.class);
            startActivity(intent);
        } else if ("MycardMember_mobile_TW".equals(channelName)) {
            intent.setClass(SytaraChannelPayActivity.this, SytaraMycardTWActivity.class);
            startActivity(intent);
        } else if ("MycardCreditCard_mobile_TW".equals(channelName)) {
            intent.setClass(SytaraChannelPayActivity.this, SytaraMycardTWNavActivity.class);
            startActivity(intent);
        } else if ("MycardPhone_mobile_TW".equals(channelName)) {
            intent.setClass(SytaraChannelPayActivity.this, SytaraMycardTWNavActivity.class);
            startActivity(intent);
        }else if("BluePay_sdksms".equals(channelName) ||
                "BluePay_linePay".equals(channelName) ||
                "BluePay_websms".equals(channelName) ||
                "BluePay_webCard".equals(channelName) ||
                "BluePay_sdkCard_blueCoin".equals(channelName) ||
                "BluePay_sdkCard_12call".equals(channelName) ||
                "BluePay_sdkCard_trueMoney".equals(channelName) ||
                "BluePay_sdkCard_datc".equals(channelName) ||
                "BluePay_webBank".equals(channelName) ||
                "BluePay_sdkCard_mogplay".equals(channelName) ||
                "BluePay_sdkCard_gameOn".equals(channelName) ||
                "BluePay_offline_OTC".equals(channelName) ||
                "BluePay_offline_ATM".equals(channelName) ||
                "BluePay_sdkBank".equals(channelName)){

            // Every BluePay_ name listed in the condition opens the same SytaraBluePayWebActivity.
            intent.setClass(SytaraChannelPayActivity.this, SytaraBluePayWebActivity.class);
            startActivity(intent);

        }


    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The clicked id is compared with ids resolved by name on each click, so an if chain is
        // used instead of a switch over constants.
        if (viewId == SytaraGetView.findViewIdByName(SytaraChannelPayActivity.this, "tv_channelpay_return")) {
            paySentToAppsflyer.sendAppfly_Button(this, "ChannelPay", "ChannelPay_Return");
            finish();
        } else if (viewId == SytaraGetView.findViewIdByName(SytaraChannelPayActivity.this, "tv_channelpay_tel")) {
            paySentToAppsflyer.sendAppfly_Button(this, "ChannelPay", "ChannelPay_Service");
            Intent intent = new Intent();
            intent.setClass(SytaraChannelPayActivity.this, SytaraTelServerActivity.class);
            startActivity(intent);
        } else if (viewId == SytaraGetView.findViewIdByName(SytaraChannelPayActivity.this, "tv_channelpay_pesent")) {
            paySentToAppsflyer.sendAppfly_Button(SytaraChannelPayActivity.this, "ChannelPay", "ChannelPay_PayPesent");
            // Unlike the channel list, this text is fetched on every tap rather than kept from an
            // earlier reply.
            getPayPesent();
        }
    }

    /**
     * 获取渠道列表
     */
    private void getChannelPay() {
        // Without both a session id and a passport no request is sent; the dialog is dismissed and
        // the grid keeps whatever adapter it already has.
        if (JSONUtils.isEmpty(SytaraUserMSG.sessionid) || JSONUtils.isEmpty(SytaraUserMSG.passport))
            loadingDialog.dismiss();
        else {
            // Before the first focus the dialog is not shown here; onWindowFocusChanged shows it
            // later.
            if (hasFocus)
                loadingDialog.show();
            StringRequest stringRequest = new StringRequest(Request.Method.POST, LP_URL.QUERY_PAYLIST, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Log.v("SytaraChannelPayActivity", response);
                    loadingDialog.dismiss();
                    try {
                        JSONObject obj = new JSONObject(response);
                        String code = JSONUtils.getString(obj, "code");
                        String msg = JSONUtils.getString(obj, "msg");
                        // Overwritten from the reply's "type" field before the code is checked, so
                        // even a failed reply replaces the shared value.
                        SytaraUserMSG.channel_flag = JSONUtils.getString(obj, "type");
                        // Only this code counts as success; any other code shows the reply's "msg"
                        // text and leaves the current grid in place.
                        if ("003".equals(code)) {
                            // A fresh adapter is created for each successful reply instead of
                            // updating the old one.
                            mList = JSONUtils.getChanelName(obj);
                            gridview.setAdapter(new MyGridAdapter(SytaraChannelPayActivity.this, mList));
                        } else {
                            ShowUI.Toast(SytaraChannelPayActivity.this, msg);
                        }
                    } catch (Exception e) {
                        // A reply that is not valid JSON, or that fails inside JSONUtils while
                        // being read, ends here with a parse error toast; the dialog was already
                        // dismissed above.
                        e.printStackTrace();
                        ToastEx.showParseError(SytaraChannelPayActivity.this);
                    }

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network and server failures are turned into user feedback by
                    // VolleyErrorHelper; the grid is left unchanged.
                    VolleyErrorHelper.isNetworkConnectedandservice(SytaraChannelPayActivity.this, error.toString());
                    loadingDialog.dismiss();
                }
            }) {
                // Volley calls this when it builds the request body, so the static values are read
                // at send time, not when the request object is created.
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("serverCode", ObnoVelMSG.serverCode);
                    map.put("glevel", ObnoVelMSG.glevel);
                    map.put("version", "2");
                    map.put("gameCode", ObnoVelMSG.gameCode);
                    map.put("packageName", getPackageName());
                    map.put("os", SytaraGetView.findStringByName(SytaraChannelPayActivity.this, "os"));
                    map.put("language", SytaraGetView.findStringByName(SytaraChannelPayActivity.this, "language"));
                    // The passport is sent in the body, while the session id is only checked
                    // before sending.
                    map.put("passport", SytaraUserMSG.passport);
                    LogURL.v(LP_URL.QUERY_PAYLIST, map);
                    return map;
                }
            };
            // Tagging with the activity lets onDestroy cancel this request through cancelAll.
            stringRequest.setTag(SytaraChannelPayActivity.this);
            mQueue.add(stringRequest);
        }
    }

    private void getPayPesent() {
        // Same login check as getChannelPay, but done with TextUtils.isEmpty.
        if (TextUtils.isEmpty(SytaraUserMSG.sessionid) || TextUtils.isEmpty(SytaraUserMSG.passport))
            loadingDialog.dismiss();
        else {
            if (hasFocus)
                loadingDialog.show();
            StringRequest stringRequest = new StringRequest(Request.Method.POST, LP_URL.sytara_getpaypesent, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    loadingDialog.dismiss();
                    try {
                        JSONObject obj = new JSONObject(response);
                        String code = JSONUtils.getString(obj, "code");
                        if ("003".equals(code)) {
                            // "cont" is read from the raw response string rather than from obj,
                            // then its unicode escape sequences are turned into characters before
                            // display.
                            String cont = JSONUtils.getString(response, "cont");
                            cont = JSONUtils.unicodeToString(cont);
                            CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(SytaraChannelPayActivity.this);
                            builder.setTitle(SytaraGetView.findStringIdByName(SytaraChannelPayActivity.this, "chanelpay_txt_pop_title"));
                            builder.setMessage(cont);
                            builder.setPositiveButton(SytaraGetView.findStringIdByName(SytaraChannelPayActivity.this, "dialog_button_ok"), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            // Marked not cancelable, and the OK listener does nothing, so pressing
                            // OK does not trigger any further request or navigation.
                            builder.setCancelable(false);
                            builder.show();
                        } else {
                            // A non-success code shows the reply's "msg" field as a toast instead
                            // of the dialog.
                            ToastEx.show(SytaraChannelPayActivity.this, JSONUtils.getString(obj, "msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastEx.showParseError(SytaraChannelPayActivity.this);
                    }

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyErrorHelper.isNetworkConnectedandservice(SytaraChannelPayActivity.this, error.toString());
                    loadingDialog.dismiss();
                }
            }) {
                // Only game, package, os and language are sent here; no user value goes into this
                // request.
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("gameCode", ObnoVelMSG.gameCode);
                    map.put("packageName", getPackageName());
                    map.put("os", SytaraGetView.findStringByName(SytaraChannelPayActivity.this, "os"));
                    map.put("language", SytaraGetView.findStringByName(SytaraChannelPayActivity.this, "language"));
                    return map;
                }
            };
            stringRequest.setTag(SytaraChannelPayActivity.this);
            mQueue.add(stringRequest);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The loading dialog is shown only on the first time the window gains focus, and only if no
        // response or missing login has already ended it; the field is latched to true and never
        // reset, so later focus changes do nothing here.
        if (hasFocus && !this.hasFocus) {
            if (!loadingDialog.wasDismissed()) {
                loadingDialog.show();
            }
            this.hasFocus = hasFocus;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the dialog is closed on stop; requests still in the queue keep running, and a list
        // reply that arrives while stopped still replaces the grid.
        loadingDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        // Pending requests are cancelled only when the screen goes away: the fee info one is not
        // sent again when a merely stopped screen comes back.
        if (mQueue != null) {
            // Runs before super.onDestroy, so callbacks of the cancelled requests are not
            // delivered to this finished activity.
            mQueue.cancelAll(SytaraChannelPayActivity.this);
        }
        loadingDialog.dismiss();
        super.onDestroy();
    }
}
