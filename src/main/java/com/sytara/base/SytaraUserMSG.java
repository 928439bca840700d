/*
 * Static, mutable user and session fields shared across the program with no synchronization. Most
 * start as null, but channel_flag, packageName_qb, roleid, roleName, nowTime and excTime start as
 * empty strings. ObnoVelMSG.roleLogin fills roleid and roleName, and
 * SharedPreferencesUtil.savePayMSG reads passport, purchaseData and dataSignature when it saves a
 * purchase.
 */
package com.sytara.base;

/**
 * 用户相关档案
 * */
public class SytaraUserMSG {
	public static String sessionid = null;
	public static String sec = null;
	public static String type = null;
	public static String type_sdk = null;
	public static String passport = null;
	public static String t = null;
	public static String ck = null;
	public static String sitecode = null;
	public static String accountname = null;
	public static String lpoint = null;		//访问的接口
	public static String channelname = null;	//渠道类型
	public static String channel_flag = ""; //渠道标识
	public static String purchaseData = null;	//交易订单
	public static String dataSignature = null;	//交易订单签名
	public static String packageName_qb = "";
	public static String code_note = null; //玩家等级限制提示标题
	public static String code_note_content = null; //提示内容
	public static String code_bang = null; //加入论坛标题
	public static String code_bang_content = null; //提示内容
	public static String CP_JSON = null;
	public static String roleid = "";
	public static String roleName = "";
	public static String nowTime = "";
	public static String excTime = "";
}
