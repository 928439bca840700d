// Stand-in for the game aggregator's framework (not available), which loads the channel adapter com.bririrex.game.
package com.bririrex.game.model;

/**
 * 聚合框架全局变量
 */
public class SGVar {

    public static SGUser meUser = new SGUser();
}
