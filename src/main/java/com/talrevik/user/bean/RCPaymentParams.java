/*
 * Carries one purchase from the game's request through Google Play to ConfirmOrderTask, which
 * sends every field to the service and reports amount and currency to analytics.
 */
package com.talrevik.user.bean;

import java.io.Serializable;

/**
 * One payment asked for by the game. purchaseData and purchaseCode (its signature) are set when
 * Google Play returns the purchase.
 */
public class RCPaymentParams implements Serializable {

    private String gameGoodsId;
    private String gameOrderNo;
    /**
     * Kept as the string the game gave and sent unchanged as amount.
     */
    private String amount;
    private String currency;
    private String purchaseData;
    /**
     * Sent to the service under the key signature.
     */
    private String purchaseCode;

    /**
     * purchaseData and purchaseCode stay null until their setters run.
     */
    public RCPaymentParams(String gameGoodsId, String gameOrderNo, String amount, String currency) {
        this.gameGoodsId = gameGoodsId;
        this.gameOrderNo = gameOrderNo;
        this.amount = amount;
        this.currency = currency;
    }

    public String getGameGoodsId() {
        return gameGoodsId;
    }

    public String getGameOrderNo() {
        return gameOrderNo;
    }

    public String getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public void setPurchaseData(String purchaseData) {
        this.purchaseData = purchaseData;
    }

    public String getPurchaseCode() {
        return purchaseCode;
    }

    public void setPurchaseCode(String purchaseCode) {
        this.purchaseCode = purchaseCode;
    }
}
