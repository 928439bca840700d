/*
 * Holds the endpoint URLs the SDK calls for login, gifts, analytics, Facebook and payment flows,
 * most of them built by appending a path to one of the host fields in LP_Host. Those
 * concatenations are not compile-time constants, so they are evaluated once, when LP_URL is first
 * initialized, and keep whatever host values LP_Host held at that moment. ParseJson.parseXMl
 * rewrites those hosts on a background thread, so a URL here shows the switched host only if
 * LP_URL is first touched after that switch completes. Several names share one path and so reach
 * the same endpoint.
 */
package com.sytara.tool;

public interface LP_URL {
	/**
	 * This and the next two are plain string literals, so they are compile-time constants copied
	 * into callers; reading them does not initialize LP_URL, and they never follow a host switch.
	 */
	public static final String MOL_TH_GOTO_AUTH="https://paysdk.gamevendor.example/molth/gotoMolTH.do";
    public static final String MOL_TH_GOTO_AUTH_LINEPAY="http://paysdk.gamevendor.example/molth/gotoMolTH.do";

	public static final String MOL_TH_INIT_AUTH="https://paysdk.gamevendor.example/molth/initMolTH.do";
	
	//发送fb虚拟数据接口
	public static final String SEND_FB_DUMMY_DATA = LP_Host.appsmobileHost+"/sendFbData/sendData.do";

	//获取fb的分享信息
	public static final String FB_SHAER_INFO = LP_Host.appsmobileHost+"/odc/getFBShare.do";

	//send ping 
	public static final String SEND_PING_DATA = LP_Host.analyzeHost+"/mobileInfo/saveNetWork.do";
	/**
	 * Same analyze host as SEND_PING_DATA, so both move together when that host entry is switched.
	 */
	public static final String pingHost = LP_Host.analyzeHost+"/mobileInfo/getNetWork.do";
	//create role
	public static final String roleCreate = LP_Host.appsmobileHost+"/sdkAnalyData/cleateRoleID.do";
	//查询悬浮按钮
	public static final String QUERY_FLOAT_BUTTONS = LP_Host.appsmobileHost+"/sdkFloatButton/getButtons.do";
	//查询sessionId 登陆游戏
	public static final String QUERY_SESSIONID =  LP_Host.loginHost+"/login/userPassportLogin.do";

	//礼包中心
	public static final String QUERY_GIFT_LIST =  LP_Host.gamegiftHost+"/ggc/getDesc.do";
	public static final String GET_GIFT = LP_Host.gamegiftHost+"/ggc/getGiftNumber.do";
	public static final String SHARE_SUCCESS_CALLBACK = LP_Host.gamegiftHost+"/ggc/shareSuccessCallback.do";//分享成功后服务端调用
	public static final String INIVTE_SUCCESS_CALLBACK = LP_Host.gamegiftHost+"/ggc/inviteSuccessCallback.do";
	public static final String EVALUATION_CALLBACK = LP_Host.gamegiftHost+"/ggc/evaluationCall.do";
	//普通登陆接口
	public static final String LOGIN  = LP_Host.loginHost+"/login/userLogin.do";
	public static final String LOGIN_TRYPLAY = LP_Host.loginHost+"/login/userFastLogin.do";
	/**
	 * Unlike the login calls around it, this one is built on portHost, so switching the login host
	 * leaves it where it was.
	 */
	public static final String LOGIN_FB  = LP_Host.portHost+"/port/fbuserLoginForMobile.do";
	public static final String USER_INFO=LP_Host.loginHost+"/login/getUserInfo.do";
	public static final String UPGRADE_ACCOUNT=LP_Host.loginHost+"/login/userUpgradeAccount.do";
	public static final String GET_BACK_PWD = LP_Host.loginHost+"/login/getPasswdStep1.do";
	public static final String USER_MOBILE_AUTH  = LP_Host.loginHost+"/login/userMobileAuth.do";
	public static final String REGISTER  = LP_Host.loginHost+"/login/userRegister.do";
	public static final String EIDT_PWD  = LP_Host.loginHost+"/login/userChangePassword.do";
	public static final String CREATE_EXCHANGE_ORDER = LP_Host.appsmobileHost+"/dist/getPayItemByGame.do";
	/**
	 * This points to the same path as sytara_getemptyparam, which is the constant MakeupBill
	 * actually posts to.
	 */
	public static final String SAVE_TRANS_PARM = LP_Host.payHost+"/GameParam/saveParams.do";

	public static final String QUERY_GAMENAME_AND_SERVER = LP_Host.appsmobileHost+"/dist/mobile_store_getgameInfo_public.do";
	/**
	 * The only URL here built on appsHost, so the apps entry of the host config affects just this
	 * one.
	 */
	public static final String SUBMIT_ORDRE = LP_Host.appsHost+"/pay/chargeToGame.do";
	public static final String QUERY_PAYLIST = LP_Host.appsmobileHost+"/dist/mobile_store_cashFlow.do";

	public static final String sytara_getpaypesent = LP_Host.appsmobileHost+"/dist/mobile_store_content.do";
	public static final String sytara_getchanelitem = LP_Host.appsmobileHost+"/dist/mobile_store_cashFlow_items.do";

