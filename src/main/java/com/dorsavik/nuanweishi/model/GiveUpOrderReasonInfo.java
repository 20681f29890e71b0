/*
 * Holds one give-up reason text; implementing Serializable lets instances pass through Java
 * serialization, for example as Intent extras.
 */
package com.dorsavik.nuanweishi.model;

import java.io.Serializable;

/**
 * 放弃工单原因
 */
public class GiveUpOrderReasonInfo implements Serializable {
    private String reasonContent;//原因内容

    public String getReasonContent() {
        return reasonContent;
    }

    public void setReasonContent(String reasonContent) {
        this.reasonContent = reasonContent;
    }
}
