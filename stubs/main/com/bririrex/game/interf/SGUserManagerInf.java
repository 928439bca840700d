// Stand-in for the game aggregator's framework (not available), which loads the channel adapter com.bririrex.game.
package com.bririrex.game.interf;

import android.app.Activity;
import android.os.Bundle;

import com.bririrex.game.model.SGRoleParam;

/**
 * 用户接口：渠道实现，聚合框架调用
 */
public interface SGUserManagerInf {

    void login(Activity activity, Bundle bundle);

    void logout(Activity activity, Bundle bundle);

    void setUserListener(Activity activity, SGUserListenerInf sdkInf);

    void userCenter(Activity activity);

    boolean isHasUserCenter();

    void changeAccount(Activity activity, Bundle bundle);

    boolean isSupportChangeAccount();

    void roleUpgrade(Activity activity, SGRoleParam param);

    void roleCreate(Activity activity, SGRoleParam param);

    void reportOptData(Activity activity, SGRoleParam param);

    void showFloatMenu(Activity activity);

    void hideFloatMenu(Activity activity);
}
