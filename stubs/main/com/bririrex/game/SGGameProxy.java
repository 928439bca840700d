// Stand-in for the game aggregator's framework (not available), which loads the channel adapter com.bririrex.game.
package com.bririrex.game;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.bririrex.game.interf.SGCallBackInf;
import com.bririrex.game.interf.SGExitCallbackInf;
import com.bririrex.game.interf.SGExtendInf;
import com.bririrex.game.interf.SGQQInter;
import com.bririrex.game.interf.SGUserListenerInf;
import com.bririrex.game.interf.SGUserManagerInf;
import com.bririrex.game.model.InterType;
import com.bririrex.game.model.SGPayParam;
import com.bririrex.game.model.SGResult;
import com.bririrex.game.model.SGRoleParam;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

/**
 * 聚合框架入口：游戏调用这里，这里再调用渠道（LUNQI）的实现类；渠道回调的结果也回到这里。
 * What the channel hands back is recorded in the public static lists so a test can read it.
 */
public abstract class SGGameProxy {

    /** The channel whose adapter classes (LUNQI*) this aggregator loads. */
    public static final String CHANNEL = "LUNQI";

    /** Every result the channel passed to initCallBack, in order. */
    public static final List<SGResult> initResults = Collections.synchronizedList(new ArrayList<SGResult>());
    /** Every result the channel passed to the user listener's onLogin, in order. */
    public static final List<SGResult> loginResults = Collections.synchronizedList(new ArrayList<SGResult>());
    /** Every result the channel passed to the user listener's onLogout, in order. */
    public static final List<SGResult> logoutResults = Collections.synchronizedList(new ArrayList<SGResult>());

    private static SGGameProxy uniqueInstance = null;

    public static SGGameProxy instance() {
        if (uniqueInstance == null) {
            uniqueInstance = new SGGameProxyCommon();
        }
        return uniqueInstance;
    }

    SGCallBackInf initCallback;
    SGCallBackInf logoutCallback;
    /** Role data of the last submitExtendData; null until the game submits any. */
    private HashMap<String, String> roleMap = null;
    private LUNQIExiter exiter = null;

    SGActivityStubBase activityStub() {
        return LUNQIActivityStubImpl.instance();
    }

    SGUserManagerInf userManager() {
        return LUNQIUserManagerImpl.instance();
    }

    MCharger charger() {
        return LUNQICharger.instance();
    }

    MExiter exiter() {
        if (exiter == null) {
            exiter = new LUNQIExiter();
        }
        return exiter;
    }

    /** The listener handed to the channel's setUserListener at init. */
    abstract SGUserListenerInf userListener();

    // ---------- called by the channel ----------

    /**
     * 渠道初始化结果
     */
    public void initCallBack(SGResult result) {
        initResults.add(result);
        if (initCallback != null) {
            initCallback.onComplete(result);
        }
    }

    public HashMap<String, String> getRoleMap() {
        return roleMap;
    }

    /**
     * 把渠道登录参数拼成登录串 key=value&key=value（按 key 排序，不做 URL 编码），交给聚合框架校验
     */
    public String getLoginSuccString(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : new TreeSet<String>(bundle.keySet())) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            String value = bundle.getString(key);
            sb.append(key).append('=').append(value == null ? "" : value);
        }
        return sb.toString();
    }

    // ---------- called by the game ----------

    /**
     * 初始化：把用户监听交给渠道，再转发主 activity 的 onCreate；渠道的初始化结果回到 callback
     */
    public void init(Activity activity, SGCallBackInf callback) {
        initCallback = callback;
        userManager().setUserListener(activity, userListener());
        activityStub().onCreate(activity);
    }

    /**
     * 登录：最终结果（校验通过或重试用尽）回到 callback
     */
    public abstract void login(Activity activity, SGCallBackInf callback);

    /**
     * 注销：渠道的 onLogout 结果回到 callback
     */
    public void logout(Activity activity, SGCallBackInf callback) {
        logoutCallback = callback;
        userManager().logout(activity, new Bundle());
    }

    public void roleCreate(Activity activity, SGRoleParam param) {
        userManager().roleCreate(activity, param);
    }

    public void roleUpgrade(Activity activity, SGRoleParam param) {
        userManager().roleUpgrade(activity, param);
    }

    /**
     * 上报角色数据（zoneId, zoneName, roleId, roleName, roleLevel ...）：先记入角色表，再交给渠道
     */
    public void submitExtendData(Activity activity, Bundle bundle) {
        HashMap<String, String> map = new HashMap<String, String>();
        for (String key : bundle.keySet()) {
            map.put(key, bundle.getString(key));
        }
        roleMap = map;
        SGUserManagerInf manager = userManager();
        if (manager instanceof SGExtendInf) {
            ((SGExtendInf) manager).submitExtendData(activity, bundle);
        }
    }

    public void performFeature(Activity activity, String arg1, String arg2) {
        SGUserManagerInf manager = userManager();
        if (manager instanceof SGExtendInf) {
            ((SGExtendInf) manager).performFeature(activity, arg1, arg2);
        }
    }

    public void handle(Activity activity, InterType inter, Bundle bundle, SGCallBackInf callBack) {
        SGUserManagerInf manager = userManager();
        if (manager instanceof SGQQInter) {
            ((SGQQInter) manager).handle(activity, inter, bundle, callBack);
        }
    }

    /**
     * 定额支付：结果回到 param 的支付回调
     */
    public void payFixed(Context context, SGPayParam param) {
        charger().payFixed(context, param);
    }

    public boolean has3rdExitView(Activity activity) {
        return exiter().has3rdExitView(activity);
    }

    public void exit(Activity activity, SGExitCallbackInf callBack) {
        exiter().exit(activity, callBack);
    }
}
