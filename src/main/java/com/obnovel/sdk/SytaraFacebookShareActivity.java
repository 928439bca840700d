/*
 * Fetches share details with a POST and opens the Facebook share dialog with them, reporting the
 * outcome to the listener held by SytaraSDKListenerManager. onCreate registers the share callback
 * before getShareInfo sends the request to LP_URL.FB_SHAER_INFO, and a success reply leads to
 * startFacebookShaer. The dialog's result comes back through onActivityResult, which must forward
 * it to callbackManager for the callback to fire. Each callback outcome and each failed or
 * rejected server reply notifies the listener when one is set and finishes the activity. The
 * request goes to the application-wide queue and is tagged with the activity, so onDestroy cancels
 * only this activity's request.
 */
package com.obnovel.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sytara.base.ObnoVelMSG;
import com.sytara.listener.SytaraFacebookShaerListener;
import com.sytara.listener.SytaraSDKListenerManager;
import com.sytara.tool.SytaraApplication;
import com.sytara.tool.JSONUtils;
import com.sytara.tool.LP_URL;
import com.sytara.tool.LogURL;
import com.sytara.view.SytaraGetView;
import com.sytara.view.LoadingDialog;
import com.sytara.view.VolleyErrorHelper;
import com.jalvebex.service.ToastEx;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;
import com.facebook.share.widget.ShareDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SytaraFacebookShareActivity extends Activity {
    String TAG = "SytaraFacebookShareActivity";
    CallbackManager callbackManager;
    ShareDialog shareDialog;
    private LoadingDialog loadingDialog;
    private RequestQueue mQueue;
    private Boolean hasFocus = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         // The queue is the shared SytaraApplication.sQueue, not one owned by this activity, which
         // is why onDestroy cancels by tag instead of stopping the queue.
         mQueue = SytaraApplication.sQueue;
        loadingDialog = new LoadingDialog(SytaraFacebookShareActivity.this);
        callbackManager = CallbackManager.Factory.create();

        shareDialog = new ShareDialog(this);

        // Registered before getShareInfo runs, so the callback is in place before the share dialog
        // can be shown.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                // Success, cancel and error all follow the same pattern: notify the listener only
                // if one is registered, then finish.
                SytaraFacebookShaerListener facebookShaerListener = SytaraSDKListenerManager.getInstance().getSytaraFacebookShaerListener();
                if (facebookShaerListener != null){
                    facebookShaerListener.onSuccess();
                }

                Log.d(TAG, "onSuccess: 123");
                finish();

            }

            @Override
            public void onCancel() {
                SytaraFacebookShaerListener facebookShaerListener = SytaraSDKListenerManager.getInstance().getSytaraFacebookShaerListener();
                if (facebookShaerListener != null){
                    facebookShaerListener.onCancel();
                }

                Log.d(TAG, "onCancel: 123");
                finish();
            }

            @Override
            public void onError(FacebookException error) {
                SytaraFacebookShaerListener facebookShaerListener = SytaraSDKListenerManager.getInstance().getSytaraFacebookShaerListener();
                if (facebookShaerListener != null){
                    facebookShaerListener.onError(error.getMessage().toString());
                }
                Log.d(TAG, "onError: 123"+error.getMessage().toString());
                finish();
            }
        });

        getShareInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (callbackManager != null){
            // Without this forwarding the share callback registered in onCreate would never be
            // invoked.
            callbackManager.onActivityResult(requestCode,resultCode,data);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The dialog is shown once, on the first focus gain; later focus changes are ignored
        // because the field stays true.
        if (hasFocus && !this.hasFocus){
            loadingDialog.show();
            this.hasFocus = hasFocus;
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        loadingDialog.dismiss();
    }
    @Override
    protected void onDestroy(){
        super.onDestroy();
        if (mQueue != null){
            mQueue.cancelAll(SytaraFacebookShareActivity.this);
        }
        loadingDialog.dismiss();
    }

    public void getShareInfo(){
        // Called from onCreate while hasFocus is still false, so the dialog is normally shown by
        // onWindowFocusChanged instead.
        if (hasFocus){
            loadingDialog.show();
        }


            StringRequest stringRequest = new StringRequest(Request.Method.POST, LP_URL.FB_SHAER_INFO, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Log.v(TAG, response);
                    loadingDialog.dismiss();
                    try {
                        JSONObject obj = new JSONObject(response);
                        String code = JSONUtils.getString(obj, "code");
                        String msg = JSONUtils.getString(obj, "msg");

                        // Only this code starts the share; any other code toasts "msg", passes the
                        // same text to the listener's onError and finishes.
                        if("1000".equals(code)) {
                            String imgurl = JSONUtils.getString(obj, "imgurl");
                            String description = JSONUtils.getString(obj, "description");
                            String title = JSONUtils.getString(obj, "title");
                            String url = JSONUtils.getString(obj, "url");
                            startFacebookShaer(imgurl,description,title,url);

                        }else {
                            ToastEx.show(SytaraFacebookShareActivity.this, msg);
                            SytaraFacebookShaerListener facebookShaerListener = SytaraSDKListenerManager.getInstance().getSytaraFacebookShaerListener();
                            if (facebookShaerListener != null){
                                facebookShaerListener.onError(msg);
                            }
                            finish();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastEx.showParseError(SytaraFacebookShareActivity.this);
                        SytaraFacebookShaerListener facebookShaerListener = SytaraSDKListenerManager.getInstance().getSytaraFacebookShaerListener();
                        if (facebookShaerListener != null){
                            facebookShaerListener.onError(e.toString());
                        }
                        finish();
                    }

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyErrorHelper.isNetworkConnectedandservice(SytaraFacebookShareActivity.this, error.toString());
                    SytaraFacebookShaerListener facebookShaerListener = SytaraSDKListenerManager.getInstance().getSytaraFacebookShaerListener();
                    if (facebookShaerListener != null){
                        facebookShaerListener.onError(error.toString());
                    }
                    loadingDialog.dismiss();
                    finish();
                }
            }) {
                // Read by Volley when it builds the body, so gameCode is taken at send time.
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("gameCode", ObnoVelMSG.gameCode);
                    map.put("packageName", getPackageName());
                    map.put("os", SytaraGetView.findStringByName(SytaraFacebookShareActivity.this, "os"));
                    LogURL.v(LP_URL.FB_SHAER_INFO, map);
                    return map;
                }
            };
            stringRequest.setTag(SytaraFacebookShareActivity.this);
            mQueue.add(stringRequest);
    }

    protected void startFacebookShaer(String imgurl, String description, String title, String url) {
        // When canShow returns false, nothing is shown, no listener is called and the activity
        // stays open.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareOpenGraphObject object = new ShareOpenGraphObject.Builder()
                    .putString("og:type", "books.book")
                    .putString("og:title", title)
                    .putString("og:image", imgurl)
                    .putString("og:image:width", "1366")
                    .putString("og:image:height","768")
                    .putString("og:url", url)
                    .putString("og:description",description)
                    .putString("books:isbn", "0-553-57340-3")
                    .build();

            // The key "book" passed to putObject must match the preview property name set on the
            // content below, since that name selects which object the dialog previews.
            ShareOpenGraphAction action = new ShareOpenGraphAction.Builder()
                    .setActionType("books.reads")
                    .putObject("book", object)
                    .build();

            ShareOpenGraphContent content = new ShareOpenGraphContent.Builder()
                    .setPreviewPropertyName("book")
                    .setAction(action)
                      .setAction(action)
                    .build();

            // Mode.WEB opens the web form of the share dialog, and its result is delivered through
            // onActivityResult to the registered callback.
            shareDialog.show(content, ShareDialog.Mode.WEB);
        }



    }
}
