// Stand-in for the game aggregator's framework (not available), which loads the channel adapter com.bririrex.game.
package com.bririrex.game.model;

/**
 * SGQQInter.handle 的接口类型
 */
public enum InterType {
    BULUO
}
