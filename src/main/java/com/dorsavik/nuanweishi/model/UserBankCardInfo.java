/*
 * Holds one saved bank card, with its id, bank name, card number, holder name and default flag all
 * kept as strings. Implementing Serializable lets a card pass through Java serialization, for
 * example as an Intent extra.
 */
package com.dorsavik.nuanweishi.model;

import java.io.Serializable;

/**
 * 用户银行卡
 */
public class UserBankCardInfo implements Serializable {
    private String userCardId;//银行卡ID
    private String bankName;//银行名称
    /**
     * Kept as a string so leading zeros and long digit runs stay exactly as entered.
     */
    private String cardNumber;//卡号
    private String masterName;//持卡人
    /**
     * Compare with "1".equals(isDefault), so a null value counts as not default and does not
     * throw.
     */
    private String isDefault;//1：默认

    public String getUserCardId() {
        return userCardId;
    }

    public void setUserCardId(String userCardId) {
        this.userCardId = userCardId;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getMasterName() {
        return masterName;
    }

    public void setMasterName(String masterName) {
        this.masterName = masterName;
    }

    public String getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(String isDefault) {
        this.isDefault = isDefault;
    }
}
