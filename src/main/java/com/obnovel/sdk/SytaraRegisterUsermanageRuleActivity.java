/*
 * Shows the user-management rules page in a WebView inside a window sized to 70% of screen width
 * and 90% of height. The page is loaded from LP_URL.usermanageRule with gameCode and language
 * appended, and the return view logs a button event and then closes the screen.
 */
package com.obnovel.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sytara.base.ObnoVelMSG;
import com.sytara.tool.LP_URL;
import com.sytara.tool.paySentToAppsflyer;
import com.sytara.view.SytaraGetView;

public class SytaraRegisterUsermanageRuleActivity extends Activity implements View.OnClickListener{

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SytaraGetView.getLayoutId(this, "sytara_activity_usermanagerule"));

        WebView tv_rule_content=(WebView)findViewById(SytaraGetView.findViewIdByName(this, "tv_rule_content"));

        findViewById(SytaraGetView.getViewId(this, "tv_register_return")).setOnClickListener(this);

        initDialog();
        tv_rule_content.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
        // another app.
        tv_rule_content.setWebViewClient(new WebViewClient());
        // The query is built by plain concatenation, so usermanageRule must already end where a
        // parameter can follow; the values are not URL-encoded.
        tv_rule_content.loadUrl(LP_URL.usermanageRule+"gameCode="+ObnoVelMSG.gameCode+"&language="+SytaraGetView.findStringByName(this,"language"));
        Log.d("123", LP_URL.usermanageRule+"gameCode="+ObnoVelMSG.gameCode+"&language="+SytaraGetView.findStringByName(this,"language"));
    }

    @Override
    public void onClick(View v) {
        if (v.getId()==SytaraGetView.findViewIdByName(this, "tv_register_return")) {
            // A failure while sending the event is caught, so finish() still runs.
            try {
                paySentToAppsflyer.sendAppfly_Button(this, "RegisterRule", "RegisterRule_Return");
            } catch (Exception e) {
                e.printStackTrace();
            }
            finish();
        }
    }

    /**
     * Same sizing as the registration screens, for example 756 by 1728 on a 1080 by 1920 display.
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
}