	/**
	 * This and the next two share their paths with the three MYCARD ..._TW constants further down.
	 */
	public static final String MYCARD_GET_AUTH_INFO = LP_Host.payHost+"/iapMc/mycardConvertMobile.do";
	public static final String MYCARD_GET_AUTH_CODE = LP_Host.payHost+"/iapMc/getMycardAuthCode.do";
	/**
	 * Ends in '?', so a query string is concatenated straight after it with no separator; the same
	 * holds for the other entries here that end in '?'.
	 */
	public static final String MYCARD_PAY_CALLBACK = LP_Host.payHost+"/iapMc/mobileSuccessMyCardCallBack.do?";//MYCARD支付结果回调路径

	//PAYPAL 支付
	public static final String PAYPAL_IS_SUCCESS_BEFORE = LP_Host.payHost+"/iapPp/paypal_check.do";//PAYPAL支付是否之前有订单未完成
	public static final String PAYPAL_INIT = LP_Host.payHost+"/iapPp/initPaypal_Mobile.do";//PAYPAL支付初始化数据参数
	public static final String PAYPAL_PAY_CALLBACK=LP_Host.payHost+"/iapPp/paypal_MobileFeedBack.do";
	public static final String MOL=LP_Host.payHost+"/mol/initMol.do";
	public static final String MOL_MY=LP_Host.payHost+"/molMY/initMol.do";//马来MOL支付
	public static final String MOL_PIN=LP_Host.payHost+"/mol/initMolPin.do";
	public static final String MOL_MY_PIN=LP_Host.payHost+"/molMY/initMolPin.do";//马来MOL支付-pin
	public static final String sytara_getserver = LP_Host.appsmobileHost+"/switchSDK/index_customer.do";
	public static final String sytara_getconvertmol_th = LP_Host.payHost+"/openWeb/payListConvert.do?";
	//mol th（泰国）
	public static final String sytara_getmolth_web = LP_Host.payHost+"/store/mol/mobileTH/gotomol.jsp?";


	//判断google商品是否下架
	public static final String IS_APP_OFF_SHELF = LP_Host.appsmobileHost+"/gpcc/googleplay_change.do";

	//跨平台地区开关接口
	public static final String sytara_getswitch_new = LP_Host.appsmobileHost+"/switchSDK/index_all.do";
	//初始化BluePay（泰国）
	public static final String BLUEPAY_WEB_INIT_AUTH = LP_Host.payHost+"/bluepayth/initBluePayTH.do";
	public static final String BLUEPAY_WEB_GET_URL = LP_Host.payHost+"/bluepayth/gotoWebBluePayTH.do";
	// 查询游戏支付选项
	public static final String QUERY_PURCHASE_SELECT =  LP_Host.appsmobileHost+"/dist/openElse.do";
	public static final String sytara_getitemcode_google = LP_Host.payHost+"/iapGc/getProductID.do";
	public static final String sytara_getorder_google = LP_Host.payHost+"/iapGc/initPayToGameGooglePay.do";
	/**
	 * MakeupBill posts the game parameters here first, and only a reply code of "3" makes it go on
	 * to the next URL.
	 */
	public static final String sytara_getemptyparam = LP_Host.payHost+"/GameParam/saveParams.do";
	/**
	 * Second MakeupBill step, which posts the purchase data and signature; a reply code of "1"
	 * clears the stored bill.
	 */
	public static final String sytara_getbackgoogle_zhichu = LP_Host.payHost+"/iapGc/googlePayFeedBack.do";


	//POPO+资讯页面
	public static final String QUERY_INFO_URL = LP_Host.appsmobileHost+"/popoPlus/index_zx.jsp";
	public static final String QUERY_STRATEGY_URL = LP_Host.appsmobileHost+"/popoPlus/index_gl.jsp";
	/**
	 * Same path as FLOATBUTTON_SWITCH apart from the trailing '?'.
	 */
	public static final String switch_google = LP_Host.appsmobileHost+"/switchIOS/index_popo.do?";

	public static final String google_login = LP_Host.portHost+"/google/mobile_request.jsp?";
	/**
	 * Same path as FB_SHAER_INFO above.
	 */
	public static final String QUERY_FB_SHARE_INFO = LP_Host.appsmobileHost+"/odc/getFBShare.do";

	/**
	 * The only URL built on gcHost, so the gc entry of the host config affects just this page.
	 */
	public static final String BIND_PHONE = LP_Host.gcHost+"/ac/bindPhone/index.html";
	public static final String FLOATBUTTON_SWITCH = LP_Host.appsmobileHost+"/switchIOS/index_popo.do";
	//Mycard台湾支付获取订单信息
	public static final String GET_AUTH_INFO_MYCARD_TW=LP_Host.payHost+"/iapMc/mycardConvertMobile.do";
	//Mycard台湾支付根据订单信息，返回支付网页
	public static final String GET_AUTH_CODE_MYCARD_TW=	LP_Host.payHost+"/iapMc/getMycardAuthCode.do";
	//Mycard台湾支付成功后的回掉
	public static final String CALLBACK_MYCARD_TW=LP_Host.payHost+"/iapMc/mobileSuccessMyCardCallBack.do?";
	public static final String usermanageRule=LP_Host.appsmobileHost+"/serverPrxy/index.html?";
}
