/*
 * Field-less marker object whose class alone identifies the signal it carries.
 */
package com.dorsavik.nuanweishi.event;

/**
 * 类描述:刷新订单数量数据
 */
public class RefreshOrderCountChangeEvent {
    public RefreshOrderCountChangeEvent() {
    }
}
