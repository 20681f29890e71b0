/*
 * Holds one labeled amount entry, keeping both the label and the amount as plain strings.
 */
package com.dorsavik.nuanweishi.model;

/**
 * 奖励金额明细，从 awardAmountDetail 的 JSON 数组字符串解析
 */
public class AwardAmountDetailInfo {
    private String dictLabel;//名称
    /**
     * The amount is stored as text, so parse it before doing any arithmetic on it.
     */
    private String dictValue;//金额

    public String getDictLabel() {
        return dictLabel;
    }

    public void setDictLabel(String dictLabel) {
        this.dictLabel = dictLabel;
    }

    public String getDictValue() {
        return dictValue;
    }

    public void setDictValue(String dictValue) {
        this.dictValue = dictValue;
    }
}
