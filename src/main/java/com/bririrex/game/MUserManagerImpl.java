/*
 * Connects the game's user and role calls to Sytara_SDK. Login and logout go through MWrapper,
 * while role level-ups, role entry, feature events and the BULUO handle case are reported
 * directly. Static fields hold the listener set by setUserListener and the latest role level,
 * which MWrapper reads for payments. Two instance flags pair roleCreate with submitExtendData, so
 * role creation is reported once, in whichever call comes second. Numeric zone ids get the "fxqj"
 * prefix before any report.
 */
package com.bririrex.game;

import android.app.Activity;
import android.os.Bundle;

import com.sytara.tool.Sytara_SDK;
import com.bririrex.game.interf.SGCallBackInf;
import com.bririrex.game.interf.SGExtendInf;
import com.bririrex.game.interf.SGQQInter;
import com.bririrex.game.interf.SGUserListenerInf;
import com.bririrex.game.interf.SGUserManagerInf;
import com.bririrex.game.model.InterType;
import com.bririrex.game.model.SGResult;
import com.bririrex.game.model.SGRoleParam;
import com.bririrex.game.utils.SGLog;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 用户接口实现类
 *
 */
public class MUserManagerImpl implements SGUserManagerInf, SGExtendInf, SGQQInter {

    private static MUserManagerImpl uniqueInstance = null;

    /**
     * Each construction, including one made through a subclass constructor, becomes the shared
     * instance.
     */
    public MUserManagerImpl() {
        uniqueInstance = this;
    }

    public static MUserManagerImpl instance() {
        if (uniqueInstance == null) {
            uniqueInstance = new MUserManagerImpl();
        }
        return uniqueInstance;
    }

    /**
     * Read by MWrapper login and logout; it stays null until setUserListener is called.
     */
    public static SGUserListenerInf userListener;
    /**
     * Starts at "1" and is overwritten by roleUpgrade and submitExtendData; MWrapper passes it
     * with each payment.
     */
    public static String role_Level = "1";

    @Override
    public void login(Activity activity, Bundle bundle) {
        MWrapper.instance().login(activity, bundle);
    }

    @Override
    public void logout(Activity activity, Bundle bundle) {
        MWrapper.instance().logout(activity, bundle);
    }

    @Override
    public void setUserListener(Activity activity, SGUserListenerInf sdkInf) {
        userListener = sdkInf;
    }

    @Override
    public void userCenter(Activity activity) {

    }

    @Override
    public boolean isHasUserCenter() {
        return false;
    }

    @Override
    public void changeAccount(Activity activity, Bundle bundle) {

    }

    @Override
    public boolean isSupportChangeAccount() {
        return false;
    }


    @Override
    public void roleUpgrade(Activity activity, SGRoleParam param) {
        // The callback is acknowledged before the level is stored and sent.
        param.getCallBack().onUpgrade(SGResult.succ);
        role_Level = param.getLevel();
        Sytara_SDK.getInstance(activity).upLevel(activity, param.getLevel());
    }

    /**
     * The pattern allows zero digits, so an empty string and "123" both count as numeric, while
     * "12a" does not.
     */
    public boolean isNumeric(String zoneId) {
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(zoneId);
        if (isNum.matches()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Set when a role is created but not yet reported; cleared once a create-role report is sent.
     */
    private boolean isCreateRole = false;

    @Override
    public void roleCreate(Activity activity, SGRoleParam param) {
        SGLog.e("===roleCreate====");
        param.getCallBack().onCreate(SGResult.succ);
        isCreateRole = true;
        // If submitExtendData already ran, the role map from SGGameProxy supplies the ids and the
        // report goes out now. Otherwise the flag waits for the next submitExtendData.
        if (isSubmite) {
            isSubmite = false;
            HashMap<String, String> role_map = SGGameProxy.instance().getRoleMap();
            // When the map is missing, the flag is left true, so the following submitExtendData
            // sends the report.
            if (role_map == null) {
                SGLog.e("===rolecreate===map_is_null");
                return;
            }
            // Reported here, so a later submitExtendData must not report it again.
            isCreateRole = false;

            String userId = role_map.get("roleId");
            String zoneId = role_map.get("zoneId");
            if (isNumeric(zoneId)) {
                zoneId = "fxqj" + zoneId;
            }
            SGLog.e("====create---role===:" + userId);
            SGLog.e("====create---role===:" + zoneId);
            // Prefixing "a" means this check never matches.
            SGLog.e("====create---role===:" + isNumeric("a" + zoneId));
            Sytara_SDK.getInstance(activity).appflyerCreateRole(activity, userId, zoneId);
        }

    }

    @Override
    public void reportOptData(Activity activity, SGRoleParam param) {

    }

    /**
     * Set by every submitExtendData and cleared only by a roleCreate that sees it.
     */
    private boolean isSubmite = false;

    @Override
    public void submitExtendData(Activity activity, Bundle bundle) {
        isSubmite = true;
        String zoneId = bundle.getString("zoneId");
        String zoneName = bundle.getString("zoneName");
        String userId = bundle.getString("roleId");
        String userName = bundle.getString("roleName");
        String userLevel = bundle.getString("roleLevel");

        SGLog.e("===submite===zoneID:" + zoneId);
        role_Level = userLevel;
        if (isNumeric(zoneId)) {
            zoneId = "fxqj" + zoneId;
        }
        // Reports a creation that happened before this call, for example roleCreate then
        // submitExtendData, using the zone id already prefixed above.
        if (isCreateRole) {
            SGLog.e("===isCreateRole===true:" + userId);

            isCreateRole = false;
            Sytara_SDK.getInstance(activity).appflyerCreateRole(activity, userId, zoneId);
        }
        //进入游戏接口
        Sytara_SDK.getInstance(activity).roleLogin(activity, userId, userName, userLevel, zoneId);
    }

    @Override
    public void showFloatMenu(Activity activity) {

    }

    @Override
    public void hideFloatMenu(Activity activity) {

    }

    @Override
    public void performFeature(Activity activity, String arg1, String arg2) {
        SGLog.e("====per===arg1:" + arg1 + "  arg2:" + arg2);
        Sytara_SDK.getInstance(activity).sytaraTrackEvent(activity, arg1, arg2);
    }

    @Override
    public void handle(Activity activity, InterType inter, Bundle bundle, SGCallBackInf callBack) {
        SGLog.e("==handle==super:" + inter);
        // Only BULUO is handled; any other type is ignored and the callback is not used.
        switch (inter) {
            case BULUO:
                String uid = bundle.getString("roleId");
                String zid = bundle.getString("zoneId");
                if (isNumeric(zid)) {
                    zid = "fxqj" + zid;
                }
                SGLog.e("===handle++=roleid:" + uid);
                SGLog.e("===handle++=serverCode:" + zid);
                Sytara_SDK.getInstance(activity).appflyerXinShouTongguo(activity, uid, zid);
                break;
        }
    }
}
