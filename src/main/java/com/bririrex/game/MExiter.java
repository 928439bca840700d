package com.bririrex.game;

import android.app.Activity;

import com.bririrex.game.interf.SGExitCallbackInf;
import com.bririrex.game.utils.SGLog;

/**
 * 退出接口实现类
 *
 */
public class MExiter {

    /**
     * The SDK has no exit view, so the callback is told to let the game show its own.
     */
    public void exit(Activity activity, SGExitCallbackInf callBack) {
        SGLog.e("====exit===");
        callBack.onNo3rdExiterProvide();
    }

    /**
     * Always false, which matches exit(): the game shows its own exit view instead of one from the
     * SDK.
     */
    public boolean has3rdExitView(Activity activity) {
        return false;
    }
}
