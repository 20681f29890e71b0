package com.dorsavik.nuanweishi.model;

/**
 * Repair type entry used in MainPageInfo.bugTypeList. Counts and the commission are server strings
 * and must be parsed before any arithmetic.
 */
public class BugTypeInfo {
    private String typeId;//bug类型ID
    private String typeName;//bug类型名字
    private String typeCommission;//type_commission分配率是已经乘以系统的提成率的金额
    private String maxOrder;//最大派单量
    private String minOrderPeople;//停止派单人员的剩余派单量
    /**
     * The default "0" makes an object without a status read as open for cooperation.
     */
    private String status = "0";//0=开启合作，1=暂停派单
    /**
     * This is a local selection flag only, false until setCkeck is called.
     */
    private boolean isCkeck = false;

    public boolean isCkeck() {
        return isCkeck;
    }

    public void setCkeck(boolean ckeck) {
        isCkeck = ckeck;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getTypeCommission() {
        return typeCommission;
    }

    public void setTypeCommission(String typeCommission) {
        this.typeCommission = typeCommission;
    }

    public String getMaxOrder() {
        return maxOrder;
    }

    public void setMaxOrder(String maxOrder) {
        this.maxOrder = maxOrder;
    }

    public String getMinOrderPeople() {
        return minOrderPeople;
    }

    public void setMinOrderPeople(String minOrderPeople) {
        this.minOrderPeople = minOrderPeople;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
