// Stand-in for the game aggregator's framework (not available), which loads the channel adapter com.bririrex.game.
package com.bririrex.game.interf;

import android.app.Activity;
import android.os.Bundle;

import com.bririrex.game.model.InterType;

/**
 * QQ 相关接口（如部落），按 InterType 分发
 */
public interface SGQQInter {

    void handle(Activity activity, InterType inter, Bundle bundle, SGCallBackInf callBack);
}
