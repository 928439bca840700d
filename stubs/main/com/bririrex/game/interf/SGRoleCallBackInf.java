// Stand-in for the game aggregator's framework (not available), which loads the channel adapter com.bririrex.game.
package com.bririrex.game.interf;

import com.bririrex.game.model.SGResult;

/**
 * 角色创建、升级回调（由 SGRoleParam 携带）
 */
public interface SGRoleCallBackInf {

    void onCreate(SGResult result);

    void onUpgrade(SGResult result);
}
