/*
 * Serializable order that DownloadEngine puts into an intent extra for the next screen; only
 * tradeNo can be changed after parsing, the other fields are read-only.
 */
package com.dralerex.app.model;

import java.io.Serializable;

/**
 * A document order; totalFee is in cents.
 */
public class Order implements Serializable {
    private String articleId;
    private String productDesc;
    private String email;
    /**
     * A boxed Long, so it stays null when the parsed data lacks the field.
     */
    private Long totalFee;
    private String tradeNo;

    public String getArticleId() {
        return articleId;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getEmail() {
        return email;
    }

    public Long getTotalFee() {
        return totalFee;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }
}
