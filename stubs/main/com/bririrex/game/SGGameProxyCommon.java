// Stand-in for the game aggregator's framework (not available), which loads the channel adapter com.bririrex.game.
package com.bririrex.game;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bririrex.game.interf.SGCallBackInf;
import com.bririrex.game.interf.SGUserListenerInf;
import com.bririrex.game.model.SGResult;
import com.bririrex.game.model.SGVar;
import com.bririrex.game.utils.SGLog;

/**
 * 聚合框架实现：渠道登录成功后，把登录串交给聚合框架校验（LoginChecker），校验结果在 mHandler 上由
 * LoginResultRunnable 处理；校验失败时由 RetryLoginRunnable 隔 3 秒重新校验。
 */
public class SGGameProxyCommon extends SGGameProxy {

    /**
     * 聚合框架的登录校验：检查渠道登录串，通过时在 extras 里填 platform（可选 server、ip）
     */
    public interface LoginChecker {
        SGResult check(String loginString, Bundle extras);
    }

    /**
     * Default check: the login string must hold at least one key=value pair and no empty value.
     * A test may replace it (e.g. to fail some times, or to hand back a server and ip).
     */
    public static LoginChecker loginChecker = new LoginChecker() {
        @Override
        public SGResult check(String loginString, Bundle extras) {
            if (TextUtils.isEmpty(loginString)) {
                return SGResult.withCodeMsg(SGResult.CODE_UNKNOWN, "empty login string");
            }
            for (String pair : loginString.split("&")) {
                int eq = pair.indexOf('=');
                if (eq <= 0 || eq == pair.length() - 1) {
                    return SGResult.withCodeMsg(SGResult.CODE_UNKNOWN, "bad login field: " + pair);
                }
            }
            extras.putString("platform", CHANNEL);
            return SGResult.succ;
        }
    };

    /** The game's login callback: gets the final login result. */
    SGCallBackInf callback;
    String platform;
    String server;
    String ip;
    /** Failed checks of the current login: zero when a login starts; LoginResultRunnable counts and resets it. */
    int retryCount = 0;
    final Handler mHandler = new Handler(Looper.getMainLooper());

    private final SGUserListenerInf userListener = new SGUserListenerInf() {
        @Override
        public void onLogin(SGResult result) {
            loginResults.add(result);
            // A channel login success carries the login string; anything else goes straight to the game.
            if (result.isOK()) {
                checkLogin(result);
            } else if (callback != null) {
                callback.onComplete(result);
            }
        }

        @Override
        public void onLogout(SGResult result) {
            logoutResults.add(result);
            if (logoutCallback != null) {
                logoutCallback.onComplete(result);
            }
        }
    };

    @Override
    SGUserListenerInf userListener() {
        return userListener;
    }

    @Override
    public void login(Activity activity, SGCallBackInf callback) {
        this.callback = callback;
        retryCount = 0;
        userManager().login(activity, new Bundle());
    }

    /**
     * 校验渠道登录结果（msg 为登录串），校验结果交给 LoginResultRunnable 在 mHandler 上处理
     */
    private void checkLogin(SGResult channelResult) {
        Bundle extras = new Bundle();
        SGResult checkResult = loginChecker.check(channelResult.getMsg(), extras);
        SGLog.e("===checkLogin===" + checkResult);
        mHandler.post(new LoginResultRunnable(this, checkResult, extras, channelResult));
    }

    /**
     * 校验通过：记录当前用户
     */
    private void saveUser() {
        SGVar.meUser.login(platform);
    }

    static void saveUser(SGGameProxyCommon proxy) {
        proxy.saveUser();
    }

    static void checkLogin(SGGameProxyCommon proxy, SGResult channelResult) {
        proxy.checkLogin(channelResult);
    }
}
