// Stand-in for the game aggregator's framework (not available), which loads the channel adapter com.bririrex.game.
package com.bririrex.game.utils;

import android.util.Log;

/**
 * 聚合框架日志
 */
public class SGLog {

    private static final String TAG = "SGLog";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
