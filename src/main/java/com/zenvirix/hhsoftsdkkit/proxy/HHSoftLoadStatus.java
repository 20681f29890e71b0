package com.zenvirix.hhsoftsdkkit.proxy;

/**
 * 页面加载状态
 */
public enum HHSoftLoadStatus {
    /**
     * 加载中
     */
    LOADING,
    /**
     * 加载成功，显示页面内容
     */
    SUCCESS,
    /**
     * 加载失败
     */
    FAILED,
    /**
     * 暂无数据
     */
    NODATA
}
