// Stand-in for the game aggregator's framework (not available), which loads the channel adapter com.bririrex.game.
package com.bririrex.game.interf;

import com.bririrex.game.model.SGResult;

/**
 * 用户监听：渠道把登录、注销结果回调给聚合框架
 */
public interface SGUserListenerInf {

    void onLogin(SGResult result);

    void onLogout(SGResult result);
}
