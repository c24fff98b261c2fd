package com.torvidor.tsdk.entity;

/**
 * One order, sent to the platform as JSON with these field names. Prices are in fen; cpDate is the
 * game's extra data that the pay result hands back.
 */
public class OrderInfo {

    private String goodsID;
    private String goodsName;
    private String goodsDesc;
    /**
     * In fen: 6 yuan is 600. Nothing here ties amount to price and count; the caller sets all
     * three.
     */
    private int price;
    private int count;
    private int amount;
    private String cpDate;
    private String tcPayOrderId;

    public void setGoodsID(String goodsID) {
        this.goodsID = goodsID;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public void setGoodsDesc(String goodsDesc) {
        this.goodsDesc = goodsDesc;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setCpDate(String cpDate) {
        this.cpDate = cpDate;
    }

    public void setTcPayOrderId(String tcPayOrderId) {
        this.tcPayOrderId = tcPayOrderId;
    }
}
