/*
 * Holds a repair id, a type id and the isRob flag, all final and set once by the constructor.
 */
package com.dorsavik.nuanweishi.event;

/**
 * 类描述:强制刷新订单数据
 */
public class RefreshOrderEvent {
    public final String repairId;
    public final String typeId;
    public final boolean isRob;

    public RefreshOrderEvent(String repairId, String typeId, boolean isRob) {
        this.repairId = repairId;
        this.typeId = typeId;
        this.isRob = isRob;
    }
}
