package com.sytara.listener;

/**
 * 交易监听器，通过paymentSucces/paymentFailure获取结果
 */
public interface SytaraExchangeListener {

    /**
     * 交易成功返回此结果
     */
    void paymentSucces();

    /**
     * 交易失败返回此结果
     */
    void paymentFailure();
}
