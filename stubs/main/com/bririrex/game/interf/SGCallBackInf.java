// Stand-in for the game aggregator's framework (not available), which loads the channel adapter com.bririrex.game.
package com.bririrex.game.interf;

import com.bririrex.game.model.SGResult;

/**
 * 聚合框架通用回调（初始化、登录、注销、扩展接口的结果）
 */
public interface SGCallBackInf {

    void onComplete(SGResult result);
}
