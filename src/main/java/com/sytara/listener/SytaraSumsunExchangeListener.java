/*
 * Callback contract for an in-app billing flow: results of a payment, of loading already owned
 * items and of consuming an item. Each step reports 0 for success and 1 for failure through its
 * own method.
 */
package com.sytara.listener;

public interface SytaraSumsunExchangeListener {

    /**
     * 支付请求码，支持状态值
     */
    int PAYMENT_SUCCESS_CODE = 0;
    int PAYMENT_FAULURE_CODE = 1;
    /**
     * 加载已购买好商品信息
     */
    int OWNED_SUCCESS_CODE = 0;
    int OWNED_FAULURE_CODE = 1;
    /**
     * 商品消耗请求码，支持状态值
     */
    int CONSUME_SUCCESS_CODE = 0;
    int CONSUME_FAULURE_CODE = 1;


    /**
     * 支付接口，返回状态值响应responseCode信息
     *
     * @param responseCode
     */
    void onPayment(int responseCode);

    /**
     * 设置回调接口，返回状态值响应responseCode信息
     * 加载已购买好商品信息
     *
     * @param responseCode
     */
    void onOwned(int responseCode);

    /**
     * 商品消耗
     *
     * @param responseCode
     */
    void onConsume(int responseCode);


}
