/*
 * Reports payments, role milestones, logins and button presses to AppsFlyer, and forwards payments
 * and logins to Facebook through facebookAddsPart. A payment result arrives as a JSON string in
 * one of two shapes; each dealObjAndsentBack method checks the success code and passes the
 * passport, order id and points to sentBack. sentBack sends paymentMap and af_purchase to
 * AppsFlyer, then a USD purchase to Facebook. Role and server fields come from the SytaraUserMSG
 * and ObnoVelMSG statics at call time, unless the caller passes them in.
 */
package com.sytara.tool;

import android.content.Context;
import android.util.Log;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AppsFlyerLib;
import com.sytara.base.ObnoVelMSG;
import com.sytara.base.SytaraUserMSG;
import com.sytara.view.SytaraGetView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class paySentToAppsflyer {

	
	/**
	 * Reports one completed payment in a fixed order: the custom paymentMap event, then
	 * af_purchase, then the Facebook purchase.
	 */
	public static void sentBack(Context con, String UUID, String orderID,
			String LPoint) {
		try{HashMap<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("Lpoint", LPoint);// 英文参数
		eventValue.put("userID", UUID);// 英文参数
		eventValue.put("orderID", orderID);// 英文参数
		eventValue.put("roleID", SytaraUserMSG.roleid);
		eventValue.put("roleName", SytaraUserMSG.roleName);
		eventValue.put("serverCode", ObnoVelMSG.serverCode);
		AppsFlyerLib.getInstance().trackEvent(con, "paymentMap", eventValue);
		//推送af内置支付事件
		eventValue.put("af_revenue", LPoint);// 英文参数
// af_purchase carries the six paymentMap keys plus af_revenue, with the points string as the
// revenue.
AppsFlyerLib.getInstance()
				.trackEvent(con, "af_purchase", eventValue);
		Log.d("lpSDK", "af_purchase");
		
		// Maps onto purchase(price, content_type, min_rating_value, search_string, description,
		// content_id): LPoint becomes the USD price, orderID goes to fb_content_type, UUID to
		// fb_max_rating_value, the server code to fb_search_string, the game code to
		// fb_description and the passport to fb_content_id.
		facebookAddsPart.purchase(con, LPoint, orderID, UUID, ObnoVelMSG.serverCode, ObnoVelMSG.gameCode, SytaraUserMSG.passport);
		
		Log.d("lpSDK", "fb_purchase");
		
		}catch(Exception ex){
			// A throw in any step skips every step after it.
			ex.printStackTrace();}
	}
	
	/**
	 * Accepts a payment result whose code is "3000"; optString also turns a numeric 3000 into
	 * "3000". Example: {"code":"3000","passport":"p1","orderID":"o9","LPoint":"50"} calls sentBack
	 * with p1, o9 and 50. Any other code, or no code, sends nothing.
	 */
	public static void dealObjAndsentBack(Context con, String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			String code;
			code = jsonObject.optString("code", null);
			if (code != null && code.equals("3000")) {
				// Absent fields become the string "null" and are reported as that value; an LPoint
				// of "null" also keeps the Facebook purchase from parsing.
				String UUID = jsonObject.optString("passport", "null");
				String orderID = jsonObject.optString("orderID", "null");
				String LPoint = jsonObject.optString("LPoint", "null");
				sentBack(con, UUID, orderID, LPoint);
			}

		} catch (JSONException e) {

			// Malformed JSON is printed and nothing is sent.
			e.printStackTrace();
		}

	}
	/**
	 * Same flow for the second result shape: the success code is "1", and the order id and points
	 * come from lunplayOrderId and lpoint.
	 */
	public static void dealObjAndsentBack_zhichu(Context con, String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			String code;
			code = jsonObject.optString("code", null);
			if (code != null && code.equals("1")) {
				String UUID = jsonObject.optString("passport", "null");
				String orderID = jsonObject.optString("lunplayOrderId", "null");
				String LPoint = jsonObject.optString("lpoint", "null");
				sentBack(con, UUID, orderID, LPoint);
			}

		} catch (JSONException e) {

			e.printStackTrace();
		}
		
	}
	/**
	 * Role fields are read at call time, so SytaraUserMSG must already hold the new role.
	 */
	public static void sendRoleBackAppfly(Context con) {
		try {
			HashMap<String, Object> eventValue = new HashMap<String, Object>();

			eventValue.put("roleID", SytaraUserMSG.roleid);// 英文参数

			eventValue.put("roleName", SytaraUserMSG.roleName);// 英文参数
			eventValue.put("serverCode", ObnoVelMSG.serverCode);
			AppsFlyerLib.getInstance()
					.trackEvent(con, "Create_Role", eventValue);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
	public static void sendLevelBackAppfly(Context con, int fb_level) {
		try{
		Map<String, Object> eventValue = new HashMap<String, Object>();
		
		// The level goes in as an Integer under AppsFlyer's level parameter.
		eventValue.put(AFInAppEventParameterName.LEVEL, fb_level);

		// The level is also appended to the event name, so each level is a separate event: 10
		// gives af_level_achieved10.
		AppsFlyerLib.getInstance().trackEvent(con,"af_level_achieved"+fb_level ,eventValue);}
		catch(Exception ex){
			ex.printStackTrace();
		}

	}
	
	///登录发个性化标题
	public static void sendAppfly_Login(Context con, String title, String value) {
try{
		Map<String, Object> eventValue = new HashMap<String, Object>();
		// title is both the event name and the only key; for example, title Login_facebook and
		// value 1 send event Login_facebook with {Login_facebook: 1}.
		eventValue.put(title, value);//英文参数
		
		AppsFlyerLib.getInstance().trackEvent(con,title ,eventValue);
		}catch(Exception ex){ex.printStackTrace();}
		
		// A separate try keeps the Facebook login events running even if the AppsFlyer call fails;
		// they are Login_All plus title.
		try {
			facebookAddsPart.fbLogin(con, title);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	///登录错误界面发记录
		public static void sendAppfly_Login_Error(Context con, String title, String value) {

	try{
			// Same AppsFlyer event as sendAppfly_Login, without the Facebook login events.
			Map<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put(title, value);//英文参数
			
			AppsFlyerLib.getInstance().trackEvent(con,title ,eventValue);
			}catch(Exception ex){ex.printStackTrace();}

		}
		
		//按钮发送记录
		public static void sendAppfly_Button(Context con, String title, String value) {
try{
			Map<String, Object> eventValue = new HashMap<String, Object>();
			// All buttons share one event name and differ only by value under but_name; title is
			// not sent.
			eventValue.put("but_name", value);//英文参数
			
			AppsFlyerLib.getInstance().trackEvent(con,"SytaraSdk_Android_Button" ,eventValue);
			}catch(Exception ex){ex.printStackTrace();}

			try {
				// value, the button name, is also logged to Facebook as an event, beside
				// Login_All.
				facebookAddsPart.fbLogin(con, value);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		public static void sendtoFB(Context con, String title) {

			// Only writes a debug line; no event goes to either service.
			Log.d("pama", "FB監控"+title);
		}

	public static void zhichuCallBack(Context con, String purchaseData,
			String dataSignature) {
		try {
			Map<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put("passport", SytaraUserMSG.passport);
			eventValue.put("purchaseData", purchaseData);
			eventValue.put("dataSignature", dataSignature);
			eventValue.put("gameCode", ObnoVelMSG.gameCode);
			eventValue.put("packageName", con.getPackageName());
			// os and language come from SytaraGetView.findStringByName lookups by those names.
			eventValue.put("os", SytaraGetView.findStringByName(con, "os"));
			eventValue.put("language", SytaraGetView.findStringByName(con, "language"));

			AppsFlyerLib.getInstance().trackEvent(con, "googlePayFeedBack",
					eventValue);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	public static void appflyerJueSeChuangJian(Context con,String roleid,String serverCode) {
		try {
			Map<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put("passport", SytaraUserMSG.passport);
			// Null or empty role and server ids are sent as "-1", so the event always has both
			// keys; the three methods below repeat this under other event names.
			if(roleid==null||roleid.equals("")){
				eventValue.put("roleID", "-1");
			}else{
				eventValue.put("roleID", roleid);
			}
			if(serverCode==null||serverCode.equals("")){
				eventValue.put("serverCode", "-1");
			}else{
				eventValue.put("serverCode", serverCode);
			}
			AppsFlyerLib.getInstance()
					.trackEvent(con,"gc_creation", eventValue);
			Log.d("lpSDK", "af_gc_creation");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	public static void appflyerXinShouTongguo(Context con,String roleid,String serverCode) {
		try {
			Map<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put("passport", SytaraUserMSG.passport);
			if(roleid==null||roleid.equals("")){
				eventValue.put("roleID", "-1");
			}else{
				eventValue.put("roleID", roleid);
			}
			if(serverCode==null||serverCode.equals("")){
				eventValue.put("serverCode", "-1");
			}else{
				eventValue.put("serverCode", serverCode);
			}
			AppsFlyerLib.getInstance()
					.trackEvent(con,"gc_nvthrough", eventValue);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void gc_out(Context con,String roleid,String serverCode) {
		try {
			Map<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put("passport", SytaraUserMSG.passport);
			if(roleid==null||roleid.equals("")){
				eventValue.put("roleID", "-1");
			}else{
				eventValue.put("roleID", roleid);
			}
			if(serverCode==null||serverCode.equals("")){
				eventValue.put("serverCode", "-1");
			}else{
				eventValue.put("serverCode", serverCode);
			}
			AppsFlyerLib.getInstance().trackEvent(con,"gc_out", eventValue);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void appflyerJueSeLogin(Context con,String roleid,String serverCode) {
		try {
			Map<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put("passport", SytaraUserMSG.passport);
			if(roleid==null||roleid.equals("")){
				eventValue.put("roleID", "-1");
			}else{
				eventValue.put("roleID", roleid);
			}
			if(serverCode==null||serverCode.equals("")){
				eventValue.put("serverCode", "-1");
			}else{
				eventValue.put("serverCode", serverCode);
			}
			AppsFlyerLib.getInstance().trackEvent(con,"gc_chlogin", eventValue);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	//加载前
public static void appflyerJiaZanBefore(Context con) {
		try {
			Map<String, Object> eventValue = new HashMap<String, Object>();
			// The value is a fixed marker, 0 here and 1 in the after event, under a key equal to
			// the event name.
			eventValue.put("gc_beforeCDN", 0);
			AppsFlyerLib.getInstance()
					.trackEvent(con,"gc_beforeCDN", eventValue);
			
			Log.d("lpSDK", "af_gc_beforeCDN");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	//加载后
	public static void appflyerJiaZanAfter(Context con) {
		try {
			Map<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put("gc_afterCDN", 1);
			AppsFlyerLib.getInstance()
					.trackEvent(con,"gc_afterCDN", eventValue);
			
			Log.d("lpSDK", "af_gc_afterCD");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	
	
	
	
}
