// Stand-in for the game aggregator's framework (not available), which loads the channel adapter com.bririrex.game.
package com.bririrex.game.model;

/**
 * 当前登录用户：登录校验通过后记录，注销时清空
 */
public class SGUser {

    public boolean isLogin = false;
    public String platform = null;

    public void login(String platform) {
        this.platform = platform;
        isLogin = true;
    }

    public void logout() {
        platform = null;
        isLogin = false;
    }
}
