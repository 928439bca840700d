/*
 * Holds game-wide settings in static fields that any class can read or overwrite, and records the
 * current role when a player enters the game. roleLogin writes the role id and name into
 * SytaraUserMSG, and the level and server code here, then hands them with SytaraUserMSG.passport
 * to appsflyer_control.setRoleInfo. SharedPreferencesUtil.savePayMSG later reads gameCode, param,
 * siteCode and serverCode from these fields.
 */
package com.sytara.base;

import android.content.Context;
import android.util.Log;

import com.sytara.tool.appsflyer_control;

/**
 * 记录游戏相关档案
 * */
public class ObnoVelMSG {
	public static String os = null;	//游戏平台
	public static String siteCode = null;	//对接方标识
	public static String gameCode = null;				//游戏标识
	public static String serverCode = null;			//区服
	public static String itemCode = null;				//充值道具
	public static String gplus_client_id = null;
	public static boolean gplus_enabled = false;	//谷歌登陆开关
	public static boolean fb_enabled = false;			//fb登陆开关
	public static String lpoint = null;					//访问的接口
	public static String param = "";						//回调参数
	public static String gameserver = null;			//本地配置支付服务器
	public static String glevel = "";			//等级
	public static String fb_appid = ""; 			//fb appID
	public static String google_appid = "";     //google appID
	public static String firebase_refresh_token = ""; //firebase refresh token

	public static boolean isFloatButtonVisible = true; //悬浮按钮是否显示

	/**
	 * The static fields are overwritten on each call, so the most recent login wins; nothing is
	 * persisted here.
	 */
	public static void roleLogin(Context mContext, String _roleid, String _roleName, String _glevel, String _serverCode) {
		Log.v("roleLogin", "roleId:" + _roleid + "roleName:" + _roleName + "glevel:" + _glevel +"serverCode:" + _serverCode);
		SytaraUserMSG.roleid = _roleid;
		SytaraUserMSG.roleName = _roleName;
		ObnoVelMSG.glevel = _glevel;
		ObnoVelMSG.serverCode = _serverCode;

		// Reads SytaraUserMSG.passport as it stands at call time, so the passport must already be
		// set or whatever it currently holds, possibly null, is passed on.
		appsflyer_control.setRoleInfo(mContext, SytaraUserMSG.passport, _roleid, _serverCode, _glevel);
	}
}
