// Stand-in for the game aggregator's framework (not available): its toast helper com.bririrex.sdk.utils.SGToast.
package com.bririrex.sdk.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示信息
 */
public class SGToast {

    public static void showMessage(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
