/*
 * Holds three text values for a withdrawal, rate, withdrawMoney and tips, with no conversion or
 * checks. It is Serializable without a declared serialVersionUID, so its JVM-derived id changes
 * whenever its fields do.
 */
package com.dorsavik.nuanweishi.model;

import java.io.Serializable;

public class WithdrawalPageInfo implements Serializable {
    private String rate;
    private String withdrawMoney;
    private String tips;

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getWithdrawMoney() {
        return withdrawMoney;
    }

    public void setWithdrawMoney(String withdrawMoney) {
        this.withdrawMoney = withdrawMoney;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }
}
