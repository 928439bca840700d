// Stand-in for the game aggregator's framework (not available), which loads the channel adapter com.bririrex.game.
package com.bririrex.game.model;

import com.bririrex.game.interf.SGPayCallBackInf;

/**
 * 支付参数
 */
public class SGPayParam {

    private final String orderId;
    private final String itemId;
    private final String itemName;
    private final SGMoney money;
    private final SGPayCallBackInf payCallback;

    public SGPayParam(String orderId, String itemId, String itemName, SGMoney money, SGPayCallBackInf payCallback) {
        this.orderId = orderId;
        this.itemId = itemId;
        this.itemName = itemName;
        this.money = money;
        this.payCallback = payCallback;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getItemId() {
        return itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public SGMoney getMoney() {
        return money;
    }

    public SGPayCallBackInf getPayCallback() {
        return payCallback;
    }
}
