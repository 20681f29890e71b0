/*
 * Carries one block of account-cancellation notice text through a getter and setter.
 */
package com.dorsavik.nuanweishi.model;

/**
 * 注销账号须知
 */
public class CancelAccountInfo {
    private String content;//内容

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
