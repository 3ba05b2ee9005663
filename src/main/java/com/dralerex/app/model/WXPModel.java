/*
 * Read-only holder of the prepay fields the server returns. The getters hand them to the caller
 * that fills WeChat's payment request, and no code here sets them, so they come only from parsing.
 */
package com.dralerex.app.model;

/**
 * The prepay answer of "/xue/api/pay/request", handed to WeChat as a PayReq.
 */
public class WXPModel {
    private String appId;
    private String partnerId;
    private String prepayid;
    private String packageVal;
    private String noncestr;
    private String timestamp;
    private String sign;
    private String tradeNo;

    public String getAppId() {
        return appId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getPackageVal() {
        return packageVal;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }

    public String getTradeNo() {
        return tradeNo;
    }
}
