/*
 * Payment entry point that passes parameter building and both fixed and unfixed payments straight
 * to MCharger. One instance is created lazily and returned by both instance and instance_2.
 */
package com.bririrex.game;

import android.content.Context;

import com.bririrex.game.model.SGPayParam;

/**
 * 支付接口实现类
 *
 */
public class LUNQICharger extends MCharger {

    private static LUNQICharger uniqueInstance = null;

    /**
     * Same object as instance_2, typed as MCharger.
     */
    public static MCharger instance() {
        return instance_2();
    }

    public static LUNQICharger instance_2() {
        if (uniqueInstance == null) {
            uniqueInstance = new LUNQICharger();
        }
        return uniqueInstance;
    }

    @Override
    public String getChannelPayParams(SGPayParam param) {
        return super.getChannelPayParams(param);
    }

    @Override
    public void payUnFixed(Context c, SGPayParam param) {
        super.payUnFixed(c, param);
    }

    @Override
    public void payFixed(Context c, SGPayParam param) {
        super.payFixed(c, param);
    }
}
