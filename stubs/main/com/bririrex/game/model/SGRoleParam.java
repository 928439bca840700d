// Stand-in for the game aggregator's framework (not available), which loads the channel adapter com.bririrex.game.
package com.bririrex.game.model;

import com.bririrex.game.interf.SGRoleCallBackInf;

/**
 * 角色参数（创建、升级、上报）
 */
public class SGRoleParam {

    private final String level;
    private final SGRoleCallBackInf callBack;

    public SGRoleParam(String level, SGRoleCallBackInf callBack) {
        this.level = level;
        this.callBack = callBack;
    }

    public String getLevel() {
        return level;
    }

    public SGRoleCallBackInf getCallBack() {
        return callBack;
    }
}
