package com.bririrex.game;

import android.content.Context;

import com.bririrex.game.model.SGPayParam;

/**
 * 支付接口实现类
 *
 */
public class MCharger {

    /**
     * No extra channel parameters are sent with the order.
     */
    public String getChannelPayParams(SGPayParam param) {
        return "";
    }

    /**
     * Unfixed-amount payment is not supported by this channel; nothing is done.
     */
    public void payUnFixed(Context c, SGPayParam param) {

    }

    /**
     * Fixed-amount orders are passed on unchanged to MWrapper.instance(), with the caller's
     * context and param.
     */
    public void payFixed(Context c, SGPayParam param) {
        MWrapper.instance().payFixed(c, param);
    }
}
