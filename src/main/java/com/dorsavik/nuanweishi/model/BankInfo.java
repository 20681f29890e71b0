/*
 * Carries a single bank name string through a plain getter and setter.
 */
package com.dorsavik.nuanweishi.model;

/**
 * 银行名称
 */
public class BankInfo {
    private String bankName;//银行名称

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }
}
