// Stand-in for the game aggregator's framework (not available), which loads the channel adapter com.bririrex.game.
package com.bririrex.game.interf;

import android.app.Activity;
import android.os.Bundle;

/**
 * 扩展接口：角色数据上报与渠道自定义功能
 */
public interface SGExtendInf {

    void submitExtendData(Activity activity, Bundle bundle);

    void performFeature(Activity activity, String arg1, String arg2);
}
