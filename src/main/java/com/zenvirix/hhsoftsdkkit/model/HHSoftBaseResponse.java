/*
 * Holds one server reply: its code, its message, the raw result JSON text, and the object parsed
 * from that text.
 */
package com.zenvirix.hhsoftsdkkit.model;

/**
 * 服务器返回的统一结构：code、msg、result 以及解析后的对象
 */
public class HHSoftBaseResponse<T> {
    /**
     * 状态码：100 成功，101 无数据，418 token 失效
     */
    public int code;
    /**
     * 提示信息
     */
    public String msg;
    /**
     * result 字段的原始 JSON 文本
     */
    public String result;
    /**
     * 按解析方式得到的对象或列表
     */
    public T object;

    public HHSoftBaseResponse() {
    }
}
