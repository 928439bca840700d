/*
 * Application subclass that sets up shared SDK state at process start: it builds a Volley request
 * queue through VolleySSLHelper, calls ParseJson.parseXMl, keeps the application context in a
 * static field, initialises the crash handler, Facebook and the AppsFlyer helper. The static
 * context and sQueue are null until onCreate has run.
 */
package com.sytara.tool;

import android.content.Context;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.sytara.base.ObnoVelMSG;
import com.sytara.view.SytaraGetView;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import tw.com.mycard.sdk.libs.PSDKApplication;

public class SytaraApplication extends PSDKApplication {

	public static Context context;
	public static RequestQueue sQueue = null;

	@Override
	public void onCreate() {
		super.onCreate();
		sQueue = VolleySSLHelper.getInstance().createSSLRequestQueue(this);
		ParseJson.parseXMl(this);
		context = getApplicationContext();
		Log.d("lpSDK", "cp_sdk init");
		CrashHandler.getInstance().init(context);
		initFaceBook();
		AppEventsLogger.activateApp(this);
		appsflyer_control mapps = new appsflyer_control();
		mapps.callAppsFlyerOncreat(this);
	}

	private void initFaceBook() {
		// FB init appid
		FacebookSdk.sdkInitialize(getApplicationContext());
		// The app id comes from the string resource named fb_appid and is set after sdkInitialize,
		// before activateApp runs in onCreate.
		ObnoVelMSG.fb_appid = SytaraGetView.findStringByName(this,
				"fb_appid");
		FacebookSdk.setApplicationId(ObnoVelMSG.fb_appid);
	}

}
