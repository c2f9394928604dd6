package com.torrora.android.sdk.bean;

/**
 * A game's order: the goods, the game's own order id and the data handed back with the result.
 */
public class QGOrderInfo {
    private String orderSubject;
    /**
     * Handed back unchanged in every pay callback, as are the extras.
     */
    private String productOrderId;
    private String extrasParams;
    /**
     * The store's product id, which the inventory check and the buy screen look up.
     */
    private String goodsId;

    public String getOrderSubject() {
        return orderSubject;
    }

    public void setOrderSubject(String orderSubject) {
        this.orderSubject = orderSubject;
    }

    public String getProductOrderId() {
        return productOrderId;
    }

    public void setProductOrderId(String productOrderId) {
        this.productOrderId = productOrderId;
    }

    public String getExtrasParams() {
        return extrasParams;
    }

    public void setExtrasParams(String extrasParams) {
        this.extrasParams = extrasParams;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }
}
