/*
 * A single-method callback that passes one untyped result object back.
 */
package com.zenvirix.hhsoftsdkkit.proxy;

/**
 * 通用回调：携带一个结果对象（列表页中为本页数据，null 表示失败）
 */
public interface HHSoftCallBack {
    void callBack(Object object);
}
