// Stand-in for the game aggregator's framework (not available), which loads the channel adapter com.bririrex.game.
package com.bririrex.game.interf;

import com.bririrex.game.model.SGResult;

/**
 * 支付回调
 */
public interface SGPayCallBackInf {

    void onPay(SGResult result);
}
