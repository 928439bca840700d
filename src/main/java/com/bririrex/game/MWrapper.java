/*
 * Wraps Sytara_SDK for initialization, payment, login and logout. MActivityStubImpl calls init
 * during onCreate, MUserManagerImpl routes login and logout here, and payments read the role map
 * from SGGameProxy plus the level cached in MUserManagerImpl. Results travel back through the
 * static listener in MUserManagerImpl or through the pay callback carried in the payment
 * parameters.
 */
package com.bririrex.game;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.sytara.entity.SytaraLoginInfo;
import com.sytara.entity.ErrorInfo;
import com.sytara.listener.SytaraExchangeListener;
import com.sytara.listener.SytaraLoginListener;
import com.sytara.tool.Sytara_SDK;
import com.bririrex.game.interf.SGPayCallBackInf;
import com.bririrex.game.model.SGPayParam;
import com.bririrex.game.model.SGResult;
import com.bririrex.game.model.SGVar;
import com.bririrex.game.utils.SGLog;
import com.bririrex.sdk.utils.SGToast;

import java.util.HashMap;

/**
 * SDK包装类
 *
 */
public class MWrapper {

    private Activity mainActivity = null;

    private static MWrapper uniqueInstance = null;

    /**
     * Lazily creates one shared wrapper on the first call.
     */
    public static MWrapper instance() {
        if (uniqueInstance == null) {
            uniqueInstance = new MWrapper();
        }
        return uniqueInstance;
    }

    /**
     * 初始化接口（接口描述：记录主activity并回调初始化成功）
     *
     * @param activity mainActivity（游戏主入口的activity对象）
     */
    void init(Activity activity) {
        mainActivity = activity;
        SGLog.e("===init===su");
        // Success is reported without calling into the SDK, on every onCreate that reaches here.
        SGGameProxy.instance().initCallBack(SGResult.succ);

    }

    /**
     * 支付（接口描述：角色购买道具时调用）
     *
     * @param context 支付界面的activity对象,可为游戏当前activity
     * @param para    支付参数
     */
    public void payFixed(Context context, SGPayParam para) {
        SGLog.e("====pay===");

        String itemName = para.getItemName();
        final String cpOrder = para.getOrderId();


        String itemId = para.getItemId();
        final SGPayCallBackInf callback = para.getPayCallback();

        int money = para.getMoney().valueOfRMBYuan().intValue();
        HashMap<String, String> role_map = SGGameProxy.instance().getRoleMap();
        // Without a role map the payment fails at once with SGResult.unknown and a toast, and the
        // SDK is never called.
        if (role_map == null) {
            callback.onPay(SGResult.unknown);
            SGToast.showMessage(context, "map_is_null");
            return;
        }
        SGLog.e("====p===itemid:" + itemId);
        String zoneID = role_map.get("zoneId");
        // Numeric zone ids such as "12" become "fxqj12", matching the ids sent at role creation
        // and login.
        if (MUserManagerImpl.instance().isNumeric(zoneID)) {
            zoneID = "fxqj" + zoneID;
        }
        SGLog.e("=====p===zoneid:" + zoneID);
        // The context is cast to Activity, so it must be one. SDK success maps to SGResult.succ
        // and failure to SGResult.unknown.
        Sytara_SDK.getInstance((Activity) context).sytaraExchange(itemId, zoneID, MUserManagerImpl.role_Level, cpOrder, new SytaraExchangeListener() {
            @Override
            public void paymentSucces() {
                callback.onPay(SGResult.succ);
            }

            @Override
            public void paymentFailure() {
                callback.onPay(SGResult.unknown);
            }
        });
    }

    /**
     * 登录(接口描述：调用SDK的登录)
     *
     * @param activity activity 启动登录所需的activity对象
     * @param bundle  登录参数
     */
    public void login(Activity activity, Bundle bundle) {
        SGLog.e("====login===");
        Sytara_SDK.getInstance(activity).sytaraLogin(new SytaraLoginListener() {
            @Override
            public void SytaraLoginInfo(SytaraLoginInfo sytaraLoginInfo) {
                ErrorInfo errorInfo = sytaraLoginInfo.getErrorInfo();
                // This branch does not return, so the result-code checks below still run for the
                // same response.
                if (errorInfo != null) {
                    SGLog.e("===login==error:" + errorInfo.getErrorString());
                    // Results are dropped when no listener has been set.
                    if (MUserManagerImpl.userListener != null)
                        MUserManagerImpl.userListener.onLogin(SGResult.unknown);
                }


                if (sytaraLoginInfo.getResultCode() == SytaraLoginInfo.RESULT_CANCELED) {
                    SGLog.e("===login==cancel:");
                    if (MUserManagerImpl.userListener != null)
                        MUserManagerImpl.userListener.onLogin(SGResult.unknown);
                } else if (sytaraLoginInfo.getResultCode() == SytaraLoginInfo.RESULT_OK) {
                    // Each "+" in the site code, passport and sign is replaced by a fixed marker
                    // string before the values go into the bundle for getLoginSuccString; the time
                    // is kept as is.
                    String sign = sytaraLoginInfo.getCk();
                    String t = sytaraLoginInfo.getTime();
                    String playerCode = sytaraLoginInfo.getPassport();
                    String siteCode = sytaraLoginInfo.getSitecode();
                    Bundle bundle = new Bundle();
                    bundle.putString("siteCode", siteCode.replace("+", "linYouSPR"));
                    bundle.putString("passport", playerCode.replace("+", "linYouSPR"));
                    bundle.putString("t", t);
                    bundle.putString("sign", sign.replace("+", "linYouSPR"));

                    String loginString = SGGameProxy.instance().getLoginSuccString(bundle);

                    Log.e("succ login", "login success");
                    // The login string is sent as both message arguments of a code-1000 result.
                    if (MUserManagerImpl.userListener != null)
                        MUserManagerImpl.userListener.onLogin(SGResult.withCodeMsg(
                                1000, loginString, loginString));

                }
            }
        });

    }

    /**
     * 注销（接口描述：登出当前用户时调用）
     *
     * @param activity 启动登录所需的activity对象
     * @param bundle  注销参数
     */
    public void logout(Activity activity, Bundle bundle) {
        SGLog.e("====logout=");
        // Clears the stored user first, then reports success. The listener is called without a
        // null check, so setUserListener must have run.
        SGVar.meUser.logout();
        MUserManagerImpl.userListener.onLogout(SGResult.succ);
    }

}
