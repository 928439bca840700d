/*
 * Passes exit requests and the check for a separate exit view to MExiter unchanged, and keeps no
 * instance or state of its own.
 */
package com.bririrex.game;

import android.app.Activity;

import com.bririrex.game.interf.SGExitCallbackInf;

/**
 * 退出接口实现类
 *
 */
public class LUNQIExiter extends MExiter {

    @Override
    public void exit(Activity activity,
                     SGExitCallbackInf callBack) {
        super.exit(activity, callBack);
    }

    @Override
    public boolean has3rdExitView(Activity activity) {
        return super.has3rdExitView(activity);
    }
}
