/*
 * Resends a stored purchase to the pay host in two chained Volley POST requests. The caller fills
 * every field through the setters and then calls callbackParam, which posts the game parameters to
 * sytara_getemptyparam. Only when that reply's JSON code is "3" does callbackPay post the purchase
 * data and signature to sytara_getbackgoogle_zhichu, and a reply code of "1" there clears the
 * saved bill through SharedPreferencesUtil.clearBill. Both steps use the app-wide
 * SytaraApplication.sQueue. Network errors and unreadable replies end the chain without any
 * callback and leave the bill stored.
 */
package com.sytara.tool;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.sytara.db.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

public class MakeupBill {
	private String passport;
	
	private String purchaseData;// 消费商品的详细信息。

	private String dataSignature;// developer_Payload签名后的数据

	private String gameCode;// 需补发订单的gameCode

	private String packageName;// 需补发订单的packageName

	private String os;// 需补发订单的操作系统

	private String language;// 需补发订单的语言

	private String param;

	private String siteCode;// 需补发订单的siteCode

	private String serverCode;// 需补发订单的serverCode

	public void callbackParam(final Context context) {
		// All ten fields must be non-empty; if any one is null or "", nothing is sent and the
		// method returns with no signal. purchaseData and dataSignature are checked here even
		// though only callbackPay sends them.
		if (!TextUtils.isEmpty(passport) && !TextUtils.isEmpty(purchaseData)
				&& !TextUtils.isEmpty(dataSignature)
				&& !TextUtils.isEmpty(gameCode)
				&& !TextUtils.isEmpty(packageName)
				&& !TextUtils.isEmpty(os)
				&& !TextUtils.isEmpty(language)
				&& !TextUtils.isEmpty(param)
				&& !TextUtils.isEmpty(siteCode)
				&& !TextUtils.isEmpty(serverCode)) {
			// Creates the shared queue lazily on first use; callbackPay adds to sQueue without
			// this check, so it depends on this step having run first.
			if (SytaraApplication.sQueue == null) {

				SytaraApplication.sQueue = Volley.newRequestQueue(context);
			}

			StringRequest stringRequest = new StringRequest(Request.Method.POST, LP_URL.sytara_getemptyparam,
	
					new Response.Listener<String>() {
						@Override
						public void onResponse(String s) {
							try {
								String code = JSONUtils.getString(s, "code");
								// Only code "3" moves on to the second request; any other value,
								// or an exception from JSONUtils.getString, ends the chain here.
								if ("3".equals(code)) {
									callbackPay(context);
								}
							} catch (Exception e) {
							}

						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
				}
			}) {
				// Volley calls getParams when it builds the form body at send time, so the fields
				// are read then; a setter called after the request is queued changes what gets
				// posted.
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("passport",passport);
					map.put("param",param);
					map.put("gameCode",gameCode);
					map.put("packageName",packageName);
					map.put("os", os);
					map.put("language", language);
					map.put("siteCode", siteCode);
					map.put("serverCode", serverCode);
					map.put("tag", "mobile");
					return map;
				}
			};
			SytaraApplication.sQueue.add(stringRequest);
		}
	}

	/**
	 * Reached only from the first reply; it posts passport, purchase data, signature and game
	 * details, but not param, siteCode or serverCode.
	 */
	private void callbackPay(final Context context){
		StringRequest stringRequest = new StringRequest(Request.Method.POST, LP_URL.sytara_getbackgoogle_zhichu,

				new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						try {
							String code = JSONUtils.getString(s, "code");
							// Only code "1" clears the stored bill, so any other reply or a
							// failure keeps it in place.
							if ("1".equals(code)) {
								SharedPreferencesUtil.clearBill(context);
							}
						} catch (Exception e) {
						}

					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("passport",passport);
				map.put("purchaseData",purchaseData);
				map.put("dataSignature",dataSignature);
				map.put("gameCode",gameCode);
				map.put("packageName", packageName);
				map.put("os",os);
				map.put("language",language);
				return map;

			}
		};
		SytaraApplication.sQueue.add(stringRequest);
	}
	

	public String getPassport() {
		return passport;
	}

	public void setPassport(String passport) {
		this.passport = passport;
	}


	public String getPurchaseData() {
		return purchaseData;
	}

	public void setPurchaseData(String purchaseData) {
		this.purchaseData = purchaseData;
	}

	public String getDataSignature() {
		return dataSignature;
	}

	public void setDataSignature(String dataSignature) {
		this.dataSignature = dataSignature;
	}

	public String getGameCode() {
		return gameCode;
	}

	public void setGameCode(String gameCode) {
		this.gameCode = gameCode;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getParam() {
		return param;
	}

	public void setParam(String param) {
		this.param = param;
	}

	public String getSiteCode() {
		return siteCode;
	}

	public void setSiteCode(String siteCode) {
		this.siteCode = siteCode;
	}

	public String getServerCode() {
		return serverCode;
	}

	public void setServerCode(String serverCode) {
		this.serverCode = serverCode;
	}
}
