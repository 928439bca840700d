/*
 * Registers a new account and then fetches its passport through two chained POSTs. register()
 * checks the four fields with FormatAcccount, requires the agreement checkbox, shows loadingDialog
 * and sends the AES-encoded username and password to LP_URL.REGISTER. When the code is "1100" and
 * sessionID is not empty, it stores session, type and "Register_base" in the static SytaraUserMSG
 * fields, saves the account through SdCardDBHelper and calls getPassport, which posts that session
 * to LP_URL.USER_INFO. Only code "1000" there stores the passport, sends two login events and
 * finishes with RESULT_OK carrying username and password. loadingDialog stays up across both
 * requests until one of the listeners dismisses it.
 */
package com.obnovel.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sytara.base.ObnoVelMSG;
import com.sytara.base.SytaraUserMSG;
import com.sytara.tool.AlgorithmUtil;
import com.sytara.tool.FormatAcccount;
import com.sytara.tool.JSONUtils;
import com.sytara.tool.LP_URL;
import com.sytara.tool.LogURL;
import com.sytara.tool.SdCardDBHelper;
import com.sytara.tool.VolleySSLHelper;
import com.sytara.tool.paySentToAppsflyer;
import com.sytara.view.SytaraGetView;
import com.sytara.view.LoadingDialog;
import com.sytara.view.ShowUI;
import com.sytara.view.VolleyErrorHelper;
import com.jalvebex.service.ToastEx;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SytaraRegisterActivity extends Activity implements View.OnClickListener{

    private ImageView tv_register_return,iv_del_user,iv_del_pwd,iv_del_pwd_again,iv_del_email;
    private CheckBox chk_pwd_visible,chk_pwd_visible_again,chk_agree;
    private EditText edt_reg_account,edt_reg_password,edt_reg_reppassword,edt_reg_email;
    private TextView tv_reg_rule;
    private Button btn_reg_register;
    //网络
    private	RequestQueue	mQueue;
    /**
     * Created in initView and shown for the whole register-then-passport sequence; onStop and
     * onDestroy also dismiss it.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SytaraGetView.getLayoutId(this, "sytara_activity_register"));
        // initView creates the request queue and loadingDialog, so both exist before any click can
        // reach register().
        initView();
        initDialog();
    }
    /**
     * Same sizing as the other screens: 70% of width and 90% of height, for example 504 by 1152 on
     * a 720 by 1280 display.
     */
    private void initDialog(){
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int mHeight = dm.heightPixels;
        int mWidth = dm.widthPixels;
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = (int) (mWidth * 0.7);
        p.height=(int) (mHeight*0.9);
        getWindow().setAttributes(p);
    }
    private void initView() {
        // One queue per activity instance, shared by register() and getPassport().
        mQueue = VolleySSLHelper.getInstance().createSSLRequestQueue(this);
        loadingDialog=new LoadingDialog(this);
        tv_register_return=(ImageView)findViewById(SytaraGetView.getViewId(this, "tv_register_return"));
        // The account and password fields are looked up under the resource names lay_user and
        // lay_pwd, unlike the edt_ names of the other fields.
        edt_reg_account = (EditText)findViewById(SytaraGetView.getViewId(this, "lay_user"));
        edt_reg_password = (EditText)findViewById(SytaraGetView.getViewId(this, "lay_pwd"));
        edt_reg_reppassword = (EditText) findViewById(SytaraGetView.getViewId(this, "edt_reg_reppassword"));
        edt_reg_email = (EditText) findViewById(SytaraGetView.getViewId(this, "edt_reg_email"));
        chk_agree = (CheckBox)findViewById(SytaraGetView.getViewId(this, "chk_agree"));
        tv_reg_rule = (TextView)findViewById(SytaraGetView.getViewId(this, "tv_reg_rule"));
        btn_reg_register = (Button)findViewById(SytaraGetView.getViewId(this, "btn_reg_register"));



        // onClick has no branch for chk_agree, so a tap only toggles its checked state, which
        // register() reads.
        chk_agree.setOnClickListener(this);
        btn_reg_register.setOnClickListener(this);
        tv_register_return.setOnClickListener(this);
        tv_reg_rule.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        int vid=v.getId();
        if (vid==SytaraGetView.findViewIdByName(this, "btn_reg_register")) {
            register();
        }else if (vid==SytaraGetView.findViewIdByName(this, "tv_reg_rule")) {
            // Opens the rules page on top of this screen; this activity stays in the back stack
            // and is shown again when the rules page finishes.
            Intent intent_getpw = new Intent(SytaraRegisterActivity.this,SytaraRegisterUsermanageRuleActivity.class);
            startActivity(intent_getpw);

        }else if (vid==SytaraGetView.findViewIdByName(this, "tv_register_return")) {
            // Finishing without setResult leaves the default RESULT_CANCELED for the caller.
            finish();
        }

    }



    private void register() {
        final String username=edt_reg_account.getText().toString().trim();
        final String password=edt_reg_password.getText().toString().trim();
        String repassword=edt_reg_reppassword.getText().toString().trim();
        final String email=edt_reg_email.getText().toString().trim();

        if (FormatAcccount.checkRegisterAccountMSG(this,username,password,repassword,email)) {

            // The agreement check runs only after the field check passes, so a field error is
            // reported before the agreement prompt.
            if (!chk_agree.isChecked()) {
                ShowUI.Toast(this, SytaraGetView.findStringByName(this, "register_code_agreerule"));
                return;
            }else {
                // Shown before the request is queued; every response and error path in register()
                // and getPassport() must dismiss it.
                loadingDialog.show();
                StringRequest stringRequest = new StringRequest(Request.Method.POST, LP_URL.REGISTER,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject obj = new JSONObject(response);
                                    String code=JSONUtils.getString(obj, "code");
                                    // "1100" with an empty sessionID falls through to the dismiss
                                    // below with no toast; any other code shows the server's msg.
                                    if ("1100".equals(code)) {//"注册成功！"
                                        String sessionid=JSONUtils.getString(obj, "sessionID");
                                        if (!TextUtils.isEmpty(sessionid)) {
                                            SytaraUserMSG.sessionid=sessionid;
                                            SytaraUserMSG.type=JSONUtils.getString(obj, "type");
                                            SytaraUserMSG.type_sdk = "Register_base";
                                            SdCardDBHelper	helper=SdCardDBHelper.getInstance(SytaraRegisterActivity.this);
                                            // The account is saved with the "PT" tag and
                                            // SytaraUserMSG.nowTime before the passport request,
                                            // so it stays saved even if that request fails.
                                            helper.saveAccountInfoAsync(username,password, "PT", SytaraUserMSG.nowTime);
                                            getPassport(username,password);
                                            // Returning here skips the dismiss below, so the
                                            // loading dialog stays visible while getPassport's
                                            // request runs; its listeners close it.
                                            return;
                                        }
                                    }else {
                                        ToastEx.show(SytaraRegisterActivity.this, JSONUtils.getString(obj, "msg"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    ToastEx.showParseError(SytaraRegisterActivity.this);
                                }
                                // Reached on every non-success path, including parse failures.
                                loadingDialog.dismiss();
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                VolleyErrorHelper.isNetworkConnectedandservice(SytaraRegisterActivity.this, error.toString());
                                loadingDialog.dismiss();
                            }
                        }) {

                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> map = new HashMap<String, String>();
                        // Username and password are AES-encoded through AlgorithmUtil and the body
                        // carries encryption=yes; the email is sent as typed.
                        map.put("username", AlgorithmUtil.getAESEncode(username));// 通过aes加密
                        map.put("password", AlgorithmUtil.getAESEncode(password));
                        map.put("repassword", AlgorithmUtil.getAESEncode(password));
                        map.put("email", email);
                        map.put("gameCode", ObnoVelMSG.gameCode);
                        map.put("packageName", getPackageName());
                        map.put("os", SytaraGetView.findStringByName(SytaraRegisterActivity.this, "os"));
                        map.put("language", SytaraGetView.findStringByName(SytaraRegisterActivity.this, "language"));
                        map.put("encryption", "yes");
                        // LogURL records the URL and the parameters each time Volley builds the
                        // body.
                        LogURL.v(LP_URL.REGISTER,map);
                        return map;
                    }

                };
                mQueue.add(stringRequest);
            }

        }
    }

    /**
     * Depends on SytaraUserMSG.sessionid and type having been set by register's success path; when
     * sessionid is empty per JSONUtils.isEmpty, no request is made.
     */
    private void getPassport(final String username,final String password) {
        if (!JSONUtils.isEmpty(SytaraUserMSG.sessionid)) {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, LP_URL.USER_INFO,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Dismissing first closes the dialog on every outcome of a received
                            // response, including a parse failure.
                            loadingDialog.dismiss();
                            try {
                                JSONObject obj = new JSONObject(response);
                                String code=JSONUtils.getString(obj, "code");
                                // Only "1000" counts as success; any other code shows the server's
                                // msg and keeps the user on this screen.
                                if ("1000".equals(code)) {// 登陆成功
                                    SytaraUserMSG.passport=JSONUtils.getString(obj, "passport");
                                    paySentToAppsflyer.sendAppfly_Login(SytaraRegisterActivity.this, "Login_All", SytaraUserMSG.passport);
                                    // Two events are sent: one under "Login_All" and one under
                                    // type_sdk, which register() has just set to "Register_base".
                                    paySentToAppsflyer.sendAppfly_Login(SytaraRegisterActivity.this, SytaraUserMSG.type_sdk, SytaraUserMSG.passport);
                                    Intent intent = new Intent();
                                    intent.putExtra("username", username);
                                    intent.putExtra("password", password);
                                    // The caller gets back the username and password as typed, not
                                    // the AES-encoded form sent to the server.
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }else {
                                    ToastEx.show(SytaraRegisterActivity.this, JSONUtils.getString(obj, "msg"));
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastEx.showParseError(SytaraRegisterActivity.this);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            VolleyErrorHelper.isNetworkConnectedandservice(SytaraRegisterActivity.this, error.toString());
                            loadingDialog.dismiss();
                        }
                    }) {

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<String, String>();
                    // mos and os both come from the same "os" string resource. gameCode is put
                    // twice with the same value, and HashMap keeps a single entry.
                    map.put("method", "mobile_auth");
                    map.put("sitecode", ObnoVelMSG.siteCode);
                    map.put("gameCode", ObnoVelMSG.gameCode);
                    map.put("type", SytaraUserMSG.type);
                    map.put("mos", SytaraGetView.findStringByName(SytaraRegisterActivity.this,"os"));
                    map.put("SessionID_LP", SytaraUserMSG.sessionid);
                    map.put("gameCode", ObnoVelMSG.gameCode);
                    map.put("packageName", getPackageName());
                    map.put("os", SytaraGetView.findStringByName(SytaraRegisterActivity.this, "os"));
                    map.put("language", SytaraGetView.findStringByName(SytaraRegisterActivity.this, "language"));
                    LogURL.v(LP_URL.USER_INFO,map);
                    return map;
                }
            };
            mQueue.add(stringRequest);
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        if (mQueue!=null) {
            mQueue.cancelAll(this);
        }
        // Closes the dialog when the screen is hidden so it is not left showing.
        loadingDialog.dismiss();
    }
    @SuppressWarnings("deprecation")
    @Override
    protected void onDestroy() {
        super.onDestroy();

        loadingDialog.dismiss();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back sets RESULT_CANCELED explicitly and finishes, also while a request is still in
        // flight.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            Intent intent = new Intent();

            setResult(RESULT_CANCELED, intent);
            finish();
        }
        return false;
    }
}
