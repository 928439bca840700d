// Stand-in for the game aggregator's framework (not available), which loads the channel adapter com.bririrex.game.
package com.bririrex.game.model;

import java.math.BigDecimal;

/**
 * 金额，以人民币分保存
 */
public class SGMoney {

    private final long fen;

    public SGMoney(long fen) {
        this.fen = fen;
    }

    public BigDecimal valueOfRMBYuan() {
        return BigDecimal.valueOf(fen, 2);
    }
}
